/*
 * Converts between an UploadTask and a database row with classify_str, classify_type and
 * image_db_ids columns, in both directions. The photo id list travels as a blob through
 * ByteConverter, packed by longsToBytes on write and unpacked by bytesToLongs on read, so the two
 * methods must be changed together.
 */
package com.tencent.gallerymanager.cloud.database.convert;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.gallerymanager.clouddata.bean.UploadTask;
import com.tencent.gallerymanager.util.ByteConverter;

import java.util.ArrayList;

public class ClassifyInfoDbMapper {

    /**
     * Requires the cursor to be positioned on a row holding all three columns, since
     * getColumnIndex gives -1 for a missing one.
     */
    public static UploadTask cursorToClassifyInfo(Cursor cursor) {
        UploadTask task = new UploadTask();
        task.setTaskName(cursor.getString(cursor.getColumnIndex("classify_str")));
        task.setTaskState(cursor.getInt(cursor.getColumnIndex("classify_type")));
        long[] dbIds = ByteConverter.bytesToLongs(cursor.getBlob(cursor.getColumnIndex("image_db_ids")));
        // A null or empty decoded array gives an empty list, so photoIds is never null after this
        // method.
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
        // With null photoIds the image_db_ids key is left out entirely. Each element is unboxed,
        // so a null entry in the list throws.
        if (task.getPhotoIds() != null) {
            long[] dbIds = new long[task.getPhotoIds().size()];
            for (int i = 0; i < task.getPhotoIds().size(); i++) {
                dbIds[i] = task.getPhotoIds().get(i);
            }
            contentValues.put("image_db_ids", ByteConverter.longsToBytes(dbIds));
        }
        return contentValues;
    }

}
