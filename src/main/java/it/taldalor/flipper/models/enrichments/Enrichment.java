package it.taldalor.flipper.models.enrichments;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extra content on a page (a video, a link, a photo), as the backend's act=enrichment gives it.
 */
public class Enrichment implements Serializable {
    private String page;
    private String type;
    private String url;

    /**
     * An answer that isn't the enrichments' JSON gives an empty list.
     */
    public static List<Enrichment> parse(String json) {
        List<Enrichment> list = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(json).getJSONArray("enrichments");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                Enrichment e = new Enrichment();
                e.page = item.getString("page");
                e.type = item.getString("type");
                e.url = item.getString("url");
                list.add(e);
            }
        } catch (JSONException e) {
            list.clear();
        }
        return list;
    }
}
