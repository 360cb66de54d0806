/*
 * Keeps a settings table in the SQLite database managed by ConfigurationDB, with days and an
 * enabled flag for each newspaper and edition pair. Callers go through the static methods, and
 * each of them builds a new helper instance. insertEditionList seeds rows from an EditionList,
 * getEditionList reads them back as MemoryItem objects, and saveMemoryItem updates the two
 * settings of one row. Seeded rows start disabled with days -1. Seeding again leaves existing rows
 * untouched because the composite primary key rejects duplicates.
 */
package it.taldalor.gele;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.taldalor.DSApplication;
import it.taldalor.gele.models.MemoryItem;
import it.taldalor.hydra.ConfigurationDB;
import it.taldalor.hydra.EditionList;
import it.taldalor.utility.DSLog;

import java.util.LinkedList;

public class MemoryDB extends ConfigurationDB {

    private static final String TAG = "MemoryDB";
    private static final String TABLE_MEMORY = "conf_memory";


    /**
     * Private, so instances are created only by the static methods below, and each call to one of
     * them makes a new instance.
     */
    private MemoryDB(Context context) {
        super(context);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping the table before the parent's upgrade runs discards every stored days and
        // enabled setting on any version change.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MEMORY);
        super.onUpgrade(db, oldVersion, newVersion);
    }


    /**
     * The composite primary key (newspaper, edition) is what makes insertEdition skip pairs that
     * already exist instead of adding a second row.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Edition list
        db.execSQL(
                "CREATE TABLE " + TABLE_MEMORY + " ( " +
                        "newspaper              TEXT, " +
                        "newspaper_description  TEXT, " +
                        "edition                TEXT, " +
                        "edition_description    TEXT, " +
                        "enabled                INTEGER, " +
                        "days                   INTEGER,  " +
                        "PRIMARY KEY (newspaper, edition)" +
                        ");");
        // This class's table is created first, then the parent's onCreate runs on the same
        // database.
        super.onCreate(db);
    }


    public static void insertEditionList(Context context, EditionList editionList) {

        MemoryDB db = new MemoryDB(context);

        // A null list is ignored. Every edition of every newspaper gets its own insert, and each
        // insert opens and closes the database separately.
        if (editionList != null) {
            for (EditionList.Item item : editionList.getItems()) {
                for (EditionList.EditionItem editionItem : item.getEditionItems()) {
                    db.insertEdition(item, editionItem);
                }
            }
        }
    }


    public static LinkedList<MemoryItem> getEditionList(Context context) {

        MemoryDB db = new MemoryDB(context);

        return db.getList();
    }

    public static void saveMemoryItem(Context context, MemoryItem item, int days, boolean enabled) {

        MemoryDB db = new MemoryDB(context);
        db.saveMemoryItem(item, days, enabled);

    }

    /**
     * Rows are matched on newspaper and edition. If no row matches, the update changes nothing and
     * reports no error. The flag is stored as 1 or 0, the form getList reads back.
     */
    private void saveMemoryItem(MemoryItem item, int days, boolean enabled){
        SQLiteDatabase db = getReadableDatabase();
        db.execSQL("UPDATE " + TABLE_MEMORY + " SET days = ?, enabled = ? WHERE newspaper = ? AND edition = ?",
                new Object[]{days, (enabled?1:0), item.getNewspaper(), item.getEdition()});
        db.close();
    }


    private boolean insertEdition(EditionList.Item item, EditionList.EditionItem editionItem){

        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv1 = new ContentValues();
        cv1.put("newspaper", item.getNewspaper());
        cv1.put("newspaper_description", item.getName());
        cv1.put("edition", editionItem.getEdition());
        cv1.put("edition_description", editionItem.getEdition_description());
        // New rows start disabled with days -1. These defaults never overwrite a saved setting,
        // since a duplicate key makes the insert fail instead.
        cv1.put("enabled", 0);
        cv1.put("days", -1);

        // SQLiteDatabase.insert returns -1 rather than throwing when the row is rejected. The
        // result is only logged, and the method returns true either way.
        long result = db.insert(TABLE_MEMORY, null, cv1);
        db.close();

        DSLog.d(TAG, "insertEdition: " + item.getName() + " - " + editionItem.getEdition_description() +
                " [" +result+"]");

        return true;
    }


    private LinkedList<MemoryItem> getList() {


        LinkedList<MemoryItem> list = new LinkedList<>();

        // Whatever DSApplication.customEditionsOrderClause returns is appended verbatim after the
        // table name.
        String sql = "SELECT * FROM " + TABLE_MEMORY + " " + DSApplication.customEditionsOrderClause();

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor res = db.rawQuery(sql, new String[]{});

        // An empty table yields an empty list. If reading a row throws, the exception is printed
        // and the rows read so far are returned.
        try {
            if (res.moveToFirst()) {
                do {
                    MemoryItem item = new MemoryItem();
                    item.setNewspaper(res.getString(res.getColumnIndex("newspaper")));
                    item.setNewspaperDescription(res.getString(res.getColumnIndex("newspaper_description")));
                    item.setEdition(res.getString(res.getColumnIndex("edition")));
                    item.setEditionDescription(res.getString(res.getColumnIndex("edition_description")));
                    item.setDays(res.getInt(res.getColumnIndex("days")));

                    int enabled = res.getInt(res.getColumnIndex("enabled"));
                    // Any stored value other than 1 counts as disabled.
                    item.setEnabled(enabled == 1);

                    list.add(item);

                } while (res.moveToNext());
            }

            res.close();

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            db.close();
        }

        return list;
    }

}
