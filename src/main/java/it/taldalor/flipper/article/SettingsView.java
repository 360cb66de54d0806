/*
 * Builds a hidden font size slider, pinned to the top of the activity's content, and keeps its
 * value in the app's private preferences under the package name. onCreate must run before the
 * other methods, since it sets the preferences and the slider they use. show then moves the slider
 * down and reveals it, each move saves and reports the size, and letting go hides it again.
 */
package it.taldalor.flipper.article;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

/**
 * The font size panel: a slider shown over the article at the given height. The size (65 is the
 * normal size) is kept in the app's preferences.
 */
public class SettingsView {
    private static final String PREF_FONT_SIZE = "ARTICLE_FONT_SIZE";
    private static final int DEFAULT_FONT_SIZE = 65;
    private static final int MAX_FONT_SIZE = 130;

    public interface SettingsViewEvents {
        void textSizeChanged(int size);
    }

    private SharedPreferences prefs;
    private SeekBar seekBar;
    private SettingsViewEvents events;

    public void onCreate(Activity activity) {
        prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        seekBar = new SeekBar(activity);
        // The range is 0 to 130, so the default 65 starts the thumb in the middle.
        seekBar.setMax(MAX_FONT_SIZE);
        seekBar.setProgress(getCurrentFontSize());
        seekBar.setBackgroundColor(Color.WHITE);
        seekBar.setVisibility(SeekBar.GONE);
        // The listener is set after setProgress, so the stored size isn't written back or reported
        // while the slider is built.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                prefs.edit().putInt(PREF_FONT_SIZE, progress).apply();
                if (events != null)
                    events.textSizeChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // The slider hides when the finger lifts; the size was already saved during the
                // drag.
                bar.setVisibility(SeekBar.GONE);
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        activity.addContentView(seekBar, params);
    }

    public void setOnSettingsViewEvents(SettingsViewEvents events) {
        this.events = events;
    }

    public int getCurrentFontSize() {
        return prefs.getInt(PREF_FONT_SIZE, DEFAULT_FONT_SIZE);
    }

    /**
     * Shows the slider with its top at y pixels.
     */
    public void show(int y) {
        ((FrameLayout.LayoutParams) seekBar.getLayoutParams()).topMargin = y;
        seekBar.requestLayout();
        seekBar.setVisibility(SeekBar.VISIBLE);
    }
}
