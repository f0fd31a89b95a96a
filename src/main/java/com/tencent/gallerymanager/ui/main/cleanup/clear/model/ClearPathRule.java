/*
 * Holds one folder rule (path, recursive flag, filter) and turns rule JSON into rule objects.
 * expandPaths resolves a rule path into concrete folders: storage placeholders are replaced by the
 * external storage directory, then each <reg:...> segment is matched against the entry names in
 * its parent folder, one segment at a time. Paths that contain regex segments therefore come back
 * only for names actually listed on disk.
 */
package com.tencent.gallerymanager.ui.main.cleanup.clear.model;

import android.os.Environment;
import android.text.TextUtils;

import com.tencent.gallerymanager.util.CollectionUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClearPathRule {

    /**
     * 文件夹路径
     */
    public static final String KEY_ROOT_PATH = "path";
    /**
     * 是否递归子文件夹
     */
    public static final String KEY_RECURSIVE = "recur";
    /**
     * 过滤器
     */
    public static final String KEY_FILTER = "filter";

    /**
     * 文件夹的路径
     */
    public String path;
    /**
     * 是否递归子文件夹
     */
    public boolean recursive;
    /**
     * 文件过滤条件
     */
    public String filter;

    /**
     * 解析json规则数组
     */
    public static ArrayList<ClearPathRule> parseRules(JSONArray jsonArray) {
        ArrayList<ClearPathRule> pathRules = new ArrayList<>();
        if (jsonArray == null || jsonArray.length() < 1) {
            return pathRules;
        }
        // A non-object element throws JSONException and is skipped, so the result can be shorter
        // than the array.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject temRuleJson = jsonArray.getJSONObject(i);
                ClearPathRule clearRule = new ClearPathRule();
                clearRule.path = temRuleJson.optString(KEY_ROOT_PATH);
                // Only recur equal to 1 turns recursion on; a missing key or any other number
                // means false.
                clearRule.recursive = temRuleJson.optInt(KEY_RECURSIVE, 0) == 1 ? true : false;
                clearRule.filter = temRuleJson.optString(KEY_FILTER);
                pathRules.add(clearRule);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return pathRules;
    }

    /**
     * 将路径中的<sd>、<sdext>和<reg:...>占位符展开为实际存在的路径
     */
    public static ArrayList<String> expandPaths(String path) {
        ArrayList<String> pathList = new ArrayList<String>();
        if (TextUtils.isEmpty(path)) {
            return pathList;
        }

        // A path with no placeholder is returned as is, without checking that it exists.
        if (!path.contains("<")) {
            pathList.add(path);
            return pathList;
        }

        if (path.contains("<sd>")) {
            path = path.replaceAll("<sd>", Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        if (path.contains("<sdext>")) {
            // <sdext> maps to the same external storage directory as <sd>.
            path = path.replaceAll("<sdext>", Environment.getExternalStorageDirectory().getAbsolutePath());
        }

        Pattern pattern = Pattern.compile("<reg:.*?>");
        Matcher matcher = pattern.matcher(path);

        final ArrayList<String> filterList = new ArrayList<String>();
        while (matcher.find()) {
            filterList.add(matcher.group(0));
        }

        // With no regex segment, the storage-expanded path is returned without an existence check.
        if (CollectionUtils.isCollectionEmpty(filterList)) {
            pathList.add(path);
            return pathList;
        }

        // Any '<' or '>' left after the regex segments are removed means an unsupported
        // placeholder remains, and an empty list is returned.
        String tail = matcher.replaceAll("");
        if (tail.contains("<") || tail.contains(">")) {
            return pathList;
        }

        int size = filterList.size();
        ArrayList<String> source = new ArrayList<String>();
        source.add(path);

        // Each pass replaces the leftmost remaining placeholder in every candidate; candidates
        // whose parent is missing or has no matching entry drop out, so the list can shrink to
        // empty.
        for (int i = 0; i < size; i++) {

            ArrayList<String> delta = new ArrayList<String>();

            for (String temp : source) {
                int index = temp.indexOf("<");
                // The parent is the text before the slash that precedes the placeholder, e.g.
                // "/data/<reg:ab.>/cache" gives "/data", and that folder's entry names are tested.
                File parent = new File(temp.substring(0, index - 1));
                if (!parent.exists()) {
                    continue;
                }

                final String regex = filterList.get(i);

                String[] temList = parent.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        // Strips "<reg:" and the closing '>' to get the pattern, so "<reg:ab.>"
                        // gives "ab."; String.matches needs the whole name to match, so "abc"
                        // passes but "xabc" does not.
                        return name.matches(regex.substring("<reg:".length(), regex.length() - 1));
                    }
                });
                if (CollectionUtils.isArrayEmpty(temList)) {
                    continue;
                }

                for (int j = 0; j < temList.length; j++) {
                    // With a child named "abc", the example becomes "/data/abc/cache".
                    delta.add(temp.replaceFirst("<.*?>", temList[j]));
                }
            }

            source = delta;
        }

        return source;
    }

}
