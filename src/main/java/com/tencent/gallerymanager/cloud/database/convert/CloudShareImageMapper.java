/*
 * Maps shared-album images (CloudShareImageInfo) to and from rows that use the cloud image columns
 * plus user_uin, which holds the albumId field. Classify ids go through the inherited
 * serializeClassifyIds and parseClassifyIds. The column-to-field pairs, crossed ones included, are
 * the same as in CloudImageMapper, so these methods must stay in step with it for a row to
 * round-trip.
 */
package com.tencent.gallerymanager.cloud.database.convert;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.gallerymanager.clouddata.bean.CloudShareImageInfo;
import com.tencent.gallerymanager.item.CloudShareItem;

public class CloudShareImageMapper extends CloudImageMapper {

    /**
     * Omits _id, so the database assigns it on insert. albumId is written to user_uin, the only
     * column here that CloudImageMapper.imageInfoToValues does not write.
     */
    public static ContentValues shareImageInfoToValues(CloudShareImageInfo shareImageInfo) {
        ContentValues values = new ContentValues();
        values.put("cloud_album_id", shareImageInfo.albumType);
        values.put("file_name", shareImageInfo.fileHash);
        values.put("file_local_path", shareImageInfo.path);
        values.put("file_size", shareImageInfo.size);
        values.put("file_suffix", shareImageInfo.fileSha1);
        values.put("file_sha", shareImageInfo.displayName);
        values.put("relate_sha", shareImageInfo.displayName2);
        values.put("image_width", shareImageInfo.width);
        values.put("image_height", shareImageInfo.height);
        values.put("image_taken_date", shareImageInfo.createTime);
        values.put("image_orientation", shareImageInfo.orientation);
        // thumbnailUrl is stored in origin_url and originalUrl in thumbnail_url, and
        // cursorToShareImageInfo swaps them back.
        values.put("origin_url", shareImageInfo.thumbnailUrl);
        values.put("thumbnail_url", shareImageInfo.originalUrl);
        values.put("preview_url", shareImageInfo.previewUrl);
        values.put("city", shareImageInfo.district);
        values.put("latitude", shareImageInfo.latitude);
        values.put("longitude", shareImageInfo.longitude);
        values.put("upload_time", shareImageInfo.createTime3);
        values.put("upload_state", shareImageInfo.status);
        // For null or empty tagIds the column still gets {"classify_ids":[]}. It gets an empty
        // string only if building the JSON throws.
        values.put("classify_ids", serializeClassifyIds(shareImageInfo.tagIds));
        values.put("festival", shareImageInfo.locationName);
        values.put("festival_date", shareImageInfo.city);
        values.put("relate_sha", shareImageInfo.displayName2);
        values.put("video_duration", shareImageInfo.cloudId);
        values.put("device_name", shareImageInfo.extraInfo);
        values.put("sign_flag", shareImageInfo.signFlag);
        values.put("is_encrypt", shareImageInfo.encrypted ? 1 : 0);
        values.put("file_type", shareImageInfo.cloudFileType);
        values.put("user_uin", shareImageInfo.albumId);

        return values;
    }

    /**
     * Requires the cursor to be on a row containing every column read here, user_uin included. _id
     * is put into mediaType.
     */
    public static CloudShareImageInfo cursorToShareImageInfo(Cursor cursor) {
        CloudShareImageInfo shareImageInfo = new CloudShareImageInfo();
        shareImageInfo.mediaType = cursor.getInt(cursor.getColumnIndex("_id"));
        shareImageInfo.albumType = cursor.getInt(cursor.getColumnIndex("cloud_album_id"));
        shareImageInfo.fileHash = cursor.getString(cursor.getColumnIndex("file_name"));
        shareImageInfo.path = cursor.getString(cursor.getColumnIndex("file_local_path"));
        shareImageInfo.size = cursor.getInt(cursor.getColumnIndex("file_size"));
        shareImageInfo.fileSha1 = cursor.getString(cursor.getColumnIndex("file_suffix"));
        shareImageInfo.displayName = cursor.getString(cursor.getColumnIndex("file_sha"));
        shareImageInfo.displayName2 = cursor.getString(cursor.getColumnIndex("relate_sha"));
        shareImageInfo.width = cursor.getInt(cursor.getColumnIndex("image_width"));
        shareImageInfo.height = cursor.getInt(cursor.getColumnIndex("image_height"));
        shareImageInfo.createTime = cursor.getLong(cursor.getColumnIndex("image_taken_date"));
        shareImageInfo.orientation = cursor.getInt(cursor.getColumnIndex("image_orientation"));
        shareImageInfo.thumbnailUrl = cursor.getString(cursor.getColumnIndex("origin_url"));
        shareImageInfo.originalUrl = cursor.getString(cursor.getColumnIndex("thumbnail_url"));
        shareImageInfo.previewUrl = cursor.getString(cursor.getColumnIndex("preview_url"));
        shareImageInfo.district = cursor.getString(cursor.getColumnIndex("city"));
        shareImageInfo.latitude = cursor.getFloat(cursor.getColumnIndex("latitude"));
        shareImageInfo.longitude = cursor.getFloat(cursor.getColumnIndex("longitude"));
        shareImageInfo.createTime3 = cursor.getLong(cursor.getColumnIndex("upload_time"));
        shareImageInfo.status = cursor.getInt(cursor.getColumnIndex("upload_state"));
        // Unparsable, null or empty classify_ids text gives an empty list, so tagIds is never null
        // after this.
        shareImageInfo.tagIds = parseClassifyIds(cursor.getString(cursor.getColumnIndex("classify_ids")));
        shareImageInfo.locationName = cursor.getString(cursor.getColumnIndex("festival"));
        shareImageInfo.city = cursor.getString(cursor.getColumnIndex("festival_date"));
        shareImageInfo.cloudId = cursor.getLong(cursor.getColumnIndex("video_duration"));
        shareImageInfo.extraInfo = cursor.getString(cursor.getColumnIndex("device_name"));
        shareImageInfo.signFlag = cursor.getInt(cursor.getColumnIndex("sign_flag"));
        // Any stored value other than 1 reads back as not encrypted.
        shareImageInfo.encrypted = cursor.getInt(cursor.getColumnIndex("is_encrypt")) == 1;
        shareImageInfo.cloudFileType = cursor.getInt(cursor.getColumnIndex("file_type"));
        // user_uin is read as a long into albumId, the reverse of the write in
        // shareImageInfoToValues.
        shareImageInfo.albumId = cursor.getLong(cursor.getColumnIndex("user_uin"));

        return shareImageInfo;
    }

    /**
     * Builds a CloudShareItem from six columns (_id, cloud_album_id, file_sha, relate_sha,
     * image_taken_date and user_uin) without parsing the rest, so a query for keys only needs
     * these. fUin carries the user_uin value.
     */
    public static CloudShareItem cursorToShareImageKey(Cursor cursor) {
        int _id = cursor.getInt(cursor.getColumnIndex("_id"));
        int cloudType = cursor.getInt(cursor.getColumnIndex("cloud_album_id"));
        long fileDate = cursor.getLong(cursor.getColumnIndex("image_taken_date"));
        String fileSha = cursor.getString(cursor.getColumnIndex("file_sha"));
        String fileSha1 = cursor.getString(cursor.getColumnIndex("relate_sha"));
        long fUin = cursor.getLong(cursor.getColumnIndex("user_uin"));
        return new CloudShareItem(_id, cloudType, fileSha, fileSha1, fileDate, fUin);
    }
}
