/*
 * A serializable edition with its issues. It is built either by parse from a newsstand JSON
 * object, or by ConfigurationDB, which attaches the downloaded issues. setIssues stores the
 * caller's list itself, so that list is shared with the caller.
 */
package it.taldalor.hydra.newsstand;

import java.io.Serializable;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One edition of a newspaper with its issues, in JSON order.
 */
public class Edition implements Serializable {
    private String newspaper;
    private String newspaperDescription;
    private String edition;
    private String editionDescription;
    /**
     * Starts empty, so getIssues gives a list, not null, on an edition from either constructor
     * until setIssues replaces it.
     */
    private LinkedList<Issue> issues = new LinkedList<Issue>();

    /**
     * Leaves all four strings null.
     */
    public Edition() {
    }

    public Edition(String newspaper, String newspaperDescription, String edition, String editionDescription) {
        this.newspaper = newspaper;
        this.newspaperDescription = newspaperDescription;
        this.edition = edition;
        this.editionDescription = editionDescription;
    }

    /**
     * Every key is required. Each issue gets the newspaper, the edition and their descriptions,
     * which Issue.parse leaves empty.
     */
    public static Edition parse(JSONObject json) throws JSONException {
        Edition e = new Edition(json.getString("newspaper"), json.getString("newspaper_description"),
                json.getString("edition"), json.getString("edition_description"));
        JSONArray jsonIssues = json.getJSONArray("issues");
        // Issues keep the array's order, and an empty array gives an edition with no issues.
        for (int i = 0; i < jsonIssues.length(); i++) {
            Issue issue = Issue.parse(jsonIssues.getJSONObject(i));
            issue.setNewspaper(e.newspaper);
            issue.setNewspaperDescription(e.newspaperDescription);
            issue.setEdition(e.edition);
            issue.setEditionDescription(e.editionDescription);
            e.issues.add(issue);
        }
        return e;
    }

    public String getNewspaper() {
        return newspaper;
    }

    public String getNewspaperDescription() {
        return newspaperDescription;
    }

    public String getEdition() {
        return edition;
    }

    public String getEditionDescription() {
        return editionDescription;
    }

    public LinkedList<Issue> getIssues() {
        // Returns the live list, so a caller's changes alter this edition.
        return issues;
    }

    public void setIssues(LinkedList<Issue> issues) {
        this.issues = issues;
    }
}
