/*
 * Performs blocking HTTP calls and file downloads through OkHttp, returning response bodies as
 * strings and download outcomes as booleans. Every request goes through getClient. It lazily
 * creates one static builder, attaches a single-list cookie jar outside production, and reapplies
 * the TLS 1.2 setup before building a fresh client on each call. The cookie jar copies the first
 * received cookie's name and value into DSApplication, and getClientForImages reads them back to
 * send that cookie by hand. The get and post overloads all lead to post(url, params, isGet), and
 * the downloadFile overloads lead to the private five-argument one, which writes a temp file and
 * then renames it.
 */
package it.taldalor.network;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import it.taldalor.DSApplication;
import it.taldalor.utility.DSLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.TlsVersion;

import org.json.JSONObject;

public class NetworkUtility {
    private static final String TAG = "NetworkUtility";
    private final static int TIMEOUT_CONNECTION = 30000;
    public final static MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * A builder is kept rather than a built client, so configuration is applied once while each
     * getClient call builds a new OkHttpClient from it.
     */
    private static OkHttpClient.Builder client;

    public static OkHttpClient getClient() {

        if (client == null) {
            client = new OkHttpClient.Builder();

            // Cookies are handled only outside production; in production the builder gets no
            // cookie jar, and this client neither stores nor sends cookies.
            if (!DSApplication.isProd) {
                client.cookieJar(new CookieJar() {
                    // One list serves all hosts: whatever was saved last is sent to every URL,
                    // whatever its domain.
                    private final List<Cookie> cookieStore = new ArrayList<>();

                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                        // Each response that carries cookies replaces the whole store, so cookies
                        // from earlier responses are dropped rather than merged; responses without
                        // cookies leave the store untouched.
                        if (cookies != null && cookies.size() > 0) {
                            DSLog.e(TAG, "RESET NetworkUtility client COOKIES");
                            cookieStore.clear();
                            cookieStore.addAll(cookies);
                            DSLog.e(TAG, "SETTING COOKIE");

                            DSLog.e(TAG, "SETTING COOKIE - cookieKey = " + cookies.get(0).name());
                            // Only the first cookie of the response is published to DSApplication,
                            // where getClientForImages turns it into a manual Cookie header.
                            DSApplication.cookieKey = cookies.get(0).name();
                            DSLog.e(TAG, "SETTING COOKIE - cookieValue set");
                            DSApplication.cookieValue = cookies.get(0).value();

                        }
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        DSLog.e(TAG, "cookieStore size for " + url + " = " + (cookieStore != null ? cookieStore.size() : "null"));
                        // The live list is returned, not a copy, so later saves change what an
                        // earlier caller holds.
                        return cookieStore == null ? new ArrayList<>() : cookieStore;
                    }
                });
            }

        }

        // The TLS setup is reapplied to the shared builder on every call, so every built client
        // carries it on the affected SDK levels.
        return enableTls12OnPreLollipop(client).build();
    }

    /**
     * L'oggetto client non fa partire il protocollo TLSv1.2 sulle versioni di android dalla 16 alla 21,
     * quindi su quelle versioni viene abilitato qui.
     */
    public static OkHttpClient.Builder enableTls12OnPreLollipop(OkHttpClient.Builder client) {
        // Only SDK levels 16 through 21 inclusive are changed; on 22 and above the builder is
        // returned untouched.
        if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT < 22) {
            try {
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's default trusted
                // certificates.
                trustManagerFactory.init((KeyStore) null);
                TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
                // OkHttp's sslSocketFactory needs the matching X509TrustManager, so anything other
                // than exactly one X509 manager is rejected and ends in the catch below.
                if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                    throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
                }
                X509TrustManager trustManager = (X509TrustManager) trustManagers[0];

                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                sslContext.init(null, new TrustManager[]{trustManager}, null);
                // The context's socket factory is wrapped in Tls12SocketFactory and handed to the
                // builder together with the same trust manager.
                client.sslSocketFactory(new Tls12SocketFactory(sslContext.getSocketFactory()), trustManager);

                // Specs are tried in list order: modern cipher suites limited to TLS 1.2 first,
                // then the compatible TLS spec, while CLEARTEXT keeps plain http URLs usable.
                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();

                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(cs);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);

                client.connectionSpecs(specs);
            } catch (Exception exc) {
                // Failures are only logged; the builder keeps whatever was set before the
                // exception and is still returned.
                Log.e("OkHttpTLSCompat", "Error while setting TLS 1.2", exc);
            }
        }
        return client;
    }

    public static String post(String url) {
        // Sends an empty JSON object "{}" as the POST body.
        return post(url, new JSONObject(), false);
    }

    public static String get(String url) {
        return get(url, null);
    }

    public static String get(String url, HashMap<String, String> params) {
        if (params != null) {
            if (!url.contains("?"))
                url += "?";
            for (String key : params.keySet()) {
                if (!url.endsWith("?") && !url.endsWith("&"))
                    url += "&";
                String value = params.get(key);
                if (value == null)
                    continue;
                try {
                    url += key + "=" + URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        // Passes null params with isGet true, which selects the plain GET branch of the common
        // method.
        return post(url, null, true);
    }

    public static String post(String url, HashMap<String, String> params) {
        return post(url, params, false);
    }

    public static String post(String url, JSONObject jsonObject) {
        return post(url, jsonObject, false);
    }

    /**
     * Esegue una GET se isGet è true, altrimenti una POST con i parametri come form multipart
     * (HashMap) o come corpo JSON (JSONObject).
     */
    public static String post(String url, Object params, boolean isGet) {
        // The empty string is the result of any failure, so callers cannot tell a failed call from
        // an empty body.
        String response = "";
        try {

            URL urlServer = new URL(url);

            Request request = null;

            if (!isGet) {
                // A HashMap becomes a multipart form with null values skipped, and a JSONObject
                // becomes a UTF-8 JSON body. For a POST, any other params type, including null,
                // builds no request. The unchecked casts assume the map holds String values.
                if (params instanceof HashMap) {
                    MultipartBody.Builder bodyBuilder =
                            new MultipartBody.Builder().setType(MultipartBody.FORM);
                    for (String key : ((HashMap<String, String>) params).keySet()) {
                        if (((HashMap<String, String>) params).get(key) != null)
                            bodyBuilder.addFormDataPart(key, ((HashMap<String, String>) params).get(key));
                    }
                    request = new Request.Builder()
                            .url(urlServer)
                            .post(bodyBuilder.build())
                            .build();
                } else if (params instanceof JSONObject) {
                    RequestBody body = RequestBody.create(JSON, params.toString());
                    request = new Request.Builder()
                            .url(urlServer)
                            .post(body)
                            .build();
                }
            } else {
                request = new Request.Builder()
                        .url(urlServer)
                        .get()
                        .build();
            }


            // Runs synchronously on the calling thread, so callers must stay off Android's main
            // thread.
            Response retBody = getClient().newCall(request).execute();

            // The status code is not checked, so error responses still return their body text.
            response = retBody.body().string();

        } catch (Exception e) {
            // Any exception, including a malformed URL, is logged with the URL and params and then
            // swallowed.
            DSLog.e(TAG, "Errore durante la chiamata " + url + " params: [" + (params != null ? params.toString() : "") + "]");
        }
        return response;
    }


    public static boolean downloadFile(String tempPath, String url, String fileName) throws IOException {
        return downloadFile(tempPath, url, fileName, null, false);
    }

    public static boolean downloadFile(String tempPath, String url, String fileName, boolean overwrite) throws IOException {
        return downloadFile(tempPath, url, fileName, null, overwrite);
    }

    public static boolean downloadFile(Context context, String url, String fileName, boolean overwrite) throws IOException {
        // Each Context-based overload picks a fresh temp file under the app's files/temp folder.
        String tempPath = getTempFile(context);
        return downloadFile(tempPath, url, fileName, null, overwrite);
    }

    public static boolean downloadFile(Context context, String url, String fileName, final DownloadListener listener, boolean overwrite) throws IOException {
        String tempPath = getTempFile(context);
        return downloadFile(tempPath, url, fileName, listener, overwrite);
    }

    public static String getPathFolderTemp(Context context) {
        // Resolves to <filesDir>/temp/ with a trailing slash and creates the folder if it is
        // missing; a failed mkdirs is not reported.
        String path = context.getFilesDir() + "/temp/";
        File folder = new File(path);
        if (!folder.exists())
            folder.mkdirs();
        return path;
    }

    public static String getTempFile(Context context) {
        // Download nella cartella file/.....
        String path = getPathFolderTemp(context);
        // The temp name is the current time in milliseconds followed by "_temp", so two calls in
        // the same millisecond get the same path.
        String fileName = System.currentTimeMillis() + "_temp";
        return path + fileName;
    }

    /**
     * Uses a plain URLConnection instead of the OkHttp client, so the cookie jar and TLS setup
     * above don't apply. Returns the content-length header as a number, or -1 when the header is
     * absent or the connection fails.
     */
    public static long getFileSize(String url) {
        try {
            URL urlReal = new URL(url);

            URLConnection urlConnection = urlReal.openConnection();
            urlConnection.connect();
            String contentLength = urlConnection.getHeaderField("content-length");
            if (contentLength != null) {
                return Long.parseLong(contentLength);
            }
            return -1;
        } catch (IOException e) {
            DSLog.e(TAG, "getFileSize Error");
        }
        return -1;
    }

    /**
     * Downloading file scarica il file in un file di temp, se esiste già non lo scarica ottimizzando il tutto
     */
    private static boolean downloadFile(String tempPath, String url, String fileName, final DownloadListener listener, boolean overwrite) throws IOException {


        // The listener sees 0 of 1 at the start, and 1 of 1 when an existing file is reused
        // without overwrite, so progress reaches full even when nothing is downloaded.
        if (listener != null)
            listener.update(0, 1);

        //Controlla se esiste il file
        if (new File(fileName).exists() && !overwrite) {
            if (listener != null)
                listener.update(1, 1);
            return true;
        } else {

            try {
                // Uses the shared client, so getClient's cookie jar and TLS settings apply to
                // downloads too.
                Request request = new Request.Builder().url(url).build();
                Response response = getClient().newCall(request).execute();
                // Non-2xx responses are closed and return false without creating the temp file.
                if (!response.isSuccessful()) {
                    response.close();
                    return false;
                }

                ResponseBody body = response.body();
                // contentLength is -1 when the server sends no length; listeners then receive a
                // total of -1 while count grows.
                long total = body.contentLength();

                InputStream is = body.byteStream();
                OutputStream output = new FileOutputStream(tempPath);
                int read = -1;
                int count = 0;
                byte[] bytes = new byte[1024];
                while ((read = is.read(bytes)) != -1) {
                    output.write(bytes, 0, read);
                    // count is the running number of bytes written, reported after each 1 KB
                    // chunk.
                    count += read;
                    if (listener != null)
                        listener.update(count, total);
                }
                output.flush();
                output.close();

                is.close();

                // The result is that of renameTo, so a finished download still returns false if
                // moving the temp file onto fileName fails.
                boolean success = new File(tempPath).renameTo(new File(fileName));
                DSLog.d(TAG, "Download file completato" + fileName + ", URL: " + url);
                return success;
            } catch (FileNotFoundException fe) {
                throw fe;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Receives bytes written so far and the expected total; total is -1 when unknown, and 1 for
     * the start and already-present signals.
     */
    public interface DownloadListener {
        void update(int count, long total);
    }

    public static OkHttpClient getClientForImages() {
        // Builds the header from the cookie captured by the cookie jar at call time; for example,
        // name "sid" and value "abc" give "sid=abc; path=/". When either is unset, the template
        // text is sent unchanged.
        String cookie = DSApplication.cookieValue != null && DSApplication.cookieKey != null
                ? "KEY=VALUE; path=/".replace("KEY", DSApplication.cookieKey).replace("VALUE", DSApplication.cookieValue)
                : "KEY=VALUE; path=/";
        // A new client on each call, without getClient's cookie jar or TLS setup. The interceptor
        // adds the header fixed above to every request, so a client built before the cookie
        // arrives never sends it.
        return new OkHttpClient().newBuilder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                return chain.proceed(chain.request()
                        .newBuilder()
                        .addHeader("Cookie", cookie)
                        .build());

            }
        }).build();
    }
}
