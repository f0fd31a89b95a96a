/*
 * Keeps the latest search keywords, newest first, and stores them in PrefStore under L_S_R as a
 * JSON object whose tag array lists them. loadKeywords has to run to bring back the saved list,
 * and addKeyword saves after each change.
 */
package com.tencent.gallerymanager.ui.main.cloudspace.search;

import android.text.TextUtils;

import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索关键词记录
 */

public class SearchHistory {
    public List<String> keywords;

    public void addKeyword(String keyword) {
        if (keywords == null)
            keywords = new ArrayList<>();

        // A repeated keyword moves to the front instead of being stored twice; for example, [a, b,
        // c] plus b gives [b, a, c].
        if (keywords.contains(keyword))
            keywords.remove(keyword);
        keywords.add(0, keyword);

        if (keywords.size() > 4) {
            //保留4条记录
            keywords = new ArrayList<>(keywords.subList(0, 4));
        }

        //保存数据
        saveKeywords();
    }

    /**
     * keywords stays as it was when the stored string is empty, the array is empty or the JSON
     * cannot be parsed.
     */
    public void loadKeywords() {
        String keywordsString = PrefStore.getInstance().getString("L_S_R", "");
        if (!TextUtils.isEmpty(keywordsString)) {
            try {
                JSONObject jsonObject = new JSONObject(keywordsString);
                JSONArray jsonArray = jsonObject.getJSONArray("tag");
                if (jsonArray.length() > 0) {
                    keywords = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        keywords.add(jsonArray.getString(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void saveKeywords() {
        // A null or empty list is stored as an empty string, which loadKeywords treats as nothing
        // saved.
        if (CollectionUtils.isCollectionEmpty(keywords)) {
            PrefStore.getInstance().putString("L_S_R", "");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        for (String keyword : keywords) {
            jsonArray.put(keyword);
        }
        try {
            jsonObject.put("tag", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PrefStore.getInstance().putString("L_S_R", jsonObject.toString());
    }
}
