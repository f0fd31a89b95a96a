/*
 * Converts cloud image records between CloudImageInfo objects and rows of the cloud image table.
 * It also supplies the classify id JSON helpers that the recycle and share mappers reuse by
 * extending this class. Several fields are stored in columns with unrelated names: fileSha1 in
 * file_suffix, displayName in file_sha, thumbnailUrl in origin_url and originalUrl in
 * thumbnail_url. imageInfoToValues and cursorToImageInfo apply the same pairs in opposite
 * directions, so a row round-trips, and any new field must be added to both. The tag id list is
 * kept in a JSON text column.
 */
package com.tencent.gallerymanager.cloud.database.convert;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.item.CloudImageItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudImageMapper {

    /**
     * Leaves out _id, so the database picks the row id on insert. The id only comes back through
     * cursorToImageInfo, which stores it in mediaType.
     */
    public static ContentValues imageInfoToValues(CloudImageInfo imageInfo) {
        ContentValues values = new ContentValues();
        values.put("cloud_album_id", imageInfo.albumType);
        values.put("file_name", imageInfo.fileHash);
        values.put("file_local_path", imageInfo.path);
        values.put("file_size", imageInfo.size);
        values.put("file_suffix", imageInfo.fileSha1);
        values.put("file_sha", imageInfo.displayName);
        values.put("relate_sha", imageInfo.displayName2);
        values.put("image_width", imageInfo.width);
        values.put("image_height", imageInfo.height);
        values.put("image_taken_date", imageInfo.createTime);
        values.put("image_orientation", imageInfo.orientation);
        values.put("origin_url", imageInfo.thumbnailUrl);
        values.put("thumbnail_url", imageInfo.originalUrl);
        values.put("preview_url", imageInfo.previewUrl);
        values.put("city", imageInfo.district);
        values.put("latitude", imageInfo.latitude);
        values.put("longitude", imageInfo.longitude);
        values.put("upload_time", imageInfo.createTime3);
        values.put("upload_state", imageInfo.status);
        // Writes JSON text built by serializeClassifyIds. When tagIds is null or empty, that text
        // is an object holding an empty array.
        values.put("classify_ids", serializeClassifyIds(imageInfo.tagIds));
        values.put("festival", imageInfo.locationName);
        values.put("festival_date", imageInfo.city);
        values.put("relate_sha", imageInfo.displayName2);
        values.put("video_duration", imageInfo.cloudId);
        values.put("device_name", imageInfo.extraInfo);
        values.put("sign_flag", imageInfo.signFlag);
        values.put("is_encrypt", imageInfo.encrypted ? 1 : 0);
        values.put("file_type", imageInfo.cloudFileType);
        return values;
    }

    /**
     * Reads text of the form {"classify_ids":[3,7]} and returns [3,7]. Null or empty text, a
     * missing key or an empty array all give an empty list. Entries that cannot be read as numbers
     * become 0 through optInt. Malformed JSON is printed via printStackTrace and an empty list is
     * returned, so the result is never null.
     */
    protected static ArrayList<Integer> parseClassifyIds(String classifyIdJson) {
        ArrayList<Integer> ids = new ArrayList<>();
        if (!TextUtils.isEmpty(classifyIdJson)) {
            try {
                JSONObject jsonObject = new JSONObject(classifyIdJson);
                JSONArray jsonArray = jsonObject.optJSONArray("classify_ids");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int index = 0; index < jsonArray.length(); index++) {
                        ids.add(jsonArray.optInt(index));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ids;
    }

    /**
     * Inverse of parseClassifyIds: [3,7] becomes {"classify_ids":[3,7]}, and null or an empty list
     * becomes {"classify_ids":[]}, so the column gets an object in both cases. If building the
     * JSON throws, the exception is printed and the empty string is returned, which
     * parseClassifyIds reads back as an empty list.
     */
    protected static String serializeClassifyIds(ArrayList<Integer> ids) {
        String idJson = "";
        if (ids != null && ids.size() > 0) {
            try {
                JSONObject json = new JSONObject();
                JSONArray idArray = new JSONArray(ids);

                json.put("classify_ids", idArray);
                idJson = json.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject json = new JSONObject();
                JSONArray idArray = new JSONArray();

                json.put("classify_ids", idArray);
                idJson = json.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return idJson;
    }

    /**
     * The cursor must be on a row holding every column read here. _id lands in mediaType, and
     * latitude and longitude are read as floats.
     */
    public static CloudImageInfo cursorToImageInfo(Cursor cursor) {
        CloudImageInfo imageInfo = new CloudImageInfo();
        imageInfo.mediaType = cursor.getInt(cursor.getColumnIndex("_id"));
        imageInfo.albumType = cursor.getInt(cursor.getColumnIndex("cloud_album_id"));
        imageInfo.fileHash = cursor.getString(cursor.getColumnIndex("file_name"));
        imageInfo.path = cursor.getString(cursor.getColumnIndex("file_local_path"));
        imageInfo.size = cursor.getInt(cursor.getColumnIndex("file_size"));
        imageInfo.fileSha1 = cursor.getString(cursor.getColumnIndex("file_suffix"));
        imageInfo.displayName = cursor.getString(cursor.getColumnIndex("file_sha"));
        imageInfo.displayName2 = cursor.getString(cursor.getColumnIndex("relate_sha"));
        imageInfo.width = cursor.getInt(cursor.getColumnIndex("image_width"));
        imageInfo.height = cursor.getInt(cursor.getColumnIndex("image_height"));
        imageInfo.createTime = cursor.getLong(cursor.getColumnIndex("image_taken_date"));
        imageInfo.orientation = cursor.getInt(cursor.getColumnIndex("image_orientation"));
        imageInfo.thumbnailUrl = cursor.getString(cursor.getColumnIndex("origin_url"));
        imageInfo.originalUrl = cursor.getString(cursor.getColumnIndex("thumbnail_url"));
        imageInfo.previewUrl = cursor.getString(cursor.getColumnIndex("preview_url"));
        imageInfo.district = cursor.getString(cursor.getColumnIndex("city"));
        imageInfo.latitude = cursor.getFloat(cursor.getColumnIndex("latitude"));
        imageInfo.longitude = cursor.getFloat(cursor.getColumnIndex("longitude"));
        imageInfo.createTime3 = cursor.getLong(cursor.getColumnIndex("upload_time"));
        imageInfo.status = cursor.getInt(cursor.getColumnIndex("upload_state"));
        imageInfo.tagIds = parseClassifyIds(cursor.getString(cursor.getColumnIndex("classify_ids")));
        imageInfo.locationName = cursor.getString(cursor.getColumnIndex("festival"));
        imageInfo.city = cursor.getString(cursor.getColumnIndex("festival_date"));
        imageInfo.cloudId = cursor.getLong(cursor.getColumnIndex("video_duration"));
        imageInfo.extraInfo = cursor.getString(cursor.getColumnIndex("device_name"));
        imageInfo.signFlag = cursor.getInt(cursor.getColumnIndex("sign_flag"));
        // Only a stored 1 counts as encrypted, matching the 1 or 0 written by imageInfoToValues.
        imageInfo.encrypted = cursor.getInt(cursor.getColumnIndex("is_encrypt")) == 1;
        imageInfo.cloudFileType = cursor.getInt(cursor.getColumnIndex("file_type"));
        return imageInfo;
    }


    /**
     * Builds a lightweight CloudImageItem from five columns only: _id, cloud_album_id, file_sha,
     * relate_sha and image_taken_date. A query therefore needs to project just these, and the JSON
     * column is never parsed.
     */
    public static CloudImageItem cursorToImageKey(Cursor cursor) {

        int _id = cursor.getInt(cursor.getColumnIndex("_id"));
        int cloudType = cursor.getInt(cursor.getColumnIndex("cloud_album_id"));
        long fileDate = cursor.getLong(cursor.getColumnIndex("image_taken_date"));
        String fileSha = cursor.getString(cursor.getColumnIndex("file_sha"));
        String fileSha1 = cursor.getString(cursor.getColumnIndex("relate_sha"));
        return new CloudImageItem(_id, cloudType, fileSha, fileSha1, fileDate);
    }
}
