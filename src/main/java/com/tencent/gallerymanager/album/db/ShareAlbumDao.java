/*
 * Keeps the extension data of shared cloud albums in the cloud_album_ext table of the per-account
 * cloud database, and reads it back joined with cloud_album. One instance holds the database
 * handle. When it is built without a context or account id, the handle stays null and every method
 * returns false or null without touching storage. Rows are keyed by album id plus owner uin.
 * Writes hold CloudDatabaseHelper's write lock for cloud_album_ext and reads hold its read lock.
 * Batch inserts, deletes and updates run in one transaction that commits only if every row
 * succeeded.
 */
package com.tencent.gallerymanager.album.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.gallerymanager.feedsalbum.db.ShareAlbumMapper;
import com.tencent.gallerymanager.cache.database.CloudDatabaseHelper;
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbum;

import java.util.ArrayList;
import java.util.List;

/***
 *      相册扩展表
 */
public class ShareAlbumDao {
    //单例的DbSession
    private volatile static ShareAlbumDao instance;

    //db
    private SQLiteDatabase db = null;

    /**
     * Clears the shared instance so that the next getInstance call opens the database again,
     * possibly for another account.
     */
    public static void clearInstance() {
        ShareAlbumDao.instance = null;
    }

    //私有构造函数,只有内部可以创建
    private ShareAlbumDao(Context context, String accountId) {
        // With no context or account id the handle stays null, which turns every method below into
        // a no-op that returns false or null.
        if (context == null || TextUtils.isEmpty(accountId)) {
            return;
        }
        //拿到数据库
        db = CloudDatabaseHelper.getDatabase(context, accountId);
    }

    /**
     * 获取单例
     */
    public static ShareAlbumDao getInstance(Context context, String accountId) {
        // Only the first call builds the instance, and later calls return it whatever accountId
        // they pass. context must be non-null because getApplicationContext runs before the
        // constructor's checks.
        if (instance == null) {
            synchronized (ShareAlbumDao.class) {
                if (instance == null) {
                    instance = new ShareAlbumDao(context.getApplicationContext(), accountId);
                }
            }
        }
        return instance;
    }

    /**
     * 添加相册扩展信息
     */
    public boolean insertAlbums(List<ShareAlbum> albums) {
        boolean isSuccess = false;
        // A null or empty list returns false without locking.
        if (db != null && db.isOpen() && albums != null && albums.size() > 0) {
            CloudDatabaseHelper.writeLock("cloud_album_ext");
            try {
                db.beginTransaction();
                isSuccess = true;
                for (ShareAlbum album : albums) {
                    ContentValues values = ShareAlbumMapper.toContentValues(album);
                    // For example, with albums A, B and C where B's insert fails, C is still
                    // tried, nothing is committed and the method returns false.
                    isSuccess &= db.insert("cloud_album_ext", null, values) > 0;
                }
                if (isSuccess) {
                    db.setTransactionSuccessful();
                }
            } catch (Exception e) {
                // The finally block runs before this return, so the transaction is rolled back and
                // the write lock is released.
                return false;
            } finally {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                CloudDatabaseHelper.writeUnlock("cloud_album_ext");
            }
        }
        return isSuccess;
    }

    /**
     * 删除扩展相册表，重新创建
     */
    public void createTable() {
        if (db != null && db.isOpen()) {
            // Drops all extension rows. In the new table, is_add_share becomes 1 for any row
            // inserted without a value for it.
            db.execSQL("DROP TABLE IF EXISTS " + "cloud_album_ext");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "cloud_album_ext" + "("
                    + "album_id INTEGER,"
                    + "uin INTEGER,"
                    + "sub_type INTEGER,"
                    + "feed_modify_data INTEGER,"
                    + "vip_type INTEGER,"
                    + "visible_space INTEGER,"
                    + "member_list TEXT,"
                    + "album_note TEXT,"
                    + "album_space INTEGER,"
                    + "visit_count INTEGER,"
                    + "is_add_share INTEGER DEFAULT 1"
                    + ");");
        }
    }

    /**
     * 删除相册扩展信息
     */
    public boolean deleteAlbum(ShareAlbum album) {
        boolean isSuccess = false;
        if (db != null && db.isOpen() && album != null) {
            String where = "album_id=? AND uin=?";
            // The owner uin is matched against the uin column; if no row matches, the method
            // returns false.
            String[] whereValue = new String[]{String.valueOf(album.getAlbumId()), String.valueOf(album.getOwnerUin())};
            CloudDatabaseHelper.writeLock("cloud_album_ext");
            try {
                isSuccess = db.delete("cloud_album_ext", where, whereValue) > 0 ? true : false;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                CloudDatabaseHelper.writeUnlock("cloud_album_ext");
            }
        }
        return isSuccess;
    }

    /**
     * 删除相册·扩展信息
     */
    public boolean deleteAlbums(List<ShareAlbum> albums) {
        boolean isSuccess = false;
        if (db != null && db.isOpen()) {
            if (albums != null && albums.size() > 0) {
                CloudDatabaseHelper.writeLock("cloud_album_ext");
                try {
                    db.beginTransaction();
                    isSuccess = true;
                    for (ShareAlbum album : albums) {
                        String where = "album_id=? AND uin=?";
                        String[] whereValue = new String[]{String.valueOf(album.getAlbumId()), String.valueOf(album.getOwnerUin())};
                        // An album with no row counts as a failure and rolls back the deletes of
                        // every other album in the list.
                        isSuccess &= db.delete("cloud_album_ext", where, whereValue) > 0;
                    }
                    if (isSuccess) {
                        db.setTransactionSuccessful();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }
                    CloudDatabaseHelper.writeUnlock("cloud_album_ext");
                }
            }
        }
        return isSuccess;

    }

    /**
     * 更新相册扩展表
     */
    public boolean updateAlbum(ShareAlbum album) {
        boolean isSuccess = false;
        if (db != null && db.isOpen() && album != null) {
            // All mapped columns overwrite the row keyed by album id and owner uin. If no such row
            // exists, update affects 0 rows and the method returns false.
            ContentValues values = ShareAlbumMapper.toContentValues(album);

            String where = "album_id=? AND uin=?";
            String[] whereValue = new String[]{String.valueOf(album.getAlbumId()), String.valueOf(album.getOwnerUin())};
            CloudDatabaseHelper.writeLock("cloud_album_ext");
            try {
                isSuccess = db.update("cloud_album_ext", values, where, whereValue) > 0;
            } catch (Exception e) {
                return false;
            } finally {
                CloudDatabaseHelper.writeUnlock("cloud_album_ext");
            }
        }
        return isSuccess;
    }

    /**
     * 批量更新相册扩展信息，全部成功才提交
     */
    public boolean updateAlbums(List<ShareAlbum> albums) {
        boolean isSuccess = false;
        if (db != null && db.isOpen()) {
            // A null or empty list returns false without taking the lock.
            if (albums != null && albums.size() >= 1) {
                CloudDatabaseHelper.writeLock("cloud_album_ext");
                try {
                    db.beginTransaction();
                    isSuccess = true;
                    for (ShareAlbum album : albums) {
                        ContentValues values = ShareAlbumMapper.toContentValues(album);

                        String where = "album_id=? AND uin=?";
                        String[] whereValue = new String[]{String.valueOf(album.getAlbumId()), String.valueOf(album.getOwnerUin())};
                        // Updates never insert missing rows: if any album in the list has no row
                        // yet, the whole batch rolls back.
                        isSuccess &= db.update("cloud_album_ext", values, where, whereValue) > 0;
                    }
                    if (isSuccess) {
                        db.setTransactionSuccessful();
                    }
                } catch (Exception e) {
                    return false;
                } finally {
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }
                    CloudDatabaseHelper.writeUnlock("cloud_album_ext");
                }
            }
        }
        return isSuccess;
    }

    /**
     * 查询所有有效相册，加载本地相册
     */
    public ArrayList<ShareAlbum> queryAlbums() {
        if (db != null && db.isOpen()) {
            // The inner join on both album_id and uin returns an album only when it has rows in
            // both cloud_album_ext and cloud_album, and select * gives the cursor the columns of
            // both tables.
            String sql = String.format("select * from %s as x inner join %s as y where x.%s = y.%s and x.%s = y.%s",
                    "cloud_album_ext", "cloud_album",
                    "album_id", "album_id",
                    "uin", "uin");

            ArrayList<ShareAlbum> results = new ArrayList<ShareAlbum>();
            // The read lock covers cloud_album_ext only; no lock is taken here for cloud_album.
            CloudDatabaseHelper.readLock("cloud_album_ext");
            Cursor cursor = null;
            try {
                db.beginTransaction();
                cursor = db.rawQuery(sql, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ShareAlbum shareAlbum = ShareAlbumMapper.fromCursor(cursor);
                        results.add(shareAlbum);
                    }
                }
                // The transaction commits only when rows were read. Since the query writes
                // nothing, ending it without commit leaves the data unchanged.
                if (results.size() > 0) {
                    db.setTransactionSuccessful();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Null means the read failed or the database was unavailable, while an empty list
                // means the join found no albums.
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                CloudDatabaseHelper.readUnlock("cloud_album_ext");
            }
            return results;
        }
        return null;
    }
}
