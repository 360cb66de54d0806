// Stand-in for the static Webtrekk tracking SDK, which no registry here serves. It sends nothing: it records,
// in order, each page and action it is given with their parameters and the settings it holds, logs each
// record with android.util.Log and keeps it in TRACKED, so that a run can read them.
package com.webtrekk.android.tracking;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class Webtrekk {
    public static final List<String> TRACKED = Collections.synchronizedList(new ArrayList<String>());

    private static String serverUrl;
    private static String trackId;
    private static boolean optedOut;
    private static int samplingRate;
    private static long sendDelay;

    private Webtrekk() {
    }

    private static void record(String entry) {
        String line = entry + " [server=" + serverUrl + " trackId=" + trackId + " optedOut=" + optedOut
                + " samplingRate=" + samplingRate + " sendDelay=" + sendDelay + "]";
        Log.i("Webtrekk", line);
        TRACKED.add(line);
    }

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public static void setTrackId(String id) {
        trackId = id;
    }

    public static void setContext(Context context) {
    }

    public static void setLoggingEnabled(boolean enabled) {
    }

    public static void setOptedOut(boolean value) {
        optedOut = value;
    }

    public static void setSamplingRate(int rate) {
        samplingRate = rate;
    }

    public static void setSendDelay(long delay) {
        sendDelay = delay;
    }

    public static void activityStart(Activity activity) {
        record("activityStart " + activity.getClass().getSimpleName());
    }

    public static void trackPage(String page, Map<String, String> params) {
        record("page " + page + " " + params);
    }

    public static void trackAction(String pkg, String action, Map<String, String> params) {
        record("action " + pkg + " " + action + " " + params);
    }
}
