package it.taldalor.hydra;

import it.taldalor.downloader.call.IParsable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend's answer to act=app_newsstand: the version of the tablet newsstand's page bundle and
 * the URL of its zip.
 */
public class AppNewsstand implements IParsable<AppNewsstand> {
    private String guiVersion;
    private String url;

    @Override
    public AppNewsstand parseJson(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        guiVersion = root.getString("gui_version");
        url = root.getString("url");
        return this;
    }

    public String getGuiVersion() {
        return guiVersion;
    }

    public String getUrl() {
        return url;
    }
}
