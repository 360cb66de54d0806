/*
 * Wraps a ViewPager, its first child, and sizes it from the screen width. It also lets its pages
 * draw beyond its bounds so that neighbouring pages show. Touches that reach this container
 * instead of the pager are shifted toward its centre and handed to the pager, and page-change
 * callbacks trigger redraws while scrolling.
 */
package it.taldalor.utility.carousel;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import it.taldalor.utility.DSLog;
import it.taldalor.utility.Utility;

public class CarouselContainer extends FrameLayout implements ViewPager.OnPageChangeListener {

  private static final String TAG = "CarouselContainer";

  private ViewPager mPager;
  boolean mNeedsRedraw = false;
  private Point mCenter = new Point();
  private Point mInitialTouch = new Point();

  public CarouselContainer(Context context) {
    super(context);
  }

  public CarouselContainer(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CarouselContainer(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override protected void onFinishInflate() {
    super.onFinishInflate();
    try {
      mPager = (ViewPager) getChildAt(0);
      mPager.addOnPageChangeListener(this);
    } catch (Exception e) {
      // A first child that is missing or is not a ViewPager surfaces here as this exception.
      throw new IllegalStateException("The root child of PagerContainer must be a ViewPager");
    }
    setClipChildren(false);

    if(mPager.getLayoutParams()!=null){
      // A width of 1080 on a normal screen gives a 1080x540 pager; on other screens it becomes
      // 720x360.
      double size = Utility.getScreenSize(getContext()).x;
      if(!Utility.isNormalScreen(getContext())){
        size /=1.5;
      }
      double height =  size / 2 ;

      mPager.getLayoutParams().height = (int)height;
      mPager.getLayoutParams().width = (int)size;
      DSLog.d(TAG,"Carousel Height "+ height + " Width " +size);
    }

  }

  @Override public void setLayoutParams(ViewGroup.LayoutParams params) {
    super.setLayoutParams(params);
  }

  public ViewPager getViewPager() {
    return mPager;
  }


  @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    mCenter.x = w / 2;
    mCenter.y = h / 2;
  }

  @Override public boolean onTouchEvent(MotionEvent ev) {
    //We capture any touches not already handled by the ViewPager
    // to implement scrolling from a touch outside the pager bounds.
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        mInitialTouch.x = (int) ev.getX();
        mInitialTouch.y = (int) ev.getY();
      default:
        // Only gestures that start left of centre are shifted, by the fixed gap from the down
        // point: with centre (500,200), a down at (100,150) moves every event by (400,50), so the
        // gesture starts at the centre.
        if (mInitialTouch.x < mCenter.x) ev.offsetLocation(mCenter.x - mInitialTouch.x, mCenter.y - mInitialTouch.y);


      // ACTION_DOWN falls through default into this dispatch, while ACTION_UP goes straight here
      // without the shift.
      case MotionEvent.ACTION_UP:
        return mPager.dispatchTouchEvent(ev);
    }
  }

  @Override public void onPageSelected(int page) {
    invalidate();
  }

  @Override public void onPageScrollStateChanged(int state) {
    // Redraws on every scroll step only while a drag or settle is under way.
    mNeedsRedraw = (state != ViewPager.SCROLL_STATE_IDLE);
  }

  @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    if (mNeedsRedraw) invalidate();
  }

}
