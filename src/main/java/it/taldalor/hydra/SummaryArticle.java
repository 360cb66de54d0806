/*
 * A serializable holder for one summary entry. It is built only through parse, which reads four
 * required string keys, and the getters expose them unchanged.
 */
package it.taldalor.hydra;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One line of an issue's summary: the article, its section and its page.
 */
public class SummaryArticle implements Serializable {
    private String id;
    private String section;
    private String page;
    private String article;

    public static SummaryArticle parse(JSONObject json) throws JSONException {
        SummaryArticle a = new SummaryArticle();
        // getString throws JSONException when a key is missing, so an incomplete entry fails
        // rather than keeping nulls. Numeric values come back as their text.
        a.id = json.getString("id");
        a.section = json.getString("section");
        a.page = json.getString("page");
        a.article = json.getString("article");
        return a;
    }

    public String getId() {
        return id;
    }

    public String getSection() {
        return section;
    }

    public String getPage() {
        return page;
    }

    public String getArticle() {
        return article;
    }
}
