/*
 * Keeps one open SQLite database per signed-in account, in a file named cloud_data_ plus the
 * account id, builds its version 7 schema of album, image, classification, face-cluster, share and
 * feed tables, and migrates older files. getDatabase is the entry point: it caches the helper and
 * the handle in static fields, closes them when a different non-empty account id arrives, and
 * records that id in currentAccount. The upgrade steps later read currentAccount to build
 * per-account preference keys. Callers such as FaceClusterHeadDao wrap each table access in
 * readLock/readUnlock or writeLock/writeUnlock, keyed by table name, on locks held in one static
 * map.
 */
package com.tencent.gallerymanager.cache.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.tencent.gallerymanager.cloud.database.convert.FaceClusterHeadMapper;
import com.tencent.gallerymanager.prefs.PrefStore;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 创建数据库并管理升级
 */
public class CloudDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = CloudDatabaseHelper.class.getSimpleName();

    /**
     * Maps a table name to its read-write lock. Entries are created on the first lock request and
     * never removed, so every caller using the same key shares one lock for the life of the
     * process.
     */
    private static final ConcurrentHashMap<String, ReentrantReadWriteLock> dbLocks = new ConcurrentHashMap<>();
    /**
     * Helper for the account in currentAccount; null until the first getDatabase call and again
     * after closeDatabase.
     */
    private static CloudDatabaseHelper instance = null;
    /**
     * Open handle returned to every caller. DAOs that keep this reference find it closed once
     * closeDatabase runs.
     */
    private static SQLiteDatabase database = null;
    /**
     * Account id of the open database. createCloudTables and migrateUploadTimes also read it to
     * build preference keys, so it must be set before the helper opens the file.
     */
    private static String currentAccount = null;

    /**
     * Passes version 7 to SQLiteOpenHelper. On the first open, SQLiteOpenHelper compares it with
     * the version stored in the file and calls onCreate for a new file or onUpgrade for an older
     * one.
     */
    public CloudDatabaseHelper(Context context, String name) {
        super(context, name, null, 7);
    }

    /**
     * Closes the helper, then the handle, and nulls both so that the next getDatabase call builds
     * them again. An exception is printed and swallowed, leaving any field not yet reached
     * unchanged.
     */
    public synchronized static void closeDatabase() {
        try {
            if (null != instance) {
                instance.close();
                instance = null;
            }
            if (null != database) {
                database.close();
                database = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the cached handle and opens it on first use. The result is null if opening throws
     * SQLiteException and no handle was open before.
     */
    public synchronized static SQLiteDatabase getDatabase(Context context, String openId) {

        // Switches accounts only when the stored id and the new id are both non-empty and differ;
        // for example, stored a and new b closes the a database. A null or empty openId keeps
        // whatever handle is already open.
        if (!TextUtils.isEmpty(currentAccount) && !TextUtils.isEmpty(openId) && !currentAccount.equals(openId)) {
            closeDatabase();
        }
        // Set before the helper opens the file, because opening can run onUpgrade, whose steps
        // read currentAccount.
        currentAccount = openId;
        // An openId of abc gives cloud_data_abc.db; String.format writes a null openId as the text
        // null.
        String databaseName = String.format("cloud_data_%s.db", openId);
        try {
            if (null == instance) {
                instance = new CloudDatabaseHelper(context, databaseName);
            }
            if (null == database) {
                // On a new helper, this first open is where SQLiteOpenHelper runs onCreate or
                // onUpgrade.
                database = instance.getReadableDatabase();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return database;
    }

    // 锁按表名创建，加锁和解锁都在 dbLocks 的同步块之外进行
    public static void readLock(String key) {
        // The lookup-or-create happens under the dbLocks monitor, so two threads asking for a new
        // key at the same time get the same lock. Because the blocking call comes after leaving
        // the monitor, a thread waiting on one table never stalls lookups for other tables.
        ReentrantReadWriteLock lock;
        synchronized (dbLocks) {
            lock = dbLocks.get(key);
            if (null == lock) {
                lock = new ReentrantReadWriteLock();
                dbLocks.put(key, lock);
            }
        }
        lock.readLock().lock();
    }

    /**
     * Must follow a readLock on the same key in the same thread, or ReentrantReadWriteLock throws
     * IllegalMonitorStateException. A key that was never locked does nothing.
     */
    public static void readUnlock(String key) {
        ReentrantReadWriteLock lock;
        synchronized (dbLocks) {
            lock = dbLocks.get(key);
        }
        if (null != lock) {
            lock.readLock().unlock();
        }
    }

    /**
     * Same lookup-or-create as readLock. The write lock waits until every reader and any other
     * writer on that key have released it, and the holding thread may take it again reentrantly.
     */
    public static void writeLock(String key) {
        ReentrantReadWriteLock lock;
        synchronized (dbLocks) {
            lock = dbLocks.get(key);
            if (null == lock) {
                lock = new ReentrantReadWriteLock();
                dbLocks.put(key, lock);
            }
        }
        lock.writeLock().lock();
    }

    /**
     * Must be called by the thread that holds the write lock, once for each writeLock call;
     * otherwise ReentrantReadWriteLock throws IllegalMonitorStateException.
     */
    public static void writeUnlock(String key) {
        ReentrantReadWriteLock lock;
        synchronized (dbLocks) {
            lock = dbLocks.get(key);
        }
        if (null != lock) {
            lock.writeLock().unlock();
        }
    }

    /**
     * Builds the complete version 7 schema on a new file in one pass, so no onUpgrade step runs
     * for that file. A table or column change here needs a matching upgrade step for files that
     * already exist.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS cloud_album" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "album_id INTEGER," +
                "album_type INTEGER," +
                "album_name TEXT," +
                "album_photo_count INTEGER," +
                "album_upload_state INTEGER," +
                "album_uploading_count INTEGER," +
                "album_uploading_full_count INTEGER," +
                "cover_url TEXT," +
                "cover_sha TEXT," +
                "cover_file_type INTEGER," +
                "cover_is_encrypt INTEGER," +
                "cover_sign_flag INTEGER," +
                "create_date LONG," +
                "modify_date LONG," +
                "uin LONG DEFAULT -1," +
                "group_id TEXT," +
                "new_tag INTEGER);");

        // cloud_image, cloud_privacy_image, cloud_recycle_image, cloud_transfer_station_image and
        // cloud_share_image share one column layout. Recycle adds delete_time, transfer station
        // adds transfer_station_time and share adds user_uin.
        db.execSQL("CREATE TABLE IF NOT EXISTS cloud_image" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "cloud_album_id INTEGER," +
                "file_name TEXT," +
                "file_local_path TEXT," +
                "file_size INTEGER," +
                "file_suffix TEXT," +
                "file_sha TEXT," +
                "relate_sha TEXT," +
                "image_width INTEGER," +
                "image_height INTEGER," +
                "image_taken_date LONG," +
                "image_orientation INTEGER," +
                "origin_url TEXT," +
                "thumbnail_url TEXT," +
                "preview_url TEXT," +
                "city TEXT," +
                "latitude FLOAT," +
                "longitude FLOAT," +
                "upload_time LONG," +
                "upload_state INTEGER," +
                "classify_ids TEXT," +
                "festival TEXT," +
                "festival_date TEXT," +
                "video_duration LONG," +
                "device_name TEXT," +
                "sign_flag INTEGER," +
                "is_encrypt INTEGER," +
                "file_type INTEGER);");

        db.execSQL("CREATE TABLE IF NOT EXISTS cloud_privacy_image" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "cloud_album_id INTEGER," +
                "file_name TEXT," +
                "file_local_path TEXT," +
                "file_size INTEGER," +
                "file_suffix TEXT," +
                "file_sha TEXT," +
                "relate_sha TEXT," +
                "image_width INTEGER," +
                "image_height INTEGER," +
                "image_taken_date LONG," +
                "image_orientation INTEGER," +
                "origin_url TEXT," +
                "thumbnail_url TEXT," +
                "preview_url TEXT," +
                "city TEXT," +
                "latitude FLOAT," +
                "longitude FLOAT," +
                "upload_time LONG," +
                "upload_state INTEGER," +
                "classify_ids TEXT," +
                "festival TEXT," +
                "festival_date TEXT," +
                "video_duration LONG," +
                "device_name TEXT," +
                "sign_flag INTEGER," +
                "is_encrypt INTEGER," +
                "file_type INTEGER);");

        // Both classification tables hold one row per distinct classify_str, with image_db_ids
        // stored as a BLOB.
        db.execSQL("CREATE TABLE IF NOT EXISTS cloud_classify_image" +
                "(" + "classify_str TEXT PRIMARY KEY," +
                "classify_type INTEGER ," +
                "image_db_ids BLOB);");

        db.execSQL("CREATE TABLE IF NOT EXISTS cloud_privacy_classify_image" +
                "(" + "classify_str TEXT PRIMARY KEY," +
                "classify_type INTEGER ," +
                "image_db_ids BLOB);");

        db.execSQL("CREATE TABLE IF NOT EXISTS cloud_recycle_image" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "cloud_album_id INTEGER," +
                "file_name TEXT," +
                "file_local_path TEXT," +
                "file_size INTEGER," +
                "file_suffix TEXT," +
                "file_sha TEXT," +
                "relate_sha TEXT," +
                "image_width INTEGER," +
                "image_height INTEGER," +
                "image_taken_date LONG," +
                "image_orientation INTEGER," +
                "origin_url TEXT," +
                "thumbnail_url TEXT," +
                "preview_url TEXT," +
                "city TEXT," +
                "latitude FLOAT," +
                "longitude FLOAT," +
                "delete_time LONG," +
                "upload_time LONG," +
                "upload_state INTEGER," +
                "classify_ids TEXT," +
                "festival TEXT," +
                "festival_date TEXT," +
                "video_duration LONG," +
                "device_name TEXT," +
                "sign_flag INTEGER," +
                "is_encrypt INTEGER," +
                "file_type INTEGER);");

        db.execSQL("CREATE TABLE IF NOT EXISTS cloud_transfer_station_image" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "cloud_album_id INTEGER," +
                "file_name TEXT," +
                "file_local_path TEXT," +
                "file_size INTEGER," +
                "file_suffix TEXT," +
                "file_sha TEXT," +
                "relate_sha TEXT," +
                "image_width INTEGER," +
                "image_height INTEGER," +
                "image_taken_date LONG," +
                "image_orientation INTEGER," +
                "origin_url TEXT," +
                "thumbnail_url TEXT," +
                "preview_url TEXT," +
                "city TEXT," +
                "latitude FLOAT," +
                "longitude FLOAT," +
                "transfer_station_time LONG," +
                "upload_time LONG," +
                "upload_state INTEGER," +
                "classify_ids TEXT," +
                "festival TEXT," +
                "festival_date TEXT," +
                "video_duration LONG," +
                "device_name TEXT," +
                "sign_flag INTEGER," +
                "is_encrypt INTEGER," +
                "file_type INTEGER);");

        // FaceClusterHeadDao.resetTable runs the same statement after dropping
        // face_cluster_head_info, so a new file and a reset table get the same layout.
        db.execSQL(FaceClusterHeadMapper.createTableSql);

        db.execSQL("CREATE TABLE IF NOT EXISTS cloud_share_image" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "cloud_album_id INTEGER," +
                "file_name TEXT," +
                "file_local_path TEXT," +
                "file_size INTEGER," +
                "file_suffix TEXT," +
                "file_sha TEXT," +
                "relate_sha TEXT," +
                "image_width INTEGER," +
                "image_height INTEGER," +
                "image_taken_date LONG," +
                "image_orientation INTEGER," +
                "origin_url TEXT," +
                "thumbnail_url TEXT," +
                "preview_url TEXT," +
                "city TEXT," +
                "latitude FLOAT," +
                "longitude FLOAT," +
                "upload_time LONG," +
                "upload_state INTEGER," +
                "classify_ids TEXT," +
                "festival TEXT," +
                "festival_date TEXT," +
                "video_duration LONG," +
                "device_name TEXT," +
                "sign_flag INTEGER," +
                "is_encrypt INTEGER," +
                "file_type INTEGER," +
                "user_uin LONG DEFAULT -1);");

        // cloud_album_ext declares no primary key, so the schema does not stop duplicate album_id
        // rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS cloud_album_ext" +
                "(" + "album_id INTEGER," +
                "uin INTEGER," +
                "sub_type INTEGER," +
                "feed_modify_data INTEGER," +
                "vip_type INTEGER," +
                "visible_space INTEGER," +
                "member_list TEXT," +
                "album_note TEXT," +
                "album_space INTEGER," +
                "visit_count INTEGER," +
                "is_add_share INTEGER DEFAULT 1);");

        db.execSQL("CREATE TABLE IF NOT EXISTS feed_info" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "album_id INTEGER," +
                "album_uin INTEGER," +
                "user_uin INTEGER," +
                "feed_id INTEGER," +
                "feed_type INTEGER," +
                "feed_status INTEGER," +
                "feed_upload_status INTEGER," +
                "message TEXT," +
                "sha_list TEXT," +
                "sha_modify_list TEXT," +
                "create_data INTEGER," +
                "modify_data INTEGER," +
                "feed_source INTEGER," +
                "custom_data INTEGER);");
    }

    /**
     * Runs inside the open started by getDatabase, so currentAccount already names the account
     * whose file is being upgraded.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion == oldVersion) {
            return;
        }
        // One try covers the whole chain. A throw from createCloudTables or migrateUploadTimes,
        // which catch nothing themselves, skips every later step and is only printed; because the
        // exception does not escape, SQLiteOpenHelper still records version 7.
        try {
            // 版本 1 到 5 依次执行后续的升级步骤，直到 addFeedSourceColumn
            switch (oldVersion) {
                // The case labels fall through. A file at version 3 runs createShareTables,
                // addVisitCountColumn, addIsAddShareColumn and addFeedSourceColumn, then breaks; a
                // file at version 1 runs all six steps.
                case 1:
                    createCloudTables(db);
                case 2:
                    migrateUploadTimes();
                case 3:
                    createShareTables(db);
                case 4:
                    // After createShareTables, cloud_album_ext already has visit_count, so this
                    // ALTER fails inside addVisitCountColumn and the chain continues.
                    addVisitCountColumn(db);
                case 5:
                    // When createShareTables ran earlier in the chain, is_add_share and
                    // feed_source already exist, so these two ALTERs fail quietly. Starting from
                    // version 5, they add the columns.
                    addIsAddShareColumn(db);
                    addFeedSourceColumn(db);
                    break;
                // Starting from 6 runs only addFeedSourceColumn. Any other old version, including
                // ones above 7, changes nothing.
                case 6:
                    addFeedSourceColumn(db);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the five image and classification tables with all their rows and recreates them empty
     * in the current layout, while cloud_album keeps its rows. It then removes six preference keys
     * formed as a prefix plus currentAccount; for account abc the first is CL_D_UP_T_abc.
     */
    private void createCloudTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS cloud_image");
        db.execSQL("DROP TABLE IF EXISTS cloud_classify_image");
        db.execSQL("DROP TABLE IF EXISTS cloud_privacy_image");
        db.execSQL("DROP TABLE IF EXISTS cloud_privacy_classify_image");
        db.execSQL("DROP TABLE IF EXISTS cloud_recycle_image");

        // The drops above guarantee that these CREATE statements build new tables here, with the
        // same columns onCreate uses.
        db.execSQL("CREATE TABLE IF NOT EXISTS cloud_image" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "cloud_album_id INTEGER," +
                "file_name TEXT," +
                "file_local_path TEXT," +
                "file_size INTEGER," +
                "file_suffix TEXT," +
                "file_sha TEXT," +
                "relate_sha TEXT," +
                "image_width INTEGER," +
                "image_height INTEGER," +
                "image_taken_date LONG," +
                "image_orientation INTEGER," +
                "origin_url TEXT," +
                "thumbnail_url TEXT," +
                "preview_url TEXT," +
                "city TEXT," +
                "latitude FLOAT," +
                "longitude FLOAT," +
                "upload_time LONG," +
                "upload_state INTEGER," +
                "classify_ids TEXT," +
                "festival TEXT," +
                "festival_date TEXT," +
                "video_duration LONG," +
                "device_name TEXT," +
                "sign_flag INTEGER," +
                "is_encrypt INTEGER," +
                "file_type INTEGER);");

        db.execSQL("CREATE TABLE IF NOT EXISTS cloud_privacy_image" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "cloud_album_id INTEGER," +
                "file_name TEXT," +
                "file_local_path TEXT," +
                "file_size INTEGER," +
                "file_suffix TEXT," +
                "file_sha TEXT," +
                "relate_sha TEXT," +
                "image_width INTEGER," +
                "image_height INTEGER," +
                "image_taken_date LONG," +
                "image_orientation INTEGER," +
                "origin_url TEXT," +
                "thumbnail_url TEXT," +
                "preview_url TEXT," +
                "city TEXT," +
                "latitude FLOAT," +
                "longitude FLOAT," +
                "upload_time LONG," +
                "upload_state INTEGER," +
                "classify_ids TEXT," +
                "festival TEXT," +
                "festival_date TEXT," +
                "video_duration LONG," +
                "device_name TEXT," +
                "sign_flag INTEGER," +
                "is_encrypt INTEGER," +
                "file_type INTEGER);");

        db.execSQL("CREATE TABLE IF NOT EXISTS cloud_classify_image" +
                "(" + "classify_str TEXT PRIMARY KEY," +
                "classify_type INTEGER ," +
                "image_db_ids BLOB);");

        db.execSQL("CREATE TABLE IF NOT EXISTS cloud_privacy_classify_image" +
                "(" + "classify_str TEXT PRIMARY KEY," +
                "classify_type INTEGER ," +
                "image_db_ids BLOB);");

        db.execSQL("CREATE TABLE IF NOT EXISTS cloud_recycle_image" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "cloud_album_id INTEGER," +
                "file_name TEXT," +
                "file_local_path TEXT," +
                "file_size INTEGER," +
                "file_suffix TEXT," +
                "file_sha TEXT," +
                "relate_sha TEXT," +
                "image_width INTEGER," +
                "image_height INTEGER," +
                "image_taken_date LONG," +
                "image_orientation INTEGER," +
                "origin_url TEXT," +
                "thumbnail_url TEXT," +
                "preview_url TEXT," +
                "city TEXT," +
                "latitude FLOAT," +
                "longitude FLOAT," +
                "delete_time LONG," +
                "upload_time LONG," +
                "upload_state INTEGER," +
                "classify_ids TEXT," +
                "festival TEXT," +
                "festival_date TEXT," +
                "video_duration LONG," +
                "device_name TEXT," +
                "sign_flag INTEGER," +
                "is_encrypt INTEGER," +
                "file_type INTEGER);");
        // 删除同步时间
        PrefStore.getInstance().remove("CL_D_UP_T_" + currentAccount);
        PrefStore.getInstance().remove("CL_PA_D_UP_T_" + currentAccount);
        PrefStore.getInstance().remove("CL_RE_D_UP_T_" + currentAccount);
        PrefStore.getInstance().remove("C_HCSF_F_" + currentAccount);
        PrefStore.getInstance().remove("C_PRI_HCSF_F_" + currentAccount);
        PrefStore.getInstance().remove("C_REC_HCSF_F_" + currentAccount);
    }

    //将同步时间复制到 _MS_ 键下
    private void migrateUploadTimes() {
        // Each value is copied from the plain key to the matching _MS_ key; for example,
        // CL_D_UP_T_abc goes to CL_D_UP_T_MS_abc, and the old keys stay in place. A missing key
        // reads as 0L, so 0 is written. Coming from version 1, createCloudTables has just removed
        // the first three source keys, so those copies are 0, while the CL_TSSS_ value is copied
        // as stored.
        long normalTime = PrefStore.getInstance().getLong("CL_D_UP_T_" + currentAccount, 0L);
        long privacyTime = PrefStore.getInstance().getLong("CL_PA_D_UP_T_" + currentAccount, 0L);
        long recycleTime = PrefStore.getInstance().getLong("CL_RE_D_UP_T_" + currentAccount, 0L);
        long transferTime = PrefStore.getInstance().getLong("CL_TSSS_D_UP_T_" + currentAccount, 0L);
        PrefStore.getInstance().putLong("CL_D_UP_T_MS_" + currentAccount, normalTime);
        PrefStore.getInstance().putLong("CL_PA_D_UP_T_MS_" + currentAccount, privacyTime);
        PrefStore.getInstance().putLong("CL_RE_D_UP_T_MS_" + currentAccount, recycleTime);
        PrefStore.getInstance().putLong("CL_TSSS_D_UP_T_MS_" + currentAccount, transferTime);
    }

    //新增共享相册相关表结构
    private void createShareTables(SQLiteDatabase db) {
        // The statements run in order under one catch, so the first failure ends the method
        // silently and skips every later statement. For example, if cloud_album already has uin,
        // then group_id and new_tag are not added.
        try {
            // Same layouts as in onCreate, so an upgraded file gets cloud_album_ext with
            // visit_count and is_add_share already in place, and feed_info with feed_source.
            db.execSQL("CREATE TABLE IF NOT EXISTS cloud_share_image" +
                    "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    "cloud_album_id INTEGER," +
                    "file_name TEXT," +
                    "file_local_path TEXT," +
                    "file_size INTEGER," +
                    "file_suffix TEXT," +
                    "file_sha TEXT," +
                    "relate_sha TEXT," +
                    "image_width INTEGER," +
                    "image_height INTEGER," +
                    "image_taken_date LONG," +
                    "image_orientation INTEGER," +
                    "origin_url TEXT," +
                    "thumbnail_url TEXT," +
                    "preview_url TEXT," +
                    "city TEXT," +
                    "latitude FLOAT," +
                    "longitude FLOAT," +
                    "upload_time LONG," +
                    "upload_state INTEGER," +
                    "classify_ids TEXT," +
                    "festival TEXT," +
                    "festival_date TEXT," +
                    "video_duration LONG," +
                    "device_name TEXT," +
                    "sign_flag INTEGER," +
                    "is_encrypt INTEGER," +
                    "file_type INTEGER," +
                    "user_uin LONG DEFAULT -1);");

            db.execSQL("CREATE TABLE IF NOT EXISTS cloud_album_ext" +
                    "(" + "album_id INTEGER," +
                    "uin INTEGER," +
                    "sub_type INTEGER," +
                    "feed_modify_data INTEGER," +
                    "vip_type INTEGER," +
                    "visible_space INTEGER," +
                    "member_list TEXT," +
                    "album_note TEXT," +
                    "album_space INTEGER," +
                    "visit_count INTEGER," +
                    "is_add_share INTEGER DEFAULT 1);");

            db.execSQL("CREATE TABLE IF NOT EXISTS feed_info" +
                    "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    "album_id INTEGER," +
                    "album_uin INTEGER," +
                    "user_uin INTEGER," +
                    "feed_id INTEGER," +
                    "feed_type INTEGER," +
                    "feed_status INTEGER," +
                    "feed_upload_status INTEGER," +
                    "message TEXT," +
                    "sha_list TEXT," +
                    "sha_modify_list TEXT," +
                    "create_data INTEGER," +
                    "modify_data INTEGER," +
                    "feed_source INTEGER," +
                    "custom_data INTEGER);");

            //cloud_album 新增列
            db.execSQL("ALTER TABLE " + "cloud_album" + " ADD "
                    + "uin" + " LONG DEFAULT " + 0L + ";");
            // The uin column added above gets DEFAULT 0, while group_id and new_tag have no
            // default, so existing album rows read NULL for these two.
            db.execSQL("ALTER TABLE " + "cloud_album" + " ADD "
                    + "group_id" + " TEXT" + ";");
            db.execSQL("ALTER TABLE " + "cloud_album" + " ADD "
                    + "new_tag" + " INTEGER" + ";");
        } catch (Exception ignore) {
        }
    }

    /**
     * Existing rows read visit_count 0. The ALTER fails when the column already exists, and the
     * empty catch lets the upgrade chain continue.
     */
    private void addVisitCountColumn(SQLiteDatabase db) {
        try {
            String sql = "ALTER TABLE " + "cloud_album_ext" + " ADD "
                    + "visit_count"
                    + " INTEGER"
                    + " DEFAULT " + 0
                    + ";";
            db.execSQL(sql);
        } catch (Exception ignore) {
        }
    }

    /**
     * Existing rows read is_add_share 1, the same default the CREATE statements use; a
     * duplicate-column error is swallowed.
     */
    private void addIsAddShareColumn(SQLiteDatabase db) {
        try {
            String sql = "ALTER TABLE " + "cloud_album_ext" + " ADD "
                    + "is_add_share"
                    + " INTEGER DEFAULT 1;";
            db.execSQL(sql);
        } catch (Exception ignore) {
        }
    }

    /**
     * The only step run for a version 6 file. Existing feed rows read feed_source 0, and a
     * duplicate-column error is swallowed.
     */
    private void addFeedSourceColumn(SQLiteDatabase db) {
        try {
            String sql = "ALTER TABLE feed_info ADD "
                    + "feed_source"
                    + " INTEGER DEFAULT 0;";
            db.execSQL(sql);
        } catch (Exception ignore) {
        }
    }
}
