/*
 * Data holder for one issue: identifiers, descriptions, cover image references and flags.
 * Instances come from three paths: parse reads a JSON object, newFromTimone copies from a Timone
 * model, and the setters fill fields one by one, as the legacy database reader does. Each path
 * fills a different subset of fields and leaves the rest null, 0 or false, so code reading an
 * Issue should not assume every field is set. Being Serializable, it can be written and read with
 * Java object streams.
 */
package it.taldalor.hydra.newsstand;

import android.content.Context;

import it.taldalor.flipper.models.Timone;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Issue implements Serializable {
    private String issue;
    private String issueDescription;
    private String number;
    private String version;
    /**
     * Width and height are kept as the strings received, not parsed to numbers, so callers must
     * convert them before doing arithmetic.
     */
    private String cover_width;
    private String cover_height;
    private String dttm;
    private String position;
    private String coverLow;
    private String coverLow2x;
    private String coverHigh;
    private String coverHigh2x;
    /**
     * The local cover fields are optional in the JSON, so they may hold an empty string where the
     * remote cover fields always hold a value after parse.
     */
    private String coverLocalLow;
    private String coverLocalLow2x;
    private String coverLocalHigh;
    private String coverLocalHigh2x;
    private String sectionPage;
    private String editionDescription;
    private String newspaperDescription;
    private String edition;
    /**
     * Neither parse nor newFromTimone sets it, so it stays 0 unless setId is called.
     */
    private int id;
    private String newspaper;
    /**
     * archived and fromArchive are separate flags; parse sets fromArchive false and leaves
     * archived false, while the legacy database reader sets both true.
     */
    private boolean archived;
    private boolean relayout;
    private boolean fromArchive;

    /**
     * Keys from "issue" through "cover_high_2x" are required and a missing one throws
     * JSONException, while the local covers and "section_page" use optString and become "" when
     * absent; newspaper, edition and their descriptions are not read here and stay null.
     */
    public static Issue parse(JSONObject json) throws JSONException {
        Issue n = new Issue();
        n.issue = json.getString("issue");
        n.issueDescription = json.getString("issue_description");
        n.number = json.getString("number");
        n.version = json.getString("version");
        n.cover_width = json.getString("cover_width");
        n.cover_height = json.getString("cover_height");
        n.dttm = json.getString("dttm");
        n.position = json.getString("position");
        n.coverLow = json.getString("cover_low");
        n.coverLow2x = json.getString("cover_low_2x");
        n.coverHigh = json.getString("cover_high");
        n.coverHigh2x = json.getString("cover_high_2x");
        n.coverLocalLow = json.optString("cover_local_low");
        n.coverLocalLow2x = json.optString("cover_local_low_2x");
        n.coverLocalHigh = json.optString("cover_local_high");
        n.coverLocalHigh2x = json.optString("cover_local_high_2x");
        n.sectionPage = json.optString("section_page");
        n.setFromArchive(false);
        return n;
    }


    /**
     * Cover paths are built inside the folder returned by getPathFolderTimone; only the high and
     * low covers are set, so the 2x and local cover fields stay null and fromArchive stays false.
     */
    public static it.taldalor.hydra.newsstand.Issue newFromTimone(Context context, Timone timone) {
        String pathTimone = timone.getPathFolderTimone(context);
        it.taldalor.hydra.newsstand.Issue issue = new it.taldalor.hydra.newsstand.Issue();
        issue.setCoverHigh(timone.getPathCover(pathTimone));
        issue.setCoverLow(timone.getPathCoverLow(pathTimone));
        issue.setNewspaper(timone.getNewspaper());
        issue.setNewspaperDescription(timone.getNewspaperDescription());
        issue.setIssue(timone.getIssue());
        issue.setIssueDescription(timone.getIssueDescription());
        issue.setEdition(timone.getEdition());
        issue.setEditionDescription(timone.getEdition_description());
        issue.setVersion(timone.getVersion());
        return issue;
    }

    public String getIssue() {
        return issue;
    }

    public String getVersion() {
        return version;
    }

    public String getCover_width() {
        return cover_width;
    }

    public String getCover_height() {
        return cover_height;
    }

    public String getDttm() {
        return dttm;
    }

    public String getPosition() {
        return position;
    }

    public String getCoverLow() {
        return coverLow;
    }

    public String getCoverLow2x() {
        return coverLow2x;
    }

    public String getCoverHigh() {
        return coverHigh;
    }

    public String getCoverHigh2x() {
        return coverHigh2x;
    }

    public String getCoverLocalLow() {
        return coverLocalLow;
    }

    public String getCoverLocalLow2x() {
        return coverLocalLow2x;
    }

    public String getCoverLocalHigh() {
        return coverLocalHigh;
    }

    public String getCoverLocalHigh2x() {
        return coverLocalHigh2x;
    }

    public String getSectionPage() {
        return sectionPage;
    }

    public String getIssueDescription() {
        return issueDescription;
    }

    public void setIssueDescription(String issueDescription) {
        this.issueDescription = issueDescription;
    }

    public String getNewspaperDescription() {
        return newspaperDescription;
    }

    public void setNewspaperDescription(String newspaperDescription) {
        this.newspaperDescription = newspaperDescription;
    }

    public String getEditionDescription() {
        return editionDescription;
    }

    public void setEditionDescription(String editionDescription) {
        this.editionDescription = editionDescription;
    }

    public void setIssue(String issue) {
        this.issue = issue;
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

    public void setVersion(String version) {
        this.version = version;
    }

    public void setCover_width(String cover_width) {
        this.cover_width = cover_width;
    }

    public void setCover_height(String cover_height) {
        this.cover_height = cover_height;
    }

    public void setDttm(String dttm) {
        this.dttm = dttm;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setCoverLow(String coverLow) {
        this.coverLow = coverLow;
    }

    public void setCoverLow2x(String coverLow2x) {
        this.coverLow2x = coverLow2x;
    }

    public void setCoverHigh(String coverHigh) {
        this.coverHigh = coverHigh;
    }

    public void setCoverHigh2x(String coverHigh2x) {
        this.coverHigh2x = coverHigh2x;
    }

    public void setCoverLocalLow(String coverLocalLow) {
        this.coverLocalLow = coverLocalLow;
    }

    public void setCoverLocalLow2x(String coverLocalLow2x) {
        this.coverLocalLow2x = coverLocalLow2x;
    }

    public void setCoverLocalHigh(String coverLocalHigh) {
        this.coverLocalHigh = coverLocalHigh;
    }

    public void setCoverLocalHigh2x(String coverLocalHigh2x) {
        this.coverLocalHigh2x = coverLocalHigh2x;
    }

    public void setSectionPage(String sectionPage) {
        this.sectionPage = sectionPage;
    }

    /**
     * Set together with setFromArchive by the legacy database reader.
     */
    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The legacy reader sets this from an integer column, true only when it holds 1; parse and
     * newFromTimone leave it false.
     */
    public void setRelayout(boolean relayout) {
        this.relayout = relayout;
    }

    public boolean isRelayout() {
        return relayout;
    }

    public boolean isArchived() {
        return archived;
    }

    public boolean isFromArchive() {
        return fromArchive;
    }

    public void setFromArchive(boolean fromArchive) {
        this.fromArchive = fromArchive;
    }

    /**
     * Filled from the JSON "number" key by parse; it is kept apart from the issue identifier, and
     * the other creation paths leave it null.
     */
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
