/*
 * Parses a JSON array of newspaper entries into a list of Item objects, each holding its
 * EditionItem children, and then answers lookups over that list. parseJson fills this instance's
 * own items list and returns this, so calling it twice on one instance appends to the list rather
 * than replacing it. Entries whose edition list is empty are dropped during parsing.
 * getTestataPrincipale picks the item whose newspaper matches a string resource, and getSize
 * reports the edition count of the first item only.
 */
package it.taldalor.hydra;

import android.content.Context;

import it.taldalor.R;
import it.taldalor.downloader.call.IParsable;

import java.io.Serializable;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditionList implements IParsable<EditionList>, Serializable {

    /**
     * Shared by parseJson, which appends to it, and by the lookup methods, which read it; it
     * starts empty, never null.
     */
    private LinkedList<EditionList.Item> items = new LinkedList<EditionList.Item>();

    public EditionList() {
    }

    public LinkedList<EditionList.Item> getItems() {
        return items;
    }

    /**
     * A non-static inner class, so each Item keeps a reference to its enclosing EditionList, and
     * serializing an Item also serializes that outer list.
     */
    public class Item implements Serializable {

        private LinkedList<EditionItem> editionItems = new LinkedList<EditionItem>();
        private String name;
        private String newspaper;

        public Item() {
        }

        public LinkedList<EditionItem> getEditionItems() {
            return editionItems;
        }

        public void addEdition(EditionItem edition) {
            editionItems.add(edition);
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNewspaper() {
            return newspaper;
        }

        public void setNewspaper(String newspaper) {
            this.newspaper = newspaper;
        }
    }

    public class EditionItem implements Serializable {

        private String edition;
        private String edition_description;

        public EditionItem() {
        }

        public String getEdition() {
            return edition;
        }

        public void setEdition(String name) {
            this.edition = name;
        }

        public String getEdition_description() {
            return edition_description;
        }

        public void setEdition_description(String newspaper) {
            this.edition_description = newspaper;
        }

        @Override
        public String toString() {
            // Returns only the description, so the result is null if setEdition_description was
            // never called.
            return edition_description;
        }
    }

    @Override
    public EditionList parseJson(String JSONString) throws JSONException {

        // The input must be a top-level JSON array; each element needs "name", "newspaper" and
        // "editionslist", and each edition needs "edition" and "edition_description", otherwise a
        // JSONException stops parsing and items added before the failing element stay in the list.
        JSONArray array = new JSONArray(JSONString);
        for (int i = 0; i < array.length(); i++) {
            JSONObject issueJSON = array.getJSONObject(i);
            EditionList.Item item = new EditionList.Item();
            item.setName(issueJSON.getString("name"));
            item.setNewspaper(issueJSON.getString("newspaper"));
            JSONArray editionList = issueJSON.getJSONArray("editionslist");
            for (int j = 0; j < editionList.length(); j++) {
                JSONObject issue = editionList.getJSONObject(j);
                EditionList.EditionItem editionItem = new EditionList.EditionItem();
                editionItem.setEdition(issue.getString("edition"));
                editionItem.setEdition_description(issue.getString("edition_description"));
                item.addEdition(editionItem);
            }
            // An entry with "editionslist": [] is skipped, so every stored Item has at least one
            // edition.
            if (item.getEditionItems().size() > 0)
                items.add(item);
        }
        return this;
    }

    /**
     * Compares case-insensitively by lowercasing both sides, so newspaper "Roma" matches a
     * resource value "roma"; with no match it falls back to the first item, and on an empty list
     * getFirst throws NoSuchElementException.
     */
    public Item getTestataPrincipale(Context context) {
        for (Item item : items) {
            if (item.getNewspaper().toLowerCase().equals(context.getString(R.string.testata_principale).toLowerCase())) {
                return item;
            }
        }
        return items.getFirst();
    }

    /**
     * Counts only the first item's editions: with two items holding 3 and 5 editions the result is
     * 3, and with no items it is 0.
     */
    public int getSize() {
        if(items != null && items.size() > 0 && items.getFirst().editionItems != null) {
            return items.getFirst().editionItems.size();
        }
        return 0;
    }

}
