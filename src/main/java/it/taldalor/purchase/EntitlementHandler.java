/*
 * Builds the request body for the SSO transaction call from a billing purchase and device details.
 * It posts the body through CallHandler and parses the reply into an SSOTransactionResponse. The
 * parameters of the latest call stay in a static field that getLastCallParams exposes, and
 * PurchaseActivity returns them to its caller after success.
 */
package it.taldalor.purchase;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.android.billingclient.api.Purchase;

import it.taldalor.downloader.call.CallHandler;
import it.taldalor.purchase.model.SSOTransactionResponse;
import it.taldalor.utility.Connectivity;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.UUIDHandler;
import it.taldalor.utility.Utility;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class EntitlementHandler {

    private final static String TAG = "EntitlementHandler";
    /**
     * This field is shared by all callers and threads, and each callSSOTransaction replaces it
     * before the call. It therefore holds the body of the most recent request from any caller.
     */
    private static JSONObject mLastCallParams;

    public static SSOTransactionResponse callSSOTransaction(Context context, String urlSSOTransaction, Purchase offer) {
        // A null context returns null without reading the purchase, and callers treat that as a
        // failed transaction.
        if(context == null){
            return null;
        }
        // The whole purchase JSON from the billing library is sent as subscriptionToken, not just
        // its token field.
        String mSubscriptionToken = offer.getOriginalJson();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

        String mDeviceId = UUIDHandler.getDeviceId(context);
        String mHash = UUIDHandler.getHash(mDeviceId, "YOUR_HASH_KEY");
        mLastCallParams = new JSONObject();
        try {
            mLastCallParams.put("subscriptionToken", mSubscriptionToken);
            mLastCallParams.put("app_id", "YOUR_APP_ID");
            mLastCallParams.put("app_version", Utility.getAppVersion(context));
            mLastCallParams.put("connection_type", Connectivity.getConnection(context));
            mLastCallParams.put("dev_id", mDeviceId);
            mLastCallParams.put("dev_type", Utility.isNormalScreen(context) ? "phone" : "tablet");
            mLastCallParams.put("hash", mHash);
            mLastCallParams.put("lang", Locale.getDefault().getLanguage());
            mLastCallParams.put("os_name", "Android");
            mLastCallParams.put("os_version", Build.VERSION.RELEASE);
            mLastCallParams.put("time_zone", Uri.encode(Utility.getTimeZone()));
        } catch (JSONException e) {
            e.printStackTrace();
            DSLog.e(TAG, "Errore nella creazione dei parametri");
        }

        return CallHandler.call(context, urlSSOTransaction, mLastCallParams, SSOTransactionResponse.class);
    }

    public static JSONObject getLastCallParams() {
        return mLastCallParams;
    }

}
