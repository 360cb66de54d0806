/*
 * Measures storage and moves issue folders from an older on-disk layout into the ConfigurationDB
 * catalog. Old folders sit directly in the app files directory, with names matching regexPattern.
 * restoreOldAppIssues scans them and builds an Issue for each edition subfolder. It normalizes
 * that Issue's codes through composeEdition and registers it only when the database has no
 * matching downloaded issue. checkIfThereAreOldAppIssues runs the same name test without changing
 * anything. formatSize turns byte counts, such as the one getIssuesSize returns, into readable
 * text.
 */
package it.taldalor.utility;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import it.taldalor.hydra.ConfigurationDB;
import it.taldalor.hydra.newsstand.Issue;

import java.io.File;
import java.text.DateFormatSymbols;
import java.util.regex.Pattern;

public class MemoryUtils {
    /**
     * Requires the whole name to be three letters or digits, an underscore, then exactly eight
     * digits.
     */
    public static String regexPattern = "[a-zA-Z0-9]{3}_[0-9]{8}$";

    public static long getIssuesSize(Context context){
        String path = context.getFilesDir().toString() + "/issues/";
        // Returns the size of the issues subfolder as computed by FileUtility.dirSize.
        return FileUtility.dirSize(new File(path));
    }

    public static boolean checkIfThereAreOldAppIssues(Context context){
        boolean check = false;

        String path = context.getFilesDir().toString();
        File d = new File(path);
        if (d.exists()) {
            // The loop keeps scanning after a match, and the result is true if any entry name
            // matches.
            for (File f : d.listFiles()) {
                if(Pattern.matches(regexPattern, f.getName())) {
                    check = true;
                }
            }
        }

        return check;
    }

    public static void restoreOldAppIssues(Context context){
        String path = context.getFilesDir().toString();
        File d = new File(path);
        if (d.exists()) {
            for (File f : d.listFiles()) {
                if(Pattern.matches(regexPattern, f.getName())){
                    // folder name is "xxx_yyyyMMdd"
                    String issue = f.getName().substring(4);
                    // Dropping the four-character prefix leaves the eight digits. Only folders
                    // whose numeric value is at least the threshold are migrated; older ones stay
                    // in place.
                    if(Integer.parseInt(issue)>=20190703) {
                        String dir1 = context.getFilesDir().toString() + "/" + f.getName();
                        File d1 = new File(dir1);
                        if (d1.exists()) {
                            for (File f1 : d1.listFiles()) {
                                String edition = f1.getName();
                                Issue it = new Issue();
                                it.setIssue(issue);
                                it.setNewspaper("LASTAMPA");
                                it.setNewspaperDescription("La Stampa");
                                it.setEdition(edition);
                                it.setVersion("0");
                                // Day is characters 6-7, month characters 4-5 and year characters
                                // 0-3. A month of 03 selects months[2], the third month name of
                                // the default locale.
                                String day = issue.substring(6);
                                int intMonth = Integer.parseInt(issue.substring(4, 6));
                                String year = issue.substring(0, 4);
                                DateFormatSymbols dfs = new DateFormatSymbols();
                                String[] months = dfs.getMonths();
                                String month = months[intMonth - 1];
                                it.setIssueDescription(day + " " + month + " " + year);

                                // composeEdition replaces the short folder code with the catalog
                                // edition before the lookup, so the database is queried with
                                // normalized newspaper and edition values.
                                Issue issue1 = composeEdition(it);
                                ConfigurationDB db = ConfigurationDB.getInstance(context);
                                Issue cacheIssue = db.getDownloadedIssue(issue1.getNewspaper(), issue1.getIssue(), issue1.getEdition());
                                // When no downloaded record exists, the issue is inserted and dir1
                                // is deleted, which is the whole dated folder rather than the
                                // edition subfolder. When a record exists, nothing changes.
                                if (cacheIssue == null) {
                                    db.insertIssue(issue1);
                                    FileUtility.deleteFileOrFolder(dir1);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public static Issue composeEdition(Issue issue){
        // Mutates and returns the same Issue. Several codes share one edition, and some also
        // replace the newspaper and its description. An unmatched code leaves every field as it
        // was. A null edition throws NullPointerException in the switch.
        switch (issue.getEdition()){
            case "na":
            case "rm":
                issue.setEdition("NAZIONALE");
                issue.setEditionDescription("Roma");
                break;
            case "vb":
            case "no":
                issue.setEdition("NOVARA");
                issue.setEditionDescription("Novara e Verbania");
                break;
            case "sr":
            case "im":
                issue.setEdition("IMPERIA");
                issue.setEditionDescription("Imperia e Sanremo");
                break;
            case "pr":
            case "cv":
                issue.setEdition("PROVINCIA");
                issue.setEditionDescription("Torino provincia e Canavese");
                break;
            case "mi":
                issue.setEdition("MILANO");
                issue.setEditionDescription("Milano");
                break;
            case "al":
                issue.setEdition("ALESSANDRIA");
                issue.setEditionDescription("Alessandria");
                break;
            case "ao":
                issue.setEdition("AOSTA");
                issue.setEditionDescription("Aosta");
                break;
            case "at":
                issue.setEdition("ASTI");
                issue.setEditionDescription("Asti");
                break;
            case "bi":
                issue.setEdition("BIELLA");
                issue.setEditionDescription("Biella");
                break;
            case "vc":
                issue.setEdition("VERCELLI");
                issue.setEditionDescription("Vercelli");
                break;
            case "t2":
                issue.setEdition("TORINO");
                issue.setEditionDescription("Torino città");
                break;
            case "sv":
                issue.setEdition("SAVONA");
                issue.setEditionDescription("Savona");
                break;
            case "cn":
                issue.setEdition("CUNEO");
                issue.setEditionDescription("Cuneo");
                break;
            case "tsa":
                issue.setEdition("TUTTOSALUTE");
                issue.setNewspaper("TUTTOSALUTE");
                issue.setNewspaperDescription("Tutto Salute");
                issue.setEditionDescription("Tuttosalute");
                break;
            case "ttl":
                issue.setEdition("TUTTOLIBRI");
                issue.setNewspaper("TUTTOLIBRI");
                issue.setNewspaperDescription("Tutto Libri");
                issue.setEditionDescription("Tuttolibri");
                break;
            case "liv":
                issue.setEdition("live");
                issue.setNewspaper("LASTAMPA-LIVE");
                issue.setNewspaperDescription("Live");
                issue.setEditionDescription("Live");
                break;
            case "to7":
            case "to1":
            case "TORINOSETTE":
                issue.setEdition("TORINO");
                issue.setNewspaper("TORINOSETTE");
                issue.setNewspaperDescription("Torino Sette");
                issue.setEditionDescription("Torinosette");
                break;
            case "spe":
            case "tim":
            case "ttg":
            case "ttm":
            case "tgu":
            case "taf":
            case "tts":
                issue.setEdition("SPECIALI");
                issue.setNewspaper("SPECIALI");
                issue.setNewspaperDescription("Speciali");
                issue.setEditionDescription("Speciali");
                break;
        }

        return issue;
    }

    public static long getTotalInternalMemorySize() {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            // Total bytes of the data partition, computed as block count times block size. Both
            // are held in long, so the product does not overflow int.
            return totalBlocks * blockSize;
    }

    public static String formatSize(long size) {
        String suffix = null;

        // Divides by 1024 up to three times, truncating each time. So 1536 gives 1 KB and
        // 5,000,000 gives 4 MB. Below 1024 no suffix is added.
        if (size >= 1024) {
            suffix = " KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = " MB";
                size /= 1024;
                if (size >= 1024){
                    suffix = " GB";
                    size /= 1024;
                }
            }
        }

        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

        // A comma goes every three digits from the right, so 1000 bytes prints as 1,000 and 2^50
        // bytes as 1,048,576 GB.
        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }

        if (suffix != null) resultBuffer.append(suffix);
        return resultBuffer.toString();
    }

    /**
     * A plain holder of three strings. Because it is a non-static inner class, each instance needs
     * an enclosing MemoryUtils object.
     */
    private class OldNewspaper{
        String edition;
        String newspaper;
        String issue;

        public OldNewspaper(String edition, String newspaper, String issue){
            this.edition = edition;
            this.newspaper = newspaper;
            this.issue = issue;
        }
    }
}
