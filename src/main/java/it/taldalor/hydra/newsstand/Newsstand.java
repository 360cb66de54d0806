/*
 * Describes one newsstand parsed from JSON: five identifying strings plus an ordered list of
 * Edition objects built by Edition.parse. All five string keys and the "editions" array are
 * required, and a missing one throws JSONException. The editions list starts empty and is filled
 * only through parse.
 */
package it.taldalor.hydra.newsstand;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Newsstand {

    private String newsstandId;
    private String name;
    private String codeName;
    private String typeId;
    private String typeName;
    private LinkedList<Edition> editions = new LinkedList<Edition>();

    public static Newsstand parse(JSONObject json) throws JSONException {
        Newsstand n = new Newsstand();
        n.newsstandId = json.getString("newsstand_id");
        n.name = json.getString("name");
        n.codeName = json.getString("code_name");
        n.typeId = json.getString("type_id");
        n.typeName = json.getString("type_name");
        // Editions are kept in array order, which matters because NewsstandContainer walks the
        // first newsstand's editions in this order when resolving the chosen edition.
        JSONArray jsonEditions = json.getJSONArray("editions");
        for (int i = 0; i < jsonEditions.length(); i++) {
            JSONObject jsonEdition = jsonEditions.getJSONObject(i);
            n.editions.add(Edition.parse(jsonEdition));
        }
        return n;
    }

    public String getNewsstandId() {
        return newsstandId;
    }

    public String getName() {
        return name;
    }

    public String getCodeName() {
        return codeName;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public LinkedList<Edition> getEditions() {
        return editions;
    }

}
