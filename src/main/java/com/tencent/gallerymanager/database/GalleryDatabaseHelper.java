/*
 * Opens and versions the app's SQLite gallery database (five tables, schema version 14) and
 * provides locks that callers wrap around their database work. openDatabase lazily builds one
 * helper and one shared database handle. Opening it makes SQLiteOpenHelper run onCreate, onUpgrade
 * or onDowngrade as the stored version requires. lockRead and lockWrite first take a counted file
 * lock shared across processes, then an in-process read-write lock, and the unlock methods release
 * them in reverse order, so each lock call must be paired with its unlock. Upgrades fall through
 * one step per old version, and an unknown version or a failing step drops and recreates every
 * table.
 */
package com.tencent.gallerymanager.database;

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

/**
 * 数据库管理类
 */
public class GalleryDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Single helper created by openDatabase; the static lock methods reach its file channel and
     * file lock through this field, so no file lock is taken while it is still null.
     */
    public static GalleryDatabaseHelper instance = null;
    /**
     * Handle returned to every openDatabase caller; once set it is not opened again.
     */
    public static SQLiteDatabase sharedDatabase = null;
    /**
     * Number of lock holders in this process, readers and writers alike; the file lock is held
     * while it is above zero. The counter object is also the monitor for the acquire and release
     * steps.
     */
    private static final AtomicInteger openCount = new AtomicInteger(0);
    /**
     * Channel on the lock file; stays null if the file cannot be opened, and then only the
     * in-process read-write lock applies.
     */
    private FileChannel lockChannel = null;
    private FileLock fileLock = null;
    /**
     * Lets many in-process readers run together while a writer runs alone.
     */
    private static final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();

    private GalleryDatabaseHelper(Context context) {
        // Version 14 must match the last case of onUpgrade, which brings version 13 up to this
        // schema.
        super(context, "gallery.db", null, 14);
        File lockFile = new File(context.getFilesDir(), "image_ext_lock");
        try {
            // Mode "rw" creates the lock file if it does not exist; the file is used only for its
            // lock.
            RandomAccessFile randomAccessFile = new RandomAccessFile(lockFile, "rw");
            lockChannel = randomAccessFile.getChannel();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 数据库取得的文件锁
     */
    private static void acquireFileLock() {
        // Synchronizing on the counter makes the count change and the lock call one step, so two
        // threads cannot both see a count of 1 or both skip locking.
        synchronized (openCount) {
            // Only the first holder locks the file and nested holders just raise the count; e.g.
            // two readers give counts 1 then 2, and only the first of them calls lock on the file.
            int openNum = openCount.incrementAndGet();
            if (openNum == 1) {
                try {
                    // FileChannel.lock takes an exclusive lock and blocks until no other process
                    // holds one, so while any thread here holds a read or write lock, other
                    // processes using this file wait.
                    if (instance != null && instance.lockChannel != null)
                        instance.fileLock = instance.lockChannel.lock();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 数据库释放的文件锁
     */
    private static void releaseFileLock() {
        synchronized (openCount) {
            // The holder that brings the count to 0 releases the file lock; e.g. counts 2 then 1
            // keep it held, and 0 releases it.
            int openNum = openCount.decrementAndGet();
            if (openNum == 0) {
                try {
                    if (instance != null && instance.fileLock != null)
                        instance.fileLock.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 打开数据库
     */
    public synchronized static SQLiteDatabase openDatabase(Context context) {
        // Synchronized so concurrent first calls build only one helper and one handle. If
        // getReadableDatabase throws SQLiteException the error is printed and null is returned,
        // and the next call tries again because sharedDatabase is still null.
        try {
            if (instance == null) {
                instance = new GalleryDatabaseHelper(context);
            }
            if (sharedDatabase == null) {
                sharedDatabase = instance.getReadableDatabase();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        return sharedDatabase;
    }

    /**
     * 获取读锁
     */
    public static void lockRead() {
        // The file lock is taken first and released last, the same order used by lockWrite and
        // unlockWrite.
        acquireFileLock();
        rwLock.readLock().lock();
    }

    /**
     * 释放读锁
     */
    public static void unlockRead() {
        // Reverse of lockRead: the in-process lock is released before the file-lock count drops.
        rwLock.readLock().unlock();
        releaseFileLock();
    }

    /**
     * Creates all five tables with their full version-14 columns, both for a new database and from
     * dropAllTables. IF NOT EXISTS leaves tables that already exist unchanged. images and
     * images_wx share one column list, with the table name filled in by the format call.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // create folder table
        db.execSQL("CREATE TABLE  IF NOT EXISTS folders(id INTEGER primary key autoincrement,path TEXT,name TEXT,modify_date LONG,thumbnail TEXT,image_count INTEGER,fix_select INTEGER,sort_index INTEGER);");

        // create recent delete table
        db.execSQL("CREATE TABLE IF NOT EXISTS recent_delete(id INTEGER primary key autoincrement,sha TEXT,size LONG,local_path TEXT,hide_path TEXT,delete_date LONG,is_operating INTEGER,type INTEGER);");

        // create images_ext table
        db.execSQL("CREATE TABLE IF NOT EXISTS images_ext(uniqueid TEXT primary key,modified_date LONG,blurscore FLOAT DEFAULT -1.0,face_num INTEGER DEFAULT -1.0,face_shapes BLOB,face_features BLOB,face_tags BLOB,face_landmarks BLOB,face_scores BLOB,frame_ms BLOB);");

        // create images table
        String imageSql = String.format("CREATE TABLE  IF NOT EXISTS %s(id INTEGER primary key autoincrement,path TEXT,name TEXT,width INTEGER,height INTEGER,size LONG,date_modified LONG,date_taken LONG,latitude FLOAT,longitude FLOAT,orientation INTEGER,sha TEXT,classify_status INTEGER,bucket_id LONG,thumbnail TEXT,flag_ext INTEGER,classify_ids TEXT,festival TEXT,festival_date TEXT,city TEXT,is_delete INTEGER,smart_cut_region TEXT,favorite_flag INTEGER,favorite_path TEXT,choice_type INTEGER,video_duration LONG);"
                , "images");
        db.execSQL(imageSql);

        // create images_wx table
        String imageSql_wx = String.format("CREATE TABLE  IF NOT EXISTS %s(id INTEGER primary key autoincrement,path TEXT,name TEXT,width INTEGER,height INTEGER,size LONG,date_modified LONG,date_taken LONG,latitude FLOAT,longitude FLOAT,orientation INTEGER,sha TEXT,classify_status INTEGER,bucket_id LONG,thumbnail TEXT,flag_ext INTEGER,classify_ids TEXT,festival TEXT,festival_date TEXT,city TEXT,is_delete INTEGER,smart_cut_region TEXT,favorite_flag INTEGER,favorite_path TEXT,choice_type INTEGER,video_duration LONG);"
                , "images_wx");
        db.execSQL(imageSql_wx);

    }

    /**
     * Any move to a lower version discards all data by dropping and recreating every table; errors
     * are only printed.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion == oldVersion)
            return;
        try {
            dropAllTables(db);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each case falls through to the next, so an old version runs every later step in order. E.g.
     * old version 11 runs createImagesWxTable, migrateFaceLandmarks and addFrameMs, then stops at
     * the break. Old version 6 gets an images_ext table with only uniqueid and blurscore, and
     * steps 8, 12 and 13 add the remaining columns so it matches onCreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion == oldVersion)
            return;
        try {
            switch (oldVersion) {
                case 1:
                    addClassifyStatus(db);
                case 2:
                    addBucketAndFolders(db);
                case 3:
                    addThumbnailAndFlag(db);
                case 4:
                    addFestivalAndCity(db);
                case 5:
                    addSmartCutAndRecentDelete(db);
                case 6:
                    createImagesExt(db);
                case 7:
                    addVideoDuration(db);
                case 8:
                    addFaceColumns(db);
                case 9:
                    addFavoriteColumns(db);
                case 10:
                    migrateChoiceType(db);
                case 11:
                    createImagesWxTable(db);
                case 12:
                    migrateFaceLandmarks(db);
                case 13:
                    addFrameMs(db);
                    break;
                // Versions outside 1 to 13 have no migration path, and so do exceptions from any
                // step in the catch below; both drop all tables and recreate them empty.
                default:
                    dropAllTables(db);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            dropAllTables(db);
        }

    }

    /**
     * 写锁
     */
    public static void lockWrite() {
        // Same order as lockRead. Because readers and writers share one file-lock count, a local
        // writer shares the file lock with local readers, while rwLock keeps them apart inside the
        // process.
        acquireFileLock();
        rwLock.writeLock().lock();
    }

    /**
     * 写锁开解
     */
    public static void unlockWrite() {
        // Releases in reverse of lockWrite.
        rwLock.writeLock().unlock();
        releaseFileLock();
    }

    /**
     * Drops every table this helper creates, then recreates them empty through onCreate.
     */
    private void dropAllTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS images");
        db.execSQL("DROP TABLE IF EXISTS images_wx");
        db.execSQL("DROP TABLE IF EXISTS folders");
        db.execSQL("DROP TABLE IF EXISTS recent_delete");
        db.execSQL("DROP TABLE IF EXISTS images_ext");
        onCreate(db);
    }

    private void addClassifyStatus(SQLiteDatabase db) {
        // Step from version 1: builds "ALTER TABLE images ADD classify_status Integer DEFAULT 0;",
        // so existing rows get 0.
        db.execSQL(new StringBuffer().append("ALTER TABLE ").append("images").append(" ADD ")
                .append("classify_status").append(" Integer").append(" DEFAULT ").append(0).append(";")
                .toString());
    }

    /**
     * Step from version 2: adds bucket_id to images and creates folders with the same statement
     * that onCreate uses.
     */
    private void addBucketAndFolders(SQLiteDatabase db) {
        db.execSQL(new StringBuffer().append("ALTER TABLE ").append("images").append(" ADD ")
                .append("bucket_id").append(" Integer").append(" DEFAULT ").append(0).append(";").toString());
        db.execSQL("CREATE TABLE  IF NOT EXISTS folders(id INTEGER primary key autoincrement,path TEXT,name TEXT,modify_date LONG,thumbnail TEXT,image_count INTEGER,fix_select INTEGER,sort_index INTEGER);");
    }


    /**
     * Step from version 3: thumbnail has no default and stays NULL in existing rows, while
     * flag_ext defaults to 0.
     */
    private void addThumbnailAndFlag(SQLiteDatabase db) {
        db.execSQL(new StringBuffer().append("ALTER TABLE ").append("images").append(" ADD ")
                .append("thumbnail").append(" TEXT").append(";").toString());

        db.execSQL(new StringBuffer().append("ALTER TABLE ").append("images").append(" ADD ")
                .append("flag_ext").append(" Integer").append(" DEFAULT ").append(0).append(";").toString());
    }

    /**
     * 添加索引文件列
     */
    private void addFaceColumns(SQLiteDatabase db) {
        // Step from version 8. The float -1.0f appends as "-1.0", giving "face_num INTEGER DEFAULT
        // -1.0". modified_date is added here because createImagesExt leaves it out.
        db.execSQL(new StringBuffer().append("ALTER TABLE ").append("images_ext").append(" ADD ")
                .append("modified_date").append(" LONG").append(";").toString());
        db.execSQL(new StringBuffer().append("ALTER TABLE ").append("images_ext").append(" ADD ")
                .append("face_num").append(" INTEGER DEFAULT ").append(-1.0f).append(";").toString());
        db.execSQL(new StringBuffer().append("ALTER TABLE ").append("images_ext").append(" ADD ")
                .append("face_shapes").append(" BLOB").append(";").toString());
        db.execSQL(new StringBuffer().append("ALTER TABLE ").append("images_ext").append(" ADD ")
                .append("face_features").append(" BLOB").append(";").toString());
        db.execSQL(new StringBuffer().append("ALTER TABLE ").append("images_ext").append(" ADD ")
                .append("face_tags").append(" BLOB").append(";").toString());
    }

    /**
     * 添加人脸关键点列
     */
    private void migrateFaceLandmarks(SQLiteDatabase db) {
        // Step from version 12: after the landmark and score columns are added, every row's
        // face_features is set to NULL and face_num to -1.0, the same value as the column default.
        db.execSQL(new StringBuffer().append("ALTER TABLE ").append("images_ext").append(" ADD ")
                .append("face_landmarks").append(" BLOB").append(";").toString());

        db.execSQL(new StringBuffer().append("ALTER TABLE ").append("images_ext").append(" ADD ")
                .append("face_scores").append(" BLOB").append(";").toString());
        db.execSQL(new StringBuffer().append("UPDATE ").append("images_ext")
                .append(" SET ").append("face_features").append(" = NULL,")
                .append(" ").append("face_num").append(" = ").append(-1.0f).append(";").toString());
    }

    /**
     * 增加帧数数据
     */
    private void addFrameMs(SQLiteDatabase db) {

        // Step from version 13, the last one before the break in onUpgrade.
        db.execSQL("ALTER TABLE images_ext ADD frame_ms BLOB;");
    }

    /**
     * 增加choice_type列，并清空人脸特征
     */
    private void migrateChoiceType(SQLiteDatabase db) {
        // Step from version 10: choice_type defaults to 0, and face_features is cleared in every
        // images_ext row.
        db.execSQL(new StringBuffer().append("ALTER TABLE ").append("images").append(" ADD ")
                .append("choice_type").append(" INTEGER DEFAULT ").append(0).append(";").toString());
        db.execSQL(new StringBuffer().append("UPDATE ").append("images_ext").append(" SET ")
                .append("face_features").append(" = ").append("NULL").append(";").toString());
    }

    /**
     * 添加收藏列
     *
     * @param db 数据库
     */
    private void addFavoriteColumns(SQLiteDatabase db) {
        // Step from version 9: favorite_flag defaults to 0, while favorite_path stays NULL in
        // existing rows.
        db.execSQL(new StringBuffer().append("ALTER TABLE ").append("images").append(" ADD ")
                .append("favorite_flag").append(" INTEGER DEFAULT ").append(0).append(";").toString());
        db.execSQL(new StringBuffer().append("ALTER TABLE ").append("images").append(" ADD ")
                .append("favorite_path").append(" TEXT").append(";").toString());
    }

    /**
     * 增加视频时长
     */
    private void addVideoDuration(SQLiteDatabase db) {
        // Step from version 7: no default, so existing rows get NULL.
        db.execSQL(new StringBuffer().append("ALTER TABLE ").append("images").append(" ADD ")
                .append("video_duration").append(" LONG").append(";").toString());
    }

    /**
     * 增加智能裁剪区域列，并创建最近删除表
     */
    private void addSmartCutAndRecentDelete(SQLiteDatabase db) {
        // Step from version 5: adds smart_cut_region and creates recent_delete with the same
        // statement that onCreate uses.
        db.execSQL(new StringBuffer().append("ALTER TABLE ").append("images").append(" ADD ")
                .append("smart_cut_region").append(" TEXT").append(";").toString());
        db.execSQL("CREATE TABLE IF NOT EXISTS recent_delete(id INTEGER primary key autoincrement,sha TEXT,size LONG,local_path TEXT,hide_path TEXT,delete_date LONG,is_operating INTEGER,type INTEGER);");
    }

    /**
     * 创建images_ext表并增加模糊度字段，人脸相关字段由后续升级步骤添加
     */
    private void createImagesExt(SQLiteDatabase db) {
        // Step from version 6: creates only the key and blurscore columns. Steps 8, 12 and 13 add
        // the rest.
        db.execSQL("CREATE TABLE IF NOT EXISTS images_ext(uniqueid TEXT primary key,blurscore FLOAT DEFAULT -1.0);");
    }

    /**
     * 增加classify_ids、节日、城市、节日日期、删除标记等列
     */
    private void addFestivalAndCity(SQLiteDatabase db) {
        // Step from version 4: only is_delete gets a default (0); the four text columns stay NULL
        // in existing rows.
        db.execSQL(new StringBuffer().append("ALTER TABLE ").append("images").append(" ADD ")
                .append("classify_ids").append(" TEXT").append(";").toString());
        db.execSQL(new StringBuffer().append("ALTER TABLE ").append("images").append(" ADD ")
                .append("festival").append(" TEXT").append(";").toString());
        db.execSQL(new StringBuffer().append("ALTER TABLE ").append("images").append(" ADD ")
                .append("city").append(" TEXT").append(";").toString());
        db.execSQL(new StringBuffer().append("ALTER TABLE ").append("images").append(" ADD ")
                .append("festival_date").append(" TEXT").append(";").toString());
        db.execSQL(new StringBuffer().append("ALTER TABLE ").append("images").append(" ADD ")
                .append("is_delete").append(" Integer").append(" DEFAULT ").append(0).append(";").toString());
    }


    /**
     * 创建images_wx表
     */
    private void createImagesWxTable(SQLiteDatabase db) {
        // Step from version 11: images_wx is created directly with the full current column list,
        // so no later step alters it.
        String imageSqlWx = String.format("CREATE TABLE  IF NOT EXISTS %s(id INTEGER primary key autoincrement,path TEXT,name TEXT,width INTEGER,height INTEGER,size LONG,date_modified LONG,date_taken LONG,latitude FLOAT,longitude FLOAT,orientation INTEGER,sha TEXT,classify_status INTEGER,bucket_id LONG,thumbnail TEXT,flag_ext INTEGER,classify_ids TEXT,festival TEXT,festival_date TEXT,city TEXT,is_delete INTEGER,smart_cut_region TEXT,favorite_flag INTEGER,favorite_path TEXT,choice_type INTEGER,video_duration LONG);"
                , "images_wx");
        db.execSQL(imageSqlWx);
    }

}
