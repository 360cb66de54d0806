/*
 * Parses the issue plan JSON into the issue's names and file names and its ordered pages and
 * sections, and maps it to folders on internal storage. Paths nest: the timone folder holds a
 * cover folder and one folder per version, and the version folder holds the pages' files and the
 * SQLite file. Enrichments and article geometries aren't read from the JSON; they start empty and
 * are set afterwards, and getGeometries filters the latter by page number.
 */
package it.taldalor.flipper.models;

import android.content.Context;

import it.taldalor.flipper.models.enrichments.Enrichment;
import it.taldalor.hydra.newsstand.Issue;
import it.taldalor.utility.SQLiteTimoneHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The plan of one issue, as the backend's act=timone gives it: the issue, its files, its pages and
 * sections.
 * Its files live in filesDir/issues/newspaper/issue/edition/, with the pages of each version in a
 * folder named after it.
 */
public class Timone implements Serializable {
    private String newspaper;
    private String newspaperDescription;
    private String issue;
    private String issueDescription;
    private String edition;
    private String editionDescription;
    private String version;
    private String coverLow;
    private String coverHigh;
    private String sqlite;
    private String urlEnrichments;
    private boolean xmlOldVersion;
    private List<Page> pages = new ArrayList<>();
    private List<Section> sections = new ArrayList<>();
    private List<Enrichment> enrichments = new ArrayList<>();
    private List<SQLiteTimoneHelper.Geometry> geometries = new ArrayList<>();

    /**
     * Required keys use getString and throw JSONException when missing; url_enrichments falls back
     * to an empty string and xml_old_version to false. Pages and sections keep the JSON's order,
     * so a page's list index is the zero-based index that getPage and the pager use.
     */
    public static Timone parse(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        Timone t = new Timone();
        t.newspaper = root.getString("newspaper");
        t.newspaperDescription = root.getString("newspaper_description");
        t.issue = root.getString("issue");
        t.issueDescription = root.getString("issue_description");
        t.edition = root.getString("edition");
        t.editionDescription = root.getString("edition_description");
        t.version = root.getString("version");
        t.coverLow = root.getString("cover_low");
        t.coverHigh = root.getString("cover_high");
        t.sqlite = root.getString("sqlite");
        t.urlEnrichments = root.optString("url_enrichments");
        t.xmlOldVersion = root.optBoolean("xml_old_version");
        JSONArray jsonPages = root.getJSONArray("pages");
        for (int i = 0; i < jsonPages.length(); i++)
            t.pages.add(Page.parse(jsonPages.getJSONObject(i)));
        JSONArray jsonSections = root.getJSONArray("sections");
        for (int i = 0; i < jsonSections.length(); i++)
            t.sections.add(Section.parse(jsonSections.getJSONObject(i)));
        return t;
    }

    /**
     * Example: files dir "/d", newspaper "N", issue "I", edition "E" give "/d/issues/N/I/E/"; with
     * version "V" the version folder is "/d/issues/N/I/E/V/" and the SQLite file
     * "/d/issues/N/I/E/V/timone.sqlite".
     */
    private static String getPathFolderTimone(Context context, String newspaper, String issue, String edition) {
        return context.getFilesDir() + "/issues/" + newspaper + "/" + issue + "/" + edition + "/";
    }

    /**
     * The folder of a downloaded issue, ending with a slash.
     */
    public static String getPathFolderTimone(Context context, Issue issue) {
        // Lets the folder of an issue be found from the newsstand's Issue alone, without parsing
        // its timone.
        return getPathFolderTimone(context, issue.getNewspaper(), issue.getIssue(), issue.getEdition());
    }

    public String getPathFolderTimone(Context context) {
        return getPathFolderTimone(context, newspaper, issue, edition);
    }

    public String getPathFolderVersion(Context context) {
        return getPathFolderTimone(context) + version + "/";
    }

    public String getPathSQLite(Context context) {
        return getPathFolderVersion(context) + "timone.sqlite";
    }

    /**
     * The cover folder sits in the timone folder, not in a version folder, so all versions of the
     * edition share it; callers pass the timone folder with its trailing slash.
     */
    public String getFolderCover(String pathFolderTimone) {
        return pathFolderTimone + "cover/";
    }

    public String getPathCover(String pathFolderTimone) {
        return getFolderCover(pathFolderTimone) + "cover_high.jpg";
    }

    public String getPathCoverLow(String pathFolderTimone) {
        return getFolderCover(pathFolderTimone) + "cover_low.jpg";
    }

    public String getNewspaper() {
        return newspaper;
    }

    public String getNewspaperDescription() {
        return newspaperDescription;
    }

    public String getIssue() {
        return issue;
    }

    public String getIssueDescription() {
        return issueDescription;
    }

    public String getEdition() {
        return edition;
    }

    public String getEdition_description() {
        return editionDescription;
    }

    public String getVersion() {
        return version;
    }

    public String getCoverLow() {
        return coverLow;
    }

    public String getCoverHigh() {
        return coverHigh;
    }

    public String getSqlite() {
        return sqlite;
    }

    public String getUrl_enrichments() {
        return urlEnrichments;
    }

    public boolean isXmlOldVersion() {
        return xmlOldVersion;
    }

    public List<Page> getPages() {
        return pages;
    }

    /**
     * The page at the zero-based index.
     */
    public Page getPage(int index) {
        return pages.get(index);
    }

    public List<Section> getSections() {
        return sections;
    }

    public void setEnrichments(List<Enrichment> enrichments) {
        this.enrichments = enrichments;
    }

    /**
     * Until this is called the list is empty and every page has no geometries.
     */
    public void setGeometries(List<SQLiteTimoneHelper.Geometry> geometries) {
        this.geometries = geometries;
    }

    /**
     * Where the articles lie on the page with this number (from 1).
     */
    public List<SQLiteTimoneHelper.Geometry> getGeometries(int pgnum) {
        // Scans all geometries on each call and returns a new list; pgnum is compared with each
        // geometry's page, so pass the page's number from 1, not its index.
        List<SQLiteTimoneHelper.Geometry> onPage = new ArrayList<>();
        for (SQLiteTimoneHelper.Geometry g : geometries)
            if (g.page == pgnum)
                onPage.add(g);
        return onPage;
    }

    /**
     * The page count; the pager derives its positions from it.
     */
    public int getNpagine() {
        return pages.size();
    }
}
