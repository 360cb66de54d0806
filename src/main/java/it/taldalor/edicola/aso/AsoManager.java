/*
 * Decides when the ASO prompt is due by counting process starts in SharedPreferences. The
 * singleton's init runs once per process. It bumps the stored current count when the stored app
 * version matches and the aso_status service is present and not "OFF"; otherwise it restarts the
 * cycle through resetASO. isASOAvailable compares that count with a stored target, and
 * resetAsoSecondOpen sets a new target and tallies dismissals until it disables the prompt.
 */
package it.taldalor.edicola.aso;

import android.content.Context;
import android.content.SharedPreferences;

import it.taldalor.DSApplication;
import it.taldalor.utility.Utility;

public class AsoManager {

    /**
     * Created lazily by getManager and never rebuilt, so init, and its count increment, happens
     * once per process.
     */
    private static AsoManager instance;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private String status;
    private String asoAppVersion;
    private String appVersion;
    private String aso_apert;
    private String aso_second_open;

    /**
     * This process's copy of ASO_CURRENT_COUNT; isASOAvailable compares this value, not the stored
     * one.
     */
    private int asoCurrentCount;

    private AsoManager() {
    }


    /**
     * The context from the first call is the one init uses; later calls ignore their argument.
     */
    public static AsoManager getManager(Context context) {
        if (instance == null) {
            instance = new AsoManager();
            instance.init(context);
        }
        return instance;
    }

    private static final String ASO_COUNT = "ASO_COUNT";
    private static final String ASO_CURRENT_COUNT = "ASO_CURRENT_COUNT";
    private static final String ASO_LAST_APP_VERSION = "ASO_LAST_APP_VERSION";
    private static final String ASO_ENABLED = "ASO_ENABLED";
    private static final String ASO_ALERT_VIEWED_COUNT = "ASO_ALERT_VIEWED_COUNT";

    private void init(Context context) {
        DSApplication app = DSApplication.getInstance(context);
        preferences = context.getSharedPreferences(context.getPackageName(), 0);
        editor = preferences.edit();
        this.status = app.getService("aso_status");
        this.asoAppVersion = app.getService("aso_app_version");
        this.aso_apert = app.getService("aso_apert");
        this.aso_second_open = app.getService("aso_second_open");
        // -1 marks a count that was never stored, which sends init to resetASO below.
        int aso_current_count = preferences.getInt(ASO_CURRENT_COUNT, -1);
        appVersion = Utility.getAppVersion(context);
        if(aso_current_count != -1 && (status != null && !status.equals("OFF"))){
            String aso_last_app_version = preferences.getString(ASO_LAST_APP_VERSION, null);
            // A changed app version restarts the cycle, as a missing count or an "OFF" status
            // does. For example, a stored count of 2 with the same version becomes 3 and init
            // returns, while after an update the count drops back to 1.
            if(aso_last_app_version != null && aso_last_app_version.equals(appVersion)){
                this.asoCurrentCount = ++aso_current_count;
                editor.putInt(ASO_CURRENT_COUNT,aso_current_count);
                editor.commit();
                return;
            }
        }
        resetASO();
    }

    public boolean isASOAvailable() {
        int aso_count = preferences.getInt(ASO_COUNT, -1);
        boolean isEnabled = preferences.getBoolean(ASO_ENABLED, false);
        // The prompt is due only when status is "ON" in any letter case, the running version
        // equals aso_app_version, this process's count equals the stored target, and the prompt is
        // still enabled. Example: with aso_apert "3", the first start sets the count to 1, and the
        // third process start reaches 3 and shows the prompt.
        return status != null && status.equalsIgnoreCase("ON")
                && appVersion.equals(asoAppVersion)
                && this.asoCurrentCount == aso_count && isEnabled;
    }

    /**
     * Called when the prompt is dismissed without a link. The target becomes aso_second_open and
     * the count restarts at 0, so the next process start counts 1. After resetASO,
     * ASO_ALERT_VIEWED_COUNT goes 0→1→2 on successive calls, and the call that finds 2 clears
     * ASO_ENABLED instead; a missing value (-1) is written as 1.
     */
    public void resetAsoSecondOpen() {
        if(aso_second_open!=null) {
            editor.putInt(ASO_COUNT, Integer.valueOf(aso_second_open));
        }
        this.asoCurrentCount = 0;
        editor.putInt(ASO_CURRENT_COUNT, 0);
        int count = preferences.getInt(ASO_ALERT_VIEWED_COUNT,-1);
        if(count >=0){
            if(count < 2){
                editor.putInt(ASO_ALERT_VIEWED_COUNT, count+1);
            }else{
                editor.putBoolean(ASO_ENABLED, false);
            }
        }else{
            editor.putInt(ASO_ALERT_VIEWED_COUNT, 1);
        }
        editor.commit();
    }


    /**
     * Starts a new cycle for the current app version: the target comes from aso_apert, the count
     * is 1 for this start, the prompt is enabled and the dismissal tally is cleared. When
     * aso_apert is null, the previous ASO_COUNT is kept, or stays absent.
     */
    private void resetASO() {
        if(aso_apert!=null) {
            editor.putInt(ASO_COUNT, Integer.valueOf(aso_apert));
        }
        this.asoCurrentCount = 1;
        editor.putInt(ASO_CURRENT_COUNT, 1);
        editor.putString(ASO_LAST_APP_VERSION, appVersion);
        editor.putBoolean(ASO_ENABLED, true);
        editor.putInt(ASO_ALERT_VIEWED_COUNT, 0);
        editor.commit();
    }

}
