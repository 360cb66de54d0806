/*
 * Holds a map from service name to URL, parsed from the "service" array of a JSON object, and
 * persists the whole object to app-private storage with Java serialization. parseJson adds into
 * the existing map, so a later entry with a name already present overwrites the earlier URL.
 * saveObject writes to "services.json" and loadObject reads the same file back; despite the file
 * name its content is a serialized Java object, not JSON.
 */
package it.taldalor.hydra;

import android.content.Context;

import it.taldalor.downloader.call.IParsable;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Services implements IParsable<Services>, Serializable {

    HashMap<String, String> services = new HashMap<String, String>();

    @Override
    public Services parseJson(String JSONString) throws JSONException {
        // Each array element must carry "name" and "url"; a missing key throws JSONException and
        // leaves earlier entries in the map.
        JSONArray services = (new JSONObject(JSONString)).getJSONArray("service");
        for (int i = 0; i < services.length(); i++) {
            JSONObject service = (JSONObject) services.get(i);
            String name = service.getString("name");
            String url = service.getString("url");
            this.services.put(name, url);
        }
        return this;
    }

    /**
     * Returns null for a name that was never parsed.
     */
    public String getService(String name) {
        if (services.containsKey(name))
            return services.get(name);
        return null;
    }

    /**
     * Write failures are only printed, so the caller gets no signal that nothing was saved.
     */
    public void saveObject(Context context) {
        try {
            FileOutputStream fos = context.openFileOutput("services.json", Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(this);
            os.close();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the file is missing, unreadable or holds an incompatible class, so callers
     * must check for null before use.
     */
    public static Services loadObject(Context context) {
        Services services = null;
        try {
            FileInputStream fis = context.openFileInput("services.json");
            ObjectInputStream is = new ObjectInputStream(fis);
            services = (Services) is.readObject();
            is.close();
            fis.close();
        } catch (ClassNotFoundException | IOException e) {
            e.printStackTrace();
        }
        return services;
    }
}
