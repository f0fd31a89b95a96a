/*
 * Holds the single shared handle to uorep.db, whose onCreate makes the uoperation table used by
 * UserOperationDao. openDatabase lazily creates the helper and the handle under the class lock and
 * caches them in public static fields. On SQLiteException it logs and returns the cached value,
 * which may be null. Schema version 1 has an empty onUpgrade.
 */
package com.tencent.gallerymanager.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class UserOperationDbHelper extends SQLiteOpenHelper {

    public static UserOperationDbHelper instance = null;

    public static SQLiteDatabase sharedDatabase = null;

    public UserOperationDbHelper(Context context) {
        // Version 1. Because onUpgrade is empty, raising this number would change only the stored
        // version and leave the table as it is.
        super(context, "uorep.db", null, 1);
    }

    public static synchronized SQLiteDatabase openDatabase(Context context) {
        try {
            if (instance == null) {
                instance = new UserOperationDbHelper(context);
            }
            if (sharedDatabase == null) {
                sharedDatabase = instance.getReadableDatabase();
            }

        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return sharedDatabase;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Must stay in step with the CREATE statement in UserOperationDao.recreateTable.
        db.execSQL("CREATE TABLE  IF NOT EXISTS uoperation(sha TEXT,photo_pos INTEGER,is_batch INTEGER,scene_id INTEGER,type_id INTEGER,ext TEXT,category TEXT,photoType INTEGER,op_time INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


}
