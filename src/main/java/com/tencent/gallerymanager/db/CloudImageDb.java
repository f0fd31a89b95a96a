package com.tencent.gallerymanager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gallerymanager.model.CloudImageInfo;
import com.tencent.gallerymanager.photobackup.sdk.object.UploadState;

import java.util.ArrayList;

/**
 * 备份照片表：每张照片（按相册和路径）的上传状态。
 */
public class CloudImageDb {
    private final CloudBackupDbHelper helper;

    private CloudImageDb(CloudBackupDbHelper helper) {
        this.helper = helper;
    }

    public static CloudImageDb getInstance(Context context, String accountId) {
        return new CloudImageDb(CloudBackupDbHelper.get(context, accountId));
    }

    private static ContentValues toValues(CloudImageInfo image) {
        ContentValues values = new ContentValues();
        values.put("album_id", image.albumId);
        values.put("path", image.path);
        values.put("file_name", image.fileName);
        values.put("size", image.size);
        values.put("width", image.width);
        values.put("height", image.height);
        values.put("create_time", image.createTime);
        values.put("modify_time", image.modifyTime);
        values.put("mime_type", image.mimeType);
        values.put("upload_state", image.uploadState);
        values.put("compress_mode", image.compressMode);
        values.put("fail_reported", image.failReported);
        values.put("quality", image.quality);
        values.put("remote_hash", image.remoteHash);
        return values;
    }

    private static CloudImageInfo fromCursor(Cursor c) {
        CloudImageInfo image = new CloudImageInfo();
        image.albumId = c.getInt(c.getColumnIndexOrThrow("album_id"));
        image.path = c.getString(c.getColumnIndexOrThrow("path"));
        image.fileName = c.getString(c.getColumnIndexOrThrow("file_name"));
        image.size = c.getLong(c.getColumnIndexOrThrow("size"));
        image.width = c.getInt(c.getColumnIndexOrThrow("width"));
        image.height = c.getInt(c.getColumnIndexOrThrow("height"));
        image.createTime = c.getLong(c.getColumnIndexOrThrow("create_time"));
        image.modifyTime = c.getLong(c.getColumnIndexOrThrow("modify_time"));
        image.mimeType = c.getString(c.getColumnIndexOrThrow("mime_type"));
        image.uploadState = c.getInt(c.getColumnIndexOrThrow("upload_state"));
        image.compressMode = c.getInt(c.getColumnIndexOrThrow("compress_mode"));
        image.failReported = c.getInt(c.getColumnIndexOrThrow("fail_reported"));
        image.quality = c.getInt(c.getColumnIndexOrThrow("quality"));
        image.remoteHash = c.getString(c.getColumnIndexOrThrow("remote_hash"));
        return image;
    }

    private ArrayList<CloudImageInfo> query(String selection, String[] args) {
        ArrayList<CloudImageInfo> images = new ArrayList<>();
        try (Cursor c = helper.getReadableDatabase().query(CloudBackupDbHelper.TABLE_IMAGE, null, selection, args,
                null, null, "album_id, path")) {
            while (c.moveToNext()) {
                images.add(fromCursor(c));
            }
        }
        return images;
    }

    public synchronized ArrayList<CloudImageInfo> getAllImages() {
        return query(null, null);
    }

    public synchronized ArrayList<CloudImageInfo> getImagesByAlbum(int albumId) {
        return query("album_id=?", new String[]{String.valueOf(albumId)});
    }

    /** 按相册和路径取出已记录的照片，没有则返回 null。 */
    public synchronized CloudImageInfo getImage(CloudImageInfo image) {
        if (image == null || image.path == null) {
            return null;
        }
        ArrayList<CloudImageInfo> images = query("album_id=? AND path=?",
                new String[]{String.valueOf(image.albumId), image.path});
        return images.isEmpty() ? null : images.get(0);
    }

    /** 新增照片记录（已有同一相册同一路径的记录时不变）。 */
    public synchronized boolean addImage(CloudImageInfo image) {
        return image != null && image.path != null && helper.getWritableDatabase().insertWithOnConflict(
                CloudBackupDbHelper.TABLE_IMAGE, null, toValues(image), SQLiteDatabase.CONFLICT_IGNORE) >= 0;
    }

    public synchronized boolean updateImage(CloudImageInfo image) {
        return image != null && image.path != null && helper.getWritableDatabase().update(CloudBackupDbHelper.TABLE_IMAGE,
                toValues(image), "album_id=? AND path=?", new String[]{String.valueOf(image.albumId), image.path}) > 0;
    }

    /** 保存照片的上传状态：有记录则更新状态，否则新增；已上报的失败标记保留。 */
    public synchronized void saveImage(CloudImageInfo image) {
        if (image == null || image.path == null) {
            return;
        }
        CloudImageInfo stored = getImage(image);
        if (stored == null) {
            addImage(image);
        } else {
            ContentValues values = new ContentValues();
            values.put("upload_state", image.uploadState);
            helper.getWritableDatabase().update(CloudBackupDbHelper.TABLE_IMAGE, values, "album_id=? AND path=?",
                    new String[]{String.valueOf(image.albumId), image.path});
        }
    }

    /** 标记照片需要重新上传。 */
    public synchronized void markForReupload(CloudImageInfo image) {
        if (image == null || image.path == null) {
            return;
        }
        image.uploadState = UploadState.WAITING.getValue();
        image.failReported = 0;
        ContentValues values = new ContentValues();
        values.put("upload_state", image.uploadState);
        values.put("fail_reported", 0);
        helper.getWritableDatabase().update(CloudBackupDbHelper.TABLE_IMAGE, values, "album_id=? AND path=?",
                new String[]{String.valueOf(image.albumId), image.path});
    }
}
