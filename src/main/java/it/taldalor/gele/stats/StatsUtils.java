package it.taldalor.gele.stats;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Values the stats send. Issue dates come as yyyyMMdd.
 */
class StatsUtils {

    private static Date parseIssue(String issue) throws ParseException {
        return new SimpleDateFormat("yyyyMMdd", Locale.ITALY).parse(issue);
    }

    /**
     * {year, month, day} of a yyyyMMdd or yyyy-MM-dd date.
     */
    static String[] getDate(String date) {
        String digits = date.replace("-", "");
        return new String[]{digits.substring(0, 4), digits.substring(4, 6), digits.substring(6, 8)};
    }

    /**
     * The issue date as dd/MM/yyyy, or the text as it came when it isn't a date.
     */
    static String formatDate(String issue) {
        try {
            return new SimpleDateFormat("dd/MM/yyyy", Locale.ITALY).format(parseIssue(issue));
        } catch (ParseException e) {
            return issue;
        }
    }

    /**
     * Whole days from the issue date to now, or "" when it isn't a date.
     */
    static String getDateDifferenceDays(String issue) {
        try {
            return String.valueOf(TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - parseIssue(issue).getTime()));
        } catch (ParseException e) {
            return "";
        }
    }

    static String getDayOfTheWeek() {
        return new SimpleDateFormat("EEEE", Locale.ITALY).format(new Date());
    }

    static String getWeekOfTheYear() {
        return String.valueOf(Calendar.getInstance().get(Calendar.WEEK_OF_YEAR));
    }

    static String getCurrentOperatorMobile(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    static String getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? "landscape" : "portrait";
    }

    static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
