/*
 * Builds request parameter maps, one per remote action, for calls to a backend service. Every
 * public method starts from getParams, which fills the keys common to all requests, and then adds
 * its own action-specific keys on top. Each call returns a new HashMap, so callers can add or
 * change entries without affecting other requests.
 */
package it.taldalor.hydra;

import android.content.Context;

import it.taldalor.DSApplication;
import it.taldalor.R;
import it.taldalor.utility.UUIDHandler;
import it.taldalor.utility.Utility;

import java.util.HashMap;

public class HydraParams {

    /**
     * The "act" value selects the action; devicetype is "MOBILE" when the screen counts as normal
     * and "TABLET" otherwise, and "preview" is added only in preview mode, so outside it the key
     * is absent rather than "0".
     */
    private static HashMap<String, String> getParams(Context context, String act) {
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("act", act);
        // The application name is sent as a fixed literal, not read from the context, so it does
        // not change with the installed package.
        params.put("appname", "it.elemedia.espresso.android");
        params.put("appversion", Utility.getAppVersion(context));
        params.put("deviceid", UUIDHandler.getDeviceId(context));
        params.put("devicetype", (Utility.isNormalScreen(context) ? "MOBILE" : "TABLET"));
        if(DSApplication.isPreview()){
            params.put("preview", "1");
        }
        params.put("environment", context.getString(R.string.environment));
        return params;
    }

    public static HashMap<String, String> getParamsService(Context context) {
        return getParams(context, "service");
    }

    public static HashMap<String, String> getEditionList(Context context) {
        return getParams(context, "editionslist");
    }

    public static HashMap<String, String> getNewsstand(Context context) {
        return getParams(context, "newsstand");
    }

    public static HashMap<String, String> getArchive(Context context) {
        return getParams(context, "archive");
    }

    public static HashMap<String, String> getAppNewsstand(Context context) {
        return getParams(context, "app_newsstand");
    }

    /**
     * Uses the three keys newspaper, edition and issue that identify one issue; getEnrichments and
     * getSummary send the same three plus a version.
     */
    public static HashMap<String, String> getTimone(Context context, String newspaper, String edition, String issue) {
        HashMap<String, String> params = getParams(context, "timone");
        params.put("newspaper", newspaper);
        params.put("edition", edition);
        params.put("issue", issue);
        return params;
    }

    public static HashMap<String, String> getEnrichments(Context context, String newspaper, String edition, String issue, String version) {
        HashMap<String, String> params = getParams(context, "enrichment");
        params.put("newspaper", newspaper);
        params.put("edition", edition);
        params.put("issue", issue);
        params.put("version", version);
        return params;
    }

    /**
     * The year is sent under the "edition" key, added on top of the plain archive parameters.
     */
    public static HashMap<String, String> getArchive(Context context, String year) {
        HashMap<String, String> params = getArchive(context);
        params.put("edition", year);
        return params;
    }

    /**
     * Same keys as getEnrichments, but the action is "sommario".
     */
    public static HashMap<String, String> getSummary(Context context, String testata, String edizione, String issueToDownload, String version) {
        HashMap<String, String> params = getParams(context, "sommario");
        params.put("newspaper", testata);
        params.put("edition", edizione);
        params.put("issue", issueToDownload);
        params.put("version", version);
        return params;
    }
}
