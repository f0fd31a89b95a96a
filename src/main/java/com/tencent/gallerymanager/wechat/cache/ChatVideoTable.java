/*
 * Caches chat videos in SQLite keyed by file path, with extra columns for length, height and
 * width. loadVideos turns all rows into a path-keyed map. replaceVideos clears the table and
 * writes a new set through one runInTransaction callback. insertVideos must bind each field to the
 * same column that loadVideos reads it from, or cached values come back in the wrong fields.
 */
package com.tencent.gallerymanager.wechat.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Pair;

import com.tencent.gallerymanager.business.wechatmedia.model.WxMediaItem;
import com.tencent.gallerymanager.feature.chatfile.storage.ClsListener;
import com.tencent.gallerymanager.database.helper.BaseTable;
import com.tencent.gallerymanager.database.helper.DatabaseManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatVideoTable extends BaseTable {
    public ChatVideoTable(DatabaseManager manager) {
        super(manager);
    }

    @Override
    public void defineColumns(List<Pair<String, String>> columns) {
        columns.add(new Pair<>("path", TYPE_TEXT));
        columns.add(new Pair<>("size", TYPE_INTEGER));
        columns.add(new Pair<>("last_modify_time", TYPE_INTEGER));
        columns.add(new Pair<>("classify", TYPE_TEXT));
        columns.add(new Pair<>("video_len", TYPE_INTEGER));
        columns.add(new Pair<>("video_height", TYPE_INTEGER));
        columns.add(new Pair<>("video_width", TYPE_INTEGER));
        columns.add(new Pair<>("extra_key", TYPE_TEXT));
        columns.add(new Pair<>("kMd5", TYPE_TEXT));
    }

    @Override
    public void upgradeTable(SQLiteDatabase db, int currentVersion, int toVersion) {
        if (currentVersion == 8) {
            try {
                String sql = "ALTER TABLE " + getTableName() + " ADD COLUMN kMd5 TEXT";
                db.execSQL(sql);
                currentVersion = 9;
                String msg = getTableName() + " add new column md5 succ";
            } catch (Throwable ignore) {
            }
        }
        if (currentVersion != toVersion) {
            String tag = getTableName() + " have to recreate, current version:" + currentVersion + ", toVersion:" + toVersion;
            super.upgradeTable(db, currentVersion, toVersion);
        }
    }

    @Override
    public String getTableName() {
        return "wx_chat_video";
    }

    /**
     * Null cursor or any read exception yields an empty map, since the catch clears what was read.
     * A path appearing twice keeps only the later row.
     */
    public Map<String, WxMediaItem> loadVideos() {
        HashMap<String, WxMediaItem> map = new HashMap<>();
        Cursor c = queryAll();
        try {
            if (c != null) {
                int pathIndex = c.getColumnIndex("path");
                int sizeIndex = c.getColumnIndex("size");
                int lastModifyIndex = c.getColumnIndex("last_modify_time");
                int classifyIndex = c.getColumnIndex("classify");
                int videoLenIndex = c.getColumnIndex("video_len");
                int videoWidthIndex = c.getColumnIndex("video_width");
                int videoHeightIndex = c.getColumnIndex("video_height");
                int extraIndex = c.getColumnIndex("extra_key");
                int md5Index = c.getColumnIndex("kMd5");

                c.moveToFirst();
                while (!c.isAfterLast()) {
                    WxMediaItem chatMedia = new WxMediaItem();
                    chatMedia.filePath = c.getString(pathIndex);
                    chatMedia.timestamp = c.getLong(sizeIndex);
                    chatMedia.fileSize = c.getLong(lastModifyIndex);
                    chatMedia.idList = c.getString(classifyIndex);
                    // Pairing must match insertVideos: video_len is held in status, video_width in
                    // sortOrder (bound at 7) and video_height in sourceType (bound at 6).
                    chatMedia.status = c.getInt(videoLenIndex);
                    chatMedia.sortOrder = c.getInt(videoWidthIndex);
                    chatMedia.sourceType = c.getInt(videoHeightIndex);
                    chatMedia.remark = c.getString(extraIndex);
                    // Tags video rows with 2, in contrast to the 1 set by loadImages.
                    chatMedia.type = 2;
                    chatMedia.title = c.getString(md5Index);
                    map.put(chatMedia.filePath, chatMedia);
                    c.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            map.clear();
        } finally {
            if (c != null)
                try {
                    c.close();
                } catch (Exception ignored) {
                }
        }
        return map;
    }

    public boolean clearTable() {
        // Deletes all rows, since "1" is true for each; always reports true.
        manager.delete(getTableName(), "1", null);
        return true;
    }

    /**
     * Empty or null input leaves the table untouched. Otherwise clearTable and insertVideos share
     * one runInTransaction callback, so the new set replaces the old rather than adding to it.
     */
    public void replaceVideos(final Collection<WxMediaItem> media) {
        if (media == null || media.size() == 0) {
            return;
        }
        manager.runInTransaction(new ClsListener() {
            @Override
            public void onResult(Object o) {
                clearTable();
                insertVideos(media);
            }
        });
    }

    private void insertVideos(Collection<WxMediaItem> media) {
        String sql = "INSERT INTO " + getTableName()
                + " (path,size,last_modify_time,classify,video_len,video_height,video_width,extra_key,kMd5) VALUES (?, ?, ? ,?, ?, ?, ?, ?, ?)";
        // Compiled on the writable database once and executed per item; clearBindings keeps values
        // from one row out of the next.
        SQLiteStatement ins = manager.dbHelper.getWritableDatabase().compileStatement(sql);
        try {
        for (WxMediaItem item : media) {
            // requires order, column index start from 1
            ins.bindString(1, item.getFilePath());
            ins.bindLong(2, item.getTimestamp());
            ins.bindLong(3, item.getFileSize());
            bindNullableString(ins, 4, item.getIdList());
            ins.bindLong(5, item.status);
            ins.bindLong(6, item.sourceType);
            ins.bindLong(7, item.sortOrder);
            bindNullableString(ins, 8, item.remark);
            bindNullableString(ins, 9, item.title);
            ins.execute();
            ins.clearBindings();
        }
        } finally {
            // Released in finally even if an execute throws partway through the loop.
            ins.close();
        }
    }
}
