/*
 * Builds JSON request bodies that describe the app, the device and an issue. getJsonParams gathers
 * the shared fields, and getJSONLogin and getJSONIssue add issue_id, publication_id and two empty
 * fields on top of them. If reading package info or writing JSON fails, the error is printed and
 * the object is returned with whatever fields were set before the failure.
 */
package it.taldalor.gele;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import it.taldalor.hydra.newsstand.NewsstandContainer;
import it.taldalor.utility.Connectivity;
import it.taldalor.utility.UUIDHandler;
import it.taldalor.utility.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class GeleParams {

    private static JSONObject getJsonParams(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = pInfo.versionName;
            jsonObject.put("app_id", "com.example.newsstand.android");
            jsonObject.put("app_version", version);
            // The device type comes from the screen size check, so a device whose screen is not
            // normal size is reported as a tablet.
            jsonObject.put("dev_type", Utility.isNormalScreen(context) ? "phone" : "tablet");
            jsonObject.put("dev_id", UUIDHandler.getDeviceId(context));
            jsonObject.put("os_version", Build.VERSION.RELEASE);
            jsonObject.put("os_name", "Android");
            jsonObject.put("time_zone", Utility.getTimeZone());
            jsonObject.put("lang", "it");
            // The hash is derived from the device id and a constant string through
            // UUIDHandler.getHash.
            jsonObject.put("hash", UUIDHandler.getHash(UUIDHandler.getDeviceId(context),"YOUR_HASH_SALT"));
            jsonObject.put("connection_type", Connectivity.getConnection(context));
        } catch (PackageManager.NameNotFoundException | JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static JSONObject getJSONLogin(Context context) {
        JSONObject jsonObject = getJsonParams(context);
        try {
            // For login, issue_id is the current date from Utility rather than a chosen issue, and
            // publication_id is the current edition name.
            String issueId = Utility.getCurrentDate();
            jsonObject.put("issue_id", issueId);
            jsonObject.put("publication_id", NewsstandContainer.getCurrentEditionName(context));
            jsonObject.put("edizione", "");
            jsonObject.put("date", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static JSONObject getJSONIssue(Context context, String issue, String publication_id) {
        JSONObject jsonObject = getJsonParams(context);
        try {
            String issueId = issueToIssueID(issue);
            jsonObject.put("issue_id", issueId);
            jsonObject.put("publication_id", publication_id);
            jsonObject.put("edizione", "");
            jsonObject.put("date", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Turns a yyyyMMdd string into yyyy-MM-dd by slicing; for example "12345678" becomes
     * "1234-56-78". Characters after the eighth are dropped, and a string shorter than 8 throws
     * StringIndexOutOfBoundsException.
     */
    public static String issueToIssueID(String issue) {
        String issueSplitted=issue.substring(0,4)+"-"+issue.substring(4,6)+"-"+issue.substring(6,8);
        return issueSplitted;
    }
}
