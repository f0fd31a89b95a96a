/*
 * Keeps up to four recent search words, newest first, and stores them in PrefStore under the key
 * "L_S_R" as a JSON object whose "tag" array holds the words in order. addHistory saves after
 * every change. loadHistory must run first to read stored words; otherwise the list starts null,
 * and the first add replaces what was stored with a one-word list.
 */
package com.tencent.gallerymanager.ui.main.localsearch;

import android.text.TextUtils;

import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchHistory {

    /**
     * Null until addHistory or a non-empty loadHistory fills it.
     */
    public List<String> searchHistory;

    public void addHistory(String word) {
        if (searchHistory == null) {
            searchHistory = new ArrayList<>();
        }
        // A repeated word moves to the front instead of appearing twice: [a, b, c, d] plus c gives
        // [c, a, b, d].
        if (searchHistory.contains(word)) {
            searchHistory.remove(word);
        }
        searchHistory.add(0,word);
        // Keeps the four newest: [a, b, c, d] plus e becomes [e, a, b, c, d], then [e, a, b, c].
        if (searchHistory.size() > 4) {
            searchHistory = new ArrayList<>(searchHistory.subList(0,4));
        }
        saveHistory();
    }

    public void loadHistory() {
        String hString = PrefStore.getInstance().getString("L_S_R","");
        if (!TextUtils.isEmpty(hString)) {
            try {
                JSONObject json = new JSONObject(hString);
                JSONArray array = json.getJSONArray("tag");
                // An empty stored array leaves the current list unchanged.
                if (array.length() > 0) {
                    searchHistory = new ArrayList<>();
                    for (int i = 0 ; i < array.length() ; i ++) {
                        searchHistory.add(array.getString(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void saveHistory(){
        // A null or empty list is stored as "", which loadHistory skips.
        if (CollectionUtils.isCollectionEmpty(searchHistory)) {
            PrefStore.getInstance().putStringValue("L_S_R","");
            return;
        }
        JSONObject allHistory = new JSONObject();
        JSONArray array = new JSONArray();
        for (String s : searchHistory) {
            array.put(s);
        }
        try {
            allHistory.put("tag",array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PrefStore.getInstance().putStringValue("L_S_R",allHistory.toString());
    }
}
