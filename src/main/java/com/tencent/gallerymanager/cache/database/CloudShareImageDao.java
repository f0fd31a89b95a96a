/*
 * Keeps one account's shared-album image rows in the SQLite table cloud_share_image, through a
 * process-wide instance built from a context and account. Writes run under CloudDatabaseHelper's
 * write lock for this table and inside a transaction, and reads run under its read lock, always
 * released in finally blocks. saveAll takes a batch of change records and sends each to insert,
 * delete or update by its status3 code, checking ShareManager first and writing new row ids back
 * to ShareManager. Paged reads count distinct file_sha values, turn that count into pages of 5000
 * rows, and fetch one page with a bound offset and limit.
 */
package com.tencent.gallerymanager.cache.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.gallerymanager.clouddata.bean.CloudShareImageInfo;
import com.tencent.gallerymanager.cloud.base.BaseBeanStore;
import com.tencent.gallerymanager.cloud.database.convert.CloudShareImageMapper;
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbumKey;
import com.tencent.gallerymanager.item.CloudShareItem;
import com.tencent.gallerymanager.model2.ListResult;
import com.tencent.gallerymanager.privacy.sync.ShareManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Most public methods first check that the database is open. Row identity in writes is the triple
 * (file_sha, cloud_album_id, user_uin).
 */
public class CloudShareImageDao extends BaseBeanStore<CloudShareImageInfo, ListResult, CloudShareItem> {
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile CloudShareImageDao instance = null;
    //数据库
    private SQLiteDatabase database = null;

    /**
     * With a null context or empty account, database stays null, and methods that check it return
     * their empty result.
     */
    CloudShareImageDao(Context context, String account) {
        if (context != null && !TextUtils.isEmpty(account)) {
            this.database = CloudDatabaseHelper.getDatabase(context, account);
        }
    }

    /**
     * The next getInstance call then builds a new instance, for example for another account.
     */
    public static void clearInstance() {
        instance = null;
    }


    /**
     * Returns null while no instance exists and account is empty, because creation is skipped in
     * that case. Once an instance exists, later calls return it whatever account they pass.
     */
    public static CloudShareImageDao getInstance(Context context, String account) {
        if (null == instance) {
            synchronized (CloudImageDao.class) {
                if (null == instance) {
                    if (!TextUtils.isEmpty(account)) {
                        instance = new CloudShareImageDao(context.getApplicationContext(), account);
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Writes a row only when ShareManager has a task for this info; otherwise nothing is stored.
     * The new row id goes onto both the task item and info.mediaType before ShareManager is told
     * to update, so a failed insert passes -1 along.
     */
    private void insertImage(CloudShareImageInfo info) {
        if (info == null) {
            return;
        }
        CloudShareItem item = ShareManager.getInstance().findTask(info);
        if (item != null) {
            ContentValues shareCv = CloudShareImageMapper.shareImageInfoToValues(info);
            int id = (int) database.insert("cloud_share_image", null, shareCv);
            item.setId(id);
            info.mediaType = id;
            ShareManager.getInstance().updateItem(info);
        }
    }

    /**
     * A row is removed only when ShareManager reports the info as uploaded. The where clause binds
     * displayName to file_sha, albumType to cloud_album_id and albumId to user_uin.
     */
    private void deleteImage(CloudShareImageInfo info) {
        if (info == null) {
            return;
        }
        //转换id
        if (info.mediaType < 1) {
            CloudShareItem item = ShareManager.getInstance().findTaskByKey(info.albumKey(), info.displayName);
            if (item != null) {
                info.mediaType = item.getId();
            }
        }
        if (ShareManager.getInstance().isUploaded(info)) {
            String delete_sql = "file_sha=? AND cloud_album_id=? AND user_uin=?";
            String[] delete_args = new String[3];
            delete_args[0] = info.displayName;
            delete_args[1] = String.valueOf(info.albumType);
            delete_args[2] = String.valueOf(info.albumId);
            database.delete("cloud_share_image", delete_sql, delete_args);
        }
    }

    /**
     * Items that ShareManager reports as favorite update their existing matching row. All others
     * take the same path as insertImage and are inserted only when a task exists.
     */
    private void saveImage(CloudShareImageInfo info) {
        if (info == null) {
            return;
        }
        if (ShareManager.getInstance().isFavorite(info)) {
            ContentValues shareCv = CloudShareImageMapper.shareImageInfoToValues(info);
            String delete_sql = "file_sha=? AND cloud_album_id=? AND user_uin=?";
            String[] delete_args = new String[3];
            delete_args[0] = info.displayName;
            delete_args[1] = String.valueOf(info.albumType);
            delete_args[2] = String.valueOf(info.albumId);
            database.update("cloud_share_image", shareCv, delete_sql, delete_args);
        } else {
            CloudShareItem item = ShareManager.getInstance().findTask(info);
            if (item != null) {
                ContentValues shareCv = CloudShareImageMapper.shareImageInfoToValues(info);
                int id = (int) database.insert("cloud_share_image", null, shareCv);
                item.setId(id);
                info.mediaType = id;
                ShareManager.getInstance().updateItem(info);
            }
        }
    }



    @Override
    public void init() {
        // Cancels every ShareManager task; no database work is done here.
        ShareManager.getInstance().cancelAll();
    }

    @Override
    public void release() {
        // Dropping and recreating the table removes every stored row and resets the schema,
        // including user_uin defaulting to -1.
        if (database.isOpen()) {
            //删除并创建数据表
            database.execSQL("DROP TABLE IF EXISTS cloud_share_image");
            database.execSQL("CREATE TABLE IF NOT EXISTS cloud_share_image(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,cloud_album_id INTEGER,file_name TEXT,file_local_path TEXT,file_size INTEGER,file_suffix TEXT,file_sha TEXT,relate_sha TEXT,image_width INTEGER,image_height INTEGER,image_taken_date LONG,image_orientation INTEGER,origin_url TEXT,thumbnail_url TEXT,preview_url TEXT,city TEXT,latitude FLOAT,longitude FLOAT,upload_time LONG,upload_state INTEGER,classify_ids TEXT,festival TEXT,festival_date TEXT,video_duration LONG,device_name TEXT,sign_flag INTEGER,is_encrypt INTEGER,file_type INTEGER,user_uin LONG DEFAULT -1);");
        }
    }


    @Override
    public int count() {
        if(database == null || !database.isOpen()){
            return 0;
        }
        // Counts distinct file_sha values, not rows, so two rows with the same sha in different
        // albums count once.
        String countSql = String.format("select count(distinct %s) from %s", "file_sha", "cloud_share_image");
        return countQuery(countSql, null);
    }

    @Override
    public void saveAll(ArrayList<CloudShareImageInfo> items) {
        if (database == null || !database.isOpen() || items == null || items.size() <= 0) {
            return;
        }
        // The lock is taken before the transaction begins and released after it ends, so no other
        // writer on this table can interleave.
        CloudDatabaseHelper.writeLock("cloud_share_image");
        try {
            database.beginTransaction();

            // status3 codes other than 1, 2 or 3 are skipped without any write.
            for (CloudShareImageInfo info : items) {
                if (info.status3 == 1) {//新增
                    insertImage(info);
                } else if (info.status3 == 2) {//删除
                    deleteImage(info);
                } else if (info.status3 == 3) {//更新或新增
                    saveImage(info);
                }
            }
            // Reached only when no item threw, so any exception rolls back the whole batch. The
            // exception is printed, not rethrown.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null && database.isOpen()) {
                database.endTransaction();
            }
            CloudDatabaseHelper.writeUnlock("cloud_share_image");
        }
    }


    /**
     * 添加所有,只有全部插入成功时才提交事务
     *
     * @param shareImages
     * @return false:无数据、插入失败或发生异常
     */
    public boolean insertAll(ArrayList<CloudShareImageInfo> shareImages) {
        if (database == null || !database.isOpen() || shareImages == null || shareImages.size() <= 0) {
            return false;
        }
        CloudDatabaseHelper.writeLock("cloud_share_image");
        try {
            database.beginTransaction();

            boolean result = true;
            for (CloudShareImageInfo info : shareImages) {
                ContentValues shareCv = CloudShareImageMapper.shareImageInfoToValues(info);
                int id = (int) database.insert("cloud_share_image", null, shareCv);
                // mediaType is set as each row is inserted, so after a rollback the infos still
                // hold ids of rows that were not kept.
                info.mediaType = id;
                // The transaction commits only when every insert returned a positive row id. The
                // method returns false when the batch was rolled back.
                result = result && (id > 0);
            }
            if (result) {
                database.setTransactionSuccessful();
            }
            return result;
        } catch (Exception e) {
            return false;
        } finally {
            if (database != null && database.isOpen()) {
                database.endTransaction();
            }
            CloudDatabaseHelper.writeUnlock("cloud_share_image");
        }
    }

    /**
     * 删除指定相册的所有图片
     *
     * @param albumKey
     * @return true:删除了数据
     */
    public boolean deleteByAlbum(ShareAlbumKey albumKey) {
        boolean result = false;
        if (database == null || !database.isOpen() || albumKey == null) {
            return result;
        }
        // albumId is matched against cloud_album_id and uin against user_uin.
        String albumId = String.valueOf(albumKey.getAlbumId());
        String uin = String.valueOf(albumKey.getUin());
        String sql = "cloud_album_id=? AND user_uin=?";
        String[] args = new String[] { albumId, uin};

        try {
            // The lock is taken inside try, and finally releases it even when delete throws.
            CloudDatabaseHelper.writeLock("cloud_share_image");
            result = database.delete("cloud_share_image", sql, args) > 0;
        } catch (Exception e) {
            result = false;
        } finally {
            CloudDatabaseHelper.writeUnlock("cloud_share_image");
        }
        return result;
    }


    /**
     * 获取所有的图片,按照日期倒序
     */
    public ArrayList<CloudShareItem> queryAll() {
        // Selects only the key columns that cursorToShareImageKey reads in queryList. Returns null
        // when the query threw and an empty list when the table is empty.
        String sql = String.format("select %s,%s,%s,%s,%s,%s from %s ORDER BY %s DESC",
                "_id",
                "cloud_album_id",
                "file_sha",
                "relate_sha",
                "image_taken_date",
                "user_uin",
                "cloud_share_image",
                "image_taken_date");
        ArrayList<CloudShareItem> results = queryList(sql, null);
        if (results != null) {
            return results;
        } else {
            return null;
        }
    }



    // ===========================       根据key获取   =====================================



    /**
     * 根据ID获取
     */
    @Override
    public CloudShareImageInfo findById(long id) {
        // Returns null when no row has this _id, when the query throws, or when the cursor is
        // empty.
        String sql = String.format("select * from %s where %s = ? limit 1",
                "cloud_share_image",
                "_id");
        CloudShareImageInfo details = null;
        System.currentTimeMillis();
        CloudDatabaseHelper.readLock("cloud_share_image");
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, new String[]{String.valueOf(id)});
            if (null != cursor && cursor.moveToFirst()) {
                details = CloudShareImageMapper.cursorToShareImageInfo(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            CloudDatabaseHelper.readUnlock("cloud_share_image");
        }
        return details;
    }


    public ArrayList<CloudShareImageInfo> queryBySha(String sha) {
        // Matches rows whose own sha or related sha equals the argument, newest taken date first.
        // The same value is bound to both placeholders.
        String sql = String.format("select * from %s where %s = ? OR %s = ? ORDER BY %s DESC",
                "cloud_share_image",
                "file_sha",
                "relate_sha",
                "image_taken_date");

        return queryInfos(sql, new String[]{sha, sha});
    }

    /**
     * Returns null when no suffix is given or no matching row exists. For suffixes {"jpg","png"}
     * the filter is "file_suffix =? OR file_suffix =?".
     */
    public ListResult<CloudShareImageInfo> queryPage(int pageOffset, String... suffixs) {
        if(suffixs == null || suffixs.length <= 0){
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for(int i=0; i<suffixs.length; ++i){
            sb.append("file_suffix");
            sb.append(" =? ");
            if(i < suffixs.length - 1){
                sb.append(" OR ");
            }
        }

        // countPages turns the distinct-sha count into a page count, so count here is pages, not
        // rows.
        String countSql =  String.format("select count(distinct %s) from %s where %s", "file_sha", "cloud_share_image", sb.toString());
        int count = countPages(countSql,suffixs);
        if (count > 0) {
            // For suffixes {"jpg","png"} and pageOffset 2, args become
            // ["jpg","png","10000","5000"], which fills LIMIT 10000,5000, that is the third page
            // of 5000 rows.
            String args[] = new String[suffixs.length + 2];
            // 后缀参数之后依次是分页偏移和分页大小
            for(int i =0; i<args.length; ++i){
                if(i < suffixs.length){
                    args[i] = suffixs[i];
                }else if(i == suffixs.length){
                    args[i] = String.valueOf(pageOffset * 5000);
                }else if(i == suffixs.length+1){
                    args[i] = String.valueOf(5000);
                }
            }
            // GROUP BY file_sha gives one row per sha, which matches the distinct count used for
            // the page total.
            String sql = String.format("select * from %s where %s GROUP BY %s ORDER BY %s DESC limit ?,?",
                    "cloud_share_image",
                    sb.toString(),
                    "file_sha",
                    "image_taken_date");
            return buildPage(sql,args, pageOffset, count);
        }
        return null;
    }

    /**
     * Returns 0 when the database is closed, the cursor is null, or reading the first column
     * throws. The read lock covers only this query.
     */
    public int countQuery(String sql, String[] selectionArgs){
        if (database == null || !database.isOpen()) {
            return 0;
        }
        int result = 0;
        Cursor cursor = null;
        CloudDatabaseHelper.readLock("cloud_share_image");
        try {
            cursor = database.rawQuery(sql, selectionArgs);

            if (cursor == null) {
                return result;
            }
            cursor.moveToFirst();
            result = (int) cursor.getLong(0);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            CloudDatabaseHelper.readUnlock("cloud_share_image");
        }
        return result;
    }

    /**
     * Returns null when no suffix is given. Otherwise it returns one key row per file_sha among
     * matching suffixes, newest first.
     */
    public ArrayList<CloudShareItem> queryBySuffixs(String... suffixs) {
        if (suffixs == null || suffixs.length <= 0) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < suffixs.length; ++i) {
            sb.append("file_suffix");
            sb.append(" =? ");
            if (i < suffixs.length - 1) {
                sb.append(" OR ");
            }
        }
        // Only the first suffixes.length indexes are written; the guard inside the loop keeps the
        // extra iterations from touching the array.
        String[] args = new String[suffixs.length];
        for (int i = 0; i < args.length + 2; ++i) {
            if (i < suffixs.length) {
                args[i] = suffixs[i];
            }
        }

        String sql = String.format("select %s,%s,%s,%s,%s,%s from %s where %s GROUP BY %s ORDER BY %s DESC",
                "_id",
                "cloud_album_id",
                "file_sha",
                "relate_sha",
                "image_taken_date",
                "user_uin",
                "cloud_share_image",
                sb.toString(),
                "file_sha",
                "image_taken_date");
        return queryList(sql, args);
    }

    /**
     * The read runs inside a transaction, which is marked successful only when at least one row
     * was read. Returns null on exception and an empty list when no row matches.
     */
    protected ArrayList<CloudShareItem> queryList(String sql, String[] selectionArgs) {
        // Initial capacity equals the page size used by the paged queries.
        ArrayList<CloudShareItem> array = new ArrayList<>(5000);
        CloudDatabaseHelper.readLock("cloud_share_image");
        Cursor cursor = null;
        try {
            database.beginTransaction();
            cursor = database.rawQuery(sql, selectionArgs);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    //查询cursor的下一个数据
                    CloudShareItem cacheItem = CloudShareImageMapper.cursorToShareImageKey(cursor);
                    array.add(cacheItem);
                }
            }
            if (array.size() > 0) {
                database.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (database != null && database.isOpen()) {
                database.endTransaction();
            }
            CloudDatabaseHelper.readUnlock("cloud_share_image");
        }
        return array;
    }


    /**
     * totalCount here is the page count from countPages and becomes the page length, except that a
     * negative pageOffset sets it to 1. Items stay unset when queryInfos returns null.
     */
    protected ListResult<CloudShareImageInfo> buildPage(String sql, String[] selectionArgs, int pageOffset, int totalCount) {
        ListResult<CloudShareImageInfo> pagers = new ListResult<>();
        int pagerLength = totalCount;
        if (totalCount > 0) {
            pagers.setPageOffset(pageOffset);
            if (pageOffset < 0) {
                pagers.setPageLength(1);
            } else {
                pagers.setPageLength(pagerLength);
            }

            ArrayList<CloudShareImageInfo> items = queryInfos(sql, selectionArgs);
            if (items != null) {
                pagers.setItems(items);
            }
        } else {
            pagers.setPageOffset(0);
            pagers.setPageLength(0);
        }
        return pagers;
    }

    /**
     * Same locking and transaction pattern as queryList, but maps every column into a full
     * CloudShareImageInfo.
     */
    protected ArrayList<CloudShareImageInfo> queryInfos(String sql, String[] selectionArgs) {
        ArrayList<CloudShareImageInfo> array = new ArrayList<>(5000);
        CloudDatabaseHelper.readLock("cloud_share_image");
        Cursor cursor = null;
        try {
            database.beginTransaction();
            cursor = database.rawQuery(sql, selectionArgs);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    //查询cursor的下一个数据
                    CloudShareImageInfo cacheItem = CloudShareImageMapper.cursorToShareImageInfo(cursor);
                    array.add(cacheItem);
                }
            }
            if (array.size() > 0) {
                database.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (database != null && database.isOpen()) {
                database.endTransaction();
            }
            CloudDatabaseHelper.readUnlock("cloud_share_image");
        }
        return array;
    }


    /**
     * 获取所有的特定相册的图片,按照日期倒序
     */
    public List<CloudShareImageInfo> queryByAlbum(ShareAlbumKey albumKey) {
        // Returns null for a null key. GROUP BY file_sha keeps one row per sha within the album.
        if (albumKey == null) {
            return null;
        }

        String sql = String.format("select * from %s where %s = ? and %s = ? GROUP BY %s ORDER BY %s DESC",
                "cloud_share_image",
                "cloud_album_id",
                "user_uin",
                "file_sha",
                "image_taken_date");
        return queryInfos(sql, new String[]{String.valueOf(albumKey.getAlbumId()), String.valueOf(albumKey.getUin())});

    }



    // ===========================     单独操作数据库   =====================================


    public int countPages(String sql, String[] selectionArgs) {
        // Rounds up, so 12000 distinct shas give 12000 / 5000 = 2.4, which becomes 3 pages, and a
        // count of 0 gives 0 pages.
        int pageCount = 0;
        int totalCount = countQuery(sql, selectionArgs);
        double page_1 = (totalCount * 1.0) / 5000.0;
        pageCount = (int) Math.ceil(page_1);
        return pageCount;
    }

    /**
     * 修改所有相应数据
     */
    public boolean updateAll(ArrayList<CloudShareImageInfo> list) {
        if (database == null || !database.isOpen() || list == null || list.size() <= 0) {
            return false;
        }
        try {
            // Taken inside try, so the finally block releases it on every path.
            CloudDatabaseHelper.writeLock("cloud_share_image");
            database.beginTransaction();

            // Commit only when every update matched at least one row. One unmatched item rolls
            // back the whole batch, and the method then returns false.
            boolean flag = true;
            for (CloudShareImageInfo cmd : list) {
                ContentValues cv = CloudShareImageMapper.shareImageInfoToValues(cmd);
                // Same row triple as the other writes: displayName to file_sha, albumType to
                // cloud_album_id, albumId to user_uin.
                String update_sql = "file_sha=? AND cloud_album_id=? AND user_uin=?";
                String[] update_args = new String[3];
                update_args[0] = cmd.displayName;
                update_args[1] = String.valueOf(cmd.albumType);
                update_args[2] = String.valueOf(cmd.albumId);
                int result = database.update("cloud_share_image", cv, update_sql, update_args);
                if (result <= 0) {
                    flag = flag && false;
                }
            }
            if (flag) {
                database.setTransactionSuccessful();
            }
            return flag;
        } catch (Exception e) {
            return false;
        } finally {
            if (database != null) {
                database.endTransaction();
            }
            CloudDatabaseHelper.writeUnlock("cloud_share_image");
        }
    }

}
