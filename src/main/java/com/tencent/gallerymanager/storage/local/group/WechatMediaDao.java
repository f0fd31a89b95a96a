/*
 * Stores media file records in the group database's table through a lazily created singleton,
 * which takes the shared handle once when it is constructed. Fields map to columns by position,
 * not by name: path goes to the unique column, type to the count column, and position and total to
 * the two time columns. replaceRecord upserts by path. loadAll reads every row back through the
 * reverse of the same mapping into a map keyed by path.
 */
package com.tencent.gallerymanager.storage.local.group;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gallerymanager.business.wechatmedia.model.WxMediaFileInfo;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.HashMap;

public class WechatMediaDao {
    /**
     * volatile makes the double-checked locking in getInstance work: a thread that sees a non-null
     * instance also sees it fully constructed.
     */
    private static volatile WechatMediaDao instance;
    private SQLiteDatabase database;

    private WechatMediaDao() {
        // If getDatabase returns null, the field stays null for this instance's lifetime.
        // replaceRecord then does nothing and loadAll returns an empty map.
        this.database = GroupDatabaseHelper.getDatabase(AppContextHolder.context);
    }

    private ContentValues toContentValues(WxMediaFileInfo item) {
        ContentValues cv = new ContentValues();
        // Example: an item with path "/a.jpg", type 1, position 10 and total 20 becomes the row
        // ("/a.jpg", 1, 10, 20) in column order.
        cv.put(GroupDatabaseHelper.COLUMN_TYPE, item.path);
        cv.put(GroupDatabaseHelper.COLUMN_COUNT, item.type);
        cv.put(GroupDatabaseHelper.COLUMN_NEW_ADD_MODIFY_TIME, item.position);
        cv.put(GroupDatabaseHelper.COLUMN_MODIFY_TIME, item.total);
        return cv;
    }

    public static WechatMediaDao getInstance() {
        if (instance == null) {
            synchronized (WechatMediaDao.class) {
                if (instance == null) {
                    instance = new WechatMediaDao();
                }
            }
        }
        return instance;
    }

    public void replaceRecord(WxMediaFileInfo item) {
        if (item == null || this.database == null) {
            return;
        }
        // replace removes any row whose unique column equals item.path and then inserts this one,
        // so each path keeps at most one row. The returned row id is ignored.
        database.replace(GroupDatabaseHelper.TABLE_NAME, null, toContentValues(item));
    }

    public HashMap<String, WxMediaFileInfo> loadAll() {
        HashMap<String, WxMediaFileInfo> wxMediaItemMap = new HashMap<>();
        if (this.database == null) {
            return wxMediaItemMap;
        }
        Cursor cursor = database.rawQuery("SELECT * " + " FROM " + GroupDatabaseHelper.TABLE_NAME, null);
        if (cursor != null) {
            try {
                // Column indexes are looked up once, before the loop, and not once per row.
                int columnType = cursor.getColumnIndex(GroupDatabaseHelper.COLUMN_TYPE);
                int columnCount = cursor.getColumnIndex(GroupDatabaseHelper.COLUMN_COUNT);
                int columnNewAddModifyTime = cursor.getColumnIndex(GroupDatabaseHelper.COLUMN_NEW_ADD_MODIFY_TIME);
                int columnModifyTime = cursor.getColumnIndex(GroupDatabaseHelper.COLUMN_MODIFY_TIME);
                while (cursor.moveToNext()) {
                    WxMediaFileInfo item = new WxMediaFileInfo();
                    item.path = cursor.getString(columnType);
                    item.type = cursor.getInt(columnCount);
                    item.position = cursor.getLong(columnNewAddModifyTime);
                    item.total = cursor.getLong(columnModifyTime);
                    // UNIQUE still allows several NULL paths. They all map to the null key, and
                    // the last row read wins.
                    wxMediaItemMap.put(item.path, item);
                }
            } catch (Throwable ignore) {
            }

            cursor.close();
        }
        return wxMediaItemMap;
    }
}
