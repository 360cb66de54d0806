package it.taldalor.flipper.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A section of the issue and the page (from 1) it starts on.
 */
public class Section implements Serializable {
    private String description;
    private int page;

    static Section parse(JSONObject json) throws JSONException {
        Section s = new Section();
        s.description = json.getString("description");
        s.page = json.getInt("page");
        return s;
    }

    public String getDescription() {
        return description;
    }

    public int getPage() {
        return page;
    }
}
