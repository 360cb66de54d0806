/*
 * Reads downloaded-issue rows from a SQLite database file at a given path and maps each row to an
 * Issue. The database is opened and closed inside the single call, so nothing stays open between
 * calls. Rows are filtered by newspaper and edition and returned in descending order of the issue
 * column.
 */
package it.taldalor.hydra.legacy;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.taldalor.hydra.newsstand.Issue;
import it.taldalor.utility.DSLog;

import java.util.LinkedList;

public class OldConfigurationDBHelper {

    private static final String TAG = "OldConfigurationDBHelper";

    public static final String DATABASE_NAME = "Configurazione.db";

    private static final String TABLE_ISSUE = "downloadedIssues";

    public static LinkedList<Issue> getDownloadedIssues(String path, String newspaper, String edition) {
        // Opens read-write with localized collators disabled; if the file cannot be opened this
        // throws and no list is returned.
        SQLiteDatabase db_download = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

        Cursor cursor = null;
        LinkedList<Issue> ll = new LinkedList<Issue>();
        // Newspaper and edition are bound as query arguments rather than concatenated into the SQL
        // text.
        cursor = db_download.rawQuery("SELECT * FROM " + TABLE_ISSUE + " WHERE testata = ? AND edizione = ?" + " ORDER BY issue DESC",
                new String[]{
                        newspaper,
                        edition
        });

        // moveToFirst returns false on an empty result, so the loop is skipped and an empty list
        // is returned.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Issue d = fillDownloadedIssue(cursor);
                DSLog.d(TAG, "getDownloadedIssue: " + d);
                ll.add(d);
            } while (cursor.moveToNext());
        }

        if (cursor != null)
            cursor.close();
        db_download.close();
        return ll;
    }

    /**
     * relayout is stored as an integer: 1 gives true and any other value false; archived and
     * fromArchive are both forced true, unlike Issue.parse, which sets fromArchive false.
     */
    private static Issue fillDownloadedIssue(Cursor cursor) {
        Issue n = new Issue();
        n.setNewspaper(cursor.getString(cursor.getColumnIndex("testata")));
        n.setNewspaperDescription(cursor.getString(cursor.getColumnIndex("testata_descrizione")));
        n.setEdition(cursor.getString(cursor.getColumnIndex("edizione")));
        n.setEditionDescription(cursor.getString(cursor.getColumnIndex("edizione_descrizione")));
        n.setIssue(cursor.getString(cursor.getColumnIndex("issue")));
        n.setIssueDescription(cursor.getString(cursor.getColumnIndex("issue_descrizione")));
        n.setVersion(cursor.getString(cursor.getColumnIndex("versione")));
        n.setRelayout(cursor.getInt(cursor.getColumnIndex("relayout")) == 1);
        n.setArchived(true);
        n.setFromArchive(true);
        return n;
    }
}
