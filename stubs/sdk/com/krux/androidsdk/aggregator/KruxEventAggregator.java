// Stand-in for the Krux Android SDK, which no registry here serves. It sends nothing, so it gets no segments
// back: it records, in order, the config it was started with and each page view with its attributes, logs
// each record with android.util.Log and keeps it in TRACKED, so that a run can read them.
package com.krux.androidsdk.aggregator;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class KruxEventAggregator {
    public static final List<String> TRACKED = Collections.synchronizedList(new ArrayList<String>());

    private static String configId;

    private KruxEventAggregator() {
    }

    private static void record(String entry) {
        String line = entry + " [config=" + configId + "]";
        Log.i("Krux", line);
        TRACKED.add(line);
    }

    public static void initialize(Context context, String config, KruxSegments segmentsCallback, boolean debug) {
        configId = config;
        record("initialize");
    }

    public static void trackPageView(String page, Bundle pageAttributes, Bundle userAttributes) {
        record("page " + page + " " + toString(pageAttributes) + " " + toString(userAttributes));
    }

    private static String toString(Bundle bundle) {
        StringBuilder text = new StringBuilder("{");
        for (String key : bundle.keySet())
            text.append(text.length() > 1 ? ", " : "").append(key).append('=').append(bundle.get(key));
        return text.append('}').toString();
    }
}
