/*
 * Turns splash configuration JSON into UploadRecord objects, one for each object in the splashs
 * array, and saves the top-level version string under N_S_C_V. Each known key is copied into a
 * fixed UploadRecord field. Start and end times are parsed with the yyyy-MM-dd HH:mm:ss pattern,
 * and action_set becomes key/value pairs whose _width and _height fill retryCount and maxRetry.
 */
package com.tencent.gallerymanager.ui.main.splash.parser;

import android.text.TextUtils;

import com.tencent.gallerymanager.model.UploadRecord;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.util.Base64Codec;
import com.tencent.gallerymanager.util.TimelineDateUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashConfigParser {
    /**
     * If the map holds _width=720 and _height=1280, retryCount becomes 720 and maxRetry 1280. A
     * null map, or a missing or empty value, leaves a field untouched. A non-numeric value makes
     * Integer.parseInt throw NumberFormatException, which the JSONException handler in
     * parseSplashList does not catch.
     */
    private static void applySizeParams(String setStr, UploadRecord uploadRecord) {
        HashMap<String, String> sets = Base64Codec.parseKeyValueMap(setStr, ";", "=");
        if (sets != null) {
            String widthStr = sets.get("_width");
            if (!TextUtils.isEmpty(widthStr)) {
                uploadRecord.retryCount = Integer.parseInt(widthStr);
            }
            String heightStr = sets.get("_height");
            if (!TextUtils.isEmpty(heightStr)) {
                uploadRecord.maxRetry = Integer.parseInt(heightStr);
            }
        }
    }

    public static ArrayList<UploadRecord> parseSplashList(String json) {
        ArrayList<UploadRecord> list = new ArrayList<>();
        // Null or empty input returns an empty list and leaves preferences untouched.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject root = new JSONObject(json);
                String version = root.optString("version");
                // The version is stored before the array is read, so it is saved even when splashs
                // is missing or empty; a missing version is stored as an empty string.
                PrefStore.getInstance().putString("N_S_C_V", version);
                JSONArray splashArray = root.optJSONArray("splashs");
                if (splashArray != null && splashArray.length() > 0) {
                    int length = splashArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject item = splashArray.optJSONObject(i);
                        // Elements that are not objects are skipped; missing keys take the opt
                        // defaults of 0, false or an empty string.
                        if (item != null) {
                            UploadRecord uploadRecord = new UploadRecord();
                            uploadRecord.sourceId = item.optInt("id");
                            String startTime = item.optString("start_time");
                            String endTime = item.optString("end_time");
                            // Both times use the same pattern, going into fileSize and updateTime
                            // respectively.
                            uploadRecord.fileSize = TimelineDateUtil.parseWithPattern(startTime, "yyyy-MM-dd HH:mm:ss");
                            uploadRecord.updateTime = TimelineDateUtil.parseWithPattern(endTime, "yyyy-MM-dd HH:mm:ss");
                            uploadRecord.uploadState = item.optInt("type");
                            uploadRecord.remotePath = item.optString("bg_urls");
                            uploadRecord.priority = item.optInt("bg_frame");
                            uploadRecord.uploaded = item.optBoolean("bg_click");
                            uploadRecord.localPath = item.optString("action_url");
                            applySizeParams(item.optString("action_set"), uploadRecord);
                            uploadRecord.cancelled = item.optBoolean("action_click");
                            uploadRecord.visible = item.optBoolean("buttom_show");
                            uploadRecord.tag = item.optString("buttom_url");
                            uploadRecord.progress = item.optInt("jump_type");
                            uploadRecord.extra = item.optString("jump_content");
                            uploadRecord.position = item.optInt("duration");
                            uploadRecord.errorCode = item.optInt("weight");
                            uploadRecord.hidden = item.optBoolean("viphide");
                            uploadRecord.flags = item.optInt("bg_type");
                            // Records keep the order they have in the array.
                            list.add(uploadRecord);
                            String logMsg = "analyst splash=" + item.toString();
                        }
                    }
                }
            } catch (JSONException e) {
                // Of the JSON calls here only the constructor throws JSONException, so malformed
                // input yields an empty list and leaves N_S_C_V unchanged.
                e.printStackTrace();
                String logMsg = "Exception =" + e.toString();
            }
        }
        return list;
    }
}
