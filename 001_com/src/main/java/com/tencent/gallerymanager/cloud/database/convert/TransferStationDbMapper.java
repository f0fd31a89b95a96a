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
     * Column names written here must match those read in fromCursor. _id is not written, so the
     * database assigns it on insert.
     */
    public static ContentValues toContentValues(CloudTransferStationImageInfo image) {
        ContentValues values = new ContentValues();
        values.put("cloud_album_id", image.cloudAlbumId);
        values.put("file_name", image.fileName);
        values.put("file_local_path", image.localPath);
        values.put("file_size", image.fileSize);
        values.put("file_suffix", image.fileSuffix);
        values.put("file_sha", image.sha);
        values.put("relate_sha", image.relateSha);
        values.put("image_width", image.width);
        values.put("image_height", image.height);
        values.put("image_taken_date", image.takenDate);
        values.put("image_orientation", image.orientation);
        values.put("origin_url", image.originUrl);
        values.put("thumbnail_url", image.thumbnailUrl);
        values.put("preview_url", image.previewUrl);
        values.put("city", image.city);
        values.put("latitude", image.latitude);
        values.put("longitude", image.longitude);
        // remainTime is stored under transfer_station_time, which fromCursor and readSummary read
        // back into remainTime and the summary's transfer time.
        values.put("transfer_station_time", image.remainTime);
        values.put("upload_time", image.uploadTime);
        values.put("upload_state", image.uploadState);
        // Stored in the serialized form from CloudImageMapper. fromCursor reverses it with
        // parseClassifyIds, so the two must change together.
        values.put("classify_ids", CloudImageMapper.serializeClassifyIds(image.classifyIds));
        values.put("festival", image.festival);
        values.put("festival_date", image.festivalDate);
        values.put("relate_sha", image.relateSha);
        values.put("video_duration", image.videoDuration);
        values.put("device_name", image.deviceName);
        values.put("sign_flag", image.signFlag);
        // Stored as 1 or 0. fromCursor treats only 1 as true, so any other stored value reads back
        // as false.
        values.put("is_encrypt", image.isEncrypt ? 1 : 0);
        values.put("file_type", image.fileType);
        return values;
    }

    /**
     * The cursor must be positioned on a row and include every column read here, because
     * getColumnIndex returns -1 for a missing column. A NULL text column reads back as null.
     */
    public static CloudTransferStationImageInfo fromCursor(Cursor cursor) {
        CloudTransferStationImageInfo image = new CloudTransferStationImageInfo();
        image.id = cursor.getInt(cursor.getColumnIndex("_id"));
        image.cloudAlbumId = cursor.getInt(cursor.getColumnIndex("cloud_album_id"));
        image.fileName = cursor.getString(cursor.getColumnIndex("file_name"));
        image.localPath = cursor.getString(cursor.getColumnIndex("file_local_path"));
        image.fileSize = cursor.getLong(cursor.getColumnIndex("file_size"));
        image.fileSuffix = cursor.getString(cursor.getColumnIndex("file_suffix"));
        image.sha = cursor.getString(cursor.getColumnIndex("file_sha"));
        image.relateSha = cursor.getString(cursor.getColumnIndex("relate_sha"));
        image.width = cursor.getInt(cursor.getColumnIndex("image_width"));
        image.height = cursor.getInt(cursor.getColumnIndex("image_height"));
        image.takenDate = cursor.getLong(cursor.getColumnIndex("image_taken_date"));
        image.orientation = cursor.getInt(cursor.getColumnIndex("image_orientation"));
        image.originUrl = cursor.getString(cursor.getColumnIndex("origin_url"));
        image.thumbnailUrl = cursor.getString(cursor.getColumnIndex("thumbnail_url"));
        image.previewUrl = cursor.getString(cursor.getColumnIndex("preview_url"));
        image.city = cursor.getString(cursor.getColumnIndex("city"));
        image.latitude = cursor.getFloat(cursor.getColumnIndex("latitude"));
        image.longitude = cursor.getFloat(cursor.getColumnIndex("longitude"));
        image.remainTime = cursor.getLong(cursor.getColumnIndex("transfer_station_time"));
        image.uploadTime = cursor.getLong(cursor.getColumnIndex("upload_time"));
        image.uploadState = cursor.getInt(cursor.getColumnIndex("upload_state"));
        image.classifyIds = CloudImageMapper.parseClassifyIds(cursor.getString(cursor.getColumnIndex("classify_ids")));
        image.festival = cursor.getString(cursor.getColumnIndex("festival"));
        image.festivalDate = cursor.getString(cursor.getColumnIndex("festival_date"));
        image.videoDuration = cursor.getLong(cursor.getColumnIndex("video_duration"));
        image.deviceName = cursor.getString(cursor.getColumnIndex("device_name"));
        image.signFlag = cursor.getInt(cursor.getColumnIndex("sign_flag"));
        image.isEncrypt = cursor.getInt(cursor.getColumnIndex("is_encrypt")) == 1;
        image.fileType = cursor.getInt(cursor.getColumnIndex("file_type"));
        return image;
    }

    /** 轻量字段读取。 */
    public static CloudTransferItem readSummary(Cursor cursor) {
        // Reads only _id, image_taken_date, transfer_station_time and file_sha, so a cursor
        // projected to these four columns is enough.
        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        long takenDate = cursor.getLong(cursor.getColumnIndex("image_taken_date"));
        long transferTime = cursor.getLong(cursor.getColumnIndex("transfer_station_time"));
        String fileSHA = cursor.getString(cursor.getColumnIndex("file_sha"));
        return new CloudTransferItem(id, fileSHA, takenDate, transferTime);
    }
}
