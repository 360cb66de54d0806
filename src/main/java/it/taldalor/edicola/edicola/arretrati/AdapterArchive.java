/*
 * Shows the issues of the selected edition as a RecyclerView of covers and forwards taps on them
 * to an IArchiveEvents listener. The item count comes from the selected edition's issue list, and
 * it is zero until setEditions and setSelectedEdition have both been given non-null values.
 * onBindViewHolder takes one of two paths. Issues that come from the archive load a local or
 * remote cover and show a delete icon, or a check mark if the issue is in the issuesToDelete list.
 * Other issues load the remote low-resolution cover and show a local or download icon. Remote
 * covers go through a Picasso instance that is created once and then cached.
 */
package it.taldalor.edicola.edicola.arretrati;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import it.taldalor.DSApplication;
import it.taldalor.edicola.R;
import it.taldalor.hydra.newsstand.Edition;
import it.taldalor.hydra.newsstand.Issue;
import it.taldalor.network.NetworkUtility;
import it.taldalor.utility.AnimationUtils;
import it.taldalor.utility.DSLog;

import java.io.File;
import java.util.LinkedList;

import okhttp3.OkHttpClient;

public class AdapterArchive extends RecyclerView.Adapter<AdapterArchive.ViewHolderArretrato> {

    private static final String TAG = "AdapterArchive";
    /**
     * Only checked for null in getItemCount; the rows themselves come from selectedEdition.
     */
    private LinkedList<Edition> editions;
    private Edition selectedEdition;
    private Picasso picassoInstance;
    private IArchiveEvents archiveEvents;
    /**
     * Issues marked for deletion, matched with contains (so by Issue.equals); null means none are
     * marked.
     */
    private LinkedList<Issue> issuesToDelete;

    public void setIssuesToDelete(LinkedList<Issue> issuesToDelete) {
        this.issuesToDelete = issuesToDelete;
    }

    public boolean isIssueToDelete(Issue i) {
        return (issuesToDelete != null && issuesToDelete.contains(i));
    }

    public void setArchiveEvents(IArchiveEvents archiveEvents) {
        this.archiveEvents = archiveEvents;
    }

    /**
     * Imposta l'edizione che verra' usata per presentare le sue uscite
     *
     * @param selectedEdition
     */
    public void setSelectedEdition(Edition selectedEdition) {
        // The adapter is not notified here, so rows change only on the next refresh the caller
        // triggers.
        this.selectedEdition = selectedEdition;
    }

    public void setEditions(LinkedList<Edition> editions) {
        this.editions = editions;
    }

    @Override
    public ViewHolderArretrato onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_arretrati_item, parent, false);

        return new ViewHolderArretrato(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolderArretrato holder, int position) {
        final Issue issue = getIssue(position);

        // Rows are recycled, so the check mark is hidden first and shown again only for issues
        // marked for deletion.
        holder.coverCheck.setVisibility(View.GONE);

        DSLog.d(TAG, "onBindViewHolder of " + position);

        if (issue.isFromArchive()) {
            // Resets the alpha, because a recycled row may still carry the 0.7 used for archived
            // remote issues.
            holder.itemView.setAlpha(1);
            if (issue.getCoverLow() != null) {
                final String coverPath = issue.getCoverLow();
                // A local cover file is loaded through the shared Picasso, not through
                // getPicassoInstance, and no download icon is needed.
                Picasso.get().load(new File(coverPath)).into(holder.imgCover);
                holder.imgIconDownload.setVisibility(View.GONE);
            } else {
                final String coverPath = issue.getNewspaper() + "/" + issue.getIssue() + "/" + issue.getEdition() + "/covers/cover_low_2x.jpg";
                final String urlCover = holder.imgCover.getContext().getString(R.string.deploy_url) + coverPath;

                // The callback only logs the outcome; a failed load leaves the image view as it
                // was.
                getPicassoInstance(holder.imgCover.getContext()).load(urlCover).into(holder.imgCover, new Callback() {
                    @Override
                    public void onSuccess() {
                        DSLog.i(TAG, "OK image loaded " + urlCover);
                    }

                    @Override
                    public void onError(Exception e) {
                        DSLog.e(TAG, "Error loading image " + urlCover + " - " + e.getMessage());
                    }
                });
                // When the flag is off, this branch leaves the download icon's visibility
                // unchanged.
                if (DSApplication.SHOW_DOWNLOAD_ICON_IMPORTED_ISSUES)
                    holder.imgIconDownload.setVisibility(View.VISIBLE);
            }

            // Every archive issue gets the delete icon; the block below decides whether it is
            // shown.
            holder.imgIcon.setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.delete_icon_red));

            // A marked issue shows only the check mark, with both icons hidden, and no new delete
            // listener is attached.
            if (isIssueToDelete(issue)) {
                holder.coverCheck.setVisibility(View.VISIBLE);
                holder.imgIcon.setVisibility(View.GONE);
                holder.imgIconDownload.setVisibility(View.GONE);
            } else {
                holder.imgIcon.setVisibility(View.VISIBLE);
                // The listener captures this issue, but it reads the position at click time so
                // that the position stays current after the list shifts.
                holder.imgIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnimationUtils.fadeIn(v);
                        if (archiveEvents != null) {
                            archiveEvents.deleteClick(holder.getAdapterPosition(), issue);
                        }
                    }
                });
            }
            holder.imgIcon.setClickable(true);
            holder.imgIcon.setFocusable(true);


        } else {
            // Non-archive covers always come from the remote deploy_url plus the issue's low 2x
            // cover path.
            String finalUrl = holder.container.getContext().getString(R.string.deploy_url) + issue.getCoverLow2x();
            Picasso picasso = getPicassoInstance(holder.imgCover.getContext());

            picasso.load(finalUrl).into(holder.imgCover);
            holder.imgIcon.setVisibility(View.VISIBLE);
            holder.imgIconDownload.setVisibility(View.GONE);

            // An archived issue with a local cover is dimmed to 0.7 and shows the local icon; any
            // other issue shows the download icon at full opacity.
            if (issue.isArchived() && issue.getCoverLow() != null) {
                holder.itemView.setAlpha((float) 0.7);
                holder.imgIcon.setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.local_icon));
            } else {
                holder.imgIcon.setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.download_icon));
                holder.itemView.setAlpha(1);
            }
            // Here the icon is only a marker; taps reach the listener through the container below.
            holder.imgIcon.setClickable(false);
            holder.imgIcon.setFocusable(false);
        }

        // Set for both kinds of issue, so a tap on the cover always reports issueClick with the
        // current adapter position.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationUtils.fadeIn(v);
                if (archiveEvents != null) {
                    archiveEvents.issueClick(holder.getAdapterPosition(), issue);
                }
            }
        });

        holder.textDescription.setText(issue.getIssueDescription());
    }

    private Issue getIssue(int position) {
        // Needs a non-null selectedEdition; getItemCount returns 0 otherwise, so no binding
        // reaches this call.
        return selectedEdition.getIssues().get(position);
    }

    @Override
    public int getItemCount() {
        if (editions == null || selectedEdition == null || selectedEdition.getIssues() == null)
            return 0;
        return selectedEdition.getIssues().size();
    }

    /**
     * L'edizione correntemente selezionata.
     */
    public Edition getSelectedEdition() {
        return selectedEdition;
    }

    /**
     * Caches the views of fragment_arretrati_item so that binding does not look them up again.
     */
    public class ViewHolderArretrato extends RecyclerView.ViewHolder {
        private TextView textDescription;
        private ImageView imgCover;
        private ImageView imgIcon;
        private ImageView imgIconDownload;
        private View container;
        private ImageView coverCheck;

        public ViewHolderArretrato(View itemView) {
            super(itemView);

            textDescription = (TextView) itemView.findViewById(R.id.issueDescription);
            imgCover = (ImageView) itemView.findViewById(R.id.cover);
            imgIcon = (ImageView) itemView.findViewById(R.id.coverIcon);
            imgIconDownload = (ImageView) itemView.findViewById(R.id.coverIconDownload);
            container = itemView.findViewById(R.id.coverContainer);
            coverCheck = (ImageView) itemView.findViewById(R.id.coverCheck);
        }
    }

    /**
     * Built on first use and reused afterwards. Outside production it is a dedicated instance with
     * the OkHttp client from NetworkUtility and logging on; in production it is the shared
     * Picasso.get().
     */
    private Picasso getPicassoInstance(Context context) {
        if (picassoInstance == null) {
            if (!DSApplication.isProd) {
                OkHttpClient client = NetworkUtility.getClientForImages();
                Picasso.Builder builder = new Picasso.Builder(context);
                builder.downloader(new OkHttp3Downloader(client));
                picassoInstance = builder.build();
                picassoInstance.setLoggingEnabled(true);
            } else {
                picassoInstance = Picasso.get();
            }
        }
        return picassoInstance;
    }
}
