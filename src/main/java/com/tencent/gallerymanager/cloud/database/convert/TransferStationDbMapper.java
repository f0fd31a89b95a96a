/*
 * Maps a transfer station image bean to and from rows of its table. toContentValues writes one
 * column per field, fromCursor rebuilds a full CloudTransferStationImageInfo from the cursor's
 * current row, and readSummary reads only four columns into a CloudTransferItem. The column names
 * in the three methods must stay in step, because a field written under one name is read back only
 * under that same name.
 */
package com.tencent.gallerymanager.cloud.database.convert;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.gallerymanager.clouddata.bean.CloudTransferStationImageInfo;
import com.tencent.gallerymanager.item.CloudTransferItem;

/**
 * 中转站表行 <-> CloudTransferStationImageInfo。
 */
public class TransferStationDbMapper extends CloudImageMapper {

    /**
     * image must be non-null. The bean's cross-named fields are stored by column: fileHash under
     * file_name, fileSha1 under file_suffix, displayName under file_sha, district under city,
     * locationName under festival, city under festival_date and cloudId under video_duration. The
     * row _id is not written.
     */
    public static ContentValues toContentValues(CloudTransferStationImageInfo image) {
        ContentValues values = new ContentValues();
        values.put("cloud_album_id", image.albumType);
        values.put("file_name", image.fileHash);
        values.put("file_local_path", image.path);
        values.put("file_size", image.size);
        values.put("file_suffix", image.fileSha1);
        values.put("file_sha", image.displayName);
        values.put("relate_sha", image.displayName2);
        values.put("image_width", image.width);
        values.put("image_height", image.height);
        values.put("image_taken_date", image.createTime);
        values.put("image_orientation", image.orientation);
        values.put("origin_url", image.originalUrl);
        values.put("thumbnail_url", image.thumbnailUrl);
        values.put("preview_url", image.previewUrl);
        values.put("city", image.district);
        values.put("latitude", image.latitude);
        values.put("longitude", image.longitude);
        // transferTime is stored under transfer_station_time, which fromCursor and readSummary read
        // back into transferTime and the summary's transfer time.
        values.put("transfer_station_time", image.transferTime);
        values.put("upload_time", image.createTime3);
        values.put("upload_state", image.status);
        // Tag ids are flattened to one string by CloudImageMapper.serializeClassifyIds and
        // restored by parseClassifyIds in fromCursor.
        values.put("classify_ids", CloudImageMapper.serializeClassifyIds(image.tagIds));
        values.put("festival", image.locationName);
        values.put("festival_date", image.city);
        // ContentValues keeps one value per key, so this second relate_sha put leaves a single
        // entry holding the same displayName2.
        values.put("relate_sha", image.displayName2);
        values.put("video_duration", image.cloudId);
        values.put("device_name", image.extraInfo);
        values.put("sign_flag", image.signFlag);
        // encrypted is stored as 1 or 0.
        values.put("is_encrypt", image.encrypted ? 1 : 0);
        values.put("file_type", image.fileType);
        return values;
    }

    /**
     * Reads the cursor's current row and expects every column named here. Cursor.getColumnIndex
     * returns -1 for a missing column, which is not a valid index for the getters. The row's _id
     * lands in mediaType.
     */
    public static CloudTransferStationImageInfo fromCursor(Cursor cursor) {
        CloudTransferStationImageInfo image = new CloudTransferStationImageInfo();
        image.mediaType = cursor.getInt(cursor.getColumnIndex("_id"));
        image.albumType = cursor.getInt(cursor.getColumnIndex("cloud_album_id"));
        image.fileHash = cursor.getString(cursor.getColumnIndex("file_name"));
        image.path = cursor.getString(cursor.getColumnIndex("file_local_path"));
        image.size = cursor.getLong(cursor.getColumnIndex("file_size"));
        image.fileSha1 = cursor.getString(cursor.getColumnIndex("file_suffix"));
        image.displayName = cursor.getString(cursor.getColumnIndex("file_sha"));
        image.displayName2 = cursor.getString(cursor.getColumnIndex("relate_sha"));
        image.width = cursor.getInt(cursor.getColumnIndex("image_width"));
        image.height = cursor.getInt(cursor.getColumnIndex("image_height"));
        image.createTime = cursor.getLong(cursor.getColumnIndex("image_taken_date"));
        image.orientation = cursor.getInt(cursor.getColumnIndex("image_orientation"));
        image.originalUrl = cursor.getString(cursor.getColumnIndex("origin_url"));
        image.thumbnailUrl = cursor.getString(cursor.getColumnIndex("thumbnail_url"));
        image.previewUrl = cursor.getString(cursor.getColumnIndex("preview_url"));
        image.district = cursor.getString(cursor.getColumnIndex("city"));
        image.latitude = cursor.getFloat(cursor.getColumnIndex("latitude"));
        image.longitude = cursor.getFloat(cursor.getColumnIndex("longitude"));
        image.transferTime = cursor.getLong(cursor.getColumnIndex("transfer_station_time"));
        image.createTime3 = cursor.getLong(cursor.getColumnIndex("upload_time"));
        image.status = cursor.getInt(cursor.getColumnIndex("upload_state"));
        image.tagIds = CloudImageMapper.parseClassifyIds(cursor.getString(cursor.getColumnIndex("classify_ids")));
        image.locationName = cursor.getString(cursor.getColumnIndex("festival"));
        image.city = cursor.getString(cursor.getColumnIndex("festival_date"));
        image.cloudId = cursor.getLong(cursor.getColumnIndex("video_duration"));
        image.extraInfo = cursor.getString(cursor.getColumnIndex("device_name"));
        image.signFlag = cursor.getInt(cursor.getColumnIndex("sign_flag"));
        // Only a stored 1 gives encrypted true, and any other value reads as false.
        image.encrypted = cursor.getInt(cursor.getColumnIndex("is_encrypt")) == 1;
        image.fileType = cursor.getInt(cursor.getColumnIndex("file_type"));
        return image;
    }

    /** 轻量字段读取。 */
    public static CloudTransferItem readSummary(Cursor cursor) {
        // Reads only _id, image_taken_date, transfer_station_time and file_sha, so a query
        // projecting just those columns is enough. The item's constructor takes id, sha, taken
        // date and transfer time in that order.
        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        long takenDate = cursor.getLong(cursor.getColumnIndex("image_taken_date"));
        long transferTime = cursor.getLong(cursor.getColumnIndex("transfer_station_time"));
        String fileSHA = cursor.getString(cursor.getColumnIndex("file_sha"));
        return new CloudTransferItem(id, fileSHA, takenDate, transferTime);
    }
}
