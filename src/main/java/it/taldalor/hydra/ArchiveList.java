/*
 * Holds newspaper editions grouped under a display name, in insertion order, and fills them either
 * from the local ConfigurationDB or by parsing a JSON payload. Callers then read the data as a
 * flat list of editions, as a list of names each followed by its editions, or collapsed into two
 * groups. setArchived updates every issue's archived flag from the database and changes the Issue
 * objects in place.
 */
package it.taldalor.hydra;

import android.content.Context;

import it.taldalor.downloader.call.IParsable;
import it.taldalor.hydra.model.Newspaper;
import it.taldalor.hydra.newsstand.Edition;
import it.taldalor.hydra.newsstand.Issue;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArchiveList implements IParsable<ArchiveList> {
    /**
     * The LinkedHashMap keeps names in insertion order, and all reader methods below return
     * results in that order. Putting a name that already exists replaces its list but keeps its
     * original position.
     */
    private LinkedHashMap<String, LinkedList<Edition>> archive = new LinkedHashMap<String, LinkedList<Edition>>();

    public static ArchiveList getFromDB(Context contex) {
        ArchiveList archive = new ArchiveList();
        ConfigurationDB config = ConfigurationDB.getInstance(contex);
        for (Newspaper n : config.getDownloadedNewspaper()) {
            LinkedList<Edition> list = config.getEditionsNewspaper(n.getNewspaper());
            // Keyed by description, so two downloaded newspapers with the same description keep
            // only the later edition list.
            archive.archive.put(n.getNewspaperDescription(), list);
        }

        return archive;
    }

    /**
     * Expects {"archive":[{"name":...,"editions":[...]}]}, and a missing key throws JSONException.
     * Parsed entries are added to the current map, so parsing twice merges the results, with
     * repeated names overwritten.
     */
    @Override
    public ArchiveList parseJson(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        JSONArray archiveList = root.getJSONArray("archive");
        for (int i = 0; i < archiveList.length(); i++) {
            JSONObject elem = archiveList.getJSONObject(i);
            String name = elem.getString("name");
            JSONArray editions = elem.getJSONArray("editions");
            LinkedList<Edition> editionList = new LinkedList<Edition>();
            for (int a = 0; a < editions.length(); a++) {
                editionList.add(Edition.parse(editions.getJSONObject(a)));
            }
            archive.put(name, editionList);
        }
        if (archive != null && archive.keySet().size() > 0) {
            // The copy keeps the same keys, the same order and the same list objects.
            LinkedHashMap nuovaHashMap = new LinkedHashMap();
            for (String key : archive.keySet()) {
                nuovaHashMap.put(key, archive.get(key));
            }
            archive = nuovaHashMap;
        }
        return this;
    }

    public LinkedList<Edition> getEditions() {
        LinkedList<Edition> result = new LinkedList<Edition>();
        for (String key : archive.keySet()) {
            result.addAll(archive.get(key));
        }
        return result;
    }

    public void addEditions(String name, LinkedList<Edition> list) {
        archive.put(name, list);
    }

    /**
     * Interleaves each name String with its editions, so callers must tell the two apart by type:
     * {A:[e1,e2], B:[e3]} gives [A, e1, e2, B, e3].
     */
    public LinkedList<Object> getMergedList() {
        LinkedList<Object> result = new LinkedList<Object>();
        for (String key : archive.keySet()) {
            result.add(key);
            result.addAll(archive.get(key));
        }
        return result;
    }

    public void setArchived(Context context) {
        ConfigurationDB config = ConfigurationDB.getInstance(context);
        for (String key : archive.keySet()) {
            for (Edition edition : archive.get(key)) {
                for (Issue issue : edition.getIssues()) {
                    issue.setArchived(config.isArchived(issue));
                }
            }

        }
    }

    /**
     * Names equal to edizioni form one group, and every other name's editions are merged under
     * altro in map order. For example, with keys X, Y, Z and edizioni "Y", the result is [Y, Y's
     * editions, altro, X's editions, Z's editions].
     */
    public LinkedList<Object> getListWithGroupedEditions(String edizioni, String altro) {
        HashMap<String, LinkedList<Edition>> dict = new HashMap<String, LinkedList<Edition>>();
        for (String key : archive.keySet()) {
            if (key.equals(edizioni)) {
                dict.put(edizioni, archive.get(key));
            } else {
                LinkedList<Edition> oldValues;
                if (dict.containsKey(altro))
                    oldValues = dict.get(altro);
                else {
                    oldValues = new LinkedList<Edition>();
                }
                for (Edition edition : archive.get(key)) {
                    oldValues.add(edition);
                }
                dict.put(altro, oldValues);
            }
        }
        // Ordino le chiavi
        LinkedList<Object> result = new LinkedList<Object>();
        // The edizioni group always comes first, whatever the map order. A group with no matching
        // names is left out.
        if (dict.containsKey(edizioni)) {
            result.add(edizioni);
            result.addAll(dict.get(edizioni));
        }
        if (dict.containsKey(altro)) {
            result.add(altro);
            result.addAll(dict.get(altro));
        }

        return result;
    }

}
