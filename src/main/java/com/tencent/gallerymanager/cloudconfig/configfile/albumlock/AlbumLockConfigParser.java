/*
 * Parses the album lock config file's JSON into an AlbumLockConfig holding a version number and a
 * list of package names. parseFile loads the text and returns null when there is none. Otherwise
 * it fills a fresh config through the static parseAlbumLock.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.albumlock;

import android.text.TextUtils;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.StringConfigFileParser;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.model.ConfigResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumLockConfigParser extends StringConfigFileParser {

    public static void parseAlbumLock(AlbumLockConfig config, String json) {
        ArrayList<String> packageNameList = new ArrayList<>();
        if (!TextUtils.isEmpty(json) && config != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // getInt throws when album_lock_version is missing or not numeric, which leaves
                // both fields at their defaults.
                int albumLockVersion = jsonObject.getInt("album_lock_version");
                config.albumLockVersion = albumLockVersion;
                // A missing packages array throws after the version is already set, so the config
                // can carry a version with null packageNames.
                JSONArray jsonArray = jsonObject.getJSONArray("packages");
                if (jsonArray != null && jsonArray.length() > 0) {
                    int arrayLength = jsonArray.length();
                    for (int i = 0; i < arrayLength; i++) {
                        JSONObject e = jsonArray.getJSONObject(i);
                        if (e != null) {
                            // An entry without package_name adds an empty string rather than being
                            // skipped.
                            String packageName = e.optString("package_name");
                            packageNameList.add(packageName);
                        }
                    }
                    // The list is assigned only after the whole loop, so an empty array or an
                    // entry that is not an object leaves packageNames null.
                    config.packageNames = packageNameList;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private AlbumLockConfig parseAlbumLockData(String data) {
        String format = String.format("parseData():%s", data);
        AlbumLockConfig config = new AlbumLockConfig();
        AlbumLockConfigParser.parseAlbumLock(config, data);
        return config;
    }

    @Override
    public ConfigResult parseFile(int fileId) {
        String format = String.format("parseConfigFile() fileId = %d", fileId);
        String data = loadString(fileId);
        if (data == null) {
            return null;
        }
        return parseAlbumLockData(data);
    }
}
