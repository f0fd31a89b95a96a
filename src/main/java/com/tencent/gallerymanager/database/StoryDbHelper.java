/*
 * Stores and reads story rows in the story table of the database shared through DatabaseManager.
 * buildValues and readItem are inverse mappings between StoryDbItem fields and columns whose names
 * do not match them, so the two must be changed together. Every public method first returns a
 * failure value if the database is null or closed. Methods that change rows hold DatabaseManager's
 * write lock, and most queries hold its read lock; every lock is released in finally. The two list
 * queries drop and rebuild the story table if reading fails.
 */
package com.tencent.gallerymanager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.gallerymanager.common.util.io.CloseUtils;
import com.tencent.gallerymanager.ui.main.story.object.StoryDbItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Story数据表数据库操作类
 */
public class StoryDbHelper {
    private static volatile StoryDbHelper instance = null;
    /**
     * Null when DatabaseManager could not open the file; every public method checks for this.
     */
    private SQLiteDatabase db = null;

    StoryDbHelper(Context context) {
        this.db = DatabaseManager.getDatabase(context);
    }

    /**
     * Double-checked singleton; the application context avoids holding a short-lived Context.
     */
    public static StoryDbHelper getInstance(Context context) {
        if (StoryDbHelper.instance == null) {
            synchronized (StoryDbHelper.class) {
                if (StoryDbHelper.instance == null) {
                    StoryDbHelper.instance = new StoryDbHelper(context.getApplicationContext());
                }
            }
        }
        return StoryDbHelper.instance;
    }

    /**
     * Returns the new row id, or -1 when the database is unavailable, the insert fails, or an
     * error is thrown. The whole count, insert and id lookup runs under the write lock, so no
     * other locked writer can change the row count or the last id in between.
     */
    public int insert(StoryDbItem item) {
        if (null == this.db || !this.db.isOpen()) {
            return -1;
        }
        ContentValues values = buildValues(item);

        int id = -1;
        Cursor cursor = null;
        Cursor c1 = null;
        try {
            DatabaseManager.lockWrite();

            // Row count before the insert, used only if insertOrThrow reports failure.
            c1 = this.db.rawQuery("select * from story", null);
            int count1 = -1;
            if(c1!=null){
                count1 = c1.getCount();
            }
            // A negative result is not trusted at once: the rows are counted again, and a gain of
            // at least one is treated as success. Example: 5 rows before and 6 after continues to
            // the id lookup, while 5 and 5 returns -1. A return here still runs finally, which
            // unlocks.
            if (this.db.insertOrThrow("story", null, values) < 0) {
                // 插入返回失败时，比较插入前后的记录数，检查是否有插入成功的记录
                if (count1 < 0) {
                    return id;
                }
                CloseUtils.close(c1);
                c1 = this.db.rawQuery("select * from story", null);
                int count2 = -1;
                if(c1!=null){
                    count2 = c1.getCount();
                }
                if (count2 < 0 || (count2 - count1) < 1) {
                    return id;
                }
            }

            // last_insert_rowid() is per connection and yields one row for each story row; the
            // first row is enough. Because id is INTEGER PRIMARY KEY, it equals the row id.
            cursor = this.db.rawQuery("select last_insert_rowid() from story", null);
            if (cursor != null) {
                cursor.moveToFirst();
                id = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
        } finally {
            CloseUtils.close(cursor);
            CloseUtils.close(c1);
            DatabaseManager.unlockWrite();
        }
        return id;
    }

    /**
     * Field to column pairs: position to albumId, title to albumName, coverPath to city,
     * createTime to date, modifyTime to title1, and so on. readItem must read back the same pairs.
     */
    private ContentValues buildValues(StoryDbItem item) {
        ContentValues values = new ContentValues();

        values.put("albumId", item.position);
        values.put("albumName", item.title);
        values.put("subtitle", item.subtitle);
        values.put("city", item.coverPath);
        values.put("date", item.createTime);
        values.put("title1", item.modifyTime);
        values.put("title2", item.location);
        values.put("title3", item.url);
        values.put("isFestival", item.kind);
        values.put("festivalPic", item.tag);
        values.put("tagId", item.count);
        // Stored as 1 or 0; readItem treats only 1 as true.
        values.put("closed", item.selected ? 1 : 0);
        values.put("eventType", item.total);
        values.put("festivalEndTime", item.level);
        values.put("festivalID", item.version);
        values.put("isFormerYearStory", item.hidden);
        values.put("storyMonth", item.remoteKey);
        values.put("templateJson", item.remark);

        return values;
    }

    /**
     * 根据 storyId 删除故事信息
     */
    public boolean deleteById(int storyId) {
        if (null == this.db || !this.db.isOpen()) {
            return false;
        }
        boolean result = false;
        String[] whereArgs = new String[]{storyId + ""};
        try {
            DatabaseManager.lockWrite();

            // Returns true only when at least one row with this id was removed; a missing id
            // returns false.
            int sr = this.db.delete("story", "id=?", whereArgs);

            if (sr > 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.unlockWrite();
        }

        return result;
    }


    /**
     * Ids of all stored stories, newest first; null when the database is unavailable.
     */
    public List<Integer> queryAllIds() {
        if (null == this.db || !this.db.isOpen()) {
            return null;
        }
        ArrayList<Integer> ids = new ArrayList<>();
        Cursor cursor = null;
        try {
            DatabaseManager.lockRead();
            cursor = this.db.rawQuery("select id from story ORDER BY id DESC", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ids.add(cursor.getInt(0));
                }
            }
        } catch (Exception e) {
            // Rows read before an error stay in the returned list.
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            DatabaseManager.unlockRead();
        }
        return ids;
    }

    /**
     * 获取所有故事
     **/
    public ArrayList<StoryDbItem> getAllStories() {
        if (null == this.db || !this.db.isOpen()) {
            return null;
        }
        ArrayList<StoryDbItem> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            DatabaseManager.lockRead();

            String sql = String.format("select * from %s  ORDER BY id DESC", "story");
            cursor = this.db.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    StoryDbItem info = readItem(cursor);
                    list.add(info);
                }
            }
        } catch (Exception e) {
            // Any read failure, such as a missing table or column, drops the story table and
            // rebuilds it empty, losing every story; the rows read before the failure are still
            // returned.
            try {
                if (this.db.isOpen()) {
                    this.db.execSQL("DROP TABLE IF EXISTS story");
                    // This DDL copies the story schema in DatabaseManager and must be kept
                    // identical to it.
                    this.db.execSQL("CREATE TABLE IF NOT EXISTS story(id INTEGER PRIMARY KEY AUTOINCREMENT,albumId INTEGER,albumName TEXT,subtitle TEXT,city TEXT,date TEXT,title1 TEXT,title2 TEXT,title3 TEXT,isFestival INTEGER,festivalPic TEXT,tagId INTEGER,closed INTEGER,eventType INTEGER,festivalEndTime INTEGER,festivalID INTEGER,isFormerYearStory INTEGER,storyMonth TEXT,templateJson TEXT);");
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            DatabaseManager.unlockRead();
        }
        return list;
    }

    /**
     * Only rows whose isFestival column is 1, which readItem loads into kind; newest first, with
     * the same drop-and-rebuild recovery.
     */
    public ArrayList<StoryDbItem> getFestivalStories() {
        if (null == this.db || !this.db.isOpen()) {
            return null;
        }
        ArrayList<StoryDbItem> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql = String.format("select * from %s  where isFestival= ? ORDER BY id DESC", "story");
            DatabaseManager.lockRead();
            cursor = this.db.rawQuery(sql, new String[]{"1"});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    StoryDbItem info = readItem(cursor);
                    list.add(info);
                }
            }
        } catch (Exception e) {
            try {
                if (this.db.isOpen()) {
                    this.db.execSQL("DROP TABLE IF EXISTS story");
                    this.db.execSQL("CREATE TABLE IF NOT EXISTS story(id INTEGER PRIMARY KEY AUTOINCREMENT,albumId INTEGER,albumName TEXT,subtitle TEXT,city TEXT,date TEXT,title1 TEXT,title2 TEXT,title3 TEXT,isFestival INTEGER,festivalPic TEXT,tagId INTEGER,closed INTEGER,eventType INTEGER,festivalEndTime INTEGER,festivalID INTEGER,isFormerYearStory INTEGER,storyMonth TEXT,templateJson TEXT);");
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            DatabaseManager.unlockRead();
        }
        return list;
    }

    /**
     * Inverse of buildValues; closed and isFormerYearStory become true only when equal to 1.
     */
    private StoryDbItem readItem(Cursor c) {
        StoryDbItem dbItem = new StoryDbItem();
        dbItem.storyId = c.getInt(c.getColumnIndex("id"));
        dbItem.position = c.getInt(c.getColumnIndex("albumId"));
        dbItem.title = c.getString(c.getColumnIndex("albumName"));
        dbItem.subtitle = c.getString(c.getColumnIndex("subtitle"));
        dbItem.coverPath = c.getString(c.getColumnIndex("city"));
        dbItem.createTime = c.getString(c.getColumnIndex("date"));
        dbItem.modifyTime = c.getString(c.getColumnIndex("title1"));
        dbItem.location = c.getString(c.getColumnIndex("title2"));
        dbItem.url = c.getString(c.getColumnIndex("title3"));
        dbItem.kind = c.getInt(c.getColumnIndex("isFestival"));
        dbItem.tag = c.getString(c.getColumnIndex("festivalPic"));
        dbItem.count = c.getInt(c.getColumnIndex("tagId"));
        dbItem.selected = c.getInt(c.getColumnIndex("closed")) == 1;
        dbItem.total = c.getInt(c.getColumnIndex("eventType"));
        dbItem.level = c.getInt(c.getColumnIndex("festivalEndTime"));
        dbItem.version = c.getInt(c.getColumnIndex("festivalID"));
        dbItem.hidden = c.getInt(c.getColumnIndex("isFormerYearStory")) == 1;
        dbItem.remoteKey = c.getString(c.getColumnIndex("storyMonth"));
        dbItem.remark = c.getString(c.getColumnIndex("templateJson"));
        return dbItem;
    }

    /**
     * 根据 storyId 拿到数据
     */
    public StoryDbItem getById(int positionId) {
        if (null == this.db || !this.db.isOpen()) {
            return null;
        }
        StoryDbItem dbItem = null;
        Cursor c = null;
        try {
            DatabaseManager.lockRead();

            String sql = String.format("select * from %s where id=?", "story");
            c = this.db.rawQuery(sql, new String[]{"" + positionId});
            if (c != null) {
                // id is the primary key, so at most one row matches; null is returned when none
                // does or on error.
                while (c.moveToNext()) {
                    dbItem = readItem(c);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != c) {
                c.close();
            }
            DatabaseManager.unlockRead();
        }
        return dbItem;
    }

    /**
     * Returns the ids of stories with albumId (the item's position) above 0, then deletes those
     * same rows. Both steps run under one write lock, so no locked writer can add a matching row
     * between the query and the delete.
     */
    public List<Integer> deleteAlbumStories() {
        if (null == this.db || !this.db.isOpen()) {
            return null;
        }
        int r;
        List<Integer> storyIds = new ArrayList<>();
        Cursor cursor = null;
        try {
            DatabaseManager.lockWrite();
            // Grouping by id, the primary key, gives one row per story, in no set order.
            cursor = this.db.query("story", new String[]{"id"}, "albumId>?", new String[]{"0"}, "id", null, null);
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    storyIds.add(cursor.getInt(cursor.getColumnIndex("id")));
                }
            }
            r = this.db.delete("story", "albumId>?", new String[]{"0"});
            String msg = "delete num:" + r;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.unlockWrite();
            if (null != cursor) {
                cursor.close();
            }
        }
        return storyIds;
    }

    /**
     * albumName holds the item's title and date holds its createTime. Returns -1 for an empty
     * argument, no match, or an error; if several rows match, the id of the last row read is kept.
     */
    public int getIdByAlbumNameAndDate(String name, String createTime) {
        if (null == this.db || !this.db.isOpen()) {
            return -1;
        }
        Cursor cursor = null;
        int id = -1;
        String sql = String.format("select * from %s where albumName=? and date=?", "story");
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(createTime)) {
            return -1;
        }
        try {
            DatabaseManager.lockRead();
            cursor = this.db.rawQuery(sql, new String[]{name, createTime});
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    id = cursor.getInt(cursor.getColumnIndex("id"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            DatabaseManager.unlockRead();
        }
        return id;
    }
}
