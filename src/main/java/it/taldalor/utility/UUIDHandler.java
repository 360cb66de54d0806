package it.taldalor.utility;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UUIDHandler {
    private static final String PREF_DEVICE_ID = "DEVICE_ID";

    /**
     * A random id made on first use and kept in the app's preferences, so it stays the same for this
     * install.
     */
    public static synchronized String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String id = prefs.getString(PREF_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(PREF_DEVICE_ID, id).apply();
        }
        return id;
    }

    /**
     * The MD5 of the device id and the key, which the backend recomputes to check the request.
     */
    public static String getHash(String deviceId, String key) {
        return Utility.MD5(deviceId + key);
    }
}
