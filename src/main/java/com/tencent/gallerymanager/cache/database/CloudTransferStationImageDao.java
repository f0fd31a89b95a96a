/*
 * Stores cloud transfer-station image records in a per-user SQLite table and keeps that table in
 * step with an in-memory cache held by TransferStationManager. Writes go through saveAll, which
 * holds the table's write lock and one transaction while it sends each record by its status3 code
 * to an insert, delete or upsert helper; the helpers ask the cache whether to touch the database
 * and copy new row ids back into cached items. Reads build SQL with String.format, hold the
 * table's read lock, and map rows either to full info beans or to lighter CloudTransferItem
 * summaries. Paged reads use fixed 5000-row pages.
 */
package com.tencent.gallerymanager.cache.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.gallerymanager.clouddata.bean.CloudTransferStationImageInfo;
import com.tencent.gallerymanager.cloud.base.BaseBeanStore;
import com.tencent.gallerymanager.cloud.database.convert.TransferStationDbMapper;
import com.tencent.gallerymanager.item.CloudTransferItem;
import com.tencent.gallerymanager.model2.ListResult;
import com.tencent.gallerymanager.common.util.io.CloseUtils;
import com.tencent.gallerymanager.privacy.sync.TransferStationManager;

import java.util.ArrayList;

public class CloudTransferStationImageDao extends BaseBeanStore<CloudTransferStationImageInfo, ListResult, CloudTransferItem> {

    /**
     * Shared instance, built lazily by getInstance with double-checked locking; volatile so a
     * thread that skips the lock still sees a fully built object.
     */
    private static volatile CloudTransferStationImageDao instance;
    /**
     * Stays null when the constructor gets a null context or an empty user id, so most read and
     * write methods check it before use.
     */
    private SQLiteDatabase db = null;

    public CloudTransferStationImageDao(Context ctx, String userId) {
        if (ctx != null && !TextUtils.isEmpty(userId)) {
            db = CloudDatabaseHelper.getDatabase(ctx, userId);
        }
    }

    /**
     * Dropping the instance lets the next getInstance call build a new one, for example for
     * another user id.
     */
    public static void clearInstance() {
        instance = null;
    }

    /**
     * Once an instance exists it is returned whatever userId is passed. With none yet and an empty
     * userId, null is returned. The application context is kept so the DAO does not hold on to a
     * short-lived context.
     */
    public static CloudTransferStationImageDao getInstance(Context mContext, String userId) {
        if (instance == null) {
            synchronized (CloudTransferStationImageDao.class) {
                if (instance == null) {
                    if (!TextUtils.isEmpty(userId)) {
                        instance = new CloudTransferStationImageDao(mContext.getApplicationContext(), userId);
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Inserts only when the manager has a cached item for this info. SQLiteDatabase.insert returns
     * the new row id, or -1 on failure; that value is cast to int, stored in mediaType and pushed
     * to the cached item with setId, so the item carries the row's _id.
     */
    private void insertInfo(CloudTransferStationImageInfo info) {
        if (info == null) return;
        CloudTransferItem item = TransferStationManager.getInstance().getCachedItem(info);
        if (item != null) {
            ContentValues values = TransferStationDbMapper.toContentValues(info);
            info.mediaType = (int) db.insert("cloud_transfer_station_image", null, values);
            item.setId(info.mediaType);
        }
    }

    /**
     * When mediaType is below 1, no row id is known yet, so the id is taken from the cached item
     * found by displayName. The delete runs only if the manager reports the image as contained. It
     * removes every row whose file_sha equals displayName and whose cloud_album_id equals
     * albumType, which can be more than one row.
     */
    private void deleteInfo(CloudTransferStationImageInfo info) {
        if (info == null) return;
        if (info.mediaType < 1) {
            CloudTransferItem item = TransferStationManager.getInstance().getCacheItem(info.displayName);
            if (item != null) {
                info.mediaType = item.getId();
            }
        }
        if (TransferStationManager.getInstance().containsImage(info)) {
            String whereClause = "file_sha=? AND cloud_album_id=?";
            String[] whereArgs = {info.displayName, String.valueOf(info.albumType)};
            db.delete("cloud_transfer_station_image", whereClause, whereArgs);
        }
    }

    /**
     * If the manager removes the info from its cache (removeFromCache returns true), the existing
     * rows keyed by displayName as file_sha and albumType as cloud_album_id are overwritten.
     * Otherwise it follows the same path as insertInfo: a new row is inserted only if a cached
     * item exists, and the row id goes back into mediaType and the item.
     */
    private void upsertInfo(CloudTransferStationImageInfo info) {
        if (info == null) return;
        if (TransferStationManager.getInstance().removeFromCache(info)) {
            ContentValues values = TransferStationDbMapper.toContentValues(info);
            String whereClause = "file_sha=? AND cloud_album_id=?";
            String[] whereArgs = {info.displayName, String.valueOf(info.albumType)};
            db.update("cloud_transfer_station_image", values, whereClause, whereArgs);
        } else {
            CloudTransferItem item = TransferStationManager.getInstance().getCachedItem(info);
            if (item != null) {
                ContentValues values = TransferStationDbMapper.toContentValues(info);
                info.mediaType = (int) db.insert("cloud_transfer_station_image", null, values);
                item.setId(info.mediaType);
            }
        }
    }

    @Override
    public void init() {
        // Only the manager's cache is cleared here; table rows are left as they are.
        TransferStationManager.getInstance().clearCache();
    }

    @Override
    public void release() {
        // Drops and recreates the table, so every stored row is lost. No table lock is taken, and
        // db is used without a null check. In SQLite the LONG columns get NUMERIC affinity and the
        // FLOAT columns get REAL affinity.
        if (db.isOpen()) {
            db.execSQL("DROP TABLE IF EXISTS cloud_transfer_station_image");
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS cloud_transfer_station_image");
            sb.append("(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,");
            sb.append("cloud_album_id INTEGER,");
            sb.append("file_name TEXT,");
            sb.append("file_local_path TEXT,");
            sb.append("file_size INTEGER,");
            sb.append("file_suffix TEXT,");
            sb.append("file_sha TEXT,");
            sb.append("relate_sha TEXT,");
            sb.append("image_width INTEGER,");
            sb.append("image_height INTEGER,");
            sb.append("image_taken_date LONG,");
            sb.append("image_orientation INTEGER,");
            sb.append("origin_url TEXT,");
            sb.append("thumbnail_url TEXT,");
            sb.append("preview_url TEXT,");
            sb.append("city TEXT,");
            sb.append("latitude FLOAT,");
            sb.append("longitude FLOAT,");
            sb.append("transfer_station_time LONG,");
            sb.append("upload_time LONG,");
            sb.append("upload_state INTEGER,");
            sb.append("classify_ids TEXT,");
            sb.append("festival TEXT,");
            sb.append("festival_date TEXT,");
            sb.append("video_duration LONG,");
            sb.append("device_name TEXT,");
            sb.append("sign_flag INTEGER,");
            sb.append("is_encrypt INTEGER,");
            sb.append("file_type INTEGER");
            sb.append(");");
            db.execSQL(sb.toString());
        }
    }

    @Override
    public int count() {
        if (db != null && db.isOpen()) {
            // Counts distinct file_sha values rather than rows, so several rows sharing a hash
            // (for example in different albums) count once.
            String sql = String.format("select count(distinct %s) from %s", "file_sha", "cloud_transfer_station_image");
            long count = 0;
            Cursor cursor = null;
            CloudDatabaseHelper.readLock("cloud_transfer_station_image");
            try {
                cursor = db.rawQuery(sql, null);
                if (cursor == null) {
                    return (int) count;
                }
                // On an empty result, moveToFirst fails and getLong throws. The catch logs it and
                // the method falls through to return 0.
                cursor.moveToFirst();
                count = cursor.getLong(0);
                return (int) count;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                CloseUtils.close(cursor);
                CloudDatabaseHelper.readUnlock("cloud_transfer_station_image");
            }
        }
        return 0;
    }

    @Override
    public void saveAll(ArrayList<CloudTransferStationImageInfo> infos) {
        // A null or empty list, or a missing or closed database, makes this a no-op without taking
        // the lock.
        if (db != null && db.isOpen() && infos != null && infos.size() > 0) {
            CloudDatabaseHelper.writeLock("cloud_transfer_station_image");
            try {
                db.beginTransaction();
                // Any status3 value other than 1, 2 or 3 is skipped. An exception part-way through
                // skips setTransactionSuccessful, so endTransaction rolls back every change in the
                // batch.
                for (CloudTransferStationImageInfo info : infos) {
                    // operation: 1 = insert, 2 = delete, 3 = update or insert
                    if (info.status3 == 1) {
                        insertInfo(info);
                    } else if (info.status3 == 2) {
                        deleteInfo(info);
                    } else if (info.status3 == 3) {
                        upsertInfo(info);
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.endTransaction();
                }
                CloudDatabaseHelper.writeUnlock("cloud_transfer_station_image");
            }
        }
    }

    /**
     * GROUP BY file_sha gives one row per hash. In SQLite, the other selected columns of each
     * group come from one of the group's rows, and groups are sorted newest image_taken_date
     * first.
     */
    public ArrayList<CloudTransferItem> queryGroupedByFileSha() {
        String sql = String.format("select %s,%s,%s,%s from %s GROUP BY %s ORDER BY %s DESC",
                "_id", "file_sha"
                , "image_taken_date", "transfer_station_time"
                , "cloud_transfer_station_image"
                , "file_sha"
                , "image_taken_date");
        ArrayList<CloudTransferItem> results = queryInfoList(sql, null);
        return results != null ? results : null;
    }

    /**
     * The result list is sized to 5000, the page size used elsewhere. The read runs inside a
     * transaction that is marked successful only when rows came back. Null means the database is
     * unavailable or the query threw; an empty list means no matches.
     */
    protected ArrayList<CloudTransferItem> queryInfoList(String sql, String[] args) {
        if (db != null && db.isOpen()) {
            ArrayList<CloudTransferItem> results = new ArrayList<>(5000);
            CloudDatabaseHelper.readLock("cloud_transfer_station_image");
            Cursor cursor = null;
            try {
                db.beginTransaction();
                cursor = db.rawQuery(sql, args);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        CloudTransferItem summary = TransferStationDbMapper.readSummary(cursor);
                        results.add(summary);
                    }
                }
                if (results.size() > 0) {
                    db.setTransactionSuccessful();
                }
                return results;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                CloseUtils.close(cursor);
                if (db != null) {
                    db.endTransaction();
                }
                CloudDatabaseHelper.readUnlock("cloud_transfer_station_image");
            }
        }
        return null;
    }

    @Override
    public CloudTransferStationImageInfo findById(long id) {
        // Full row lookup by primary key; returns the first match or null when nothing matches or
        // the database is unavailable.
        String sql = String.format("select * from %s where %s = ?", "cloud_transfer_station_image", "_id");
        String[] args = {String.valueOf(id)};
        ArrayList<CloudTransferStationImageInfo> results = queryInfos(sql, args);
        if (results != null && results.size() > 0) {
            return results.get(0);
        }
        return null;
    }

    /**
     * Returns every row with the given hash, across all albums, newest taken date first. Returns
     * null if the database is not open.
     */
    public ArrayList<CloudTransferStationImageInfo> queryBySha(String fileSha) {
        String sql = "select * from %s where %s = ? ORDER BY %s DESC";
        sql = String.format(sql, "cloud_transfer_station_image"
                , "file_sha"
                , "image_taken_date");
        String[] args = {fileSha};
        return queryInfos(sql, args);
    }

    /**
     * Builds one OR clause with a placeholder per suffix. For {"jpg","png"} the clause is
     * "file_suffix =?  OR file_suffix =? ". It first works out how many 5000-row pages of distinct
     * hashes match; with 12001 distinct hashes, pageCount gives ceil(12001/5000) = 3. Returns null
     * for no suffixes or no matching pages.
     */
    public ListResult<CloudTransferStationImageInfo> queryPageBySuffixes(int pageOffset, String... suffixes) {
        if (suffixes == null || suffixes.length <= 0) return null;
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (i = 0; i < suffixes.length; i++) {
            sb.append("file_suffix");
            sb.append(" =? ");
            if (i < suffixes.length - 1) {
                sb.append(" OR ");
            }
        }
        String countSql = "select count(distinct %s) from %s where %s";
        String sql = "";
        countSql = String.format(countSql, "file_sha"
                , "cloud_transfer_station_image"
                , sb.toString());
        int count = pageCount(countSql, suffixes);
        if (count > 0) {
            // Arguments are the suffixes followed by the LIMIT offset and row count. With two
            // suffixes and pageOffset 2, args become {"jpg","png","10000","5000"}, which reads
            // hashes 10001 to 15000 in date order.
            String[] args = new String[suffixes.length + 2];
            for (i = 0; i < args.length; i++) {
                if (i < suffixes.length) {
                    args[i] = suffixes[i];
                } else if (i == suffixes.length) {
                    args[i] = String.valueOf(pageOffset * 5000);// index
                } else if (i == suffixes.length + 1) {
                    args[i] = String.valueOf(5000);// count
                }
            }

            sql = "select * from %s where %s GROUP BY %s ORDER BY %s DESC limit ?,?";
            sql = String.format(sql, "cloud_transfer_station_image"
                    , sb.toString()
                    , "file_sha"
                    , "image_taken_date");
            return queryPageResult(sql, args, pageOffset, count);
        }
        return null;
    }

    /**
     * Runs any single-value count query under the table's read lock. If the cursor is null, has no
     * row or the query throws, the result is 0. The long result is cast to int.
     */
    public int countQuery(String sql, String[] args) {
        if (db != null && db.isOpen()) {
            long count = 0;
            Cursor cursor = null;
            CloudDatabaseHelper.readLock("cloud_transfer_station_image");
            try {
                cursor = db.rawQuery(sql, args);
                if (cursor == null) {
                    return (int) count;
                }
                cursor.moveToFirst();
                count = cursor.getLong(0);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                CloseUtils.close(cursor);
                CloudDatabaseHelper.readUnlock("cloud_transfer_station_image");
            }
            return (int) count;
        }
        return 0;
    }

    /**
     * Same OR clause as queryPageBySuffixes but without paging: every matching hash group comes
     * back as a five-column summary, newest taken date first.
     */
    public ArrayList<CloudTransferItem> queryBySuffixes(String... suffixes) {
        if (suffixes == null || suffixes.length <= 0) return null;
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (i = 0; i < suffixes.length; i++) {
            sb.append("file_suffix");
            sb.append(" =? ");
            if (i < suffixes.length - 1) {
                sb.append(" OR ");
            }
        }

        // The copy keeps the suffixes as positional arguments for the placeholders, in the same
        // order as in the clause.
        String[] args = new String[suffixes.length];
        for (i = 0; i < args.length; i++) {
            if (i < suffixes.length) {
                args[i] = suffixes[i];
            }
        }

        String sql = "select %s,%s,%s,%s,%s from %s where %s GROUP BY %s ORDER BY %s DESC";
        sql = String.format(sql, "_id"
                , "cloud_album_id"
                , "file_sha"
                , "relate_sha"
                , "image_taken_date"
                , "cloud_transfer_station_image"
                , sb.toString()
                , "file_sha"
                , "image_taken_date");
        return queryInfoList(sql, args);
    }

    /**
     * pageCount is the total number of pages, not a row count. A negative pageOffset reports a
     * page length of 1; otherwise the length is the full page count. When pageCount is 0 or less,
     * offset and length are both set to 0 and no query runs. If the query returns null, no items
     * are set.
     */
    protected ListResult<CloudTransferStationImageInfo> queryPageResult(String sql, String[] args, int pageOffset, int pageCount) {
        ListResult<CloudTransferStationImageInfo> listResult = new ListResult<>();
        if (pageCount > 0) {
            listResult.setPageOffset(pageOffset);
            if (pageOffset < 0) {
                listResult.setPageLength(1);
            } else {
                listResult.setPageLength(pageCount);
            }
            ArrayList<CloudTransferStationImageInfo> results = queryInfos(sql, args);
            if (results != null) {
                listResult.setItems(results);
            }
        } else {
            listResult.setPageOffset(0);
            listResult.setPageLength(0);
        }
        return listResult;
    }

    /**
     * Mirrors queryInfoList but maps each row to a full CloudTransferStationImageInfo with
     * fromCursor, so the SQL must select every column the mapper reads. Null means the database is
     * unavailable or the query threw.
     */
    protected ArrayList<CloudTransferStationImageInfo> queryInfos(String sql, String[] args) {
        if (db != null && db.isOpen()) {
            ArrayList<CloudTransferStationImageInfo> results = new ArrayList<>(5000);
            CloudDatabaseHelper.readLock("cloud_transfer_station_image");
            Cursor cursor = null;
            try {
                db.beginTransaction();
                cursor = db.rawQuery(sql, args);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        CloudTransferStationImageInfo summary = TransferStationDbMapper.fromCursor(cursor);
                        results.add(summary);
                    }
                }
                if (results.size() > 0) {
                    db.setTransactionSuccessful();
                }
                return results;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                CloseUtils.close(cursor);
                if (db != null) {
                    db.endTransaction();
                }
                CloudDatabaseHelper.readUnlock("cloud_transfer_station_image");
            }
        }
        return null;
    }

    /**
     * Rounds up to whole 5000-row pages: 0 gives 0, 5000 gives 1 and 5001 gives 2.
     */
    public int pageCount(String sql, String[] args) {
        double count = countQuery(sql, args) * 1.0;
        int pageCount = (int) Math.ceil(count / 5000.0);
        return pageCount;
    }

    /**
     * Unlike saveAll, this only updates, matching rows by displayName as file_sha and albumType as
     * cloud_album_id. It returns true only if the batch was committed.
     */
    public boolean updateAll(ArrayList<CloudTransferStationImageInfo> infos) {
        if (db != null && db.isOpen() && infos != null && infos.size() > 0) {
            try {
                CloudDatabaseHelper.writeLock("cloud_transfer_station_image");
                db.beginTransaction();
                boolean result = true;
                for (CloudTransferStationImageInfo info : infos) {
                    ContentValues values = TransferStationDbMapper.toContentValues(info);
                    String args[] = {info.displayName, String.valueOf(info.albumType)};
                    // The non-short-circuit & means every later info is still updated after one
                    // match fails. Those updates are still rolled back, because the transaction is
                    // then never marked successful.
                    result = result & (db.update("cloud_transfer_station_image", values, "file_sha=? AND cloud_album_id=?", args) > 0);
                }
                // commit only when every row was updated
                if (result) {
                    db.setTransactionSuccessful();
                } else {
                    return false;
                }
            } catch (Exception e) {
                // An exception, including one while taking the write lock, makes the method return
                // false. The finally block still ends the transaction, which rolls it back, and
                // releases the lock.
                return false;
            } finally {
                if (db != null) {
                    db.endTransaction();
                }
                CloudDatabaseHelper.writeUnlock("cloud_transfer_station_image");
            }
            return true;
        }
        return false;
    }

}
