/*
 * Parses the "newsstand" array of a JSON object into Newsstand objects and resolves the user's
 * chosen edition against them. The chosen edition code, its name and a chosen flag live in
 * SharedPreferences named after the package; saveCurrentEdition and setChoosen write them and the
 * static getters read them. getCurrentEdition matches the stored code only against the editions of
 * the first newsstand, so editions of any other newsstand are never selected.
 */
package it.taldalor.hydra.newsstand;

import android.content.Context;
import android.content.SharedPreferences;

import it.taldalor.DSApplication;
import it.taldalor.downloader.call.IParsable;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsstandContainer implements IParsable<NewsstandContainer> {

    private LinkedList<Newsstand> newsstands = new LinkedList<Newsstand>();

    private static final String SHARED_EDITION_CODE = "SHARED_EDITION_CODE";
    private static final String SHARED_EDITION_NAME = "SHARED_EDITION_NAME";
    private static final String SHARED_EDITION_IS_SAVED = "SHARED_EDITION_IS_SAVED";

    public NewsstandContainer() {
    }

    @Override
    public NewsstandContainer parseJson(String JSONString) throws JSONException {
        // parseJson appends to the existing list and returns this; a missing "newsstand" key
        // throws JSONException.
        JSONArray newsstandJSONArray = (new JSONObject(JSONString)).getJSONArray("newsstand");
        for (int i = 0; i < newsstandJSONArray.length(); i++) {
            JSONObject newsstandJSON = newsstandJSONArray.getJSONObject(i);
            newsstands.add(Newsstand.parse(newsstandJSON));
        }
        return this;
    }

    public LinkedList<Newsstand> getNewsstands() {
        return newsstands;
    }


    /**
     * Returns null when no edition has been saved yet.
     */
    public static String getCurrentEditionCode(Context context) {
        SharedPreferences s = context.getSharedPreferences(context.getPackageName(), 0);
        return s.getString(SHARED_EDITION_CODE, null);
    }

    /**
     * Falls back to "citta" when no name has been saved.
     */
    public static String getCurrentEditionName(Context context) {
        SharedPreferences s = context.getSharedPreferences(context.getPackageName(), 0);
        return s.getString(SHARED_EDITION_NAME, "citta");
    }



    /**
     * Becomes true only after setChoosen; saveCurrentEdition does not set this flag, so both calls
     * are needed to mark a choice as made.
     */
    public static boolean isChoosen(Context context) {
        SharedPreferences s = context.getSharedPreferences(context.getPackageName(), 0);
        return s.getBoolean(SHARED_EDITION_IS_SAVED, false);
    }

    /**
     * Reads through the application's shared container instead of this instance; any exception on
     * the way is printed and the result stays "".
     */
    public String getCurrentSelectedEdition(Context context) {
        String result = "";
        try {
            result = DSApplication.getInstance(context).getNewsstandContainer().getCurrentEdition(context).getEdition();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * With no saved code the first edition is returned; with editions A, B, C and stored code "B"
     * the result is B, and with stored code "Z" no edition matches and null is returned.
     */
    public Edition getCurrentEdition(Context context) {
        String scelta = getCurrentEditionCode(context);
        if (newsstands != null && newsstands.getFirst() != null) {
            for (Edition edition : newsstands.getFirst().getEditions()) {
                if (edition.getEdition().equals(scelta) || scelta == null) {
                    return edition;
                }
            }
        }
        return null;
    }


    /**
     * The code and the name are written through two separate editors, each applied asynchronously.
     */
    public void saveCurrentEdition(Context context, String edition, String name) {
        SharedPreferences s = context.getSharedPreferences(context.getPackageName(), 0);
        s.edit().putString(SHARED_EDITION_CODE, edition).apply();
        s.edit().putString(SHARED_EDITION_NAME, name).apply();
    }

    public static void setChoosen(Context context) {
        SharedPreferences s = context.getSharedPreferences(context.getPackageName(), 0);
        s.edit().putBoolean(SHARED_EDITION_IS_SAVED, true).apply();
    }
}
