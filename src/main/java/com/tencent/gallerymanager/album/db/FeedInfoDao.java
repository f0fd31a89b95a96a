/*
 * Stores, deletes, updates and reads shared-album feed records in the feed_info table of the
 * per-account cloud database that CloudDatabaseHelper opens. One process-wide instance holds that
 * database handle. When the instance is built without a context or account id, the handle stays
 * null and every method does nothing and returns false or null. Each write holds
 * CloudDatabaseHelper's write lock for feed_info, and each read holds its read lock, with both
 * released in finally blocks. ShareFeedInfo objects go in and come out through FeedInfoMapper, and
 * the batch methods put all rows in one transaction so that one failed row rolls back the whole
 * batch.
 */
package com.tencent.gallerymanager.album.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.gallerymanager.feedsalbum.db.FeedInfoMapper;
import com.tencent.gallerymanager.cache.database.CloudDatabaseHelper;
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbumKey;
import com.tencent.gallerymanager.feedsalbum.bean.ShareFeedInfo;

import java.util.ArrayList;
import java.util.List;

/***
 *     feed表
 */
public class FeedInfoDao {
    //单例的DbSession
    private volatile static FeedInfoDao instance;

    //db
    private SQLiteDatabase db = null;

    /**
     * Clears the shared instance so that the next getInstance call builds a new one and opens the
     * database again, possibly for another account id.
     */
    public static void clearInstance() {
        FeedInfoDao.instance = null;
    }

    //私有构造函数,只有内部可以创建
    private FeedInfoDao(Context context, String accountId) {
        // Without a context or account id, db stays null, so every method below skips its work and
        // returns false or null.
        if (context == null || TextUtils.isEmpty(accountId)) {
            return;
        }
        //拿到数据库
        db = CloudDatabaseHelper.getDatabase(context, accountId);
    }

    /**
     * 获取单例
     */
    public static FeedInfoDao getInstance(Context context, String accountId) {
        // Double-checked locking on the volatile field means only the first call builds the
        // instance. Later calls get that same instance back whatever accountId they pass, until
        // clearInstance resets it.
        if (instance == null) {
            synchronized (FeedInfoDao.class) {
                if (instance == null) {
                    // context must be non-null here, because getApplicationContext is called
                    // before the constructor's own null check runs.
                    instance = new FeedInfoDao(context.getApplicationContext(), accountId);
                }
            }
        }
        return instance;
    }

    /**
     *新增feed
     */
    public boolean insertFeed(ShareFeedInfo feed) {
        // Returns true only when SQLite gives back a positive row id, since insert reports -1 on
        // failure; an exception is printed and also leaves false.
        boolean isSuccess = false;
        if (db != null && db.isOpen()) {
            ContentValues values = FeedInfoMapper.toContentValues(feed);
            // 只有加锁成功后才需要解锁
            boolean isLocked = false;
            try {
                CloudDatabaseHelper.writeLock("feed_info");
                isLocked = true;
                if (db.insert("feed_info", null, values) > 0) {
                    isSuccess = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if(isLocked){
                    CloudDatabaseHelper.writeUnlock("feed_info");
                }
            }
        }
        return isSuccess;
    }

    /**
     * 批量新增feed，全部成功才提交
     */
    public boolean insertFeeds(List<ShareFeedInfo> feeds) {
        boolean isSuccess = false;
        // A null or empty list returns false without taking the lock or opening a transaction.
        if (db != null && db.isOpen() && feeds != null && feeds.size() > 0) {
            CloudDatabaseHelper.writeLock("feed_info");
            try {
                db.beginTransaction();
                // Every row is tried even after one fails, and &= keeps the result false from the
                // first failure on. For example, with three feeds where the second insert returns
                // -1, the third insert still runs, the transaction is never marked successful, and
                // endTransaction rolls all three back.
                isSuccess = true;
                for (ShareFeedInfo feed : feeds) {
                    ContentValues values = FeedInfoMapper.toContentValues(feed);
                    isSuccess &= db.insert("feed_info", null, values) > 0;
                }
                if (isSuccess) {
                    db.setTransactionSuccessful();
                }
            } catch (Exception e) {
                // The finally block still runs before this return, so the transaction ends without
                // commit and the write lock is released.
                return false;
            } finally {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                CloudDatabaseHelper.writeUnlock("feed_info");
            }
        }
        return isSuccess;
    }

    /**
     * 删除feed表，重新创建
     */
    public void createTable() {
        if (db != null && db.isOpen()) {
            // Destroys every stored feed: the table is dropped and then created again empty, and
            // its autoincrement _id is the key that updateFeed matches on.
            db.execSQL("DROP TABLE IF EXISTS " + "feed_info");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "feed_info" + "("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                    + "album_id INTEGER,"
                    + "album_uin INTEGER,"

                    + "user_uin INTEGER,"
                    + "feed_id INTEGER,"
                    + "feed_type INTEGER,"
                    + "feed_status INTEGER,"
                    + "feed_upload_status INTEGER,"

                    + "message TEXT,"
                    + "sha_list TEXT,"
                    + "sha_modify_list TEXT,"

                    + "create_data INTEGER,"
                    + "modify_data INTEGER,"
                    + "feed_source INTEGER,"
                    + "custom_data INTEGER"
                    + ");");
        }
    }

    /**
     * 删除ShareFeed
     */
    public boolean deleteFeed(ShareAlbumKey key, int feedId) {
        boolean isSuccess = false;
        if (db != null && db.isOpen() && key != null) {
            // A feed row is found by album id, album owner uin and feed id, and the method returns
            // true only if at least one row was deleted.
            String where = "album_id" + "=? AND "
                    + "album_uin" + "=? AND "
                    + "feed_id" + "=?";
            String[] whereVaule = new String[]{String.valueOf(key.getAlbumId()), String.valueOf(key.getUin()), String.valueOf(feedId)};
            CloudDatabaseHelper.writeLock("feed_info");
            try {
                isSuccess = db.delete("feed_info", where, whereVaule) > 0 ? true : false;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                CloudDatabaseHelper.writeUnlock("feed_info");
            }
        }
        return isSuccess;
    }

    /**
     * 按上传状态删除某相册的feed
     */
    public boolean deleteFeedsByUploadStatus(ShareAlbumKey key, int status) {
        boolean isSuccess = false;
        // Removes the album's feeds that have the given upload status; key is read here without a
        // null check, so the caller must pass a non-null key.
        if (db != null && db.isOpen()) {
            String where = "album_id=? AND album_uin=? AND feed_upload_status=?";
            String[] whereValue = new String[]{String.valueOf(key.getAlbumId()), String.valueOf(key.getUin()), String.valueOf(status)};
            CloudDatabaseHelper.writeLock("feed_info");
            try {
                isSuccess = db.delete("feed_info", where, whereValue) > 0 ? true : false;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                CloudDatabaseHelper.writeUnlock("feed_info");
            }
        }
        return isSuccess;
    }

    /**
     * 批量删除feed，全部成功才提交
     */
    public boolean deleteFeeds(List<ShareFeedInfo> feeds) {
        boolean isSuccess = false;
        if (db != null && db.isOpen() && feeds != null && feeds.size() > 0) {
            CloudDatabaseHelper.writeLock("feed_info");
            try {
                db.beginTransaction();
                isSuccess = true;
                for (ShareFeedInfo feed : feeds) {
                    String where = "album_id" + "=? AND "
                            + "album_uin" + "=? AND "
                            + "feed_id" + "=?";
                    // Each feed supplies its own album key, so one batch can remove feeds from
                    // several albums.
                    String[] whereVaule = new String[]{String.valueOf(feed.getAlbumKey().getAlbumId()),
                            String.valueOf(feed.getAlbumKey().getUin()),
                            String.valueOf(feed.getFeedId())};
                    // A feed with no matching row counts as a failure, so deleting a feed that is
                    // already gone rolls back the deletes of every other feed in the list.
                    isSuccess &= db.delete("feed_info", where, whereVaule) > 0;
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
                CloudDatabaseHelper.writeUnlock("feed_info");
            }
        }
        return isSuccess;

    }

    /**
     * 查询所有的 feed信息
     */
    public ArrayList<ShareFeedInfo> queryAllFeeds() {
        if (db != null && db.isOpen()) {
            // Reads every row of feed_info, whatever album it belongs to.
            String sql = String.format("select * from %s", "feed_info");

            ArrayList<ShareFeedInfo> results = new ArrayList<ShareFeedInfo>();
            CloudDatabaseHelper.readLock("feed_info");
            Cursor cursor = null;
            try {
                // The select runs inside a transaction that is marked successful only when rows
                // were read. An empty table ends the transaction without commit, which changes no
                // data because nothing was written.
                db.beginTransaction();
                cursor = db.rawQuery(sql, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ShareFeedInfo ShareFeedInfo = FeedInfoMapper.fromCursor(cursor);
                        results.add(ShareFeedInfo);
                    }
                }
                if (results.size() > 0) {
                    db.setTransactionSuccessful();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while reading returns null, not a partial list. Callers get null
                // here and when the database is unavailable, but an empty list when the query ran
                // and found nothing.
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                CloudDatabaseHelper.readUnlock("feed_info");
            }
            return results;
        }
        return null;
    }


    /**
     * 查询某相册的所有 feed 信息
     */
    public ArrayList<ShareFeedInfo> queryFeedsByAlbum(ShareAlbumKey key) {
        if (db != null && db.isOpen() && key != null) {
            // Album id and uin are put into the SQL text as numbers, so only rows matching both
            // the id and the uin come back.
            String sql = String.format("select * from %s where %s = %s and %s = %s",
                    "feed_info",
                    "album_id", String.valueOf(key.getAlbumId()),
                    "album_uin", String.valueOf(key.getUin()));

            ArrayList<ShareFeedInfo> results = new ArrayList<ShareFeedInfo>();
            CloudDatabaseHelper.readLock("feed_info");
            Cursor cursor = null;
            try {
                db.beginTransaction();
                cursor = db.rawQuery(sql, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ShareFeedInfo ShareFeedInfo = FeedInfoMapper.fromCursor(cursor);
                        results.add(ShareFeedInfo);
                    }
                }
                if (results.size() > 0) {
                    db.setTransactionSuccessful();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                CloudDatabaseHelper.readUnlock("feed_info");
            }
            return results;
        }
        return null;
    }

    /**
     *  修改内部字段
     */
    public boolean updateFeed(ShareFeedInfo updateInfo) {
        boolean isSuccess = false;
        if (db != null && db.isOpen() && updateInfo != null) {
            // Every mapped column is written over the row whose _id equals getIndex(). If no row
            // has that id, update affects 0 rows and the method returns false.
            ContentValues values = FeedInfoMapper.toContentValues(updateInfo);

            String where = "_id=?";
            String[] whereVaule = new String[]{String.valueOf(updateInfo.getIndex())};
            CloudDatabaseHelper.writeLock("feed_info");
            try {
                isSuccess = db.update("feed_info", values, where, whereVaule) > 0;
            } catch (Exception e) {
                return false;
            } finally {
                CloudDatabaseHelper.writeUnlock("feed_info");
            }
        }
        return isSuccess;
    }
}
