package it.taldalor.downloader.call;

import org.json.JSONException;

/**
 * A backend answer that fills itself from the JSON body of the response.
 */
public interface IParsable<T> {
    T parseJson(String json) throws JSONException;
}
