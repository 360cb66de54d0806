/*
 * Parses a login JSON reply into this holder. parseJson fills the fields of the instance it is
 * called on and returns that same instance, and the getters then expose the values. Only
 * "authorization" is required, and every other key falls back to the org.json defaults when it is
 * absent. The nested Profile is built only when a "profile" object is present.
 */
package it.taldalor.gele.models;

import it.taldalor.downloader.call.IParsable;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResponse implements IParsable<LoginResponse> {

    private boolean isAuth;
    private int status;
    private String productId;
    private String promoId;
    private String serviceType;
    private Profile profile;
    private String edizione;

    /**
     * Example: {"authorization":true} gives isAuth true, status 0, every string field "" and
     * profile null.
     */
    @Override
    public LoginResponse parseJson(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        // getBoolean throws JSONException when the key is missing or cannot be read as a boolean,
        // and that aborts the whole parse. The opt calls below instead return 0 or "" for absent
        // keys.
        isAuth = jsonObject.getBoolean("authorization");
        status = jsonObject.optInt("status");
        productId = jsonObject.optString("product_id");
        promoId =  jsonObject.optString("promo_id");
        serviceType = jsonObject.optString("service_type");
        edizione = jsonObject.optString("edizione");
        JSONObject jsonProfile = jsonObject.optJSONObject("profile");
        if (jsonProfile != null) {
            // The outer class writes Profile's private fields directly. The JSON keys differ from
            // the field names, for example givenname and hash_id.
            profile = new Profile();
            profile.sn = jsonProfile.optString("sn");
            profile.givenName = jsonProfile.optString("givenname");
            profile.hashId = jsonProfile.optString("hash_id");
            profile.userType = jsonProfile.optString("user_type");
            profile.profileId = jsonProfile.optString("profile_id");
        } else {
            // Reset explicitly, so reusing an instance for a reply without a profile does not keep
            // the previous one.
            profile = null;
        }
        return this;
    }

    public boolean isAuth() {
        return isAuth;
    }

    public int getStatus() {
        return status;
    }

    public String getProductId() {
        return productId;
    }

    public String getPromoId() {
        return promoId;
    }

    public String getServiceType() {
        return serviceType;
    }

    public Profile getProfile() {
        return profile;
    }

    public String getEdizione() {
        return edizione;
    }

    /**
     * Holds the user's profile fields. Each field is "" rather than null when its key was absent
     * from the JSON.
     */
    public static class Profile {

        private String sn;
        private String givenName;
        private String hashId;
        private String userType;
        private String profileId;

        public String getSn() {
            return sn;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        public String getGivenName() {
            return givenName;
        }

        public void setGivenName(String givenName) {
            this.givenName = givenName;
        }

        public String getHashId() {
            return hashId;
        }

        public void setHashId(String hashId) {
            this.hashId = hashId;
        }

        public String getUserType() {
            return userType;
        }

        public void setUserType(String userType) {
            this.userType = userType;
        }

        public String getProfileId() {
            return profileId;
        }

        public void setProfileId(String profileId) {
            this.profileId = profileId;
        }
    }

}
