/*
 * Lazy singleton that maps WxStoryItem objects to rows of the fileorganize_wx_story_list table and
 * back. readItems and toContentValues convert in each direction using the same column-to-field
 * mapping. insert, replace and the queries build on these conversions, and markShown writes back
 * through replace. insert also records a marker in SettingsManager that depends on the current
 * story phase.
 */
package com.tencent.gallerymanager.story;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import common.foundation.platform.app.base.context.AppContextHolder;

import com.tencent.gallerymanager.business.wechatmedia.model.WxStoryItem;
import com.tencent.gallerymanager.wechat.story.StoryListLoader;
import com.tencent.gallerymanager.settings.impl.SettingsManager;

import java.util.ArrayList;
import java.util.List;

public class WxStoryDao {
    /**
     * Volatile so the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile WxStoryDao instance = null;
    private SQLiteDatabase database;

    private WxStoryDao() {
        // The database handle is fetched once and shared by every later call.
        database = StoryGroupDbHelper.getDatabase(AppContextHolder.context);
    }

    public static WxStoryDao getInstance() {
        if (null == instance) {
            synchronized (WxStoryDao.class) {
                if (null == instance) {
                    instance = new WxStoryDao();
                }
            }
        }
        return instance;
    }

    /**
     * Works in two modes. With a null list it returns the first row's item. With a list it appends
     * every row and returns null. An empty cursor returns null in either mode.
     */
    WxStoryItem readItems(Cursor cursor, List<WxStoryItem> wxStoryItems) {
        final int fieldId = cursor.getColumnIndex("_id");
        final int fieldTaskId = cursor.getColumnIndex("task_id");
        final int fieldName = cursor.getColumnIndex("story_name");
        final int fieldClassifyId = cursor.getColumnIndex("classify_id");
        final int fieldDateRangeStart = cursor.getColumnIndex("date_range_start");
        final int fieldDateRangeEnd = cursor.getColumnIndex("date_range_end");
        final int fieldDateRangeType = cursor.getColumnIndex("date_range_type");
        final int fieldModelId = cursor.getColumnIndex("model_id");
        final int fieldMusicId = cursor.getColumnIndex("music_id");
        final int fieldAllPicCount = cursor.getColumnIndex("material_path_list");
        final int fieldShowCount = cursor.getColumnIndex("show_count");
        final int fieldName90 = cursor.getColumnIndex("save_name");
        final int fieldAllDate = cursor.getColumnIndex("save_last_modify");
        final int fieldRotation = cursor.getColumnIndex("rotation");
        final int fieldIsDeleted = cursor.getColumnIndex("is_deleted");
        final int fieldTimeStamp = cursor.getColumnIndex("time_stamp");
        while (cursor.moveToNext()) {
            WxStoryItem wxStoryItem = new WxStoryItem();
            // Column names differ from the item fields they fill: task_id goes to mediaType,
            // classify_id to count, show_count to duration, and so on. toContentValues must keep
            // the same pairs.
            wxStoryItem.mediaId = cursor.getInt(fieldId);
            wxStoryItem.mediaType = cursor.getInt(fieldTaskId);
            wxStoryItem.name = cursor.getString(fieldName);
            wxStoryItem.count = cursor.getInt(fieldClassifyId);
            wxStoryItem.createTime = cursor.getLong(fieldDateRangeStart);
            wxStoryItem.modifyTime = cursor.getLong(fieldDateRangeEnd);
            wxStoryItem.path = cursor.getString(fieldDateRangeType);
            wxStoryItem.position = cursor.getInt(fieldModelId);
            wxStoryItem.remark = cursor.getString(fieldMusicId);
            wxStoryItem.serializedTags = cursor.getBlob(fieldAllPicCount);
            wxStoryItem.duration = cursor.getInt(fieldShowCount);
            wxStoryItem.location = cursor.getString(fieldName90);
            wxStoryItem.fileSize = cursor.getLong(fieldAllDate);
            wxStoryItem.sourceType = cursor.getInt(fieldRotation);
            // Only the stored value 1 reads as selected.
            wxStoryItem.selected = cursor.getInt(fieldIsDeleted) == 1;
            wxStoryItem.lastUpdate = cursor.getLong(fieldTimeStamp);
            if (null == wxStoryItems) return wxStoryItem;
            else wxStoryItems.add(wxStoryItem);
        }
        return null;
    }

    ContentValues toContentValues(WxStoryItem item) {
        ContentValues values = new ContentValues();
        // A negative mediaId leaves out _id so the database chooses the key.
        if (item.mediaId >= 0) values.put("_id", item.mediaId);
        values.put("task_id", item.mediaType);
        values.put("story_name", item.name);
        values.put("classify_id", item.count);
        values.put("date_range_start", item.createTime);
        values.put("date_range_end", item.modifyTime);
        values.put("date_range_type", item.path);
        values.put("model_id", item.position);
        values.put("music_id", item.remark);
        // Tags are stored serialized, as bytes, in the material_path_list column.
        values.put("material_path_list", item.serializeTags());
        values.put("show_count", item.duration);
        values.put("save_name", item.location);
        values.put("save_last_modify", item.fileSize);
        values.put("rotation", item.sourceType);
        values.put("is_deleted", item.selected ? 1 : 0);
        values.put("time_stamp", item.lastUpdate);
        return values;
    }

    /*
      插入数据
     */
    public long insert(WxStoryItem item) {
        // In phase 1 every insert overwrites the marker with mediaType. In phase 2 the marker is
        // set only if it is unset (-1): with mediaType 5 it stores 4, and later inserts leave it
        // alone. Other phases leave it unchanged.
        int phase = StoryListLoader.getStoryPhase();
        if (phase == 1) {
            SettingsManager.getInstance().putInt("w_s_e_b_t_i", item.mediaType);
        } else if (phase == 2) {
            if (SettingsManager.getInstance().getInt("w_s_e_b_t_i", -1) == -1) {
                SettingsManager.getInstance().putInt("w_s_e_b_t_i", item.mediaType - 1);
            }
        }
        ContentValues values = toContentValues(item);
        // SQLiteDatabase.insert returns the new row id, or -1 on error.
        long id = database.insert("fileorganize_wx_story_list", null, values);
        return id;
    }

    /*
        查询所有的项目
     */
    public List<WxStoryItem> queryAll() {
        List<WxStoryItem> list = new ArrayList<>();
        String sql = "SELECT *  FROM fileorganize_wx_story_list";
        Cursor cursor = database.rawQuery(sql, null);
        if (cursor != null) {
            try {
                // Errors are swallowed, so a failure partway through returns the rows read up to
                // that point. The cursor is always closed.
                readItems(cursor, list);
            } catch (Throwable e) {
            } finally {
                cursor.close();
            }
        }

        return list;
    }

    /*
        根据id查询item
     */
    public WxStoryItem queryById(int id) {
        String sql =
                "SELECT *  FROM fileorganize_wx_story_list WHERE _id=" + id;
        Cursor cursor = database.rawQuery(sql, null);
        if (cursor != null) {
            try {
                // The return inside try still runs the finally block, so the cursor is closed
                // before the item is returned.
                return readItems(cursor, null);
            } catch (Throwable e) {
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /*
     将展示次数未计的item标记为已展示一次
    */
    public void markShown(List<WxStoryItem> visibleList) {
        if (null == visibleList || visibleList.isEmpty()) return;
        for (WxStoryItem item : visibleList) {
            if (null == item) continue;
            // duration is used as the show count. Items already shown are skipped, and the others
            // are set to 1 in place and written back one at a time.
            if (item.duration > 0) continue;
            item.duration = 1;
            replace(item);
        }
    }

    /*
       删除数据
    */
    public void deleteItems(List<WxStoryItem> items) {
        for (WxStoryItem item : items) {
            // Issues one delete per item. For example, mediaId 7 gives the clause _id = '7'. The
            // list must not be null.
            database.delete(
                    "fileorganize_wx_story_list",
                    String.format("%s = '%s'", "_id", item.mediaId),
                    null
            );
        }
    }

    /*
        更新数据
     */
    public void replace(WxStoryItem item) {
        ContentValues values = toContentValues(item);
        // REPLACE removes any row that conflicts on a unique key before inserting. If mediaId is
        // negative there is no _id, so this acts as an insert.
        database.replace("fileorganize_wx_story_list", null, values);
    }
}
