/*
 * Loads a tracking configuration JSON into two static fields, jsonConfig and valConfig, which hold
 * the same data as a JSONObject and as a Gson-built map. When the device is online, parseConfig
 * downloads it from the URL in a string resource, through getJSONObjectFromUrl, getMessageContent
 * and readInputStream. When the device is offline, it reads the bundled webtrekk.json asset
 * instead. Both fields are set together only after a successful parse, so a failure leaves them as
 * they were.
 */
package it.taldalor.gele.stats;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.taldalor.DSApplication;
import it.taldalor.R;
import it.taldalor.utility.Connectivity;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class EConfig {
    public static JSONObject jsonConfig = null;
    public static Map<String, String> valConfig  = null;

    public static  void parseConfig(Context context) {

        if (Connectivity.isConnected(context)) {

            JSONObject jsonWebtrekk = getJSONObjectFromUrl(context.getString(R.string.webtrekk_json), context);

            // A failed download leaves both fields unchanged, and in that case there is no
            // fallback to the asset file.
            if (jsonWebtrekk != null) {
                Gson gson = new Gson();
                Type type = new TypeToken<HashMap<String, Object>>() {
                }.getType();

                valConfig = gson.fromJson(jsonWebtrekk.toString(), type);
                jsonConfig = jsonWebtrekk;
            }
        } else {
            JSONObject webtrekk = null;
            try {
                // loadJSONFileFromAsset returns null when the asset cannot be read. The JSONObject
                // constructor then fails on the null string, and the NullPointerException catch
                // below silently absorbs that case.
                webtrekk = new JSONObject(loadJSONFileFromAsset(context, "webtrekk.json"));
                Gson gson = new Gson();
                Type type = new TypeToken<HashMap<String, Object>>() {
                }.getType();

                valConfig = gson.fromJson(webtrekk.toString(), type);
                jsonConfig = webtrekk;
            } catch (JSONException e) {
                e.printStackTrace();
            }catch (NullPointerException e){

            }
        }
    }


    public static JSONObject getJSONObjectFromUrl(String sUrl, Context context) {

        JSONObject jsonResponse = null;

        // Only spaces are escaped, so "a b.json" becomes "a%20b.json", while every other character
        // is passed to URL unchanged.
        sUrl = sUrl.replaceAll(" ", "%20");

        try {
            URL url = new URL(sUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setRequestMethod("GET");
            urlConnection.addRequestProperty("Content-Type", "application/json");
            String cookieKey = DSApplication.cookieKey;
            String cookieValue = DSApplication.cookieValue;

            // The cookie is sent only when both the key and the value are set, as a single Cookie
            // header of the form key=value.
            if (cookieValue != null && cookieKey != null) {
                urlConnection.setRequestProperty("Cookie", cookieKey + "=" + cookieValue);
            }

            urlConnection.connect();

            // Any status below 400 is treated as success, so the body is read for 2xx and 3xx
            // replies alike. For 4xx and 5xx replies the method only logs and returns null.
            if (urlConnection.getResponseCode() < 400) {
                String resp = getMessageContent(urlConnection);
                jsonResponse = new JSONObject(resp);
            } else {
                Log.e(context.getClass().getSimpleName(), "Failed to download json response");
            }

        } catch (IOException | JSONException e) {
            // Network failures, empty bodies and malformed JSON all end here, and the method
            // returns null.
            e.printStackTrace();
        }

        return jsonResponse;
    }

    /**
     * Returns the whole body of a successful response. If reading throws an IOException, including
     * the empty-body case raised by readInputStream, it logs the error stream when one exists,
     * disconnects and rethrows, so the caller sees the failure.
     */
    private static String getMessageContent(HttpURLConnection urlConnection) throws IOException {
        String content;
        try {
            content = readInputStream(urlConnection.getInputStream());
            urlConnection.disconnect();
        } catch (IOException e) {

            InputStream is = urlConnection.getErrorStream();
            if (is != null) {
                String error = readInputStream(is);
                Log.i("ERROR", error);
            }

            urlConnection.disconnect();
            throw e;
        }

        return content;
    }

    private static String readInputStream(InputStream is) throws IOException {
        Scanner scanner = new Scanner(is);
        // \A matches only at the start of input, so no later delimiter is found and next() returns
        // the entire stream as one token. An empty stream has no token and is reported as an
        // IOException.
        scanner.useDelimiter("\\A");

        if (scanner.hasNext()) {
            return scanner.next();
        } else {
            throw new IOException("Wrong message content");
        }
    }

    /**
     * Reads the asset with a single read into a buffer sized by available(), then decodes it as
     * UTF-8. Returns null when the asset cannot be opened or read.
     */
    public static String loadJSONFileFromAsset(Context context, String name) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(name);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }

        return json;
    }
}
