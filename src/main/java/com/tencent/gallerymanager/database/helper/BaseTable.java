/*
 * Abstract base for a table managed by a DatabaseManager. Building a subclass registers it with
 * the manager. The subclass supplies the table name and a column list, and createTable turns that
 * list into a CREATE TABLE IF NOT EXISTS statement. upgradeTable drops the table through the
 * manager and rebuilds it from the same list. queryAll asks the manager for every row by table
 * name.
 */
package com.tencent.gallerymanager.database.helper;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库表基类
 */
public abstract class BaseTable {

    public static String TYPE_TEXT = "TEXT";
    public static String TYPE_INTEGER = "INTEGER";
    protected DatabaseManager manager = null;

    /**
     * The manager must be non-null, because it is dereferenced here.
     */
    public BaseTable(DatabaseManager manager) {
        this.manager = manager;
        manager.addTable(this);
    }

    /**
     * Binds SQL NULL for a null value, so callers need no branch. The index is 1-based, as
     * SQLiteStatement requires.
     */
    protected void bindNullableString(SQLiteStatement sql, int index, String value) {
        if (value == null) {
            sql.bindNull(index);
        } else {
            sql.bindString(index, value);
        }
    }

    /**
     * 创建表
     */
    public void createTable(SQLiteDatabase db) {
        List<Pair<String, String>> defines = new ArrayList<>();
        defineColumns(defines);
        // An empty column list is rejected because "CREATE TABLE t ()" is not valid SQL.
        if (defines.size() == 0) {
            throw new RuntimeException("create table failed: no attribute ... ");
        }
        String tableName = getTableName();
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        // Example: for table "t" with defines [(id, INTEGER), (name, TEXT)], this builds "CREATE
        // TABLE IF NOT EXISTS t (id INTEGER,name TEXT)". The comma goes only before the second and
        // later entries.
        for (int i = 0; i < defines.size(); i++) {
            Pair<String, String> define = defines.get(i);
            if (i != 0) {
                sb.append(",");
            }
            sb.append(define.first).append(" ").append(define.second);
        }
        sb.append(")");
        String sql = sb.toString();
        String logVal = "create sentense " + sql;

        // A SQLException here is caught, so a failed create never reaches the caller.
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            String msg = "create table failed: " + e.getMessage();
        }
    }

    /**
     * 子类实现对数据库表字段的定义 eg:add(new Pair<String, String>(name, INTEGER));
     */
    public abstract void defineColumns(List<Pair<String, String>> defines);

    /**
     * oldVer and newVer are not read. The table is always dropped and recreated, which discards
     * its rows.
     */
    public void upgradeTable(SQLiteDatabase db, int oldVer, int newVer) {
        manager.dropTable(getTableName(), db);
        createTable(db);
    }

    /**
     * 表名
     */
    public abstract String getTableName();

    /**
     * 获取该表的所有数据
     */
    public Cursor queryAll() {
        return manager.queryTable(getTableName());
    }
}
