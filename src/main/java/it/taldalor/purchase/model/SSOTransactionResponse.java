/*
 * Holds the status string of a transaction response, which it fills by parsing JSON text through
 * the IParsable contract.
 */
package it.taldalor.purchase.model;

import it.taldalor.downloader.call.IParsable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SSOTransactionResponse implements IParsable<SSOTransactionResponse>, Serializable {

    private String status;

    public String getStatus() {
        return status;
    }

    @Override
    public SSOTransactionResponse parseJson(String jsonString) throws JSONException {
        // Overwrites status on this same instance and returns it. getString throws JSONException
        // when the key is absent.
        JSONObject jsonObject = new JSONObject(jsonString);
        status = jsonObject.getString("status");
        return this;
    }
}
