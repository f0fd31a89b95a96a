/*
 * Keeps the cloud_privacy_image table of the per-guid database in step with PrivacySyncManager's
 * in-memory view of private cloud images, and serves queries over it. saveAll applies a batch in
 * one write-locked transaction. It sends each CloudImageInfo, by its status3 code, to an insert,
 * delete or update-or-insert helper; these consult PrivacySyncManager first and write any new row
 * id back into the image and its item. Read methods build SQL, then queryImages or queryAlbumsBy
 * run it under the table's read lock and map rows to full CloudImageInfo objects or key-only
 * CloudImageItem objects. Rows are matched on file_sha plus cloud_album_id, and most listings
 * group by file_sha, newest taken date first, in pages of 5000.
 */
package com.tencent.gallerymanager.cache.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.gallerymanager.item.CloudImageItem;
import com.tencent.gallerymanager.cloud.base.BaseBeanStore;
import com.tencent.gallerymanager.cloud.database.convert.CloudImageMapper;
import com.tencent.gallerymanager.model2.ListResult;
import com.tencent.gallerymanager.privacy.sync.PrivacySyncManager;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;

import java.util.ArrayList;

public class PrivacyImageDao extends BaseBeanStore<CloudImageInfo, ListResult, CloudImageItem> {

    /**
     * Shared instance, created lazily and reset by clearInstance. It is volatile for the
     * double-checked creation in getInstance.
     */
    private static volatile PrivacyImageDao instance = null;
    private SQLiteDatabase db = null;

    PrivacyImageDao(Context context, String guid) {
        if (context != null && !TextUtils.isEmpty(guid)) {
            db = CloudDatabaseHelper.getDatabase(context, guid);
        }
    }

    public static void clearInstance() {
        instance = null;
    }

    public static PrivacyImageDao getInstance(Context context, String guid) {

        if (instance == null) {
            synchronized (PrivacyImageDao.class) {
                // With no instance yet and an empty guid nothing is created, so getInstance can
                // return null and callers must check. Once created, later guids are ignored until
                // clearInstance.
                if (instance == null && !TextUtils.isEmpty(guid)) {
                    instance = new PrivacyImageDao(context.getApplicationContext(), guid);
                }
            }
        }
        return instance;
    }

    @Override
    public void init() {
        // init only clears PrivacySyncManager's cache and touches no table.
        PrivacySyncManager.getInstance().clearCache();
    }

    @Override
    public void release() {

        if (db.isOpen()) {

            // release wipes every stored image row and recreates the empty table with this schema.
            db.execSQL("DROP TABLE IF EXISTS cloud_privacy_image");

            db.execSQL("CREATE TABLE IF NOT EXISTS cloud_privacy_image("

                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                    + "cloud_album_id INTEGER,"
                    + "file_name TEXT,"
                    + "file_local_path TEXT,"
                    + "file_size INTEGER,"
                    + "file_suffix TEXT,"
                    + "file_sha TEXT,"
                    + "relate_sha TEXT,"
                    + "image_width INTEGER,"
                    + "image_height INTEGER,"
                    + "image_taken_date LONG,"
                    + "image_orientation INTEGER,"
                    + "origin_url TEXT,"
                    + "thumbnail_url TEXT,"
                    + "preview_url TEXT,"
                    + "city TEXT,"
                    + "latitude FLOAT,"
                    + "longitude FLOAT,"
                    + "upload_time LONG,"
                    + "upload_state INTEGER,"
                    + "classify_ids TEXT,"    //分类标签  分割

                    + "festival TEXT,"       //节日信息
                    + "festival_date TEXT,"  //对应节日的日期

                    + "video_duration LONG,"
                    + "device_name TEXT,"
                    + "sign_flag INTEGER,"
                    + "is_encrypt INTEGER,"
                    + "file_type INTEGER"   // 是否视频或是gif

                    + ");");
        }
    }


    /**
     * Writes a row only for images that PrivacySyncManager maps to a CloudImageItem. The new _id
     * is stored in image.mediaType and on the item. A failed insert returns -1, which is stored
     * the same way.
     */
    private void insertImage(CloudImageInfo image) {

        if (image == null) {
            return;
        }

        CloudImageItem item = PrivacySyncManager.getInstance().getCloudImageInfo(image);
        if (null != item) {
            ContentValues values = CloudImageMapper.imageInfoToValues(image);
            long row_id = db.insert("cloud_privacy_image", null, values);
            image.mediaType = (int) row_id;
            item.setId((int) row_id);
        }
    }

    private void deleteImage(CloudImageInfo image) {

        if (image == null) {
            return;
        }

        // mediaType below 1 means no row id is known yet, so it is filled from the in-memory item
        // for the same album and display name. The delete below does not use it.
        if (image.mediaType < 1) {
            CloudImageItem item = PrivacySyncManager.getInstance().getPhotoByKey(image.albumType, image.displayName);

            if (item != null) {
                image.mediaType = item.getId();
            }
        }

        // Deletes only images PrivacySyncManager still contains. displayName is matched against
        // file_sha, so every row with that hash in that album is removed.
        if (PrivacySyncManager.getInstance().containsPhoto(image)) {

            String whereClause = "file_sha=? AND cloud_album_id=?";
            String[] whereArgs = {image.displayName, String.valueOf(image.albumType)};
            db.delete("cloud_privacy_image", whereClause, whereArgs);
        }


    }

    private void upsertImage(CloudImageInfo image) {

        if (image == null) {
            return;
        }

        // Images already known as private get an update of their matching rows, and an update that
        // matches nothing is not followed by an insert. Other images are inserted as insertImage
        // does.
        if (PrivacySyncManager.getInstance().isPrivateImage(image)) {
            ContentValues values = CloudImageMapper.imageInfoToValues(image);

            String whereClause = "file_sha=? AND cloud_album_id=?";
            String[] whereArgs = {image.displayName, String.valueOf(image.albumType)};
            db.update("cloud_privacy_image", values, whereClause, whereArgs);

        } else {

            CloudImageItem item = PrivacySyncManager.getInstance().getCloudImageInfo(image);

            if (null != item) {
                ContentValues values = CloudImageMapper.imageInfoToValues(image);
                long row_id = db.insert("cloud_privacy_image", null, values);
                image.mediaType = (int) row_id;
                item.setId((int) row_id);
            }
        }

    }


    @Override
    public int count() {

        if (db == null || !db.isOpen()) {
            return 0;
        }

        // Several rows sharing one file_sha count once; for example, rows with hashes a, a, b give
        // 2.
        String sql = String.format("select count(distinct %s) from %s", "file_sha", "cloud_privacy_image");

        CloudDatabaseHelper.readLock("cloud_privacy_image");
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);

            if (cursor != null) {
                cursor.moveToFirst();
                int count = (int) cursor.getLong(0);
                return count;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            CloudDatabaseHelper.readUnlock("cloud_privacy_image");
        }

        return 0;
    }


    @Override
    public void saveAll(ArrayList<CloudImageInfo> infos) {

        if (db == null || !db.isOpen()) {
            return;
        }

        if (infos == null || infos.size() <= 0) {
            return;
        }

        // The private helpers below take no lock of their own and rely on this write lock and
        // transaction.
        CloudDatabaseHelper.writeLock("cloud_privacy_image");

        try {
            db.beginTransaction();

            // Items with any status3 other than 1, 2 or 3 are skipped.
            for (CloudImageInfo item : infos) {

                // 1: insert, 2: delete, 3: update or insert
                if (item.status3 == 1) {
                    insertImage(item);
                } else if (item.status3 == 2) {
                    deleteImage(item);
                } else if (item.status3 == 3) {
                    upsertImage(item);
                }
            }

            // Reached only if no item threw. Otherwise endTransaction rolls back the whole batch,
            // including rows already written, and the method returns normally after printing the
            // exception.
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();

        } finally {

            if (db != null) {
                db.endTransaction();
            }

            CloudDatabaseHelper.writeUnlock("cloud_privacy_image");
        }
    }


    public ArrayList<CloudImageItem> getAlbumList() {

        StringBuilder sb = new StringBuilder();
        sb.append("_id").append(",").append("cloud_album_id").append(",").append("file_sha").append(",").append("relate_sha")
                .append(",").append("image_taken_date");
        // Returns one row per file_sha, newest image_taken_date first. The other selected columns
        // come from one row of each group, as SQLite picks it.
        String sql = String.format("select %s from %s GROUP BY %s ORDER BY %s DESC"
                , sb.toString()
                , "cloud_privacy_image"
                , "file_sha"
                , "image_taken_date"
        );

        ArrayList<CloudImageItem> list = queryAlbumsBy(sql, null);

        if (list != null) {
            return list;
        }

        return null;
    }

    /**
     * Used with queries that select _id, cloud_album_id, file_sha, relate_sha and
     * image_taken_date, and maps each row with cursorToImageKey. The list is presized to 5000, the
     * page size used elsewhere. The read runs in a transaction marked successful only when rows
     * were read, and any exception gives null rather than a partial list.
     */
    protected ArrayList<CloudImageItem> queryAlbumsBy(String sql, String[] args) {

        ArrayList<CloudImageItem> list = new ArrayList<CloudImageItem>(5000);
        Cursor cursor = null;

        CloudDatabaseHelper.readLock("cloud_privacy_image");
        try {
            db.beginTransaction();
            cursor = db.rawQuery(sql, args);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    list.add(CloudImageMapper.cursorToImageKey(cursor));
                }
            }
            if (list.size() > 0)
                db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
            return null;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.endTransaction();
            }

            CloudDatabaseHelper.readUnlock("cloud_privacy_image");
        }

        return list;
    }

    /**
     * Returns the single row with this _id, or null when none matches or the query fails.
     */
    @Override
    public CloudImageInfo findById(long id) {
        String sql = String.format("select * from %s where %s = ?", "cloud_privacy_image", "_id");
        String[] args = new String[]{String.valueOf(id)};
        ArrayList<CloudImageInfo> results = queryImages(sql, args);
        if (results != null && results.size() > 0) {
            return results.get(0);
        }
        return null;
    }

    public ArrayList<CloudImageInfo> queryBySha(String sha) {
        // Returns all rows for one hash across albums, newest first. The list is empty when none
        // match, and the result is null if the query fails.
        String sql = String.format("select * from %s where %s = ? ORDER BY %s DESC", "cloud_privacy_image", "file_sha", "image_taken_date");
        String[] args = new String[]{sha};
        ArrayList<CloudImageInfo> results = queryImages(sql, args);

        return results;
    }


    /**
     * length is a page count rather than a row count. Above zero, the offset is recorded, a
     * negative offset forces page length 1, and the query runs. At zero or below, the result is an
     * empty page at offset 0 and no query runs.
     */
    protected ListResult<CloudImageInfo> buildPage(String queryAll, String[] strings, int offset, int length) {
        ListResult<CloudImageInfo> listResult = new ListResult<>();

        if (length > 0) {
            listResult.setPageOffset(offset);
            if (offset < 0) {
                listResult.setPageLength(1);
            } else {
                listResult.setPageLength(length);
            }
            ArrayList<CloudImageInfo> items = queryImages(queryAll, strings);
            if (items != null) {
                listResult.setItems(items);
            }
        } else {
            listResult.setPageOffset(0);
            listResult.setPageLength(0);
        }

        return listResult;
    }

    /**
     * Same locking, transaction and null-on-error pattern as queryAlbumsBy, but each row becomes a
     * full CloudImageInfo through cursorToImageInfo.
     */
    protected ArrayList<CloudImageInfo> queryImages(String sql, String[] args) {

        ArrayList<CloudImageInfo> list = new ArrayList<CloudImageInfo>(5000);
        Cursor cursor = null;

        CloudDatabaseHelper.readLock("cloud_privacy_image");
        try {
            db.beginTransaction();
            cursor = db.rawQuery(sql, args);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    list.add(CloudImageMapper.cursorToImageInfo(cursor));
                }
            }
            if (list.size() > 0)
                db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return null;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.endTransaction();
            }

            CloudDatabaseHelper.readUnlock("cloud_privacy_image");
        }

        return list;
    }

    /**
     * ids are written straight into an IN list; for example, [3, 7, 9] becomes 3,7,9 once the
     * trailing comma is removed. The result keeps one row per file_sha, newest first, and null or
     * empty ids return null without querying.
     */
    public ArrayList<CloudImageInfo> queryImagesByIds(ArrayList<Long> ids) {

        if (ids != null && ids.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (Long item : ids) {
                sb.append(item.longValue()).append(",");
            }

            sb.deleteCharAt(sb.length() - 1);
            String sql = String.format("select * from %s where %s in (%s) GROUP BY %s ORDER BY %s DESC", "cloud_privacy_image", "_id", sb.toString(), "file_sha", "image_taken_date");
            return queryImages(sql, null);
        }

        return null;
    }

    /**
     * sql may be any query whose first column of the first row holds the count, and strings fill
     * its placeholders. Returns 0 when the database is closed or the query fails.
     */
    public int countByQuery(String sql, String[] strings) {

        if (db == null || !db.isOpen()) {
            return 0;
        }

        Cursor cursor = null;

        CloudDatabaseHelper.readLock("cloud_privacy_image");
        try {
            cursor = db.rawQuery(sql, strings);

            if (cursor != null) {
                cursor.moveToFirst();
                int count = (int) cursor.getLong(0);
                return count;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            CloudDatabaseHelper.readUnlock("cloud_privacy_image");
        }

        return 0;
    }

    // Number of 5000-row pages needed for the count returned by the query.
    public int countPages(String sql, String[] args) {
        // For example, 12001 matches give 12001 / 5000 = 2.4002, rounded up to 3 pages, and 0
        // matches give 0.
        return (int) Math.ceil(countByQuery(sql, args) * 1.0 / 5000.0);
    }


    /**
     * Builds the IN list the same way as queryImagesByIds, but selects only the key columns, so
     * the results are CloudImageItem keys, one per file_sha.
     */
    public ArrayList<CloudImageItem> queryAlbumsByIds(ArrayList<Long> ids) {

        if (ids != null && ids.size() > 0) {

            StringBuilder sb = new StringBuilder();
            for (Long item : ids) {
                sb.append(item.longValue()).append(",");
            }

            sb.deleteCharAt(sb.length() - 1);
            StringBuilder all_param = new StringBuilder();
            all_param.append("_id").append(",").append("cloud_album_id").append(",").append("file_sha")
                    .append(",").append("relate_sha").append(",").append("image_taken_date");

            String sql = String.format("select %s from %s where %s in (%s) GROUP BY %s ORDER BY %s DESC", all_param.toString(),
                    "cloud_privacy_image",
                    "_id",
                    sb.toString(),
                    "file_sha",
                    "image_taken_date");

            return queryAlbumsBy(sql, null);
        }

        return null;
    }

    public ArrayList<CloudImageItem> queryAlbumsBySuffix(String... suffix) {
        if (suffix != null && suffix.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < suffix.length; i++) {
                // Builds one placeholder per suffix joined by OR, so (jpg, png) gives two
                // file_suffix =? tests. The suffix values are bound as arguments, not written into
                // the SQL.
                sb.append("file_suffix").append(" =? ");
                if (i < suffix.length - 1) {
                    sb.append(" OR ");
                }
            }

            String whereClause = sb.toString();
            String[] args = new String[suffix.length];
            for (int i = 0; i < suffix.length + 2; i++) {
                if (i < suffix.length) {
                    args[i] = suffix[i];
                }
            }
            String sql = String.format("select %s,%s,%s,%s,%s from %s where %s GROUP BY %s ORDER BY %s DESC", "_id",
                    "cloud_album_id", "file_sha", "relate_sha", "image_taken_date",
                    "cloud_privacy_image", whereClause,
                    "file_sha", "image_taken_date");

            return queryAlbumsBy(sql, args);
        }
        return null;
    }

    public ListResult<CloudImageInfo> queryPageBySuffix(int page, String... suffix) {

        if (suffix != null && suffix.length > 0) {

            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < suffix.length; i++) {
                sb.append("file_suffix").append(" =? ");
                if (i < suffix.length - 1) {
                    sb.append(" OR ");
                }
            }

            String whereClause = sb.toString();

            String sql = String.format("select count(distinct %s) from %s where %s",
                    "file_sha",
                    "cloud_privacy_image", whereClause);

            // countPages gets the suffixes as its arguments because the count query has the same
            // placeholders. It returns pages of distinct hashes, and zero pages makes the method
            // return null.
            int count = countPages(sql, suffix);
            if (count > 0) {

                // Suffix values fill the OR placeholders, then the last two fill limit ?,? with
                // row offset page * 5000 and row count 5000. For example, page 2 with two suffixes
                // gives [s0, s1, 10000, 5000].
                String[] args = new String[suffix.length + 2];
                for (int i = 0; i < suffix.length + 2; i++) {
                    if (i < suffix.length) {
                        args[i] = suffix[i];
                    } else if (i == suffix.length) {
                        args[i] = String.valueOf(page * 5000);
                    } else if (i == suffix.length + 1) {
                        args[i] = String.valueOf(5000);
                    }
                }

                String main_sql = String.format("select * from %s where %s GROUP BY %s ORDER BY %s DESC limit ?,?",
                        "cloud_privacy_image", whereClause,
                        "file_sha", "image_taken_date");

                // buildPage receives the page number as offset and the page count as length, so
                // page 2 of 3 reports offset 2 and length 3.
                return buildPage(main_sql, args, page, count);
            }

        }

        return null;
    }

    public boolean updateAll(ArrayList<CloudImageInfo> changeList) {

        if (db == null || !db.isOpen())
            return false;

        if (changeList == null || changeList.size() <= 0)
            return false;

        try {
            CloudDatabaseHelper.writeLock("cloud_privacy_image");
            db.beginTransaction();
            boolean success = true;

            for (CloudImageInfo image : changeList) {

                ContentValues values = CloudImageMapper.imageInfoToValues(image);

                String whereClause = "file_sha=? AND cloud_album_id=?";

                String[] whereArgs = {image.displayName, String.valueOf(image.albumType)};

                int row_affect = db.update("cloud_privacy_image", values, whereClause, whereArgs);

                // success turns false as soon as any image matches no row and stays false, while
                // the loop still runs the remaining updates.
                success &= row_affect > 0;
            }

            // If success is false the transaction is not marked, so endTransaction rolls back
            // every update in the batch, including those that matched. An exception likewise rolls
            // back and returns false.
            if (success) {
                db.setTransactionSuccessful();
            }

            return success;

        } catch (Exception e) {
            return false;

        } finally {
            if (db != null) {
                db.endTransaction();
            }
            CloudDatabaseHelper.writeUnlock("cloud_privacy_image");
        }
    }
}
