/*
 * Caches chat images in SQLite, one row per file path, on top of BaseTable's column list.
 * loadImages reads every row into a path-keyed map of WxMediaItem. replaceImages empties the table
 * and bulk-inserts a new set inside one runInTransaction callback. updateClassify and
 * updateClassifies rewrite only the classify column. insertImages and loadImages must keep the
 * same field-to-column pairing, because each field is written to and read back from one fixed
 * column.
 */
package com.tencent.gallerymanager.wechat.cache;

import android.content.ContentValues;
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

public class ChatImageTable extends BaseTable {

    public ChatImageTable(DatabaseManager manager) {
        super(manager);
    }

    @Override
    public void defineColumns(List<Pair<String, String>> columns) {
        columns.add(new Pair<>("path", TYPE_TEXT));
        columns.add(new Pair<>("size", TYPE_INTEGER));
        columns.add(new Pair<>("last_modify_time", TYPE_INTEGER));
        columns.add(new Pair<>("classify", TYPE_TEXT));
        columns.add(new Pair<>("score", TYPE_INTEGER));
        columns.add(new Pair<>("face_cluster_ret", TYPE_INTEGER));
        columns.add(new Pair<>("extra_key", TYPE_TEXT));
        columns.add(new Pair<>("kMd5", TYPE_TEXT));
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        super.createTable(db);
        createPathIndex(db);
    }

    @Override
    public void upgradeTable(SQLiteDatabase db, int currentVersion, int toVersion) {
        if (currentVersion == 8) {
            try {
                String sql = "ALTER TABLE " + getTableName() + " ADD COLUMN kMd5 TEXT";
                db.execSQL(sql);
                currentVersion = 9;
            } catch (Throwable ignore) {
            }
        }
        if (currentVersion != toVersion) {
            String tag = "wx_chat_img have to recreate, current version:" + currentVersion + ", toVersion:" + toVersion;
            super.upgradeTable(db, currentVersion, toVersion);
        }
    }

    void createPathIndex(SQLiteDatabase db) {
        // Serves the path=? lookups made by updateClassify.
        String sql = "create index if not exists pathindex on " + getTableName() + "(path)";
        db.execSQL(sql);
    }

    @Override
    public String getTableName() {
        return "wx_chat_img";
    }

    /**
     * Returns an empty map when queryAll gives null or any read throws, because the catch clears
     * partial results. On an empty cursor moveToFirst leaves isAfterLast true, so the loop never
     * runs. Rows sharing a path collapse to the last one read.
     */
    public Map<String, WxMediaItem> loadImages() {
        HashMap<String, WxMediaItem> map = new HashMap<>();
        Cursor c = queryAll();
        try {
            if (c != null) {
                int pathIndex = c.getColumnIndex("path");
                int sizeIndex = c.getColumnIndex("size");
                int lastModifyIndex = c.getColumnIndex("last_modify_time");
                int classifyIndex = c.getColumnIndex("classify");
                int scoreIndex = c.getColumnIndex("score");
                int clusterRetIndex = c.getColumnIndex("face_cluster_ret");
                int extraIndex = c.getColumnIndex("extra_key");
                int md5Index = c.getColumnIndex("kMd5");
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    WxMediaItem chatMedia = new WxMediaItem();
                    chatMedia.filePath = c.getString(pathIndex);
                    // Mirrors insertImages: the size column holds timestamp and last_modify_time
                    // holds fileSize.
                    chatMedia.timestamp = c.getLong(sizeIndex);
                    chatMedia.fileSize = c.getLong(lastModifyIndex);
                    chatMedia.idList = c.getString(classifyIndex);
                    chatMedia.status2 = c.getInt(scoreIndex);
                    chatMedia.count = c.getInt(clusterRetIndex);
                    chatMedia.remark = c.getString(extraIndex);
                    // Rows from this table get type 1; loadVideos sets 2.
                    chatMedia.type = 1;
                    chatMedia.title = c.getString(md5Index);
                    map.put(chatMedia.filePath, chatMedia);
                    c.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
            map.clear();
        } finally {
            if (c != null)
                try {
                    c.close();
                } catch (Exception ignored) {
                }
        }
        String msg = "" + map.size();
        return map;
    }

    public boolean clearTable() {
        // The where clause "1" matches every row; the method returns true whatever was deleted.
        manager.delete(getTableName(), "1", null);
        return true;
    }

    /**
     * Null or empty input returns before clearing, so the old rows stay rather than leaving an
     * empty table. Otherwise the delete and the inserts are handed to runInTransaction in one
     * callback, whose argument is ignored.
     */
    public void replaceImages(final Collection<WxMediaItem> media) {
        if (media == null || media.size() == 0) {
            return;
        }
        long startTime = System.currentTimeMillis();
        manager.runInTransaction(new ClsListener() {
            @Override
            public void onResult(Object o) {
                clearTable();
                insertImages(media);
            }
        });
        String logMsg = "replace image cost=" + (System.currentTimeMillis() - startTime);
    }

    /**
     * Updates every row whose path equals the item's path, and does nothing if none match.
     */
    public void updateClassify(WxMediaItem item) {
        ContentValues cv = new ContentValues();
        cv.put("classify", item.getIdList());
        manager.update(
                getTableName(),
                cv,
                "path=?",
                new String[]{item.getFilePath()}
        );
    }

    public void updateClassifies(final List<WxMediaItem> mList) {
        if (mList == null || mList.size() == 0) {
            return;
        }
        // All the updates run inside a single runInTransaction callback rather than one call per
        // item.
        manager.runInTransaction(new ClsListener() {
            @Override
            public void onResult(Object o) {
                for (WxMediaItem item : mList) {
                    updateClassify(item);
                }
            }
        });
    }

    private void insertImages(Collection<WxMediaItem> media) {
        String sql = "INSERT INTO " + getTableName()
                + " (path,size,last_modify_time,classify,score,face_cluster_ret,extra_key,kMd5) VALUES (?, ?, ? ,?, ?, ?, ?, ?)";
        // Compiled once and reused for each item; clearBindings after each execute resets the
        // parameters for the next row.
        SQLiteStatement ins = manager.dbHelper.getWritableDatabase().compileStatement(sql);
        try {
        // Android's bindString rejects null, so every item needs a non-null file path; columns 4,
        // 7 and 8 go through bindNullableString instead.
        for (WxMediaItem item : media) {
            // requires order, column index start from 1
            ins.bindString(1, item.getFilePath());
            ins.bindLong(2, item.getTimestamp());
            ins.bindLong(3, item.getFileSize());
            bindNullableString(ins, 4, item.getIdList());
            ins.bindLong(5, item.getStatus());
            ins.bindLong(6, item.getCount());
            bindNullableString(ins, 7, item.remark);
            bindNullableString(ins, 8, item.title);
            ins.execute();
            ins.clearBindings();
        }
        } finally {
            ins.close();
        }
    }

}
