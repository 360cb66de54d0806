/*
 * Acts as the app's Application object and as a process-wide store. It holds the loaded
 * configuration (services, edition lists, newsstand container, archives), the login state and
 * static flags, and exposes SharedPreferences flags, banner settings read from services, and SQL
 * ORDER BY clauses built from EDITIONS_TO_ORDER. onCreate installs the security provider, derives
 * isProd from a string resource and registers lifecycle callbacks that share the handler,
 * currentActivity and resumeApp. Each pause schedules a background report after 500 ms. A resume
 * cancels that report, and counts as a return from background only when the same activity resumes
 * after the report has run.
 */
package it.taldalor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import it.taldalor.gele.models.LoginResponse;
import it.taldalor.gele.stats.Stats;
import it.taldalor.hydra.ArchiveList;
import it.taldalor.hydra.EditionList;
import it.taldalor.hydra.Services;
import it.taldalor.hydra.newsstand.NewsstandContainer;
import it.taldalor.utility.DSLog;

import java.util.HashMap;

public class DSApplication extends MultiDexApplication {

    public static final boolean SHOW_ARTICLE_SECTION = true;

    public static final boolean SHOW_ARTICLE_SUBHEADING = true;
    public static final boolean SHOW_ARTICLE_SUBHEAD = true;


    private final static String PAYWALL_DATE_PARAM_FORMAT = "YYYY-MM-DD";
    /**
     * The day format is the same string that getPaywallDateParamFormat returns.
     */
    public static final String PAYWALL_DATE_PARAM_DAY_FORMAT = PAYWALL_DATE_PARAM_FORMAT;
    public static final String PAYWALL_DATE_PARAM_WEEK_FORMAT = "YYYYMM";

    public static final Boolean IMPORT_OLD_APP_ISSUES = true;
    public static final Boolean SHOW_DOWNLOAD_ICON_IMPORTED_ISSUES = false;

    /**
     * Entries take the form NEWSPAPER_EDITION. While the array is empty, both order clauses reduce
     * to a plain ORDER BY on one column.
     */
    public static final String[] EDITIONS_TO_ORDER = new String[0];

    public static final String MAIN_NEWSPAPER_NAME = "ESP";
    public static final String ATTACHMNENT_GROUP_NAME = "Inserti";

    private final static String TAG = "DSApplication";
    private final static String CHECKED_ACTIVE_PURCHASES = "checked_active_purchases";

    // Banner size
    public static final AdSize BANNER_SPLASHPAGE = new AdSize(100,100);
    public static final AdSize BANNER_SMARTPHONE_EDICOLA = new AdSize(320,50);
    public static final AdSize BANNER_SMARTPHONE_INTERSTITIAL = new AdSize(300,250);
    public static final AdSize BANNER_TABLET_EDICOLA = new AdSize(728, 90);
    public static final AdSize BANNER_TABLET_INTERSTITIAL = new AdSize(700, 700);
    public static final AdSize BANNER_TABLET_SFOGLIO_BOTTOM = new AdSize(320, 50);

    public static final String IMPORT_OLD_APP_DB_NAME = "Configurazione.db";
    public static final String IMPORT_MAIN_NEWSPAPER_NAME = "ESP";
    public static final String IMPORT_MAIN_NEWSPAPER_DESCRIPTION = "L'espresso";
    public static final String IMPORT_MAIN_EDITION_NAME = "ESPRESSO";
    public static final String IMPORT_MAIN_EDITION_DESCRIPTION = "L'espresso";

    // KEY FOR SERVICES
    public final static String SERVICE_KEY_BANNER_INFO_ENABLED = "banner_info_mobile_enabled";
    public final static String SERVICE_KEY_BANNER_INFO_START   = "banner_info_mobile_start";
    public final static String SERVICE_KEY_BANNER_INFO_END     = "banner_info_mobile_end";
    public final static String SERVICE_KEY_BANNER_INFO_TITLE   = "banner_info_mobile_title";
    public final static String SERVICE_KEY_BANNER_INFO_CONTENT = "banner_info_mobile_content";

    public final static String SERVICE_KEY_SFOGLIO_CATEGORY_ENABLED= "sfoglio_category_enabled";

    public static final String ARG_EDITIONS_LIST = "ARG_EDITIONS_LIST";

    /**
     * This is static even though setLoginResponse and getLoginResponse are instance methods, so
     * that the static isAuth can read it without an instance.
     */
    private static LoginResponse loginResponse;
    private static String sLastIssuePath;

    private static boolean preview = false;
    private static boolean sPurchaseCompleted = false;


    public static String cookieValue = "";
    public static String cookieKey = "";

    public static boolean testAdv = false;
    /**
     * Stays false until onCreate reads the environment resource.
     */
    public static boolean isProd = false;

    public static boolean insertiEnabled = false;


    // Set once an activity has stayed paused long enough to count as background
    private boolean resumeApp = false;

    //ACTIVITY CALLBACK
    private String currentActivity;
    /**
     * Created in onCreate and used by the lifecycle callbacks to delay and cancel background
     * reports.
     */
    private Handler handler;


    @Override
    public void onCreate() {
        super.onCreate();
        try
        {
            // If the provider cannot be installed, the stack trace is printed and startup
            // continues.
            ProviderInstaller.installIfNeeded(this);
        }
        catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e )
        {
            e.printStackTrace();
        }

        // "1" marks the production environment
        isProd = getString(R.string.environment).equals("1");

        // Lets WebView content be debugged in every build whose environment resource is not "1".
        WebView.setWebContentsDebuggingEnabled(!isProd);

        // Registered in onCreate, so every activity's pause and resume passes through the tracking
        // below.
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);

        handler = new Handler();
    }

    public static DSApplication getInstance(Context context) {
        // Casts the application context, so this only works when the manifest names this class as
        // the application.
        return (DSApplication) context.getApplicationContext();
    }

    private Services services;
    private EditionList editionLists;
    private NewsstandContainer newsstandContainer;
    private ArchiveList archiveList;
    private ArchiveList attachmentsList;

    private Location lastDetectedLocation;

    public void setService(Services service) {
        services = service;
        // A null service clears only the in-memory reference; a non-null one is also persisted
        // through saveObject.
        if (services != null)
            services.saveObject(getApplicationContext());
    }

    public void setEditionLists(EditionList list) {
        editionLists = list;
    }

    public void setArchiveList(ArchiveList list) {
        archiveList = list;
    }

    public void setAttachmentsList(ArchiveList list) {
        attachmentsList = list;
    }

    public ArchiveList getAttachmentsList() {
        return attachmentsList;
    }

    public String getService(String key) {
        // Returns null for every key until a Services object has been set.
        if (services == null)
            return null;
        else
            return services.getService(key);
    }

    public Services getServices() {
        return services;
    }

    public EditionList getEditionLists() {
        return editionLists;
    }

    public void setNewsstandContainer(NewsstandContainer n) {
        newsstandContainer = n;
    }

    public NewsstandContainer getNewsstandContainer() {
        return newsstandContainer;
    }

    public ArchiveList getArchiveList() {
        return archiveList;
    }

    public void setLoginResponse(LoginResponse lr) {loginResponse = lr;}

    public LoginResponse getLoginResponse() {return loginResponse;}

    /**
     * False when no login response has been set, even before any login attempt.
     */
    public static boolean isAuth() {return loginResponse != null && loginResponse.isAuth();}

    public boolean isOffline() {
        // Offline means that either the services or the newsstand container has not been loaded
        // yet.
        return !(services != null && newsstandContainer != null);
    }

    public Location getLastDetectedLocation() {
        return lastDetectedLocation;
    }

    public void setLastDetectedLocation(Location lastDetectedLocation) {
        
        this.lastDetectedLocation = lastDetectedLocation;
    }

    public static String getDefaultNewspaper() {
        return MAIN_NEWSPAPER_NAME;
    }

    public static String getPaywallDateParamFormat() {
        return PAYWALL_DATE_PARAM_FORMAT;
    }


    /**
     * Ranks each newspaper by where its prefix first appears in EDITIONS_TO_ORDER. For example,
     * {"A_X","A_Y","B_Z"} gives "CASE UPPER(newspaper) WHEN UPPER('A') THEN 1 WHEN UPPER('B') THEN
     * 2 END ASC, newspaper DESC". Newspapers that are not listed get no CASE value. An empty array
     * gives " ORDER BY  newspaper DESC".
     */
    public static String customNewspapersOrderClause() {
        String ret = "";
        int size = EDITIONS_TO_ORDER.length;
        HashMap<String, Boolean> hashMap = new HashMap<>();
        if (size > 0) {
            ret = "CASE UPPER(newspaper) ";
            for (int i = 0; i < size; i++) {
                String[] split = EDITIONS_TO_ORDER[i].split("_");
                // The map removes repeated prefixes, so each newspaper gets a single WHEN branch.
                if (!hashMap.containsKey(split[0])) {
                    hashMap.put(split[0], true);
                    // The rank is the map size after the put, so ranks start at 1 and follow first
                    // appearance.
                    ret = ret + " WHEN UPPER(\'" + split[0] + "\') THEN " + hashMap.keySet().size() + " ";
                }
            }
            ret = ret + "END ASC, ";
        }
        return " ORDER BY " + ret + " newspaper DESC";
    }

    /**
     * Ranks editions by array index, starting at 0, and matches the combined "NEWSPAPER_EDITION"
     * value case-insensitively. For example, {"A_X","B_Z"} gives WHEN UPPER('A_X') THEN 0 WHEN
     * UPPER('B_Z') THEN 1, followed by edition_description ASC.
     */
    public static String customEditionsOrderClause() {
        String ret = "";
        int size = EDITIONS_TO_ORDER.length;

        if (size > 0) {
            ret = "CASE UPPER(newspaper) || '_' || UPPER(edition) ";
            for (int i = 0; i < size; i++)
                ret = ret + " WHEN UPPER(\'" + EDITIONS_TO_ORDER[i] + "\') THEN " + i + " ";
            ret = ret + "END ASC, ";
        }
        return " ORDER BY " + ret + " edition_description ASC";
    }


    private static final String BANNER_INFO_SHOWN = "banner_info_shown";

    public static void setBannerInfoShown(Context context, Boolean value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(BANNER_INFO_SHOWN, value);
        // commit writes synchronously, so the flag is stored before this method returns.
        editor.commit();
    }

    public static Boolean isBannerInfoShown(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false when the key has never been written.
        return preferences.getBoolean(BANNER_INFO_SHOWN, false);
    }


    public Boolean isBannerInfoEnabled()
    {
        String flag = getService(SERVICE_KEY_BANNER_INFO_ENABLED);
        // Only the exact strings "1" and "true" enable the banner. "TRUE" and "yes" do not.
        return flag != null && (flag.equals("1") || flag.equals("true"));
    }

    public long bannerInfoStart()
    {
        // Returns 0 when the key is absent. A value that is present but not numeric makes
        // Long.parseLong throw NumberFormatException.
        return getService(SERVICE_KEY_BANNER_INFO_START) != null ? Long.parseLong(getService(SERVICE_KEY_BANNER_INFO_START)) : 0;
    }

    public long bannerInfoEnd()
    {
        // Uses the same rule as the start time: 0 when absent, and an exception when the value is
        // not numeric.
        return getService(SERVICE_KEY_BANNER_INFO_END) != null ? Long.parseLong(getService(SERVICE_KEY_BANNER_INFO_END)) : 0;
    }

    public String bannerInfoTitle()
    {
        // Returns an empty string instead of null, so callers can display the result directly.
        return getService(SERVICE_KEY_BANNER_INFO_TITLE) != null ? getService(SERVICE_KEY_BANNER_INFO_TITLE) : "";
    }

    public String bannerInfoContent()
    {
        return getService(SERVICE_KEY_BANNER_INFO_CONTENT) != null ? getService(SERVICE_KEY_BANNER_INFO_CONTENT) : "";
    }

    public Boolean isSfoglioCastegoryEnabled()
    {
        String sfoglioCategoryEnabled = getService(SERVICE_KEY_SFOGLIO_CATEGORY_ENABLED);
        // Uses the same "1" or "true" rule as the banner flag.
        return sfoglioCategoryEnabled != null && (sfoglioCategoryEnabled.equals("1") || sfoglioCategoryEnabled.equals("true"));
    }

    //PURCHASES

    public static Boolean getCheckedActivePurchases(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false, so active purchases are treated as unchecked until set.
        return preferences.getBoolean(CHECKED_ACTIVE_PURCHASES, false);
    }

    public static void setCheckedActivePurchases(Context context, Boolean value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(CHECKED_ACTIVE_PURCHASES, value);
        editor.commit();
    }


    public static String getVpnCookieDomain(Context context) {
        // Read from resources on each call, so it follows the build's resource values.
        return context.getString(R.string.vpn_cookie_domain);
    }

    public static String getVpnCookieUrl(Context context) {
        return context.getString(R.string.vpn_cookie_url);
    }

    public static boolean isPreview() {
        return preview;
    }

    public static void setPreview(boolean f) {
        preview = f;
    }

    public static void setIssuePathToOpen(String path) {
        // The path stays stored until it is replaced, because reading it does not clear it.
        sLastIssuePath  = path;
    }
    public static String getIssuePathToOpen() {
        return sLastIssuePath;
    }


    public static void setPurcahseCompleted(boolean f) {
        sPurchaseCompleted  = f;
    }
    public static boolean getPurcahseCompleted() {
        return sPurchaseCompleted;
    }


    //----------------------------------------------------------------------------------------------
    //CALLBACKS FOR ACTIVITY LIFECYCLE
    //----------------------------------------------------------------------------------------------
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // True only when the resumed activity has the same local class name as the last paused
            // one. Moving from activity A to activity B gives false.
            boolean backFromBackground = activity.getLocalClassName().equals(currentActivity);
            DSLog.d(TAG, "onActivityResumed " + activity.getLocalClassName() + " backFromBackground " + backFromBackground);
            // resumeApp is true only if the delayed background runnable has already run, that is,
            // the pause lasted at least 500 ms.
            if(backFromBackground && resumeApp)
               Stats.resumeApp(activity);
            // Cancels a background report that is still pending. For example, if A pauses and B
            // resumes 200 ms later, no background event is sent.
            handler.removeCallbacksAndMessages(null);
            // Cleared so that a later resume does not report a resume again unless a new
            // background report runs first.
            resumeApp = false;
        }

        @Override
        public void onActivityPaused(final Activity activity) {
            DSLog.d(TAG, "onActivityPaused " + activity.getLocalClassName());

            // Recorded before the delay, so that the next resume can compare against the activity
            // that was paused.
            currentActivity = activity.getLocalClassName();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The flag is set before reporting, so the next resume of the same activity
                    // calls Stats.resumeApp.
                    resumeApp = true;
                    Stats.backgroundApp(activity);
                    DSLog.d(TAG, "Background called ");
                }
            }, 500);
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };



}
