/*
 * Wraps one SQLiteOpenHelper around a list of registered tables and runs every database call under
 * a single lock. Tables must be added with addTable before initHelper builds the helper, because
 * the helper's create, upgrade and downgrade callbacks walk that list. Each data method takes the
 * lock, calls scheduleClose, opens the writable database and turns failures into null, -1 or false
 * instead of throwing. closeRunnable uses the same lock and reads the closePending flag that
 * scheduleClose sets.
 */
package com.tencent.gallerymanager.database.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.gallerymanager.feature.chatfile.storage.ClsListener;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

public class DatabaseManager {

    /**
     * Monitor shared by all data methods and closeRunnable, so closing the helper cannot overlap a
     * running operation.
     */
    protected final Object lock = new Object();
    /**
     * Registration order is the order in which the helper callbacks create, drop or upgrade
     * tables.
     */
    protected List<BaseTable> tables = new ArrayList<BaseTable>();
    public SQLiteOpenHelper dbHelper;
    protected String dbName;
    /**
     * Closes the helper under the lock only when closePending is false; close errors are printed
     * and swallowed.
     */
    protected Runnable closeRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (lock) {
                if (closePending) return;
                try {
                    dbHelper.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    protected boolean closePending;

    public DatabaseManager(String dbName) {
        this.dbName = dbName;
    }

    /**
     * Called while the lock is held; it sets the pending flag and asks the pool to remove a queued
     * closeRunnable.
     */
    private void scheduleClose() {
        closePending = true;
        ThreadPoolManager.getInstance().removeQueued(closeRunnable);
    }

    public void addTable(BaseTable table) {
        this.tables.add(table);
    }

    /**
     * Must run before any data method, since they all dereference dbHelper. The version is fixed
     * at 1, so onUpgrade or onDowngrade runs only for an existing file whose stored version
     * differs.
     */
    public void initHelper() {
        Context context = new ExternalDbContext(AppContextHolder.context);
        dbHelper = new SQLiteOpenHelper(context, dbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Runs only when the database file is first created, so tables added after that
                // point are never created here.
                for (BaseTable table : tables) {
                    table.createTable(db);
                }
            }

            @Override
            public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                String logMsg = "onDowngrade oldVersion:" + oldVersion + ", newVersion:" + newVersion;
                // 降级先删掉，再重建
                for (BaseTable table : tables) {
                    dropTable(table.getTableName(), db);
                    table.createTable(db);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                String logMsg = "onUpgrade oldVersion:" + oldVersion + ", newVersion:" + newVersion;
                for (BaseTable table : tables) {
                    // Each table migrates itself from both version numbers; for example, opening a
                    // file stored at version 0 passes 0 and 1.
                    table.upgradeTable(db, oldVersion, newVersion);
                }
            }
        };
    }

    /**
     * 只查询数据库，不可以更新数据库
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        synchronized (lock) {
            scheduleClose();
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // A null return reports both a missing database and a caught exception, so callers
                // must null-check the cursor.
                if (db == null) {
                    return null;
                }
                // The returned cursor belongs to the caller, who must close it.
                return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
            } catch (Exception e) {
                String msg = e.getMessage();
                return null;
            }
        }
    }

    /**
     * 查询所有数据
     */
    public Cursor queryTable(String table) {
        // All-null arguments select every column and row, with no grouping, filter or ordering.
        return query(table, null, null, null, null, null, null);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        synchronized (lock) {
            scheduleClose();
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                if (db != null) {
                    return db.delete(table, whereClause, whereArgs);
                }
            } catch (Exception e) {
                String msg = e.getMessage();
            }
            // -1 separates failure from a valid result of 0 affected rows.
            return -1;
        }
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        synchronized (lock) {
            scheduleClose();
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                if (db != null) {
                    return db.update(table, values, whereClause, whereArgs);
                }
            } catch (Exception e) {
                String msg = e.getMessage();
            }
            return -1;
        }
    }

    /**
     * Takes the database from its caller, such as onDowngrade, instead of opening one from the
     * helper.
     */
    public void dropTable(String table, SQLiteDatabase db) {
        synchronized (lock) {
            scheduleClose();
            try {
                // IF EXISTS makes dropping an absent table a no-op instead of an error.
                db.execSQL("DROP TABLE IF EXISTS " + table);
            } catch (Exception e) {
                String msg = e.getMessage();
            }
        }
    }

    /**
     * 更新或插入数据操作
     */
    public boolean runInTransaction(ClsListener listener) {
        synchronized (lock) {
            scheduleClose();
            SQLiteDatabase tranDb = null;
            boolean handled = false;
            try {
                tranDb = dbHelper.getWritableDatabase();
                // The listener's writes commit only if it returns normally; if it throws,
                // setTransactionSuccessful is skipped and endTransaction rolls the writes back, so
                // false means nothing was written.
                tranDb.beginTransaction();
                listener.onResult(tranDb);
                tranDb.setTransactionSuccessful();

                handled = true;
            } catch (Exception e) {
                e.printStackTrace();
                handled = false;
            } finally {
                // end in finally to handle return statements
                try {
                    // tranDb stays null when getWritableDatabase threw, so there is no transaction
                    // to end.
                    if (tranDb != null) tranDb.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return handled;
        }
    }
}
