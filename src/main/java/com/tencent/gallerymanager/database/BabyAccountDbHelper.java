/*
 * Creates and opens the BabyAccount.db SQLite database at schema version 2 and hands out one
 * shared handle to it. getDatabase builds a single helper on first use and caches both it and its
 * database in static fields, so BabyAccountNewDao and every other caller work on the same
 * connection. onCreate makes both the legacy BabyAccount table and BabyAccountNew. An upgrade to
 * version 2 adds BabyAccountNew if it is absent, and a downgrade drops only the legacy table.
 */
package com.tencent.gallerymanager.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens BabyAccount.db at schema version 2. It holds the legacy BabyAccount table and the
 * BabyAccountNew table that BabyAccountNewDao reads and writes.
 */
public class BabyAccountDbHelper extends SQLiteOpenHelper {

    private static String DB_NAME = "BabyAccount.db";
    private static BabyAccountDbHelper instance;
    /**
     * Set by the first successful getDatabase call. If opening throws, it stays null and the next
     * call tries again.
     */
    private static SQLiteDatabase readableDb;

    public BabyAccountDbHelper(Context context) {
        super(context, DB_NAME, null, 2);
    }

    /**
     * Only the legacy BabyAccount table is dropped; onCreate uses CREATE TABLE IF NOT EXISTS, so
     * BabyAccountNew keeps its rows while BabyAccount comes back empty.
     */
    private void dropAndRecreate(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS BabyAccount");
        onCreate(db);
    }

    /**
     * Synchronized so that concurrent first calls build one helper and one handle. Returns null
     * when opening throws SQLiteException and nothing was cached before. getReadableDatabase
     * normally returns a writable connection, which is why the DAO's inserts and updates go
     * through this handle.
     */
    public static synchronized SQLiteDatabase getDatabase(Context context) {
        try {
            if (instance == null) {
                instance = new BabyAccountDbHelper(context);
            }
            if (readableDb == null) {
                readableDb = instance.getReadableDatabase();
            }
        } catch (SQLiteException e) {
            e.getMessage();
            e.printStackTrace();
        }
        return readableDb;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 旧表
        db.execSQL("CREATE TABLE IF NOT EXISTS BabyAccount(" //
                + "id INTEGER primary key," // id
                + "name TEXT," // 人物名称
                + "portrait TEXT," // 人物头像
                + "gender INTEGER," // 人物性别
                + "birthday LONG," // 出生时间
                + "birthday_type INTEGER," //宝宝出生标识
                + "create_time LONG," // 人物创建时间
                + "modify_time LONG," // 人物修改时间
                + "expand_1 TEXT," //预留字段1
                + "expand_2 TEXT," //预留字段2
                + "expand_3 TEXT);"); //预留字段3

        // 新表的字段
        db.execSQL("CREATE TABLE IF NOT EXISTS BabyAccountNew(" //
                + "id TEXT primary key," // 宝宝id
                + "name TEXT," // 人物名称
                + "portrait TEXT," // 人物头像
                + "gender INTEGER," // 人物性别
                + "birthday LONG," // 出生时间
                + "uin LONG DEFAULT 0," // uin
                + "album_id INTEGER DEFAULT 0," // album_id
                + "birthday_type INTEGER," //宝宝出生标识
                + "create_time LONG," // 人物创建时间
                + "modify_time LONG," // 人物修改时间
                + "face_features BLOB," //人脸特征
                + "features_size INTEGER," //人脸特征数量
                + "shas TEXT," // sha列表,以_分隔
                + "expand_1 TEXT," //预留字段1
                + "expand_2 TEXT," //预留字段2
                + "expand_3 TEXT);"); //预留字段3
    }


    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper's default onDowngrade throws and fails the open; overriding it lets a
        // downgrade continue with the legacy table recreated empty, and any error is only printed.
        if (newVersion == oldVersion) {
            return;
        }
        try {
            dropAndRecreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String msg = "onUpgrade oldVersion=" + oldVersion + " newVersion=" + newVersion;
        if (newVersion == oldVersion) {
            return;
        }

        // Only a target of version 2 is handled. BabyAccountNew is created if missing, with the
        // same columns as in onCreate, and rows already in BabyAccount are left in place.
        if (newVersion == 2) {
            try {
                // 新表的字段
                db.execSQL("CREATE TABLE IF NOT EXISTS BabyAccountNew(" //
                        + "id TEXT primary key," // 宝宝id
                        + "name TEXT," // 人物名称
                        + "portrait TEXT," // 人物头像
                        + "gender INTEGER," // 人物性别
                        + "birthday LONG," // 出生时间
                        + "uin LONG DEFAULT 0," // uin
                        + "album_id INTEGER DEFAULT 0," // album_id
                        + "birthday_type INTEGER," //宝宝出生标识
                        + "create_time LONG," // 人物创建时间
                        + "modify_time LONG," // 人物修改时间
                        + "face_features BLOB," //人脸特征
                        + "features_size INTEGER," //人脸特征数量
                        + "shas TEXT," // sha列表,以_分隔
                        + "expand_1 TEXT," //预留字段1
                        + "expand_2 TEXT," //预留字段2
                        + "expand_3 TEXT);"); //预留字段3
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }
}
