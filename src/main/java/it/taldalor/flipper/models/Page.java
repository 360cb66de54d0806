/*
 * Holds one page entry of the issue plan, read from its JSON object, and builds the file paths of
 * its PDF, rendered image and thumbnail inside a version folder.
 */
package it.taldalor.flipper.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of a Timone: its number (from 1), its files under the deploy URL, the secret its PDF's
 * password comes from, its section and its size in points.
 */
public class Page implements Serializable {
    private String pgnum;
    private String pdf;
    private String thumb;
    private String secret;
    private String sectionDescription;
    private String pageWidth;
    private String pageHeight;
    private boolean ready;

    /**
     * Every key is read with getString, so a page lacking any of the seven throws JSONException,
     * which Timone.parse lets through; width and height stay strings.
     */
    static Page parse(JSONObject json) throws JSONException {
        Page p = new Page();
        p.pgnum = json.getString("pgnum");
        p.pdf = json.getString("pdf");
        p.thumb = json.getString("thumb");
        p.secret = json.getString("secret");
        p.sectionDescription = json.getString("section_description");
        p.pageWidth = json.getString("width");
        p.pageHeight = json.getString("height");
        return p;
    }

    /**
     * Paths are the folder plus pgnum, so the folder must end with a slash: folder "f/" and pgnum
     * "7" give "f/7.pdf", "f/7_low.jpg" and "f/7_thumb.jpg".
     */
    public String getPathPDF(String pathFolderVersion) {
        return pathFolderVersion + pgnum + ".pdf";
    }

    /**
     * The page's image, rendered from its PDF.
     */
    public String getPathLow(String pathFolderVersion) {
        return pathFolderVersion + pgnum + "_low.jpg";
    }

    public String getPathThumbnail(String pathFolderVersion) {
        return pathFolderVersion + pgnum + "_thumb.jpg";
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public String getPgnum() {
        return pgnum;
    }

    public String getPdf() {
        return pdf;
    }

    public String getThumb() {
        return thumb;
    }

    public String getSecret() {
        return secret;
    }

    public String getSectionDescription() {
        return sectionDescription;
    }

    public String getPage_width() {
        return pageWidth;
    }

    public String getPageHeight() {
        return pageHeight;
    }
}
