package it.taldalor.utility;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import it.taldalor.hydra.model.Favorite;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Reads an issue's SQLite file: one table, articles (id, page, section, heading, subheading,
 * subhead, text, and the box x, y, w, h the article takes on its page, as fractions of the page).
 */
public class SQLiteTimoneHelper {
    private static final String TAG = "SQLiteTimoneHelper";

    /**
     * Where one article lies on its page (from 1), in fractions of the page's width and height.
     */
    public static class Geometry implements Serializable {
        public int articleId;
        public int page;
        public float x;
        public float y;
        public float w;
        public float h;

        public boolean contains(float fx, float fy) {
            return fx >= x && fx <= x + w && fy >= y && fy <= y + h;
        }
    }

    private static SQLiteDatabase open(String path) {
        return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
    }

    /**
     * An empty list when the file can't be read.
     */
    public static List<Geometry> loadGeometry(String path) {
        List<Geometry> list = new ArrayList<>();
        try (SQLiteDatabase db = open(path); Cursor c = db.rawQuery("SELECT id, page, x, y, w, h FROM articles", null)) {
            while (c.moveToNext()) {
                Geometry g = new Geometry();
                g.articleId = c.getInt(0);
                g.page = c.getInt(1);
                g.x = c.getFloat(2);
                g.y = c.getFloat(3);
                g.w = c.getFloat(4);
                g.h = c.getFloat(5);
                list.add(g);
            }
        } catch (Exception e) {
            DSLog.e(TAG, "Geometrie non lette da " + path + ": " + e.getMessage());
        }
        return list;
    }

    /**
     * The article's row, or null when it isn't there.
     */
    public static ContentValues loadArticle(String path, int id) {
        try (SQLiteDatabase db = open(path);
             Cursor c = db.rawQuery("SELECT * FROM articles WHERE id = ?", new String[]{String.valueOf(id)})) {
            if (!c.moveToFirst())
                return null;
            ContentValues row = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(c, row);
            return row;
        }
    }

    /**
     * The articles whose heading or text holds the words, by page.
     */
    public static LinkedList<Favorite> searchArticles(String path, String words) {
        LinkedList<Favorite> list = new LinkedList<>();
        String like = "%" + words + "%";
        try (SQLiteDatabase db = open(path);
             Cursor c = db.rawQuery("SELECT * FROM articles WHERE heading LIKE ? OR text LIKE ? ORDER BY page, id",
                     new String[]{like, like})) {
            while (c.moveToNext()) {
                ContentValues row = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, row);
                list.add(Favorite.parseFavorite(null, null, null, row));
            }
        } catch (Exception e) {
            DSLog.e(TAG, "Ricerca fallita in " + path + ": " + e.getMessage());
        }
        return list;
    }
}
