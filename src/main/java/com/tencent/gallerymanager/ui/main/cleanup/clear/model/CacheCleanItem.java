/*
 * Describes one group of cache folders to clean, built from a JSON object with pkg, word, url and
 * paths keys. The pkg value carries a prefix rule: "<always>" makes the item active on every
 * device, while "<install>" followed by a package name ties the item and its icon to that package
 * being installed.
 */
package com.tencent.gallerymanager.ui.main.cleanup.clear.model;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.tencent.gallerymanager.util.PackageUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import common.foundation.platform.app.base.context.AppContextHolder;

public class CacheCleanItem {

    /**
     * 对应的插件包名,<install>com.example.mm, <always>
     */
    public String packageName;
    /**
     * 提示语, 类似于'微信缓存垃圾'
     */
    public String word;
    /**
     * 图标的url
     */
    public String url;
    /**
     * 对应的路径
     */
    public ArrayList<ClearPathRule> paths;

    public static CacheCleanItem fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        CacheCleanItem entry = null;
        // Missing string keys become empty strings through optString; paths stays null when the
        // array is absent or empty, so callers must check it before use.
        try {
            JSONObject jsonObject = new JSONObject(json);
            entry = new CacheCleanItem();
            entry.packageName = jsonObject.optString("pkg");
            entry.word = jsonObject.optString("word");
            entry.url = jsonObject.optString("url");
            JSONArray pathsArray = jsonObject.optJSONArray("paths");
            if (pathsArray != null && pathsArray.length() > 0) {
                entry.paths = ClearPathRule.parseRules(pathsArray);
            }
        } catch (Exception ex) {
            // Malformed JSON throws in the JSONObject constructor before entry is assigned, so the
            // method then returns null.
            ex.printStackTrace();
        }

        return entry;
    }

    public boolean isActive() {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        if (packageName.startsWith("<always>")) {
            return true;
        }
        if (packageName.startsWith("<install>")) {
            // For example "<install>com.example.mm" checks whether com.example.mm is installed.
            String pkgName = packageName.substring("<install>".length());
            return PackageUtils.isPackageInstalled(AppContextHolder.context, pkgName);
        }
        // A pkg that is empty or has neither prefix counts as inactive.
        return false;
    }

    /**
     * Returns the literal string "NULL", not null, for an empty pkg and for "<always>" items,
     * which name no package.
     */
    public String getPackageName() {
        if (TextUtils.isEmpty(this.packageName)) {
            return "NULL";
        }

        if (this.packageName.startsWith("<install>")) {
            return this.packageName.substring("<install>".length());
        }

        return "NULL";
    }

    public Drawable getAppIcon() {
        Drawable appIcon = null;
        PackageManager packageManager = AppContextHolder.context.getPackageManager();
        // The length check skips a bare "<install>" with nothing after it, and the prefix check
        // skips "<always>" items; in those cases, and when the package is not installed, null is
        // returned.
        if (!TextUtils.isEmpty(this.packageName) && this.packageName.length() > "<install>".length()) {
            if (this.packageName.startsWith("<install>")) {
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
                    appIcon = packageManager.getApplicationIcon(packageInfo.applicationInfo);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return appIcon;

    }

}
