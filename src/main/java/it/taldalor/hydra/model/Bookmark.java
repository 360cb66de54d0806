/*
 * A mutable bean naming one page of one issue by newspaper, edition and issue codes.
 * ConfigurationDB sets the id on insert and deletes by that id alone.
 */
package it.taldalor.hydra.model;

/**
 * The page kept as an issue's bookmark. The id is -1 until ConfigurationDB stores it.
 */
public class Bookmark {
    private int id = -1;
    private String newspaper;
    private String edition;
    private String issue;
    /**
     * The page as text, stored unchanged in the page column of the bookmarks table.
     */
    private String page;

    public int getID() {
        return id;
    }

    public void setID(int id) {
        this.id = id;
    }

    public String getNewspaper() {
        return newspaper;
    }

    public void setNewspaper(String newspaper) {
        this.newspaper = newspaper;
    }

    public String getEdition() {
        return edition;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public String getIssue() {
        return issue;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }
}
