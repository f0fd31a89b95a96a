package com.tencent.gallerymanager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gallerymanager.model.AlbumItem;

import java.util.ArrayList;

/**
 * 备份相册表：每个备份相册的上传状态、进度和已上传数。
 */
public class CloudAlbumDb {
    private final CloudBackupDbHelper helper;

    private CloudAlbumDb(CloudBackupDbHelper helper) {
        this.helper = helper;
    }

    public static CloudAlbumDb getInstance(Context context, String accountId) {
        return new CloudAlbumDb(CloudBackupDbHelper.get(context, accountId));
    }

    private static ContentValues toValues(AlbumItem album) {
        ContentValues values = new ContentValues();
        values.put("album_id", album.albumId);
        values.put("title", album.title);
        values.put("image_count", album.imageCount);
        values.put("cover_path", album.coverPath);
        values.put("create_time", album.createTime);
        values.put("modify_time", album.modifyTime);
        values.put("total_size", album.totalSize);
        values.put("upload_state", album.uploadState);
        values.put("progress", album.progress);
        values.put("uploaded_count", album.uploadedCount);
        return values;
    }

    private static AlbumItem fromCursor(Cursor c) {
        AlbumItem album = new AlbumItem();
        album.albumId = c.getInt(c.getColumnIndexOrThrow("album_id"));
        album.title = c.getString(c.getColumnIndexOrThrow("title"));
        album.imageCount = c.getInt(c.getColumnIndexOrThrow("image_count"));
        album.coverPath = c.getString(c.getColumnIndexOrThrow("cover_path"));
        album.createTime = c.getLong(c.getColumnIndexOrThrow("create_time"));
        album.modifyTime = c.getLong(c.getColumnIndexOrThrow("modify_time"));
        album.totalSize = c.getLong(c.getColumnIndexOrThrow("total_size"));
        album.uploadState = c.getInt(c.getColumnIndexOrThrow("upload_state"));
        album.progress = c.getInt(c.getColumnIndexOrThrow("progress"));
        album.uploadedCount = c.getInt(c.getColumnIndexOrThrow("uploaded_count"));
        return album;
    }

    public synchronized ArrayList<AlbumItem> getAlbums() {
        ArrayList<AlbumItem> albums = new ArrayList<>();
        try (Cursor c = helper.getReadableDatabase().query(CloudBackupDbHelper.TABLE_ALBUM, null, null, null, null, null, "album_id")) {
            while (c.moveToNext()) {
                albums.add(fromCursor(c));
            }
        }
        return albums;
    }

    public synchronized AlbumItem getAlbum(int albumId) {
        try (Cursor c = helper.getReadableDatabase().query(CloudBackupDbHelper.TABLE_ALBUM, null, "album_id=?",
                new String[]{String.valueOf(albumId)}, null, null, null)) {
            return c.moveToFirst() ? fromCursor(c) : null;
        }
    }

    public synchronized boolean insertAlbum(AlbumItem album) {
        return album != null && helper.getWritableDatabase().insertWithOnConflict(CloudBackupDbHelper.TABLE_ALBUM, null,
                toValues(album), SQLiteDatabase.CONFLICT_REPLACE) >= 0;
    }

    public synchronized boolean updateAlbum(AlbumItem album) {
        return album != null && helper.getWritableDatabase().update(CloudBackupDbHelper.TABLE_ALBUM, toValues(album),
                "album_id=?", new String[]{String.valueOf(album.albumId)}) > 0;
    }

    public synchronized boolean updateAlbumStatus(int albumId, int state, int progress) {
        ContentValues values = new ContentValues();
        values.put("upload_state", state);
        values.put("progress", progress);
        return helper.getWritableDatabase().update(CloudBackupDbHelper.TABLE_ALBUM, values, "album_id=?",
                new String[]{String.valueOf(albumId)}) > 0;
    }
}
