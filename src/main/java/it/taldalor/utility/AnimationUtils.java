/*
 * Static helpers for view animations and screen-unit conversions. The fades change alpha and keep
 * their final state. The bottom-slide animations rewrite the view's RelativeLayout bottomMargin on
 * every frame. They therefore require the view to sit in a RelativeLayout, and they leave a real
 * layout change rather than a drawing transform. The hideBottom overload that takes
 * AnimationUtilsEvents reports when the slide completes.
 */
package it.taldalor.utility;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

/**
 * Extending the framework AnimationUtils keeps its static helpers reachable through this class
 * name.
 */
public class AnimationUtils extends android.view.animation.AnimationUtils {

    public static Animation fadeOut(View view) {
        return fadeOut(view, 250);
    }

    public static Animation fadeIn(View view) {
        return fadeIn(view, 250);
    }

    public static void rippleFeedback(View view) {
        // Below API 21 a short fade-in from 0.3 alpha stands in as touch feedback; on newer
        // versions the method does nothing.
        if (Build.VERSION.SDK_INT < 21)
            fadeIn(view, 250);
    }

    public static Animation fadeOut(View view, int milliseconds) {
        Animation out = new AlphaAnimation(1.0f, 0.0f);
        out.setInterpolator(new DecelerateInterpolator());
        out.setDuration(milliseconds);
        // Fill-after holds the view at alpha 0 after the animation ends, yet the view still takes
        // space and receives touches.
        out.setFillAfter(true);
        view.startAnimation(out);
        return out;
    }

    public static Animation fadeIn(View view, int milliseconds) {
        // Starts at 0.3 rather than 0, so the view never fully disappears at the start.
        Animation in = new AlphaAnimation(0.3f, 1.0f);
        in.setInterpolator(new DecelerateInterpolator());
        in.setDuration(milliseconds);
        in.setFillAfter(true);
        view.startAnimation(in);
        return in;
    }

    public static Animation hideBottom(View view, double totalHeightFinal, long milliseconds) {
        final double finalMargin = -totalHeightFinal;
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // جا اینجا الگو ریتم حرکت رو میشه لایه رو توش سفارشی کرد
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                // The margin moves from 0 to minus the height. With height 200, half-way gives
                // -100 and the end gives -200. Any margin the view had before is ignored.
                params.bottomMargin = (int) (finalMargin * interpolatedTime);
                view.setLayoutParams(params);
            }
        };

        animation.setDuration(milliseconds);
        view.startAnimation(animation);

        return animation;
    }

    public static Animation hideBottom(View view, double totalHeightFinal) {
        return hideBottom(view, totalHeightFinal, null);
    }

    public static Animation hideBottom(View view, double totalHeightFinal, final AnimationUtilsEvents evs) {
        // Always runs for 250 ms, and the listener only forwards onAnimationEnd.
        Animation animation = hideBottom(view, totalHeightFinal, 250);
        if (evs != null) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    evs.animationCompleted();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        return animation;
    }

    public static Animation showBottom(final View view, double totalHeightFinal){
        final double finalMargin = -totalHeightFinal;
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // جا اینجا الگو ریتم حرکت رو میشه لایه رو توش سفارشی کرد
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                // Reverse of hideBottom: with height 200 the margin goes from -200, through -100
                // at half-way, to 0.
                params.bottomMargin = (int)(finalMargin - (finalMargin * interpolatedTime));

                view.setLayoutParams(params);
            }
        };

        animation.setDuration(250);
        view.startAnimation(animation);

        return animation;
    }

    public static Animation showBottom(final View view, double totalHeightFinal, final int bottomMargin){
        final double finalMargin = -totalHeightFinal;
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // جا اینجا الگو ریتم حرکت رو میشه لایه رو توش سفارشی کرد
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                // Same slide shifted by bottomMargin, so height 200 with bottomMargin 16 runs from
                // -184 to 16.
                params.bottomMargin = (int)(bottomMargin + finalMargin - (finalMargin * interpolatedTime));

                view.setLayoutParams(params);
            }
        };

        animation.setDuration(250);
        view.startAnimation(animation);

        return animation;
    }

    public interface AnimationUtilsEvents {
        void animationCompleted();
    }

    public static float convertPixelsToDp(float px) {
        // Divides by the density factor densityDpi/160 and rounds. At 480 dpi the factor is 3, so
        // 100 px becomes 33. System resources are used rather than an app context.
        return Math.round(px / (Resources.getSystem().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }

    public static float convertDpToPixel(float dp) {
        // Inverse conversion, also rounded to a whole value: at 480 dpi, 10 dp becomes 30 px.
        return Math.round(dp * (Resources.getSystem().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }

    public static int getActionBarHeight(Context context) {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        // Returns 0 when the theme does not define actionBarSize.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        return actionBarHeight;
    }
}
