/*
 * Keeps the cloud_album table of one account's cloud albums in SQLite. A single shared instance
 * opens that account's database once, and every method first checks that the database is open.
 * Most methods wrap their SQL in the helper's read or write lock for the table and release it in
 * finally. Delete and update find rows by album type: type 3 by name and type, type 6 by id, type
 * and owner uin, and any other type by id and type. Batch writes run in one transaction that
 * commits only if every row was affected. Most methods catch exceptions and report failure as
 * false, null or 0.
 */
package com.tencent.gallerymanager.cache.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.cloud.database.convert.CloudAlbumMapper;
import com.tencent.gallerymanager.common.util.io.CloseUtils;

import java.util.ArrayList;
import java.util.List;

/*
 *
 *  相册相关的数据库操作类
 *
 */
public class CloudAlbumDatabase {
    /**
     * Stays null when the constructor had no context or an empty account name, so every method
     * guards on it and returns its failure value.
     */
    private SQLiteDatabase database = null;
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a half-built
     * instance to another thread.
     */
    private static volatile CloudAlbumDatabase sInstance = null;

    /**
     * Package-private, so other code normally goes through getInstance; bad arguments leave the
     * database null instead of throwing.
     */
    CloudAlbumDatabase(Context context, String accountName) {
        if (context != null && !TextUtils.isEmpty(accountName)) {
            database = CloudDatabaseHelper.getDatabase(context, accountName);
        }
    }

    public static void resetInstance() {
        // The next getInstance call builds a new instance, for example for another account;
        // references already handed out still point at the old one.
        sInstance = null;
    }

    public static CloudAlbumDatabase getInstance(Context context, String accountName) {
        // accountName is only used when the instance is created; once it exists, later calls
        // return it whatever account they pass, until resetInstance clears it.
        if (sInstance == null) {
            synchronized (CloudAlbumDatabase.class) {
                if (sInstance == null) {
                    // Keeps only the application context, so the singleton does not hold on to an
                    // activity.
                    sInstance = new CloudAlbumDatabase(context.getApplicationContext(), accountName);
                }
            }
        }
        return sInstance;
    }

    /**
     * 插入或更新相册
     */
    public synchronized boolean insertOrUpdate(CloudAlbum album) {
        // Synchronized on the instance, so two calls cannot both miss the lookup and both insert
        // the same album; the other write methods are not synchronized and rely only on the table
        // lock.
        if (database == null || !database.isOpen())
            return false;
        ContentValues values = CloudAlbumMapper.albumToValues(album);
        boolean writeLock = false;
        boolean result = false;
        try {
            // Lookup key: a type 6 album owned by uin 12345 is searched with 12345, and an album
            // of any other type is searched with uin 0.
            long uin = album.getAlbumType() == 6 ? album.getOwnerUin() : 0;
            // findAlbum matches on album_id and uin only, not on type; a hit is handed to
            // updateAlbum, which applies its own per-type key and takes its own lock.
            CloudAlbum old = findAlbum(album.getAlbumId(), uin);
            if (old != null) {
                result = updateAlbum(album);
            } else {
                // The flag records that this method took the write lock, so finally unlocks only
                // in the insert branch; the update branch locks and unlocks inside updateAlbum.
                CloudDatabaseHelper.writeLock("cloud_album");
                writeLock = true;
                long row = database.insert("cloud_album", null, values);
                // SQLiteDatabase.insert returns -1 on failure and the new row id otherwise, so
                // only a positive id counts as success.
                if (row > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        } finally {
            if (writeLock) {
                CloudDatabaseHelper.writeUnlock("cloud_album");
            }
        }
        return result;
    }


    /**
     * 批量写入相册
     */
    public boolean insertAlbums(List<CloudAlbum> albumList) {
        // All or nothing: inserts every album in one transaction under the write lock. It returns
        // false for an empty or null list and when any insert fails.
        if (database == null || !database.isOpen()) {
            return false;
        }
        if (albumList == null || albumList.size() <= 0)
            return false;
        boolean success = true;
        CloudDatabaseHelper.writeLock("cloud_album");
        try {
            database.beginTransaction();
            for (CloudAlbum album : albumList) {
                ContentValues values = CloudAlbumMapper.albumToValues(album);
                long row = database.insert("cloud_album", null, values);
                // The loop keeps inserting after a failure. With three albums where the second
                // insert returns -1, the third is still inserted, success stays false, and the
                // whole batch is rolled back.
                success = success && row > 0;
            }
            if (success)
                database.setTransactionSuccessful();
        } catch (Exception e) {
            success = false;
        } finally {
            // Ending a transaction that was never marked successful rolls it back. The
            // inTransaction check avoids ending a transaction that beginTransaction never opened.
            if (database.inTransaction()) {
                database.endTransaction();
            }
            CloudDatabaseHelper.writeUnlock("cloud_album");
        }

        return success;
    }

    /**
     * 重建相册表
     */
    public void recreateTable() {
        // Drops the table and every stored album, then recreates it with the full column set. This
        // runs outside the table lock and without a try, so an SQL error reaches the caller.
        if (database == null || !database.isOpen()) {
            return;
        }

        // 删除表
        database.execSQL("DROP TABLE IF EXISTS cloud_album");
        // 重建表
        database.execSQL("CREATE TABLE IF NOT EXISTS cloud_album(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,album_id INTEGER,album_type INTEGER,album_name TEXT,album_photo_count INTEGER,album_upload_state INTEGER,album_uploading_count INTEGER,album_uploading_full_count INTEGER,cover_url TEXT,cover_sha TEXT,cover_file_type INTEGER,cover_is_encrypt INTEGER,cover_sign_flag INTEGER,create_date LONG,modify_date LONG,uin LONG DEFAULT -1,group_id TEXT,new_tag INTEGER);");
    }


    /**
     * 删除指定相册
     */
    public boolean deleteAlbum(CloudAlbum album) {
        if (database == null || !database.isOpen() || album == null) {
            return false;
        }
        // The default key is id plus type. It is replaced below for type 3, which matches by name,
        // and for type 6, which also matches the owner uin.
        String where = "album_id=? AND album_type=?";
        String[] whereValues = new String[]{String.valueOf(album.getAlbumId()), String.valueOf(album.getAlbumType())};
        // 类型 3 按相册名匹配，类型 6 额外匹配 uin
        if (album.getAlbumType() == 3) {
            where = "album_name=? AND album_type=?";
            // A type 3 album named "Travel" deletes every type 3 row with that name, whatever its
            // album_id.
            whereValues = new String[]{String.valueOf(album.getAlbumName()), String.valueOf(album.getAlbumType())};
        } else if (album.getAlbumType() == 6) {
            where = "album_id=? AND album_type=? AND uin=?";
            whereValues = new String[]{String.valueOf(album.getAlbumId()), String.valueOf(album.getAlbumType()), String.valueOf(album.getOwnerUin())};

        }

        boolean result = false;
        CloudDatabaseHelper.writeLock("cloud_album");
        try {
            // delete returns the number of rows removed, so an album that is not stored gives 0
            // and the method returns false.
            int rows = database.delete("cloud_album", where, whereValues);
            if (rows > 0) {
                result = true;
            }
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        } finally {
            CloudDatabaseHelper.writeUnlock("cloud_album");
        }
        return result;
    }

    /**
     * 批量删除相册
     *
     */
    public boolean deleteAlbums(List<CloudAlbum> albumList) {
        // Deletes every album in one transaction using the same per-type keys as deleteAlbum. It
        // returns true only if each album removed at least one row.
        if (database == null || !database.isOpen()) {
            return false;
        }
        if (albumList == null || albumList.size() <= 0) {
            return false;
        }
        boolean success = true;
        CloudDatabaseHelper.writeLock("cloud_album");
        try {
            database.beginTransaction();
            for (CloudAlbum album : albumList) {
                String where = "album_id=? AND album_type=?";
                String[] whereValues = new String[]{String.valueOf(album.getAlbumId()), String.valueOf(album.getAlbumType())};

                // 类型 3 按相册名匹配，类型 6 额外匹配 uin
                if (album.getAlbumType() == 3) {
                    where = "album_name=? AND album_type=?";
                    whereValues = new String[]{String.valueOf(album.getAlbumName()), String.valueOf(album.getAlbumType())};
                } else if (album.getAlbumType() == 6) {
                    where = "album_id=? AND album_type=? AND uin=?";
                    whereValues = new String[]{String.valueOf(album.getAlbumId()), String.valueOf(album.getAlbumType()), String.valueOf(album.getOwnerUin())};

                }
                int rows = database.delete("cloud_album", where, whereValues);
                // One album that matches no row makes success false, so setTransactionSuccessful
                // is skipped and every delete in the batch is rolled back.
                success = success && rows > 0;
            }
            if (success) {
                database.setTransactionSuccessful();
            }
        } catch (Exception e) {
            success = false;
            // An exception thrown partway through also leaves the transaction unmarked, so the
            // finally block rolls it back.
            e.printStackTrace();
        } finally {
            if (database.inTransaction()) {
                database.endTransaction();
            }
            CloudDatabaseHelper.writeUnlock("cloud_album");
        }
        return success;
    }

    /**
     * 根据相册id和uin，获取指定相册信息
     */
    public CloudAlbum findAlbum(int albumId, long uin) {
        // Returns the first row whose album_id and uin match, of any type, or null if the database
        // is closed, the table is empty, nothing matches, or the query fails.
        if (database == null || !database.isOpen())
            return null;
        // This runs a separate count query under its own read lock before the lookup, so an empty
        // table returns null without running the main query.
        if (getAlbumCount() <= 0) {
            return null;
        }

        // The ids are formatted into the SQL text rather than bound as arguments. Both are
        // numbers, so the text is only digits and a possible minus sign.
        String findSql = String.format("select * from %s where %s = %s and %s = %s", "cloud_album", "album_id", String.valueOf(albumId), "uin", String.valueOf(uin));
        CloudAlbum album = null;
        Cursor c = null;
        CloudDatabaseHelper.readLock("cloud_album");
        try {
            c = database.rawQuery(findSql, null);
            if (c != null && c.moveToFirst()) {
                album = CloudAlbumMapper.cursorToAlbum(c);
            } else {
                album = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            CloudDatabaseHelper.readUnlock("cloud_album");
        }

        return album;
    }


    /***
     * 获取相册总数
     */
    public int getAlbumCount() {
        // Returns 0 when the database is closed or the count query throws, so callers cannot tell
        // an error from an empty table.
        if (database == null || !database.isOpen())
            return 0;

        int count = 0;
        String sql = String.format("select count(%s) from %s", "_id", "cloud_album");
        Cursor c = null;
        CloudDatabaseHelper.readLock("cloud_album");
        try {
            c = database.rawQuery(sql, null);
            // count(_id) always yields one row, so moveToFirst succeeds unless the query itself
            // fails.
            count = c.moveToFirst() ? c.getInt(0) : 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            CloudDatabaseHelper.readUnlock("cloud_album");
        }

        return count;
    }


    /**
     * 获取所有相册列表，按创建时间倒序
     *
     *
     */
    public ArrayList<CloudAlbum> getAllAlbums() {
        // Returns null rather than an empty list when the table is empty, the database is closed,
        // or reading throws a Throwable, so callers must check for null.
        if (database == null || !database.isOpen())
            return null;
        int count = getAlbumCount();
        if (count <= 0) {
            return null;
        }
        String sql = String.format("select * from %s ORDER BY %s DESC", "cloud_album", "create_date");
        // The count only sets the starting capacity. Rows added or removed between the two queries
        // are still read correctly.
        ArrayList<CloudAlbum> list = new ArrayList<>(count);
        Cursor c = null;
        CloudDatabaseHelper.readLock("cloud_album");
        try {
            // The read runs inside a transaction, so all rows come from one consistent snapshot.
            // It is marked successful only when rows were read, and since nothing is written here,
            // ending it changes no data.
            database.beginTransaction();
            c = database.rawQuery(sql, null);

            if (c != null) {
                while (c.moveToNext()) {
                    CloudAlbum album = CloudAlbumMapper.cursorToAlbum(c);
                    list.add(album);
                }
            }
            if (list.size() > 0)
                database.setTransactionSuccessful();
        } catch (Throwable e) {
            // Any Throwable, including errors while mapping a row, discards the rows already read
            // and returns null.
            list = null;
            e.printStackTrace();
        } finally {
            // Closed before the transaction ends. Closing is quiet, so a failure here cannot hide
            // the result.
            CloseUtils.closeQuietly(c);
            try {
                if (database.inTransaction()) {
                    database.endTransaction();
                }
            } catch (Throwable e) {
                // 结束事务失败时忽略
            }
            CloudDatabaseHelper.readUnlock("cloud_album");
        }

        return list;
    }

    /**
     * 查找第一个类型为 3 的相册
     */
    public CloudAlbum findAlbumByType3() {
        // There is no ORDER BY, so if several type 3 rows exist, SQLite decides which one comes
        // first. Returns null when the table is empty, nothing matches, or the query fails.
        if (database == null || !database.isOpen())
            return null;
        if (getAlbumCount() <= 0) {
            return null;
        }

        String findSql = String.format("select * from %s where %s = %s", "cloud_album", "album_type", String.valueOf(3));
        CloudAlbum album = null;
        Cursor c = null;
        CloudDatabaseHelper.readLock("cloud_album");
        try {
            c = database.rawQuery(findSql, null);
            if (c != null && c.moveToFirst()) {
                album = CloudAlbumMapper.cursorToAlbum(c);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            CloudDatabaseHelper.readUnlock("cloud_album");
        }

        return album;
    }

    /**
     * 查找第一个类型为 1 的相册
     */
    public CloudAlbum findAlbumByType1() {
        // Works the same way as findAlbumByType3 but for album_type 1: it returns the first
        // matching row SQLite gives, or null.
        if (database == null || !database.isOpen())
            return null;
        if (getAlbumCount() <= 0) {
            return null;
        }

        String findSql = String.format("select * from %s where %s = %s", "cloud_album", "album_type", String.valueOf(1));
        CloudAlbum album = null;
        Cursor c = null;
        CloudDatabaseHelper.readLock("cloud_album");
        try {
            c = database.rawQuery(findSql, null);
            if (c != null && c.moveToFirst()) {
                album = CloudAlbumMapper.cursorToAlbum(c);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            CloudDatabaseHelper.readUnlock("cloud_album");
        }

        return album;
    }


    /**
     *  查找第一个类型为 2 的相册
     */
    public CloudAlbum findAlbumByType2() {
        // Works the same way as findAlbumByType3 but for album_type 2: it returns the first
        // matching row SQLite gives, or null.
        if (database == null || !database.isOpen())
            return null;
        if (getAlbumCount() <= 0) {
            return null;
        }

        String findSql = String.format("select * from %s where %s = %s", "cloud_album", "album_type", String.valueOf(2));
        CloudAlbum album = null;
        Cursor c = null;
        CloudDatabaseHelper.readLock("cloud_album");
        try {
            c = database.rawQuery(findSql, null);
            if (c != null && c.moveToFirst()) {
                album = CloudAlbumMapper.cursorToAlbum(c);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            CloudDatabaseHelper.readUnlock("cloud_album");
        }

        return album;
    }

    /**
     * 更新相册，type=3时，按相册名查询
     *
     */
    public boolean updateAlbum(CloudAlbum album) {
        // Writes all mapped columns over the stored row, using the same per-type key as
        // deleteAlbum. It returns true only if at least one row changed, so an album that is not
        // stored gives false.
        if (database == null || !database.isOpen())
            return false;
        if (album == null) {
            return false;
        }
        boolean result = false;
        ContentValues values = CloudAlbumMapper.albumToValues(album);
        String where = "album_id=? AND album_type=?";
        String[] whereValues = new String[]{String.valueOf(album.getAlbumId()), String.valueOf(album.getAlbumType())};
        // 类型 3 按相册名匹配，类型 6 额外匹配 uin
        if (album.getAlbumType() == 3) {
            where = "album_name=? AND album_type=?";
            whereValues = new String[]{String.valueOf(album.getAlbumName()), String.valueOf(album.getAlbumType())};
        } else if (album.getAlbumType() == 6) {
            where = "album_id=? AND album_type=? AND uin=?";
            whereValues = new String[]{String.valueOf(album.getAlbumId()), String.valueOf(album.getAlbumType()), String.valueOf(album.getOwnerUin())};

        }

        CloudDatabaseHelper.writeLock("cloud_album");
        try {
            int rows = database.update("cloud_album", values, where, whereValues);
            if (rows > 0) {
                result = true;
            }
        } catch (Exception e) {
            // This path does not log the exception, unlike the delete methods; the only sign of
            // failure is the false return.
            result = false;
        } finally {
            CloudDatabaseHelper.writeUnlock("cloud_album");
        }

        return result;
    }

    /**
     * 按相册id、类型和uin更新相册
     */
    public boolean updateAlbumByKey(CloudAlbum album) {
        // Unlike updateAlbum, the key always includes the uin. For every type except 6, that uin
        // is 0.
        if (database == null || !database.isOpen())
            return false;
        if (album == null) {
            return false;
        }

        boolean result = false;
        // Only the values built by albumNameToValues are written, so columns left out of that
        // mapping keep their stored values.
        ContentValues values = CloudAlbumMapper.albumNameToValues(album);
        // A type 1 album with id 7 updates the row where album_id=7, album_type=1 and uin=0. A row
        // stored with a different uin is not touched and the method returns false.
        long uin = album.getAlbumType() == 6 ? album.getOwnerUin() : 0;
        String where = "album_id=? AND album_type=? AND uin=?";
        String[] whereValues = new String[]{String.valueOf(album.getAlbumId()), String.valueOf(album.getAlbumType()), String
                .valueOf(uin)};

        CloudDatabaseHelper.writeLock("cloud_album");
        try {
            int rows = database.update("cloud_album", values, where, whereValues);
            if (rows > 0) {
                result = true;
            }
        } catch (Exception e) {
            result = false;
        } finally {
            CloudDatabaseHelper.writeUnlock("cloud_album");
        }

        return result;
    }

    /**
     * 更新多个相册
     *
     */
    public boolean updateAlbums(List<CloudAlbum> albumList) {
        // Updates every album in one transaction with the per-type keys of updateAlbum. It commits
        // only if each album changed at least one row.
        if (database == null || !database.isOpen())
            return false;
        if (albumList == null || albumList.size() < 1) {
            return false;
        }
        CloudDatabaseHelper.writeLock("cloud_album");
        try {
            database.beginTransaction();
            boolean success = true;
            for (CloudAlbum album : albumList) {
                ContentValues values = CloudAlbumMapper.albumToValues(album);
                String where = "album_id=? AND album_type=?";
                String[] whereValues = new String[]{String.valueOf(album.getAlbumId()), String.valueOf(album.getAlbumType())};
                // 类型 3 按相册名匹配，类型 6 额外匹配 uin
                if (album.getAlbumType() == 3) {
                    where = "album_name=? AND album_type=?";
                    whereValues = new String[]{String.valueOf(album.getAlbumName()), String.valueOf(album.getAlbumType())};
                } else if (album.getAlbumType() == 6) {
                    where = "album_id=? AND album_type=? AND uin=?";
                    whereValues = new String[]{String.valueOf(album.getAlbumId()), String.valueOf(album.getAlbumType()), String.valueOf(album.getOwnerUin())};

                }
                int rows = database.update("cloud_album", values, where, whereValues);
                success = success && rows > 0;
            }
            // Returning from inside try still runs finally, which ends the unmarked transaction
            // and so rolls back every update in the batch.
            if (!success)
                return false;
            database.setTransactionSuccessful();
        } catch (Exception e) {
            // A failure on any album rolls back the whole batch, and nothing is logged.
            return false;
        } finally {
            if (database.inTransaction()) {
                database.endTransaction();
            }
            CloudDatabaseHelper.writeUnlock("cloud_album");
        }
        // Reached only after setTransactionSuccessful, so the batch was committed when finally
        // ended the transaction.
        return true;
    }

}
