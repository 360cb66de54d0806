package it.taldalor.flipper.models;

import android.content.Context;

import it.taldalor.hydra.newsstand.Issue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The plan of one issue, as the backend's act=timone gives it: the issue, its files and its pages.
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
    private List<Page> pages = new ArrayList<>();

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
        JSONArray jsonPages = root.getJSONArray("pages");
        for (int i = 0; i < jsonPages.length(); i++)
            t.pages.add(Page.parse(jsonPages.getJSONObject(i)));
        return t;
    }

    private static String getPathFolderTimone(Context context, String newspaper, String issue, String edition) {
        return context.getFilesDir() + "/issues/" + newspaper + "/" + issue + "/" + edition + "/";
    }

    /**
     * The folder of a downloaded issue, ending with a slash.
     */
    public static String getPathFolderTimone(Context context, Issue issue) {
        return getPathFolderTimone(context, issue.getNewspaper(), issue.getIssue(), issue.getEdition());
    }

    public String getPathFolderTimone(Context context) {
        return getPathFolderTimone(context, newspaper, issue, edition);
    }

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

    public List<Page> getPages() {
        return pages;
    }

    public int getNpagine() {
        return pages.size();
    }
}
