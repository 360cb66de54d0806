/*
 * Feeds page thumbnails from a Timone into a RecyclerView, one item per entry of
 * timone.getPages(), and highlights the selected page. The owning container sets the Timone, the
 * selected index and a listener. onBindViewHolder builds each thumbnail's file path from the
 * Timone's version folder, registers this adapter as the holder's click target and decides which
 * items get focus. Holder clicks come back through onThumbnailClick and go on to the listener from
 * setThumbnailEvents. The setters do not refresh the list, so callers follow them with
 * notifyDataSetChanged.
 */
package it.taldalor.flipper.thumbnail;

import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.taldalor.flipper.models.Page;
import it.taldalor.flipper.models.Section;
import it.taldalor.flipper.models.Timone;
import it.taldalor.sfogliatore.R;

public class ThumbnailAdapter extends RecyclerView.Adapter implements IThumbnailEvents {

    /**
     * Zero-based index into timone.getPages() of the highlighted thumbnail, starting at 0.
     */
    private int selectedPage = 0;
    private Timone timone;
    private IThumbnailEvents thumbnailEvents;

    public ThumbnailAdapter() {
    }

    public void setSelectedPage(int pos) {
        selectedPage = pos;
    }


    public void setDataSet(Timone timone) {
        this.timone = timone;
    }

    public void setThumbnailEvents(IThumbnailEvents thumbnailEvents) {
        this.thumbnailEvents = thumbnailEvents;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View convertView = layoutInflater.inflate(R.layout.activity_flipper_thumbnail_item, parent, false);
        ThumbnailViewHolder holder = new ThumbnailViewHolder(convertView);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ThumbnailViewHolder thumbnailViewHolder = (ThumbnailViewHolder) holder;
        // Needs a non-null timone; getItemCount returns 0 when it is null, so no binding happens
        // then.
        Page page = timone.getPages().get(position);
        String path = page.getPathThumbnail(timone.getPathFolderVersion(holder.itemView.getContext()));
        thumbnailViewHolder.setThumbnailEvents(this);
        int orientation = holder.itemView.getResources().getConfiguration().orientation;
        boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        boolean focus = position == selectedPage;
        // In landscape the item right after the selected one also gets focus, except when page 0
        // is selected. For example, selectedPage 4 focuses positions 4 and 5, while selectedPage 0
        // focuses only position 0.
        if(isLandscape && ((position - 1 == selectedPage) && selectedPage != 0)) {
            // in landscape also highlight the page following the selected one
            focus = true;
        }
        thumbnailViewHolder.bindView(focus, path, page);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        ThumbnailViewHolder thumbnailViewHolder = (ThumbnailViewHolder) holder;
        // Clears the holder's Glide request before reuse, so a pending load does not land on an
        // item now showing another page.
        thumbnailViewHolder.recycleView();
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        if (timone == null)
            return 0;
        return timone.getPages().size();
    }

    @Override
    public void onSectionClick(Section section, int page) {
    }

    @Override
    public void onThumbnailClick(Page page, int pos) {
        if (thumbnailEvents != null)
            thumbnailEvents.onThumbnailClick(page, pos);
    }

    public int getSelectedPage() {
        return selectedPage;
    }
}
