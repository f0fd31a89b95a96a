/*
 * Translates a CloudAlbum to and from one row of the cloud album table. cursorToAlbum reads every
 * column, including _id. albumToValues writes all of them except _id, so on insert the database
 * assigns the row id, and on update the existing id is kept. albumNameToValues builds a one-column
 * set used only to change the name. Some fields live in columns with unrelated names, such as
 * coverImageId in create_date and addedCount in new_tag. Each pair is read and written the same
 * way, so a row round-trips.
 */
package com.tencent.gallerymanager.cloud.database.convert;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;

/**
 * 云端相册数据转换类
 */
public class CloudAlbumMapper {

    /**
     * The cursor must be on a row containing every listed column. getColumnIndex returns -1 for an
     * absent one, and the getter then fails.
     */
    public static CloudAlbum cursorToAlbum(Cursor cursor) {
        CloudAlbum album = new CloudAlbum();
        album.setColumnId(cursor.getInt(cursor.getColumnIndex("_id")));
        album.setAlbumId(cursor.getInt(cursor.getColumnIndex("album_id")));
        album.setAlbumType(cursor.getInt(cursor.getColumnIndex("album_type")));
        album.setAlbumName(cursor.getString(cursor.getColumnIndex("album_name")));
        album.setPhotoCount(cursor.getInt(cursor.getColumnIndex("album_photo_count")));
        album.setUploadState(cursor.getInt(cursor.getColumnIndex("album_upload_state")));
        album.setUploadingCount(cursor.getInt(cursor.getColumnIndex("album_uploading_count")));
        album.setUploadingFullCount(cursor.getInt(cursor.getColumnIndex("album_uploading_full_count")));
        album.setCoverPath(cursor.getString(cursor.getColumnIndex("cover_url")));
        album.setCoverId(cursor.getString(cursor.getColumnIndex("cover_sha")));
        album.setSourceType(cursor.getInt(cursor.getColumnIndex("cover_file_type")));
        // Only a stored 1 reads back as secret; 0 or any other value gives false.
        album.setSecret((cursor.getInt(cursor.getColumnIndex("cover_is_encrypt")) == 1));
        album.setCoverType(cursor.getInt(cursor.getColumnIndex("cover_sign_flag")));
        // create_date holds the cover image id as a long, mirrored by albumToValues.
        album.setCoverImageId(cursor.getLong(cursor.getColumnIndex("create_date")));
        album.setSyncTime(cursor.getLong(cursor.getColumnIndex("modify_date")));
        album.setOwnerUin(cursor.getLong(cursor.getColumnIndex("uin")));
        album.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
        album.setAddedCount(cursor.getInt(cursor.getColumnIndex("new_tag")));
        return album;
    }

    public static ContentValues albumToValues(CloudAlbum album) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("album_id", album.getAlbumId());
        contentValues.put("album_type", album.getAlbumType());
        contentValues.put("album_name", album.getAlbumName());
        contentValues.put("album_photo_count", album.getPhotoCount());
        contentValues.put("album_upload_state", album.getUploadState());
        contentValues.put("album_uploading_count", album.getUploadingCount());
        contentValues.put("album_uploading_full_count", album.getUploadingFullCount());
        contentValues.put("cover_url", album.getCoverPath());
        contentValues.put("cover_sha", album.getCoverId());
        contentValues.put("cover_file_type", album.getSourceType());
        // Stored as 1 or 0 to match the == 1 test in cursorToAlbum.
        contentValues.put("cover_is_encrypt", album.isSecret() ? 1 : 0);
        contentValues.put("cover_sign_flag", album.getCoverType());
        contentValues.put("create_date", album.getCoverImageId());
        contentValues.put("modify_date", album.getSyncTime());
        // only albums of type 6 store the owner uin, all others store 0
        contentValues.put("uin", album.getAlbumType() == 6 ? album.getOwnerUin() : 0L);
        contentValues.put("group_id", album.getGroupId());
        contentValues.put("new_tag", album.getAddedCount());
        return contentValues;
    }

    /**
     * Only album_name is set, so an update with these values leaves every other column of the row
     * untouched.
     */
    public static ContentValues albumNameToValues(CloudAlbum album) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("album_name", album.getAlbumName());
        return contentValues;
    }
}
