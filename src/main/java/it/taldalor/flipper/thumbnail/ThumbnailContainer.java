/*
 * Shows and hides a thumbnail strip made of two horizontal RecyclerViews, one for page thumbnails
 * and one for sections, and passes their clicks on to an outer listener. showThumbnail and
 * hideThumbnail start animations and post a 250 ms Runnable that ends them. While the animating
 * flag is set, further show, hide and toggle calls do nothing, and the open flag changes only when
 * that Runnable runs. Data is loaded into both adapters on show and cleared to null after hide, so
 * setTimone must come before showThumbnail. A thumbnail or section click notifies the outer
 * listener first and then closes the strip. onDestroy drops pending callbacks and the view
 * references.
 */
package it.taldalor.flipper.thumbnail;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.taldalor.flipper.models.Page;
import it.taldalor.flipper.models.Section;
import it.taldalor.flipper.models.Timone;
import it.taldalor.sfogliatore.R;
import it.taldalor.utility.AnimationUtils;

public class ThumbnailContainer implements IThumbnailEvents {

    private Context context;
    private ThumbnailAdapter thumbnailAdapter;
    private SectionAdapter sectionAdapter;
    private RecyclerView recyclerView;
    private RecyclerView recyclerViewSections;
    private IThumbnailEvents thumbnailEvents;
    private Handler handler;
    /**
     * True from the start of a show or hide until its 250 ms Runnable runs; while true, show, hide
     * and toggle are ignored.
     */
    private boolean animating = false;
    /**
     * Turns true only when the show Runnable runs and false only when the hide Runnable runs, so
     * during an animation it still reports the previous state.
     */
    private boolean open = false;
    private Timone timone;

    public ThumbnailContainer(Context context, RecyclerView recyclerViewThumbnails, RecyclerView recyclerViewSections, Boolean showSection) {
        this.context = context;
        recyclerView = recyclerViewThumbnails;
        this.recyclerViewSections = recyclerViewSections;
        this.handler = new Handler();
        LinearLayoutManager sectionsLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        recyclerViewThumbnails.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        recyclerViewSections.setLayoutManager(sectionsLayoutManager);
        sectionAdapter = new SectionAdapter(this);
        thumbnailAdapter = new ThumbnailAdapter();
        recyclerViewSections.setAdapter(sectionAdapter);
        // Hides only the section row; its adapter stays attached and still receives data on show.
        if (showSection == false)
            recyclerViewSections.setVisibility(View.GONE);
        recyclerViewThumbnails.setAdapter(thumbnailAdapter);
    }

    public void setThumbnailEvents(IThumbnailEvents thumbnailEvents) {
        this.thumbnailEvents = thumbnailEvents;
    }

    public void reload(int pos) {
        thumbnailAdapter.setSelectedPage(pos);
        thumbnailAdapter.notifyDataSetChanged();
    }

    /**
     * Returns false when an animation is in progress and nothing was started, true when a show or
     * hide was started.
     */
    public boolean toggleThumbnail(int pos) {
        if (animating == false) {
            if (open)
                hideThumbnail();
            else
                showThumbnail(pos);
            return true;
        }
        return false;
    }

    public void showThumbnail(int pos) {
        if (animating == false) {
            AnimationUtils.fadeIn(recyclerViewSections);
            AnimationUtils.showBottom(recyclerView, context.getResources().getDimension(R.dimen.thumb_height));
            thumbnailAdapter.setDataSet(timone);
            thumbnailAdapter.setSelectedPage(pos);
            thumbnailAdapter.setThumbnailEvents(this);
            // Brings the selected page into view as the strip appears.
            recyclerView.scrollToPosition(pos);
            thumbnailAdapter.notifyDataSetChanged();
            // Reads timone directly, so setTimone must have been called with a non-null Timone
            // first.
            sectionAdapter.setDataset(timone.getSections());
            sectionAdapter.notifyDataSetChanged();
            animating = true;
            // After 250 ms the strip counts as open and toggles are accepted again.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    open = true;
                    animating = false;
                }
            }, 250);
        }
    }

    @Override
    public void onSectionClick(Section section, int page) {
        if (this.thumbnailEvents != null) {
            thumbnailEvents.onSectionClick(section, page);
        }
        hideThumbnail();
    }


    @Override
    public void onThumbnailClick(Page page, int position) {
        if (this.thumbnailEvents != null) {
            thumbnailEvents.onThumbnailClick(page, position);
        }
        // Keeps the adapter's selection, which getCurrentPosition returns, on the tapped page.
        thumbnailAdapter.setSelectedPage(position);
        thumbnailAdapter.notifyDataSetChanged();
        hideThumbnail();

    }


    public void hideThumbnail() {
        if (animating == false) {
            AnimationUtils.fadeOut(recyclerViewSections);
            AnimationUtils.hideBottom(recyclerView, context.getResources().getDimension(R.dimen.thumb_height));
            animating = true;
            // Both adapters are emptied only after the hide delay, so the items stay visible while
            // the strip slides out.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animating = false;
                    sectionAdapter.setDataset(null);
                    sectionAdapter.notifyDataSetChanged();
                    thumbnailAdapter.setDataSet(null);
                    thumbnailAdapter.notifyDataSetChanged();
                    open = false;
                }
            }, 250);
        }
    }

    public void onDestroy() {
        // Removing all callbacks stops a pending show or hide Runnable from touching the adapters
        // nulled below.
        handler.removeCallbacksAndMessages(null);
        recyclerView = null;
        recyclerViewSections = null;
        context = null;
        thumbnailAdapter = null;
        sectionAdapter = null;
    }

    public int getCurrentPosition() {
        return thumbnailAdapter.getSelectedPage();
    }

    public void setCurrentPage(int pos) {
        // Ignored while the strip is closed, since the adapter then has no data; showThumbnail
        // sets the selection when it opens.
        if (thumbnailAdapter != null && isOpen()) {
            thumbnailAdapter.setSelectedPage(pos);
            thumbnailAdapter.notifyDataSetChanged();
        }
    }

    public void scrollToPosition(int pos) {
        try {
            recyclerView.smoothScrollToPosition(pos);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }

    public void setTimone(Timone timone) {
        this.timone = timone;
        // The null check skips the refresh after onDestroy; the new Timone reaches the adapters at
        // the next showThumbnail.
        if (thumbnailAdapter != null) {
            thumbnailAdapter.notifyDataSetChanged();
            sectionAdapter.notifyDataSetChanged();
        }
    }

    public boolean isOpen() {
        return open;
    }
}
