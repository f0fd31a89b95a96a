/*
 * Maps recycle-bin image records (CloudRecycleImageInfo) to and from rows that share the cloud
 * image column layout plus a delete_time column. It extends CloudImageMapper and calls its
 * protected classify id helpers: serializeClassifyIds on write and parseClassifyIds on read. The
 * column-to-field pairs, including crossed ones such as originalUrl in thumbnail_url, match
 * CloudImageMapper, so these methods must be changed together with it.
 */
package com.tencent.gallerymanager.cloud.database.convert;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.gallerymanager.clouddata.bean.CloudRecycleImageInfo;
import com.tencent.gallerymanager.item.CloudRecycleItem;

public class CloudRecycleImageMapper extends CloudImageMapper {

    /**
     * Omits _id, so inserts get a database-assigned id. recycleTime goes to delete_time, the one
     * column not written by CloudImageMapper.imageInfoToValues.
     */
    public static ContentValues recycleImageInfoToValues(CloudRecycleImageInfo recycleImageInfo) {

        ContentValues values = new ContentValues();

        values.put("cloud_album_id", recycleImageInfo.albumType);
        values.put("file_name", recycleImageInfo.fileHash);
        values.put("file_local_path", recycleImageInfo.path);
        values.put("file_size", recycleImageInfo.size);
        values.put("file_suffix", recycleImageInfo.fileSha1);
        values.put("file_sha", recycleImageInfo.displayName);
        values.put("relate_sha", recycleImageInfo.displayName2);
        values.put("image_width", recycleImageInfo.width);
        values.put("image_height", recycleImageInfo.height);
        values.put("image_taken_date", recycleImageInfo.createTime);
        values.put("image_orientation", recycleImageInfo.orientation);
        // thumbnailUrl goes to origin_url and originalUrl to thumbnail_url.
        // cursorToRecycleImageInfo reverses the same pairs, so the values come back in the right
        // fields.
        values.put("origin_url", recycleImageInfo.thumbnailUrl);
        values.put("thumbnail_url", recycleImageInfo.originalUrl);
        values.put("preview_url", recycleImageInfo.previewUrl);
        values.put("city", recycleImageInfo.district);
        values.put("latitude", recycleImageInfo.latitude);
        values.put("longitude", recycleImageInfo.longitude);
        values.put("delete_time", recycleImageInfo.recycleTime);
        values.put("upload_time", recycleImageInfo.createTime3);
        values.put("upload_state", recycleImageInfo.status);
        // Null or empty tagIds still store {"classify_ids":[]}, which cursorToRecycleImageInfo
        // reads back as an empty list.
        values.put("classify_ids", serializeClassifyIds(recycleImageInfo.tagIds));
        values.put("festival", recycleImageInfo.locationName);
        values.put("festival_date", recycleImageInfo.city);
        values.put("relate_sha", recycleImageInfo.displayName2);
        values.put("video_duration", recycleImageInfo.cloudId);
        values.put("device_name", recycleImageInfo.extraInfo);
        values.put("sign_flag", recycleImageInfo.signFlag);
        values.put("is_encrypt", recycleImageInfo.encrypted ? 1 : 0);
        values.put("file_type", recycleImageInfo.cloudFileType);

        return values;
    }

    /**
     * Needs a cursor positioned on a row with every column read here, delete_time included. A
     * missing column gives index -1, and the getter then fails. _id is stored in mediaType.
     */
    public static CloudRecycleImageInfo cursorToRecycleImageInfo(Cursor cursor) {
        CloudRecycleImageInfo recycleImageInfo = new CloudRecycleImageInfo();

        recycleImageInfo.mediaType = cursor.getInt(cursor.getColumnIndex("_id"));
        recycleImageInfo.albumType = cursor.getInt(cursor.getColumnIndex("cloud_album_id"));
        recycleImageInfo.fileHash = cursor.getString(cursor.getColumnIndex("file_name"));
        recycleImageInfo.path = cursor.getString(cursor.getColumnIndex("file_local_path"));
        recycleImageInfo.size = cursor.getInt(cursor.getColumnIndex("file_size"));
        recycleImageInfo.fileSha1 = cursor.getString(cursor.getColumnIndex("file_suffix"));
        recycleImageInfo.displayName = cursor.getString(cursor.getColumnIndex("file_sha"));
        recycleImageInfo.displayName2 = cursor.getString(cursor.getColumnIndex("relate_sha"));
        recycleImageInfo.width = cursor.getInt(cursor.getColumnIndex("image_width"));
        recycleImageInfo.height = cursor.getInt(cursor.getColumnIndex("image_height"));
        recycleImageInfo.createTime = cursor.getLong(cursor.getColumnIndex("image_taken_date"));
        recycleImageInfo.orientation = cursor.getInt(cursor.getColumnIndex("image_orientation"));
        recycleImageInfo.thumbnailUrl = cursor.getString(cursor.getColumnIndex("origin_url"));
        recycleImageInfo.originalUrl = cursor.getString(cursor.getColumnIndex("thumbnail_url"));
        recycleImageInfo.previewUrl = cursor.getString(cursor.getColumnIndex("preview_url"));
        recycleImageInfo.district = cursor.getString(cursor.getColumnIndex("city"));
        recycleImageInfo.latitude = cursor.getFloat(cursor.getColumnIndex("latitude"));
        recycleImageInfo.longitude = cursor.getFloat(cursor.getColumnIndex("longitude"));
        recycleImageInfo.recycleTime = cursor.getLong(cursor.getColumnIndex("delete_time"));
        recycleImageInfo.createTime3 = cursor.getLong(cursor.getColumnIndex("upload_time"));
        recycleImageInfo.status = cursor.getInt(cursor.getColumnIndex("upload_state"));
        // Null, empty or unparsable classify_ids text yields an empty list, never null.
        recycleImageInfo.tagIds = parseClassifyIds(cursor.getString(cursor.getColumnIndex("classify_ids")));
        recycleImageInfo.locationName = cursor.getString(cursor.getColumnIndex("festival"));
        recycleImageInfo.city = cursor.getString(cursor.getColumnIndex("festival_date"));
        recycleImageInfo.cloudId = cursor.getLong(cursor.getColumnIndex("video_duration"));
        recycleImageInfo.extraInfo = cursor.getString(cursor.getColumnIndex("device_name"));
        recycleImageInfo.signFlag = cursor.getInt(cursor.getColumnIndex("sign_flag"));
        // Only the value 1 reads as encrypted, matching the 1 or 0 written by
        // recycleImageInfoToValues.
        recycleImageInfo.encrypted = cursor.getInt(cursor.getColumnIndex("is_encrypt")) == 1;
        recycleImageInfo.cloudFileType = cursor.getInt(cursor.getColumnIndex("file_type"));

        return recycleImageInfo;

    }

    /**
     * Builds a CloudRecycleItem from _id, cloud_album_id, file_sha, image_taken_date and
     * delete_time. Unlike cursorToImageKey it reads no relate_sha, so a query for these keys need
     * not select that column.
     */
    public static CloudRecycleItem cursorToRecycleImageKey(Cursor cursor) {
        int _id = cursor.getInt(cursor.getColumnIndex("_id"));
        int cloudType = cursor.getInt(cursor.getColumnIndex("cloud_album_id"));
        long fileDate = cursor.getLong(cursor.getColumnIndex("image_taken_date"));
        long deleteTime = cursor.getLong(cursor.getColumnIndex("delete_time"));
        String fileSha = cursor.getString(cursor.getColumnIndex("file_sha"));
        return new CloudRecycleItem(_id, cloudType, fileSha, fileDate, deleteTime);
    }
}
