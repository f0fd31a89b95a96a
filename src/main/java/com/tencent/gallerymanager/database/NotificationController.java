/*
 * Reads baby-face rows from the BabyFace table, using the database that BabyFaceDbHelper opens,
 * and turns each one into a BabyFaceDbItem. getInstance keeps one instance bound to the
 * application context. getBabyFaces filters rows by is_baby and, optionally, by add_type, and
 * passes each row to readItem. Its read lock is private to this class and separate from the lock
 * in DatabaseManager.
 */
package com.tencent.gallerymanager.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gallerymanager.business.babyalbum.bean.BabyFaceDbItem;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class NotificationController {
    private static volatile NotificationController instance = null;
    /**
     * Only the read side is used here, so it does not exclude writers that go through any other
     * lock.
     */
    private static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private SQLiteDatabase database = null;

    public NotificationController(Context context) {
        this.database = BabyFaceDbHelper.getDatabase(context);
    }

    /**
     * Column names differ from field names: label becomes sourceType, baby_id becomes albumId,
     * gender becomes faceIndex, is_baby becomes rectIndex, is_judged > 0 becomes isImage, and
     * is_new > 0 becomes isValid. A column missing from the query makes getColumnIndex return -1,
     * and the read then throws.
     */
    private BabyFaceDbItem readItem(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        BabyFaceDbItem faceItem = new BabyFaceDbItem();
        faceItem.sourceType = cursor.getInt(cursor.getColumnIndex("label"));
        faceItem.albumId = cursor.getInt(cursor.getColumnIndex("baby_id"));
        faceItem.faceIndex = cursor.getInt(cursor.getColumnIndex("gender"));
        faceItem.imageKey = cursor.getString(cursor.getColumnIndex("path"));
        String clip_path = cursor.getString(cursor.getColumnIndex("clip_path"));
        // A null clip_path keeps whatever imagePath BabyFaceDbItem starts with (fields as in BabyFaceDao).
        if (clip_path != null) {
            faceItem.imagePath = clip_path;
        }
        faceItem.rectIndex = cursor.getInt(cursor.getColumnIndex("is_baby"));
        boolean isNew = true;
        faceItem.isImage = cursor.getInt(cursor.getColumnIndex("is_judged")) > 0;
        if (cursor.getInt(cursor.getColumnIndex("is_new")) <= 0) {
            isNew = false;
        }
        faceItem.isValid = isNew;
        faceItem.itemType = cursor.getInt(cursor.getColumnIndex("add_type"));
        faceItem.createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
        faceItem.modifyTime = cursor.getLong(cursor.getColumnIndex("modify_time"));
        return faceItem;
    }

    /**
     * Double-checked locking on a volatile field; the application context is kept so that no
     * Activity is held for the life of the process.
     */
    public static NotificationController getInstance(Context context) {
        if (instance == null) {
            synchronized (NotificationController.class) {
                if (instance == null) {
                    instance = new NotificationController(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private void unlockRead() {
        lock.readLock().unlock();
    }

    private void lockRead() {
        lock.readLock().lock();
    }

    /**
     * Returns null when the database is unavailable, and otherwise a list that stops at the first
     * failing row if an error occurs.
     */
    public ArrayList<BabyFaceDbItem> getBabyFaces(boolean flag, int addType) {
        if (this.database == null || !this.database.isOpen()) {
            return null;
        }
        ArrayList<BabyFaceDbItem> arrayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            lockRead();
            // Bound as "2", so only rows with is_baby below 2 are kept, not counting -1.
            String format = String.format("select * from %s where is_baby<? and is_baby != -1", new Object[]{"BabyFace"});
            if (addType != -1) {
                // With addType 3, the query ends "... and is_baby != -1 and add_type=3"; passing
                // -1 leaves out the add_type filter.
                format = String.format("select * from %s where is_baby<? and is_baby != -1 and add_type=" + addType, new Object[]{"BabyFace"});
            }
            cursor = this.database.rawQuery(format, new String[]{"2"});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    arrayList.add(readItem(cursor));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            unlockRead();
        }
        return arrayList;
    }
}
