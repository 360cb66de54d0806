/*
 * Deletes downloaded issues older than the retention days set for each newspaper edition.
 * deleteIssues walks every enabled MemoryItem whose days value is not -1, fetches that edition's
 * downloaded issues from ConfigurationDB and checks each one against the current date. An issue
 * whose yyyyMMdd date lies more days back than the limit is removed from the database, and its
 * Timone folder is deleted from disk. An issue date that fails to parse is printed and skipped,
 * and the loop carries on.
 */
package it.taldalor.gele;

import android.content.Context;

import it.taldalor.flipper.models.Timone;
import it.taldalor.gele.models.MemoryItem;
import it.taldalor.hydra.ConfigurationDB;
import it.taldalor.hydra.newsstand.Issue;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.FileUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

public class CheckIssueToDelete {

    private static final String TAG = "CheckIssueToDelete";

    public static void deleteIssues(Context context) {
        LinkedList<MemoryItem> list = MemoryDB.getEditionList(context);
        ConfigurationDB configurationDB = ConfigurationDB.getInstance(context);
        if (list != null && list.size() > 0)
            for (MemoryItem memoryItem : list) {
                // A days value of -1 exempts the edition, so its issues are never removed.
                if (memoryItem.isEnabled() && memoryItem.getDays() != -1) {
                    LinkedList<Issue> issues = configurationDB.getDownloadedIssues(memoryItem.getNewspaper(), memoryItem.getEdition());
                    if (issues != null && issues.size() > 0)
                        for (Issue issue : issues) {
                            try {
                                // A fresh Date is taken for each issue, so every comparison uses
                                // the current time.
                                checkIssueToDelete(context, new Date(), issue, memoryItem);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                }
            }
    }

    private static boolean checkIssueToDelete(Context context, Date date, Issue issue, MemoryItem memoryItem) throws ParseException {
        String issueDate = issue.getIssue();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        Date issueDateDate = dateFormat.parse(issueDate);
        long issueDays = daysBetween(issueDateDate, date);
        int memoryItemDays = memoryItem.getDays();
        // The comparison is strict: with a limit of 7, an issue 7 days old is kept and one 8 days
        // old is deleted.
        if (issueDays > memoryItemDays) {
            ConfigurationDB.getInstance(context).deleteDownloadedIssue(issue);
            String path = Timone.getPathFolderTimone(context, issue);
            FileUtility.deleteFileOrFolder(path);

            return true;
        } else
            DSLog.d(TAG, "IssueDays " + issueDays + " MemoryItemDays " + memoryItemDays);
        return false;
    }

    /**
     * Counts whole calendar days by truncating both dates to midnight and stepping d1 forward one
     * day at a time until it is no longer before d2. For example, the 1st to the 4th of a month
     * gives 3. When d1 is on or after d2 the result is 0, so issues dated today or later are never
     * deleted.
     */
    private static long daysBetween(Date d1, Date d2) {
        Calendar date1 = getDatePart(d1);
        Calendar date2 = getDatePart(d2);
        long daysBetween = 0;
        while (date1.before(date2)) {
            date1.add(Calendar.DAY_OF_MONTH, 1);
            daysBetween++;
        }
        return daysBetween;
    }

    private static Calendar getDatePart(Date date) {
        // Calendar.getInstance uses the device's default time zone, so midnight is local midnight.
        Calendar cal = Calendar.getInstance();       // get calendar instance
        cal.setTime(date);            // set cal to date
        cal.set(Calendar.HOUR_OF_DAY, 0);            // set hour to midnight
        cal.set(Calendar.MINUTE, 0);                 // set minute in hour
        cal.set(Calendar.SECOND, 0);                 // set second in minute
        cal.set(Calendar.MILLISECOND, 0);            // set millisecond in second

        return cal;                                  // return the date part
    }

}
