/*
 * Feeds the ViewPager with FlipperSurface views built on demand from the Timone, mapping each
 * position to one or two zero-based page indexes. Orientation is read once in the constructor, so
 * a rotation needs a new adapter.
 */
package it.taldalor.flipper.pager;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import it.taldalor.flipper.models.Timone;
import it.taldalor.hydra.model.Bookmark;

/**
 * One surface per page in portrait; in landscape the cover alone, then the pages two by two.
 */
public class FlipperAdapter extends PagerAdapter {
    private final Timone timone;
    private final boolean landscape;
    private final FlipperSurface.Events events;
    private Bookmark bookmark;
    private FlipperSurface current_surface;

    public FlipperAdapter(Timone timone, int orientation, Bookmark bookmark, FlipperSurface.Events events) {
        this.timone = timone;
        this.landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        this.bookmark = bookmark;
        this.events = events;
    }

    /**
     * Only surfaces made after this call pick up the new bookmark; existing ones keep theirs until
     * updateBookmark is called on them.
     */
    public void setBookmark(Bookmark bookmark) {
        this.bookmark = bookmark;
    }

    @Override
    public int getCount() {
        int pages = timone.getNpagine();
        // In landscape the cover takes a position and the rest pair up: 5 pages give 5/2+1 = 3
        // positions, 6 pages give 4, the last holding page 5 alone.
        return landscape ? pages / 2 + 1 : pages;
    }

    /**
     * The zero-based indexes of the pages at this position.
     */
    private int[] pagesAt(int position) {
        if (!landscape)
            return new int[]{position};
        if (position == 0)
            return new int[]{0};
        // Position p from 1 shows pages 2p-1 and 2p: position 2 gives {3, 4}; a right page beyond
        // the end is dropped.
        int left = 2 * position - 1;
        return left + 1 < timone.getNpagine() ? new int[]{left, left + 1} : new int[]{left};
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        FlipperSurface surface = new FlipperSurface(container.getContext(), timone, pagesAt(position), events);
        surface.updateBookmark(bookmark);
        container.addView(surface);
        return surface;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Remembers the surface on screen; getCurrent_surface returns null until the pager first
        // calls this.
        current_surface = (FlipperSurface) object;
        super.setPrimaryItem(container, position, object);
    }

    public FlipperSurface getCurrent_surface() {
        return current_surface;
    }
}
