/*
 * Reads records of GIF files from the story_gif_detail table and turns each row into a StoryGif.
 * The single instance keeps DatabaseManager's shared handle and wraps each query in its read lock,
 * released in finally. queryAllGifs also fills gifCache, keyed by sha, with the records it
 * returns.
 */
package com.tencent.gallerymanager.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.storage.FileUtil;

import com.tencent.gallerymanager.ui.main.story.gif.object.StoryGif;

import java.util.HashMap;

public class StoryGifDao {
    private static volatile StoryGifDao instance;
    /**
     * Filled only by queryAllGifs and guarded by synchronizing on the map itself. Once an entry
     * for a sha is added it stays, so later reads never replace it.
     */
    HashMap<String, StoryGif> gifCache = new HashMap<>();
    private SQLiteDatabase database = null;

    StoryGifDao(Context context) {
        database = DatabaseManager.getDatabase(context);
    }

    /**
     * Copies nine columns by name. If a column is missing, getColumnIndex returns -1 and the
     * getter throws, which the callers catch.
     */
    private StoryGif readGif(Cursor cursor) {
        StoryGif gif = new StoryGif();
        gif.id = cursor.getInt(cursor.getColumnIndex("id"));
        gif.width = cursor.getInt(cursor.getColumnIndex("width"));
        gif.height = cursor.getInt(cursor.getColumnIndex("height"));
        gif.size = cursor.getLong(cursor.getColumnIndex("size"));
        gif.path = cursor.getString(cursor.getColumnIndex("path"));
        gif.createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
        gif.sha = cursor.getString(cursor.getColumnIndex("sha"));
        gif.uploadState = cursor.getInt(cursor.getColumnIndex("upload_state"));
        gif.combinedCount = cursor.getInt(cursor.getColumnIndex("combined_count"));
        return gif;
    }

    public static StoryGifDao getInstance(Context context) {
        if (instance == null) {
            synchronized (StoryGifDao.class) {
                if (instance == null) {
                    instance = new StoryGifDao(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Keeps only rows whose id is above 0, whose path is non-empty and whose file still exists; a
     * row whose file was deleted is left out of both the map and the cache. Errors are printed and
     * whatever was gathered is returned. Null means the database is unavailable.
     */
    public HashMap<Integer, StoryGif> queryAllGifs() {
        if (database == null || !database.isOpen()) {
            return null;
        }
        HashMap<Integer, StoryGif> map = new HashMap<>();
        Cursor cursor = null;
        try {
            DatabaseManager.lockRead();
            String sql = String.format("select * from %s", "story_gif_detail");
            cursor = database.rawQuery(sql, null);
            StoryGif gif;
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    gif = readGif(cursor);
                    if (gif.id > 0 && !TextUtils.isEmpty(gif.path) && FileUtil.fileExists(gif.path)) {
                        map.put(gif.id, gif);
                        synchronized (gifCache) {
                            // When two rows share a sha, the cache keeps the first one read, while
                            // the map holds both under their separate ids.
                            if (!gifCache.containsKey(gif.sha)) {
                                gifCache.put(gif.sha, gif);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.unlockRead();
        }
        return map;
    }

    /**
     * Counts every row, including those whose file is gone, so the count can exceed the size of
     * the map from queryAllGifs. Returns 0 when the database is unavailable or on any error.
     */
    public int countGifs() {
        int i = 0;
        if (database == null || !database.isOpen()) {
            return i;
        }
        Cursor cursor = null;
        try {
            String sql = String.format("select count(*) as gifsCount from %s", "story_gif_detail");
            DatabaseManager.lockRead();
            cursor = database.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    i = cursor.getInt(cursor.getColumnIndex("gifsCount"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.unlockRead();
        }
        return i;
    }

    /**
     * 取最新一个Gif
     */
    public StoryGif queryLatestGif() {
        StoryGif gif = null;
        if (database == null || !database.isOpen()) {
            return null;
        }
        Cursor cursor = null;
        try {
            // Sorting by create_time descending with LIMIT 1 picks the newest row. It skips the
            // file-existence check that queryAllGifs applies. Null means no rows, an unavailable
            // database or an error.
            String sql = String.format("select * from %s ORDER BY create_time DESC LIMIT 1", "story_gif_detail");
            DatabaseManager.lockRead();
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToNext()) {
                gif = readGif(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.unlockRead();
        }
        return gif;
    }
}
