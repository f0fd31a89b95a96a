/*
 * SQLiteOpenHelper for the "new_add_group" database at schema version 2. It holds one table with a
 * unique text column, an int column and two long columns. getDatabase lazily builds one helper and
 * caches one database handle in static fields. Any version change, up or down, drops and recreates
 * the table and discards its rows.
 */
package com.tencent.gallerymanager.storage.local.group;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

public class GroupDatabaseHelper extends SQLiteOpenHelper {
    public static final String TABLE_NAME = "new_add_db";
    public static final String COLUMN_TYPE = "new_add_type";
    public static final String COLUMN_COUNT = "new_add_cnt";
    public static final String COLUMN_NEW_ADD_MODIFY_TIME = "new_add_modify_time";
    public static final String COLUMN_MODIFY_TIME = "last_modify_time";

    public static final String DB_NAME = "new_add_group";
    public static GroupDatabaseHelper instance;
    public static SQLiteDatabase database;

    public GroupDatabaseHelper(@Nullable Context context) {
        // Version 2. Raising or lowering it triggers onUpgrade or onDowngrade, and both of them
        // wipe the table.
        super(context, DB_NAME, null, 2);
    }

    private void createTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" (");
        // UNIQUE on this column lets SQLiteDatabase.replace overwrite the row that has the same
        // value instead of adding a second one.
        sb.append(COLUMN_TYPE).append(" TEXT UNIQUE, ");
        sb.append(COLUMN_COUNT).append(" INT, ");
        // LONG is not a SQLite type name, so by SQLite's affinity rules the column gets NUMERIC
        // affinity and whole numbers are stored as integers.
        sb.append(COLUMN_NEW_ADD_MODIFY_TIME).append(" LONG, ");
        sb.append(COLUMN_MODIFY_TIME).append(" LONG");
        sb.append(" )");
        String logMsg = "createTable,sql=" + sb.toString();
        db.execSQL(sb.toString());
    }

    /**
     * Synchronized, so concurrent first calls create a single helper and handle. Later calls
     * return the cached handle and ignore context. If opening throws SQLiteException, null is
     * returned and the next call tries again, because database is still null.
     */
    public static synchronized SQLiteDatabase getDatabase(Context context) {
        try {
            if (instance == null) {
                instance = new GroupDatabaseHelper(context);
            }
            if (database == null) {
                database = instance.getReadableDatabase();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return database;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTable(db);
        createTable(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTable(db);
        createTable(db);
    }

    void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }
}
