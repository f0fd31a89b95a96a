/*
 * Opens the database that holds the wxfolders table and guards it with two layers of locks. A
 * static read-write lock orders the threads of this process. While any thread holds a lock, an
 * exclusive lock on a separate file is also held. getDatabase must run first, because it creates
 * the single helper whose lock file the static methods use; before that they take only the
 * in-process lock. Any schema version change, up or down, drops the table and recreates it empty.
 */
package com.tencent.gallerymanager.module.wxmedia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class FolderDbHelper extends SQLiteOpenHelper {
    private static final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    /**
     * Counts threads now inside a read or write section. The file lock is taken when the count
     * goes from 0 to 1 and released when it goes from 1 to 0. Example: reader A takes the file
     * lock, reader B only raises the count to 2, and when both have released it the count reaches
     * 0 and the file lock is freed.
     */
    private static final AtomicInteger refCount = new AtomicInteger(0);
    public static FolderDbHelper instance = null;
    public static SQLiteDatabase database = null;
    private FileChannel lockChannel = null;
    private FileLock fileLock = null;

    private FolderDbHelper(Context context) {
        // Schema version 2; changing it makes onUpgrade or onDowngrade recreate the table and drop
        // every row.
        super(context, "wxfoler.db", null, 2);
        try {
            // If the lock file cannot be opened, lockChannel stays null and file locking is
            // silently skipped.
            this.lockChannel = new RandomAccessFile(new File(context.getFilesDir(), "wxfolder_lock"), "rw").getChannel();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void recreateTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS wxfolders");
        onCreate(db);
    }

    private static void acquireFileLock() {
        // Holding the refCount monitor makes the count change and the lock call one step. lock()
        // blocks until the file lock is free, and other threads wait on this monitor meanwhile.
        synchronized (refCount) {
            if (refCount.incrementAndGet() == 1) {
                try {
                    if (!(instance == null || instance.lockChannel == null)) {
                        instance.fileLock = instance.lockChannel.lock();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void releaseFileLock() {
        synchronized (refCount) {
            if (refCount.decrementAndGet() == 0) {
                try {
                    if (!(instance == null || instance.fileLock == null)) {
                        instance.fileLock.release();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Synchronized so only one helper and one database object are ever created. On SQLiteException
     * the database stays null and null is returned; the next call tries again.
     */
    public static synchronized SQLiteDatabase getDatabase(Context context) {
        try {
            if (instance == null) {
                instance = new FolderDbHelper(context);
            }
            if (database == null) {
                // getReadableDatabase normally returns a writable database, and the DAO's inserts
                // and updates rely on that.
                database = instance.getReadableDatabase();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return database;
    }

    public static void acquireReadLock() {
        // The file lock is taken before the in-process lock and released after it, so the count
        // brackets the whole section.
        acquireFileLock();
        rwLock.readLock().lock();
    }

    public static void releaseReadLock() {
        rwLock.readLock().unlock();
        releaseFileLock();
    }

    public static void acquireWriteLock() {
        acquireFileLock();
        rwLock.writeLock().lock();
    }

    public static void releaseWriteLock() {
        rwLock.writeLock().unlock();
        releaseFileLock();
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE  IF NOT EXISTS wxfolders(id INTEGER primary key autoincrement,path TEXT,name TEXT,modify_date LONG,thumbnail TEXT,image_count INTEGER,fix_select INTEGER,sort_index INTEGER);");
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion != oldVersion) {
            try {
                recreateTable(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion != oldVersion) {
            try {
                recreateTable(db);
            } catch (Exception e) {
                e.printStackTrace();
                // Retries the recreate once; a second failure propagates out of onUpgrade.
                recreateTable(db);
            }
        }
    }
}
