/*
 * Maps an UploadTask to and from a row of classify_str, classify_type and image_db_ids, the same
 * columns that ClassifyInfoDbMapper uses. The long id list is packed into a blob by
 * ByteConverter.longsToBytes on write and unpacked by bytesToLongs on read.
 */
package com.tencent.gallerymanager.cloud.database.convert;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.gallerymanager.clouddata.bean.UploadTask;
import com.tencent.gallerymanager.util.ByteConverter;

import java.util.ArrayList;

/**
 * 分类信息转换类
 */
public class ClassifyInfoMapper {


    public static UploadTask cursorToClassifyInfo(Cursor cursor) {
        UploadTask task = new UploadTask();
        task.setTaskName(cursor.getString(cursor.getColumnIndex("classify_str")));
        task.setTaskState(cursor.getInt(cursor.getColumnIndex("classify_type")));
        long[] dbIds = ByteConverter.bytesToLongs(cursor.getBlob(cursor.getColumnIndex("image_db_ids")));
        // An absent or empty blob decodes to an empty list rather than null, so callers can
        // iterate photoIds without a check.
        if (dbIds != null && dbIds.length > 0) {
            ArrayList<Long> ids = new ArrayList<>(dbIds.length);
            for (long i : dbIds) {
                ids.add(i);
            }
            task.setPhotoIds(ids);
        } else {
            task.setPhotoIds(new ArrayList<Long>());
        }
        return task;
    }

    public static ContentValues classifyInfoToValues(UploadTask task) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("classify_str", task.getTaskName());
        contentValues.put("classify_type", task.getTaskState());
        // Null photoIds leaves image_db_ids out of the values, so an update made with them keeps
        // the stored blob.
        if (task.getPhotoIds() != null) {
            int size = task.getPhotoIds().size();
            long[] dbIds = new long[size];
            for (int i = 0; i < size; i++) {
                dbIds[i] = task.getPhotoIds().get(i);
            }
            contentValues.put("image_db_ids", ByteConverter.longsToBytes(dbIds));
        }
        return contentValues;
    }

}
