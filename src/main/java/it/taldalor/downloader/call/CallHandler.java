package it.taldalor.downloader.call;

import android.content.Context;

import it.taldalor.network.NetworkUtility;
import it.taldalor.utility.DSLog;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Posts to the backend and parses the answer. Every failure (no URL, a network error, a body that
 * doesn't parse) gives null, which callers read as a network error. Blocking: call it off the UI thread.
 */
public class CallHandler {
    private static final String TAG = "CallHandler";

    public static <T extends IParsable<T>> T call(Context context, String url, HashMap<String, String> params, Class<T> type) {
        return parse(url, url == null ? null : NetworkUtility.post(url, params), type);
    }

    public static <T extends IParsable<T>> T call(Context context, String url, JSONObject params, Class<T> type) {
        return parse(url, url == null ? null : NetworkUtility.post(url, params), type);
    }

    private static <T extends IParsable<T>> T parse(String url, String body, Class<T> type) {
        if (body == null || body.isEmpty())
            return null;
        try {
            return type.newInstance().parseJson(body);
        } catch (Exception e) {
            DSLog.e(TAG, "Risposta non valida da " + url + ": " + e.getMessage());
            return null;
        }
    }
}
