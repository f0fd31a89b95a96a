/*
 * Supplies template category ids and display names, preferring a cloud list kept in preferences
 * and falling back to ten built-in id/name pairs. saveCategories stores a new JSON list and
 * rebuilds the static map; refreshCategories reloads the stored list into it, and both getters
 * consult the map first.
 */
package com.tencent.gallerymanager.business.phototemplate.cache;

import android.text.TextUtils;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.util.PrefsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateCategories {

    /**
     * Parallel to CATEGORY_NAMES: CATEGORY_IDS[i] is named CATEGORY_NAMES[i], so both arrays must
     * keep the same length and order.
     */
    private static final int[] CATEGORY_IDS = {33333, 33334, 33335, 33336, 33337, 33338, 33339, 33340, 33341, 33342};
    private static final String[] CATEGORY_NAMES = {
            "推荐",
            "自拍",
            "节日",
            "风景",
            "萌系",
            "复古",
            "相框",
            "朋友圈",
            "趣味抠图",
            "季节"
    };

    /**
     * Static and process-wide; empty until a stored list is parsed.
     */
    private static HashMap<Integer, String> categoryMap = new HashMap<>();

    /**
     * Example: after saving a list with ids 5 and 7, this returns 5 and 7 in HashMap key order and
     * no built-in ids.
     */
    public static ArrayList<Integer> getCategoryIds() {
        if (categoryMap.isEmpty()) {
            ArrayList<Integer> ids = new ArrayList<>();
            for (int id : CATEGORY_IDS) {
                ids.add(id);
            }
            return ids;
        }

        // 获取保存在本地的云控内容分类
        Set<Integer> categoryIds = categoryMap.keySet();
        ArrayList<Integer> ids = new ArrayList<>();
        for (Integer id : categoryIds) {
            ids.add(id);
        }
        return ids;
    }

    public static String getCategoryName(int categoryId) {
        // An id missing from the map still gets its built-in name, even after a cloud list without
        // it is saved; any other unknown id gets the fixed fallback string.
        if (!categoryMap.containsKey(categoryId)) {
            for (int i = 0; i < CATEGORY_IDS.length; i++) {
                if (CATEGORY_IDS[i] == categoryId)
                    return CATEGORY_NAMES[i];
            }
            return "更多";
        }
        return categoryMap.get(categoryId);
    }

    // 读取存在本地的分类信息（最后一次拉回来保存的）
    public static void refreshCategories() {
        String categoryListStr = PrefsUtil.getPrefs(AppManager.getInstance().application, "petemplate_show_category_list").getString("showCategoryList");

        parseCategories(categoryListStr);
    }

    /**
     * Adds entries without clearing the map, so refreshCategories merges; entries parsed before a
     * JSON error stay in the map.
     */
    private static void parseCategories(String categoryListStr) {
        if (TextUtils.isEmpty(categoryListStr))
            return;

        try {
            JSONArray categoriesJson = new JSONArray(categoryListStr);
            for (int i = 0; i < categoriesJson.length(); i++) {
                JSONObject categoryJson = categoriesJson.getJSONObject(i);
                int id = categoryJson.getInt("categoryID");
                String category = categoryJson.getString("categoryName");
                putCategory(id, category);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void putCategory(int id, String category) {
        categoryMap.put(id, category);
    }

    public static void saveCategories(String categoryListStr) {
        // 清除旧配置
        PrefsUtil.getPrefs(AppManager.getInstance().application, "petemplate_show_category_list").clear();

        // 保存本次配置
        PrefsUtil.getPrefs(AppManager.getInstance().application, "petemplate_show_category_list").putString("showCategoryList", categoryListStr);

        categoryMap.clear();
        parseCategories(categoryListStr);
    }

}
