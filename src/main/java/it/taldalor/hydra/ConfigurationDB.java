/*
 * A single SQLiteOpenHelper over configuration.db, reached through getInstance. It holds
 * downloaded issues, favourites and bookmarks, and also creates conf_memory. Issues and bookmarks
 * are matched by the newspaper, issue and edition triple, and favourites also by article id. Issue
 * rows convert through toValues and toIssue, favourites through Favorite.toValues and fromValues.
 * Each cursor sits in a try-with-resources block, so it closes even if the read loop throws.
 */
package it.taldalor.hydra;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import it.taldalor.hydra.model.Bookmark;
import it.taldalor.hydra.model.Favorite;
import it.taldalor.hydra.model.Newspaper;
import it.taldalor.hydra.newsstand.Edition;
import it.taldalor.hydra.newsstand.Issue;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * The app's database: the issues downloaded on this device, the favourite articles and the issues'
 * bookmarks. MemoryDB extends it on the same file.
 */
public class ConfigurationDB extends SQLiteOpenHelper {
    private static final String DB_NAME = "configuration.db";
    /**
     * Raising this number runs onUpgrade, which drops the issue, favourite and bookmark tables and
     * loses their rows.
     */
    private static final int DB_VERSION = 1;
    private static final String TABLE_ISSUES = "downloaded_issues";
    private static final String TABLE_FAVORITES = "favorites";
    private static final String TABLE_BOOKMARKS = "bookmarks";
    /**
     * The order of the placeholders is newspaper, issue, edition. Every argument array passed with
     * this clause must follow that order.
     */
    private static final String WHERE_ISSUE = "newspaper = ? AND issue = ? AND edition = ?";
    /**
     * Adds the article id as a fourth argument, which favoriteArgs supplies last.
     */
    private static final String WHERE_FAVORITE = WHERE_ISSUE + " AND id = ?";

    /**
     * Cached helper. getInstance is synchronized, so threads that call it together get one helper
     * per application context.
     */
    private static ConfigurationDB instance;
    private final Context app;

    /**
     * Protected so MemoryDB can extend it. The application context is kept, not the caller's, so
     * the helper does not hold on to an activity.
     */
    protected ConfigurationDB(Context context) {
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
        app = context.getApplicationContext();
    }

    /**
     * One helper for the application (a new application, as each test has, gets its own).
     */
    public static synchronized ConfigurationDB getInstance(Context context) {
        // Compared by identity: a different application context replaces the cached helper with a
        // new one.
        if (instance == null || instance.app != context.getApplicationContext())
            instance = new ConfigurationDB(context);
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // favorites has no key, so storing the same article twice gives two rows, and
        // deleteFavorite then removes both.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ISSUES + " ( " +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, newspaper TEXT, newspaper_description TEXT, " +
                "edition TEXT, edition_description TEXT, issue TEXT, issue_description TEXT, " +
                "number TEXT, version TEXT, cover_low TEXT, cover_high TEXT, relayout INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FAVORITES + " ( " +
                "newspaper TEXT, edition TEXT, issue TEXT, issue_description TEXT, page INTEGER, id TEXT, " +
                "section TEXT, heading TEXT, subheading TEXT, subhead TEXT, text TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_BOOKMARKS + " ( " +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, newspaper TEXT, edition TEXT, issue TEXT, page TEXT);");
        // MemoryDB owns conf_memory and creates it when it opens the file first; this keeps it there
        // when ConfigurationDB does.
        db.execSQL("CREATE TABLE IF NOT EXISTS conf_memory (newspaper TEXT, newspaper_description TEXT, " +
                "edition TEXT, edition_description TEXT, enabled INTEGER, days INTEGER, " +
                "PRIMARY KEY (newspaper, edition));");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // conf_memory is not dropped, so its settings survive an upgrade, and onCreate's IF NOT
        // EXISTS leaves it as it is.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ISSUES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOKMARKS);
        onCreate(db);
    }

    private static ContentValues toValues(Issue issue) {
        ContentValues cv = new ContentValues();
        // An id of zero or less is left out so that AUTOINCREMENT assigns one. A positive id is
        // written as given.
        if (issue.getId() > 0)
            cv.put("id", issue.getId());
        cv.put("newspaper", issue.getNewspaper());
        cv.put("newspaper_description", issue.getNewspaperDescription());
        cv.put("edition", issue.getEdition());
        cv.put("edition_description", issue.getEditionDescription());
        cv.put("issue", issue.getIssue());
        cv.put("issue_description", issue.getIssueDescription());
        cv.put("number", issue.getNumber());
        cv.put("version", issue.getVersion());
        cv.put("cover_low", issue.getCoverLow());
        cv.put("cover_high", issue.getCoverHigh());
        // Stored as 1 or 0, and toIssue reads it back as true only for 1.
        cv.put("relayout", issue.isRelayout() ? 1 : 0);
        return cv;
    }

    /**
     * Read issues are downloaded ones, so each is archived and comes from the archive.
     */
    private static Issue toIssue(Cursor c) {
        Issue issue = new Issue();
        issue.setId(c.getInt(c.getColumnIndex("id")));
        issue.setNewspaper(c.getString(c.getColumnIndex("newspaper")));
        issue.setNewspaperDescription(c.getString(c.getColumnIndex("newspaper_description")));
        issue.setEdition(c.getString(c.getColumnIndex("edition")));
        issue.setEditionDescription(c.getString(c.getColumnIndex("edition_description")));
        issue.setIssue(c.getString(c.getColumnIndex("issue")));
        issue.setIssueDescription(c.getString(c.getColumnIndex("issue_description")));
        issue.setNumber(c.getString(c.getColumnIndex("number")));
        issue.setVersion(c.getString(c.getColumnIndex("version")));
        issue.setCoverLow(c.getString(c.getColumnIndex("cover_low")));
        issue.setCoverHigh(c.getString(c.getColumnIndex("cover_high")));
        issue.setRelayout(c.getInt(c.getColumnIndex("relayout")) == 1);
        issue.setArchived(true);
        issue.setFromArchive(true);
        return issue;
    }

    private LinkedList<Issue> queryIssues(String where, String[] args) {
        LinkedList<Issue> list = new LinkedList<>();
        // Passing null columns selects them all. Descending text order on issue puts yyyyMMdd
        // strings newest first, since their text order matches date order.
        try (Cursor c = getReadableDatabase().query(TABLE_ISSUES, null, where, args, null, null, "issue DESC")) {
            while (c.moveToNext())
                list.add(toIssue(c));
        }
        return list;
    }

    public ArrayList<Issue> getAllDownloadedIssues() {
        // Copies into an ArrayList and keeps the newest-first order.
        return new ArrayList<>(queryIssues(null, null));
    }

    /**
     * The edition's downloaded issues, newest first.
     */
    public LinkedList<Issue> getDownloadedIssues(String newspaper, String edition) {
        return queryIssues("newspaper = ? AND edition = ?", new String[]{newspaper, edition});
    }

    public Issue getDownloadedIssue(String newspaper, String issue, String edition) {
        LinkedList<Issue> found = queryIssues(WHERE_ISSUE, new String[]{newspaper, issue, edition});
        // Returns null when no row matches. If rows are duplicated, the first in issue-descending
        // order is returned.
        return found.isEmpty() ? null : found.getFirst();
    }

    public boolean isArchived(Issue issue) {
        // Checks the table, not the issue's own archived flag.
        return getDownloadedIssue(issue.getNewspaper(), issue.getIssue(), issue.getEdition()) != null;
    }

    public long insertIssue(Issue issue) {
        // Returns SQLite's new row id, or -1 when the insert fails.
        return getWritableDatabase().insert(TABLE_ISSUES, null, toValues(issue));
    }

    /**
     * Replaces the row of oldIssue (same newspaper, issue and edition) with newIssue.
     */
    public boolean updateIssue(Issue oldIssue, Issue newIssue) {
        ContentValues cv = toValues(newIssue);
        // The id is removed so the update never rewrites the row's key. The match uses oldIssue's
        // triple, so newIssue may change newspaper, issue or edition.
        cv.remove("id");
        return getWritableDatabase().update(TABLE_ISSUES, cv, WHERE_ISSUE,
                new String[]{oldIssue.getNewspaper(), oldIssue.getIssue(), oldIssue.getEdition()}) > 0;
    }

    public boolean deleteDownloadedIssue(Issue issue) {
        return getWritableDatabase().delete(TABLE_ISSUES, WHERE_ISSUE,
                new String[]{issue.getNewspaper(), issue.getIssue(), issue.getEdition()}) > 0;
    }

    public LinkedList<Newspaper> getDownloadedNewspaper() {
        LinkedList<Newspaper> list = new LinkedList<>();
        // distinct=true gives one entry per code and description pair, sorted by description. A
        // newspaper stored under two descriptions therefore appears twice.
        try (Cursor c = getReadableDatabase().query(true, TABLE_ISSUES, new String[]{"newspaper", "newspaper_description"},
                null, null, null, null, "newspaper_description", null)) {
            while (c.moveToNext())
                list.add(new Newspaper(c.getString(0), c.getString(1)));
        }
        return list;
    }

    /**
     * The newspaper's editions that have downloaded issues, each holding them.
     */
    public LinkedList<Edition> getEditionsNewspaper(String newspaper) {
        LinkedList<Edition> list = new LinkedList<>();
        try (Cursor c = getReadableDatabase().query(true, TABLE_ISSUES,
                new String[]{"newspaper_description", "edition", "edition_description"},
                "newspaper = ?", new String[]{newspaper}, null, null, "edition_description", null)) {
            while (c.moveToNext()) {
                // Each edition runs one more query for its issues, so n editions cost n+1 queries.
                Edition edition = new Edition(newspaper, c.getString(0), c.getString(1), c.getString(2));
                edition.setIssues(getDownloadedIssues(newspaper, edition.getEdition()));
                list.add(edition);
            }
        }
        return list;
    }

    private static String[] favoriteArgs(Favorite favorite) {
        return new String[]{favorite.getNewspaper(), favorite.getIssue(), favorite.getEdition(), favorite.getArticle_id()};
    }

    public void insertFavorite(Favorite favorite) {
        // The insert result is ignored and duplicates are not checked here. isFavoriteInArchive
        // reports whether the article is already stored.
        getWritableDatabase().insert(TABLE_FAVORITES, null, favorite.toValues());
    }

    public boolean deleteFavorite(Favorite favorite) {
        return getWritableDatabase().delete(TABLE_FAVORITES, WHERE_FAVORITE, favoriteArgs(favorite)) > 0;
    }

    public boolean isFavoriteInArchive(Favorite favorite) {
        try (Cursor c = getReadableDatabase().query(TABLE_FAVORITES, null, WHERE_FAVORITE, favoriteArgs(favorite),
                null, null, null)) {
            // True as soon as at least one row matches.
            return c.moveToFirst();
        }
    }

    /**
     * The saved favourites, the newest issue first.
     */
    public LinkedList<Favorite> getFavorites() {
        LinkedList<Favorite> list = new LinkedList<>();
        // Sorts by issue descending, then page ascending: a newer issue's favourites come first,
        // and within an issue they follow page order.
        try (Cursor c = getReadableDatabase().query(TABLE_FAVORITES, null, null, null, null, null, "issue DESC, page")) {
            while (c.moveToNext()) {
                ContentValues cv = new ContentValues();
                // Copies each column under its own name, so fromValues reads the same keys that
                // toValues wrote.
                DatabaseUtils.cursorRowToContentValues(c, cv);
                list.add(Favorite.fromValues(cv));
            }
        }
        return list;
    }

    /**
     * Stores the bookmark and gives it its id (-1 when it can't be stored).
     */
    public void insertBookmark(Bookmark bookmark) {
        ContentValues cv = new ContentValues();
        cv.put("newspaper", bookmark.getNewspaper());
        cv.put("edition", bookmark.getEdition());
        cv.put("issue", bookmark.getIssue());
        cv.put("page", bookmark.getPage());
        // insert returns a long row id, cast here to int. On failure -1 stays -1.
        bookmark.setID((int) getWritableDatabase().insert(TABLE_BOOKMARKS, null, cv));
    }

    public boolean deleteBookmark(Bookmark bookmark) {
        // Deletes by id alone. A bookmark never stored still has id -1, matches no row and gives
        // false.
        return getWritableDatabase().delete(TABLE_BOOKMARKS, "id = ?", new String[]{String.valueOf(bookmark.getID())}) > 0;
    }

    /**
     * The issue's bookmark, or null.
     */
    public Bookmark getBookmark(String newspaper, String issue, String edition) {
        try (Cursor c = getReadableDatabase().query(TABLE_BOOKMARKS, null, WHERE_ISSUE,
                new String[]{newspaper, issue, edition}, null, null, "id DESC")) {
            if (!c.moveToFirst())
                return null;
            Bookmark bookmark = new Bookmark();
            bookmark.setID(c.getInt(c.getColumnIndex("id")));
            bookmark.setNewspaper(newspaper);
            bookmark.setEdition(edition);
            bookmark.setIssue(issue);
            bookmark.setPage(c.getString(c.getColumnIndex("page")));
            return bookmark;
        }
    }
}
