/*
 * Sends Krux page-view events for app opens and page changes. Each event carries an event bundle
 * and a user-attribute bundle, which getUserAttributes builds from the stored login response and
 * the advertising ID. Every tracking call first checks isKruxActive, which depends on the
 * conf_krux service being configured, and sends nothing when it is not. The class also holds a
 * static segments string that is set from inside the package and read back through getSegments.
 */
package it.taldalor.gele.stats;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;

import com.krux.androidsdk.aggregator.KruxEventAggregator;

import it.taldalor.DSApplication;
import it.taldalor.R;
import it.taldalor.gele.models.LoginResponse;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.Utility;

public class StatsKrux {

    private static final String TAG = "StatsKrux";
    private static String segments = null;


    private static String getPageName(Context context){
        return context.getString(R.string.page_name);
    }

    private static String getDeviceType(Context context) {
        return Utility.isNormalScreen(context) ? "smartphone" : "tablet";
    }

    /**
     * Active only when the "conf_krux" service value is non-null and non-empty.
     */
    static boolean isKruxActive(Context context) {
        DSApplication dsApp = DSApplication.getInstance(context);
        String providerId = dsApp.getService("conf_krux");
        return providerId != null && !providerId.isEmpty();    }

    static void trackEventAppOpen(Context context, boolean resume) {

        if (isKruxActive(context)) {

            // Any exception from building or sending the event is printed and swallowed, so the
            // caller never sees a tracking failure here.
            try {
                Bundle bundle = new Bundle();
                bundle.putString("app_device_type",  getDeviceType(context));
                // When resume is true this sends "resume_app", and when it is false it sends
                // "open_app".
                bundle.putString("app_open", getOpenApp(resume));

                KruxEventAggregator.trackPageView(getPageName(context), bundle, getUserAttributes(context));
                DSLog.d(TAG, "KruxEventAggregator - trackEventAppOpen");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    static void trackPageChange(Context context, String sNewspaper, String sEdition, String zuoraEffectiveFrom, StatsKruxPageType statsKruxPageType, String pageName, String cluster) {

        if (isKruxActive(context)) {

            // Indexes 0 to 2 of the returned array are used as year, month and day, so the array
            // needs at least three entries.
            String[] pubdates = StatsUtils.getDate(zuoraEffectiveFrom);

            String sCluster = null;
            // Example: "<b> Sport </b>" becomes "Sport" once the tags are stripped and the text is
            // trimmed. A null or empty cluster is sent as "no cluster".
            if (cluster != null && cluster.length() != 0) {
                sCluster = Html.fromHtml(cluster).toString().trim();
            } else {
                sCluster = "no cluster";
            }

            Bundle bundle = new Bundle();

            bundle.putString("app_device_type", getDeviceType(context));

            bundle.putString("pagetype", statsKruxPageType.getPageType());
            bundle.putString("pubyear", pubdates[0]);
            bundle.putString("pubmonth", pubdates[1]);
            bundle.putString("pubday", pubdates[2]);
            bundle.putString("app_newspaper", sNewspaper);
            bundle.putString("app_edition", sEdition);
            bundle.putString("app_cluster", sCluster);
            // Unlike trackEventAppOpen, this method has no try/catch. A page name that is not an
            // integer, such as "A1", throws NumberFormatException to the caller.
            bundle.putInt("app_pagenumber", Integer.parseInt(pageName));
            bundle.putString("app_publication_frequency", "monthly");

            KruxEventAggregator.trackPageView(getPageName(context), bundle, getUserAttributes(context));
            DSLog.d(TAG, "KruxEventAggregator - trackPageChange");
        }
    }


    /**
     * Without a login response or a profile, wt_logged_user is left out and loggedin is "no". With
     * a profile, the hash id is sent, and it is "" when the JSON lacked hash_id.
     */
    private static Bundle getUserAttributes(Context context) {

        DSApplication dsApp = DSApplication.getInstance(context);
        LoginResponse loginResponse = dsApp.getLoginResponse();
        String advertisingID = Stats.getIdentifierForAdvertising(context);

        String userId = null;
        String isLogged = "no";


        if (loginResponse != null && loginResponse.getProfile() != null) {
            LoginResponse.Profile profile = loginResponse.getProfile();
            userId = profile.getHashId();
            // Counts as logged in whenever the profile has a profile_id. parseJson stores "" rather
            // than null for a missing one.
            isLogged = (profile.getProfileId() != null && !profile.getProfileId().isEmpty()) ? "yes" : "no";
        }


        Bundle bundle = new Bundle();
        if (userId != null) {
            bundle.putString("wt_logged_user", userId);

        }

        bundle.putString("loggedin", isLogged);


        // Premium means a login response exists and its authorization flag was true, whether or
        // not a profile was present.
        String isPremium = (loginResponse == null || !loginResponse.isAuth()) ? "no" : "yes";
        bundle.putString("app_premium_user", isPremium);
        // The advertising ID is sent only as its MD5 hash, and only when one is available.
        if (advertisingID != null) {
            bundle.putString("hashed_id", Utility.MD5(advertisingID));
        }

        bundle.putString("wt_logged_service", "premium");
        bundle.putString("app_premium_device", "no");


        return bundle;
    }


    /**
     * Never returns null, because unset segments read as "".
     */
    public static String getSegments() {
        return (segments != null) ? segments : "";
    }

    static void setSegments(String segments) {
        StatsKrux.segments = segments;
    }


    public static String getIdentifierForAdvertising(Context context) {
        // Gives the same ID as Stats, but returns "" instead of null so callers always get a
        // non-null string.
        return (Stats.getIdentifierForAdvertising(context) != null) ? Stats.getIdentifierForAdvertising(context) : "";
    }


    private static String getOpenApp(boolean resume) {
        return resume ? "resume_app" : "open_app";
    }
}
