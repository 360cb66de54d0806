package it.taldalor.flipper.pager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager the flipper turns the pages in: each child is a FlipperSurface.
 */
public class FlipperPager extends ViewPager {
    public FlipperPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
