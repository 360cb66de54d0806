/*
 * Shows the cover and descriptions of the first issue of the current edition, loads a bottom
 * banner ad and routes taps to the hosting newsstand activity. The issue comes from the
 * application's newsstand container on first creation and from saved state afterwards, and
 * onSaveInstanceState writes it back under the same key. When there is no issue, the cover,
 * descriptions, cover click and ad loading are all skipped, leaving only the summary button wired.
 * If the application holds a pending issue path, view creation also asks the activity to open that
 * issue at once and then clears the path.
 */
package it.taldalor.edicola.smartphone;

import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import it.taldalor.DSApplication;
import it.taldalor.edicola.R;
import it.taldalor.edicola.edicola.AbsActivityEdicola;
import it.taldalor.flipper.Starter;
import it.taldalor.gele.stats.StatsKrux;
import it.taldalor.hydra.newsstand.Issue;
import it.taldalor.hydra.newsstand.NewsstandContainer;
import it.taldalor.network.NetworkUtility;
import it.taldalor.utility.AnimationUtils;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.adv.AdvCallBack;
import it.taldalor.utility.adv.AdvType;
import it.taldalor.utility.adv.FactoryAdv;
import it.taldalor.utility.adv.GoogleAdv;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

public class FragmentHome extends Fragment implements View.OnClickListener {
    public static final String TAG = "FragmentHome";

    /**
     * Bundle key shared by onSaveInstanceState and onCreateView for the serialized issue.
     */
    private static final String SAVE_ISSUE = "SAVE_ISSUE";

    private Issue issue;
    private LinearLayout advContainer;
    private Handler mHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        ImageView cover = rootView.findViewById(R.id.cover);
        TextView summary = rootView.findViewById(R.id.summaryBtn);
        TextView editionDesc = rootView.findViewById(R.id.editionDescription);
        TextView issueDesc = rootView.findViewById(R.id.issueDescription);
        advContainer = rootView.findViewById(R.id.advContainer);


        if(savedInstanceState == null){
            if (DSApplication.getInstance(container.getContext()).getNewsstandContainer() != null) {
                // Takes the first issue of the current edition's issue list as the one to feature;
                // without a newsstand container the issue stays null.
                issue = (Issue) DSApplication.getInstance(container.getContext()).getNewsstandContainer().getCurrentEdition(container.getContext()).getIssues().getFirst();
            }
        }else{
            issue = (Issue) savedInstanceState.getSerializable(SAVE_ISSUE);
        }

        // senza scaffali non c'è nessun numero da mostrare
        if(issue != null){
            editionDesc.setText(issue.getEditionDescription());
            issueDesc.setText(issue.getIssueDescription());

            // The cover URL is the deploy base URL string resource followed by the issue's
            // high-resolution 2x cover path.
            final String image = container.getContext().getString(R.string.deploy_url) + issue.getCoverHigh2x();
            Picasso picassoInstance;
            // Outside production a dedicated Picasso instance downloads through the image OkHttp
            // client and logs its requests; production uses the shared singleton.
            if(!DSApplication.isProd) {
                OkHttpClient clientForImages = NetworkUtility.getClientForImages();
                picassoInstance = new Picasso.Builder(getContext()).downloader(new OkHttp3Downloader(clientForImages)).build();
                picassoInstance.setLoggingEnabled(true);
            } else {
                picassoInstance = Picasso.get();
            }
            // The callback only logs the outcome, so on error the cover view is left without an
            // image.
            picassoInstance.load(image).into(cover, new Callback() {
                @Override
                public void onSuccess() {
                    DSLog.i(TAG, "OK image loaded " + image);
                }

                @Override
                public void onError(Exception e) {
                    DSLog.e(TAG, "Error loading image " + image + " - " + e.getMessage());
                }
            });

            loadAdv();

            cover.setOnClickListener(this);
        }
        summary.setOnClickListener(this);

        // The pending path is split on slashes and its first three parts are passed in order to
        // apriIssue, so a/b/c gives a, b and c; clearing it afterwards stops a later view creation
        // from opening the same issue again.
        if(DSApplication.getIssuePathToOpen() != null ){
            String[] paths = DSApplication.getIssuePathToOpen().split("/");
            ((AbsActivityEdicola) getActivity()).apriIssue(paths[0], paths[1],paths[2] , null);
            DSApplication.setIssuePathToOpen(null);
        }

        return rootView;
    }

    /**
     * Adds the loaded banner to the container, makes it visible and animates it in from the bottom
     * over 50dp converted to pixels.
     */
    private void bannerTabbarloadSuccess(View view){
        advContainer.addView(view);
        advContainer.setVisibility(View.VISIBLE);
        AnimationUtils.showBottom(advContainer, AnimationUtils.convertDpToPixel(50));
    }

    /**
     * INVISIBLE rather than GONE, so the container keeps its layout space.
     */
    private void bannerTabbarLoadFailed(){
        advContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Looks up the ad unit path under a service key built from the current edition code; with no
     * edition code or no configured path, no ad is requested.
     */
    public void loadAdv(){
        if(NewsstandContainer.getCurrentEditionCode(getContext()) == null){
            // L'applicazione non ha scaffali, non è possibile gestire pubblicità
            return;
        }

        // The edition code is lowercased, so code "XY" gives the key
        // "dfp_banner_tabbar_flipper_unitid_xy".
        String bannerId = "dfp_banner_tabbar_flipper_unitid_" + NewsstandContainer.getCurrentEditionCode(getContext()).toLowerCase();

        String advPath = DSApplication.getInstance(getContext()).getService(bannerId);

        if(advPath !=null) {
            StatsKrux.getIdentifierForAdvertising(getContext());
            StatsKrux.getSegments();

            // The list handed to the ad factory holds a single ad size, the smartphone newsstand
            // banner.
            List<com.google.android.gms.ads.AdSize> keywords = new ArrayList<>();
            keywords.add(DSApplication.BANNER_SMARTPHONE_EDICOLA);
            Location currLocation = DSApplication.getInstance(getContext()).getLastDetectedLocation();
            FactoryAdv.getAdv(AdvType.GOOGLE,
                    getContext(), advPath, keywords
                    , Starter.OAS_CLIENTE_SYNC
                    , currLocation
                    , new AdvCallBack<PublisherAdView, String>() {
                        @Override
                        public void loadSuccess(final PublisherAdView publisherAdView) {
                            // In non-production builds with ad testing on, the collected ad logs
                            // are shown in a dialog first and the banner is attached only once OK
                            // is tapped; otherwise it is attached straight away.
                            if (!DSApplication.isProd && DSApplication.testAdv) {
                                String logs = "";
                                for (String log : GoogleAdv.logs)
                                    logs += log + "\n";
                                new AlertDialog.Builder(getActivity())
                                        .setTitle("ADV RESPONSE")
                                        .setMessage(logs)
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                bannerTabbarloadSuccess(publisherAdView);
                                            }
                                        }).show();

                            } else
                                bannerTabbarloadSuccess(publisherAdView);
                        }

                        @Override
                        public void loadFailed(final PublisherAdView publisherAdView) {
                            // Same debug gate as on success, except that here the container is
                            // hidden once the dialog is dismissed with OK.
                            if (!DSApplication.isProd && DSApplication.testAdv) {
                                String logs = "";
                                for (String log : GoogleAdv.logs)
                                    logs += log + "\n";
                                new AlertDialog.Builder(getActivity())
                                        .setTitle("ADV RESPONSE")
                                        .setMessage(logs)
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                bannerTabbarLoadFailed();
                                            }
                                        }).show();

                            } else
                                bannerTabbarLoadFailed();
                        }

                        @Override
                        public void onEventReceived(String s) {

                        }
                    }).loadBanner();
            // Sets the container invisible once the request has been started;
            // bannerTabbarloadSuccess is the only place in this class that makes it visible.
            advContainer.setVisibility(View.INVISIBLE);
        }

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The issue is saved even when null, so a recreated view takes it from the bundle and
        // skips the newsstand lookup.
        outState.putSerializable(SAVE_ISSUE, issue);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view) {
        // The cover listener is set only when issue is non-null, so issue is present in this
        // branch. The summary listener is always set, so that branch checks for an issue.
        if(view.getId() == R.id.cover){
            // Caricare l'albo
            AnimationUtils.fadeIn(view);
            ((AbsActivityEdicola) getActivity()).apriIssue(issue);
        }else if(view.getId() == R.id.summaryBtn && issue != null){
            // Carica il sommario
            loadSummary();
        }
    }

    /**
     * Passes the issue's newspaper, edition, issue, number and version to the activity to open the
     * summary; issue must be non-null, which onClick checks before calling.
     */
    private void loadSummary() {
        ((AbsActivityEdicola) getActivity()).apriSommario(
                issue.getNewspaper(), issue.getEdition(), issue.getIssue(),
                issue.getNumber(), issue.getVersion());
    }
}
