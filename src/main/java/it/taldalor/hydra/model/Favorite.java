/*
 * A serializable article snapshot built in two ways. parseFavorite takes an issue's article row
 * with the open Timone and Page. fromValues takes a favourites row that ConfigurationDB wrote
 * through toValues. Column names differ from field names (heading for headline, id for articleId),
 * so toValues and the readers must keep the same keys.
 */
package it.taldalor.hydra.model;

import android.content.ContentValues;
import android.content.Context;

import it.taldalor.flipper.models.Page;
import it.taldalor.flipper.models.Timone;

import java.io.Serializable;

/**
 * An article of an issue, as the article screen shows it and the favourites keep it. The texts
 * are HTML.
 */
public class Favorite implements Serializable {
    private String newspaper;
    private String edition;
    private String issue;
    private String issueDescription;
    private int pageNumber;
    private String articleId;
    private String section;
    private String headline;
    private String subheading;
    private String subhead;
    private String text;
    /**
     * Not stored in the row. fromValues sets it to true, and parseFavorite leaves it false.
     */
    private boolean inArchive;

    /**
     * The article row of the issue's SQLite file (SQLiteTimoneHelper), in its issue. A null timone
     * or page leaves those fields to the row.
     */
    public static Favorite parseFavorite(Context context, Timone timone, Page page, ContentValues article) {
        Favorite f = new Favorite();
        // Without a timone these four fields stay null, and fromValues fills them from the row
        // afterwards.
        if (timone != null) {
            f.newspaper = timone.getNewspaper();
            f.edition = timone.getEdition();
            f.issue = timone.getIssue();
            f.issueDescription = timone.getIssueDescription();
        }
        // Pgnum is parsed, so a page number that isn't numeric throws NumberFormatException.
        // Without a page, the row must hold page, or unboxing null throws.
        f.pageNumber = page != null ? Integer.parseInt(page.getPgnum()) : article.getAsInteger("page");
        // These keys match the ones toValues writes, so one method reads both an issue's article
        // row and a stored favourite.
        f.articleId = article.getAsString("id");
        f.section = article.getAsString("section");
        f.headline = article.getAsString("heading");
        f.subheading = article.getAsString("subheading");
        f.subhead = article.getAsString("subhead");
        f.text = article.getAsString("text");
        return f;
    }

    /**
     * The columns ConfigurationDB keeps a favourite in.
     */
    public ContentValues toValues() {
        ContentValues cv = new ContentValues();
        cv.put("newspaper", newspaper);
        cv.put("edition", edition);
        cv.put("issue", issue);
        cv.put("issue_description", issueDescription);
        cv.put("page", pageNumber);
        cv.put("id", articleId);
        cv.put("section", section);
        cv.put("heading", headline);
        cv.put("subheading", subheading);
        cv.put("subhead", subhead);
        cv.put("text", text);
        return cv;
    }

    /**
     * A favourite read back from ConfigurationDB.
     */
    public static Favorite fromValues(ContentValues cv) {
        // Reuses parseFavorite for the article fields. That method never reads its context, so
        // null is passed.
        Favorite f = parseFavorite(null, null, null, cv);
        f.newspaper = cv.getAsString("newspaper");
        f.edition = cv.getAsString("edition");
        f.issue = cv.getAsString("issue");
        f.issueDescription = cv.getAsString("issue_description");
        f.inArchive = true;
        return f;
    }

    public String getNewspaper() {
        return newspaper;
    }

    public String getEdition() {
        return edition;
    }

    public String getIssue() {
        return issue;
    }

    public String getIssue_description() {
        return issueDescription;
    }

    public int getPage_number() {
        return pageNumber;
    }

    public String getArticle_id() {
        return articleId;
    }

    public String getSection() {
        return section;
    }

    public String getHeadline() {
        return headline;
    }

    public String getSubheading() {
        return subheading;
    }

    public String getSubhead() {
        return subhead;
    }

    public String getText() {
        return text;
    }

    public boolean isInArchive() {
        return inArchive;
    }

    public void setInArchive(boolean inArchive) {
        this.inArchive = inArchive;
    }
}
