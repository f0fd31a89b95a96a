/*
 * Stores music items in the TME_music table of the app's shared SQLite database and reads them
 * back. One instance per process holds the database handle; each method first checks that the
 * handle exists and is open, and otherwise returns a failure value. insertCategories flattens
 * categories into one row per item, copying each category's fields onto its items. queryAll
 * rebuilds items from rows sorted by category order, and toContentValues and fromCursor share one
 * field-to-column mapping. updateFileInfo later fills in the whole-file or preview download
 * columns of rows matched by item id.
 */
package com.tencent.gallerymanager.ui.main.moment.music;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.gallerymanager.database.DatabaseManager;
import com.tencent.gallerymanager.ui.main.moment.music.MusicCategory;
import com.tencent.gallerymanager.ui.main.moment.music.MusicDownloadResult;
import com.tencent.gallerymanager.ui.main.moment.music.MusicItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide access to the TME_music table. Writes are wrapped in lockWrite/unlockWrite and reads
 * in lockRead/unlockRead.
 */
public class MomentMusicDao {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile MomentMusicDao instance;

    /**
     * Taken once at construction and never refreshed.
     */
    private SQLiteDatabase database = null;

    MomentMusicDao(Context context) {
        this.database = DatabaseManager.getDatabase(context);
    }

    public static MomentMusicDao getInstance(Context context) {
        if (null == instance) {
            synchronized (MomentMusicDao.class) {
                if (null == instance) {
                    // Uses the application context so the singleton does not keep the caller's
                    // component alive; only the first caller's context is ever used.
                    instance = new MomentMusicDao(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Returns true only when at least one row was deleted, so clearing an already empty table
     * reports false.
     */
    public boolean clearAll() {
        boolean isSuccess = false;
        if (null == this.database || !this.database.isOpen()) {
            return isSuccess;
        }

        try {
            DatabaseManager.lockWrite();
            int num = database.delete("TME_music", null, null);
            if (num > 0) {
                isSuccess = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Placed in finally so the write lock is released even when delete throws.
            DatabaseManager.unlockWrite();
        }
        return isSuccess;
    }

    /**
     * 根据itemId更新 MusicItem 的下载信息 (url、时间戳、文件扩展名与大小)
     */
    public boolean updateFileInfo(MusicDownloadResult downloadResult) {
        if (null == this.database || !this.database.isOpen()) {
            return false;
        }

        if (null == downloadResult) {
            return false;
        }

        boolean isSuccess = false;
        ContentValues cv = new ContentValues();
        // isFull selects the whole-file columns and otherwise the preview columns; the other set
        // of columns is left unchanged.
        if (downloadResult.isFull) {
            cv.put("wholeUrl", downloadResult.url);
            cv.put("wholeUrlTimestamp", downloadResult.fetchedAt);
            cv.put("wholeFileExtension", downloadResult.fileExtension);
            cv.put("wholeFileSize", downloadResult.fileSize);
        } else {
            cv.put("previewUrl", downloadResult.url);
            cv.put("previewUrlTimestamp", downloadResult.fetchedAt);
            cv.put("previewFileExtension", downloadResult.fileExtension);
            cv.put("previewFileSize", downloadResult.fileSize);
        }
        String where = "itemId=?";
        // Matches the result's songId against itemId and updates every matching row; false means
        // that no row matched or that the update threw.
        String[] whereArgs = new String[]{downloadResult.songId};

        try {
            DatabaseManager.lockWrite();
            int num = this.database.update("TME_music", cv, where, whereArgs);
            if (num > 0) {
                isSuccess = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.unlockWrite();
        }
        return isSuccess;
    }

    /**
     * 插入数据
     *
     * @param categories 分类
     */
    public int insertCategories(List<MusicCategory> categories) {
        // Returns -1 for an unusable database, a null or empty list, or any exception. Otherwise
        // it returns the number of rows inserted, which is 0 when every category or item is null.
        if (null == this.database || !this.database.isOpen() || null == categories || categories.isEmpty()) {
            return -1;
        }
        int count = 0;
        try {
            DatabaseManager.lockWrite();
            for (MusicCategory category : categories) {
                if (null == category) {
                    continue;
                }
                if (null == category.items) {
                    continue;
                }
                for (MusicItem item : category.items) {
                    if (null == item) {
                        continue;
                    }
                    // Writes the category fields onto the caller's own item objects, so the items
                    // are changed as a side effect before they are mapped to columns.
                    item.categoryKey = category.key;
                    item.categoryLabel = category.label;
                    item.categoryName = category.name;
                    item.categoryOrder = category.order;
                    ContentValues values = toContentValues(item);
                    long rava = database.insert("TME_music", null, values);
                    // insert returns -1 on failure, so a failed row is left out of the count
                    // instead of ending the loop.
                    if (rava >= 0) {
                        count++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            DatabaseManager.unlockWrite();
        }
        return count;
    }

    /**
     * 获取所有音乐
     */
    public List<MusicItem> queryAll() {
        // Never returns null: an unusable database or an exception yields an empty list, or the
        // items read before the exception.
        List<MusicItem> musicItems = new ArrayList<>();
        if (null == this.database || !this.database.isOpen()) {
            return musicItems;
        }
        Cursor cursor = null;
        try {
            DatabaseManager.lockRead();
            // stationRank holds the category order written by insertCategories, so items come back
            // sorted by that order.
            String sql = String.format(
                    "select * from %s ORDER BY stationRank ASC",
                    "TME_music"
            );
            cursor = database.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    MusicItem track = fromCursor(cursor);
                    musicItems.add(track);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor)
                cursor.close();
            // The cursor is closed before the read lock is released.
            DatabaseManager.unlockRead();
        }
        return musicItems;
    }

    private ContentValues toContentValues(MusicItem musicItem) {
        ContentValues values = new ContentValues();
        // Category fields go to the station* columns, full-file fields to whole* and the remaining
        // file fields to preview*; fromCursor reads the same names back.
        values.put("itemId", musicItem.itemId);
        values.put("name", musicItem.name);
        values.put("stationCateID", musicItem.categoryKey);
        values.put("stationCateCode", musicItem.categoryLabel);
        values.put("stationCateName", musicItem.categoryName);
        values.put("stationRank", musicItem.categoryOrder);
        values.put("auditionBegin", musicItem.auditionBegin);
        values.put("auditionEnd", musicItem.auditionEnd);
        values.put("duration", musicItem.duration);
        values.put("albumName", musicItem.albumName);
        values.put("imageUrl", musicItem.imageUrl);
        StringBuilder artistNames = new StringBuilder();
        if (musicItem.artists != null && !musicItem.artists.isEmpty()) {
            for (String name : musicItem.artists) {
                artistNames.append(name);
                // With more than one artist a comma follows every name, the last one included:
                // ["A", "B"] becomes "A,B,", while a single artist gives "A".
                if (musicItem.artists.size() - 1 > 0)
                    artistNames.append(",");
            }
        }
        values.put("artistNames", artistNames.toString());
        values.put("wholeFileSize", musicItem.fullFileSize);
        values.put("wholeFileExtension", musicItem.fullExtension);
        values.put("wholeUrl", musicItem.fullUrl);
        values.put("wholeUrlTimestamp", musicItem.fullFetchedAt);
        values.put("previewFileSize", musicItem.fileSize);
        values.put("previewFileExtension", musicItem.fileExtension);
        values.put("previewUrl", musicItem.url);
        values.put("previewUrlTimestamp", musicItem.fetchedAt);
        return values;
    }

    private MusicItem fromCursor(Cursor cursor) {
        MusicItem musicItem = new MusicItem();
        musicItem.itemId = cursor.getString(cursor.getColumnIndex("itemId"));
        musicItem.name = cursor.getString(cursor.getColumnIndex("name"));
        musicItem.categoryKey = cursor.getString(cursor.getColumnIndex("stationCateID"));
        musicItem.categoryLabel = cursor.getString(cursor.getColumnIndex("stationCateCode"));
        musicItem.categoryName = cursor.getString(cursor.getColumnIndex("stationCateName"));
        // Numeric columns are read with getInt.
        musicItem.categoryOrder = cursor.getInt(cursor.getColumnIndex("stationRank"));
        musicItem.auditionBegin = cursor.getInt(cursor.getColumnIndex("auditionBegin"));
        musicItem.auditionEnd = cursor.getInt(cursor.getColumnIndex("auditionEnd"));
        musicItem.duration = cursor.getString(cursor.getColumnIndex("duration"));
        musicItem.albumName = cursor.getString(cursor.getColumnIndex("albumName"));
        musicItem.imageUrl = cursor.getString(cursor.getColumnIndex("imageUrl"));
        String artistNames = cursor.getString(cursor.getColumnIndex("artistNames"));
        // artists is always a non-null list after reading; an empty or null column gives an empty
        // list.
        musicItem.artists = new ArrayList<>();
        if (!TextUtils.isEmpty(artistNames)) {
            // split drops trailing empty strings, so the stored "A,B," reads back as ["A", "B"].
            String[] slices = artistNames.split(",");
            if (slices != null && slices.length > 0) {
                for (int i = 0; i < slices.length; i++) {
                    musicItem.artists.add(slices[i]);
                }
            }
        }
        musicItem.fullFileSize = cursor.getInt(cursor.getColumnIndex("wholeFileSize"));
        musicItem.fullExtension = cursor.getString(cursor.getColumnIndex("wholeFileExtension"));
        musicItem.fullUrl = cursor.getString(cursor.getColumnIndex("wholeUrl"));
        musicItem.fullFetchedAt = cursor.getInt(cursor.getColumnIndex("wholeUrlTimestamp"));
        musicItem.fileSize = cursor.getInt(cursor.getColumnIndex("previewFileSize"));
        musicItem.fileExtension = cursor.getString(cursor.getColumnIndex("previewFileExtension"));
        musicItem.url = cursor.getString(cursor.getColumnIndex("previewUrl"));
        musicItem.fetchedAt = cursor.getInt(cursor.getColumnIndex("previewUrlTimestamp"));
        return musicItem;
    }

}
