/*
 * Opens and caches one SQLite database for the whole process and defines its schema at version 2:
 * task_record holds one row of counters per task id, and user_record one row per module id.
 * getDatabase creates the helper and the database on first use under a class-wide lock, then
 * returns the same object on later calls.
 */
package com.tencent.gallerymanager.promo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * =====================================================================================
 * <p>
 * Description 任务数据库辅助类
 * <p>
 * =====================================================================================
 */
public class TaskDbHelper extends SQLiteOpenHelper {
    private static String DB_NAME = "aiassistant.db"; // 数据库名称

    private static TaskDbHelper helper;
    private static SQLiteDatabase database;


    /* --------------- 构造函数 ---------------*/


    public TaskDbHelper(Context context) {
        // Version 2; a database created at version 1 goes through onUpgrade the first time it is
        // opened.
        super(context, DB_NAME, null, 2);
    }


    /* --------------- 外部使用 ---------------*/

    /**
     * 获取数据库
     */
    public static synchronized SQLiteDatabase getDatabase(Context context) {
        try {
            if (helper == null) helper = new TaskDbHelper(context);
            // If opening throws, the error is printed and database stays null, so the next call
            // tries again; callers must handle a null return.
            if (database == null) database = helper.getReadableDatabase();
        } catch (SQLiteException e) {
            e.getMessage();
            e.printStackTrace();
        }
        return database;
    }


    /* --------------- 重写方法 ---------------*/


    @Override
    public void onCreate(SQLiteDatabase db) {
        // task_id is the primary key, so each task has at most one row, which TaskDao's lookups
        // depend on.
        String TASK_CREATE = "CREATE TABLE IF NOT EXISTS task_record" +
                "(task_id INTEGER primary key,module_id INTEGER,show_num INTEGER,click_num INTEGER," +
                "accept_num INTEGER,refuse_num INTEGER,task_type INTEGER,show_time LONG,click_time LONG," +
                "expand_1 INTEGER,expand_2 INTEGER,expand_3 TEXT);";
        db.execSQL(TASK_CREATE);

        String USER_CREATE = "CREATE TABLE IF NOT EXISTS user_record" +
                "(module_id INTEGER primary key,enter_num INTEGER,opt_num INTEGER," +
                "enter_time LONG,opt_time LONG,expand_1 INTEGER,expand_2 INTEGER,expand_3 TEXT);";
        db.execSQL(USER_CREATE);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the target version is checked. Coming from version 1 this adds user_record, and IF
        // NOT EXISTS makes it harmless when the table is already there. task_record is left
        // unchanged.
        if (newVersion == 2) {
            String USER_CREATE = "CREATE TABLE IF NOT EXISTS user_record" +
                    "(module_id INTEGER primary key,enter_num INTEGER,opt_num INTEGER," +
                    "enter_time LONG,opt_time LONG,expand_1 INTEGER,expand_2 INTEGER,expand_3 TEXT);";
            db.execSQL(USER_CREATE);
        }
    }
}
