/*
 * Stores and reads gallery image records in one SQLite table, mapping each ImageInfo field to a
 * column and packing the tag ids and the smart-cut rectangle as JSON text. One shared instance
 * holds the database opened by GalleryDatabaseHelper, and every read or write takes that helper's
 * read or write lock and releases it in a finally block. Writes build their column values with
 * buildValues or buildPartialValues and find rows by the path column; the batch variants run all
 * their rows in one transaction. Reads turn each cursor row into an ImageInfo through
 * readImageInfo. loadAll first counts the rows, then reads them in pages of 1000 on up to three
 * pool threads and waits on a latch until every page is done.
 */
package com.tencent.gallerymanager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.RectF;
import android.text.TextUtils;

import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.gallerymanager.util.cache.ThreadFactories;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图片信息的数据库入口
 */
public class ImageDao {

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to a
     * half-built object.
     */
    private static volatile ImageDao instance = null;
    /**
     * Whatever openDatabase returns; each public method checks it for null before use and returns
     * its failure value (false, 0 or null).
     */
    protected SQLiteDatabase database = null;

    ImageDao(Context context) {
        database = GalleryDatabaseHelper.openDatabase(context);
    }

    /**
     * Builds the values for a whole row. Fields go to columns as written here, not by matching
     * names: displayName goes to sha, sourceId to flag_ext, locationName to festival, city to
     * festival_date, district to city, and favorite to is_delete. readImageInfo reverses the same
     * mapping.
     */
    private ContentValues buildValues(ImageInfo info) {
        ContentValues values = new ContentValues();
        values.put("path", info.path);
        values.put("name", info.fileName);
        values.put("width", info.width);
        values.put("height", info.height);
        values.put("size", info.size);
        values.put("date_modified", info.modifyTime);
        values.put("date_taken", info.createTime);
        values.put("latitude", info.latitude);
        values.put("longitude", info.longitude);
        values.put("orientation", info.orientation);
        values.put("sha", info.displayName);
        values.put("classify_status", info.classifyStatus);
        values.put("bucket_id", info.bucketId);
        values.put("thumbnail", info.thumbnail);
        values.put("flag_ext", info.sourceId);
        values.put("favorite_flag", info.favoriteFlag ? 1 : 0);
        values.put("favorite_path", info.favoritePath);
        values.put("choice_type", info.choiceType);
        // Tag ids are stored as a JSON object holding one array. For example, tagIds [3, 7] gives
        // {"classify_ids":[3,7]}, and a null or empty list gives an empty array, so the column is
        // never left unset by this method.
        if (info.tagIds != null && info.tagIds.size() > 0) {
            JSONObject jsonObject = new JSONObject();
            try {
                JSONArray jsonArray = new JSONArray(info.tagIds);
                jsonObject.put("classify_ids",jsonArray);
                values.put("classify_ids", jsonObject.toString());
            } catch (Exception e) {
            }
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                JSONArray jsonArray = new JSONArray();
                jsonObject.put("classify_ids",jsonArray);
                values.put("classify_ids",jsonObject.toString());
            } catch (Exception e) {
            }
        }
        values.put("festival", info.locationName);
        values.put("festival_date", info.city);
        values.put("city", info.district);
        values.put("is_delete", info.favorite ? 1 : 0);
        // The region column is written only while flag 65536 is set, and the flag is then cleared
        // on the caller's object. A later build of the same object leaves the column out, so an
        // update keeps the stored region and an insert leaves it NULL.
        if (ImageInfoUtils.hasFlag(info, 65536)) {
            values.put("smart_cut_region", toSmartCutJson(info.sortTime, info.rect));
            ImageInfoUtils.setFlag(info, 65536, false);
        }
        // Only videos carry the video_duration column, and its value comes from cloudId. For other
        // items an update leaves the stored value alone.
        if (ImageInfoUtils.isVideo(info)) {
            values.put("video_duration", info.cloudId);
        }
        return values;
    }

    /**
     * Builds the same column mapping as buildValues, but only for the column names found in
     * fields. Names that match none of the checks below are ignored, so with fields {"width",
     * "height"} the result holds just path, width and height.
     */
    private ContentValues buildPartialValues(ImageInfo info, Set<String> fields) {
        ContentValues values = new ContentValues();

        // Path is always included, and it is the same value the update uses to find the row, so
        // writing it changes nothing.
        values.put("path", info.path);

        if (fields.contains("name")) {
            values.put("name", info.fileName);
        }

        if (fields.contains("width")) {
            values.put("width", info.width);
        }

        if (fields.contains("height")) {
            values.put("height", info.height);
        }

        if (fields.contains("size")) {
            values.put("size", info.size);
        }

        if (fields.contains("date_modified")) {
            values.put("date_modified", info.modifyTime);
        }

        if (fields.contains("date_taken")) {
            values.put("date_taken", info.createTime);
        }

        if (fields.contains("latitude")) {
            values.put("latitude", info.latitude);
        }

        if (fields.contains("longitude")) {
            values.put("longitude", info.longitude);
        }

        if (fields.contains("orientation")) {
            values.put("orientation", info.orientation);
        }

        if (fields.contains("sha")) {
            values.put("sha", info.displayName);
        }

        if (fields.contains("classify_status")) {
            values.put("classify_status", info.classifyStatus);
        }

        if (fields.contains("bucket_id")) {
            values.put("bucket_id", info.bucketId);
        }

        if (fields.contains("thumbnail")) {
            values.put("thumbnail", info.thumbnail);
        }

        if (fields.contains("flag_ext")) {
            values.put("flag_ext", info.sourceId);
        }

        if (fields.contains("favorite_flag")) {
            values.put("favorite_flag", info.favoriteFlag ? 1 : 0);
        }

        if (fields.contains("favorite_path")) {
            values.put("favorite_path", info.favoritePath);
        }

        if (fields.contains("choice_type")) {
            values.put("choice_type", info.choiceType);
        }

        if (fields.contains("classify_ids")) {
            if (info.tagIds != null && info.tagIds.size() > 0) {
                JSONObject jsonObject = new JSONObject();
                try {
                    JSONArray jsonArray = new JSONArray(info.tagIds);
                    jsonObject.put("classify_ids", jsonArray);
                    values.put("classify_ids", jsonObject.toString());
                } catch (Exception e) {
                }
            } else {
                JSONObject jsonObject = new JSONObject();
                try {
                    JSONArray jsonArray = new JSONArray();
                    jsonObject.put("classify_ids", jsonArray);
                    values.put("classify_ids", jsonObject.toString());
                } catch (Exception e) {
                }
            }
        }

        if (fields.contains("festival")) {
            values.put("festival", info.locationName);
        }

        if (fields.contains("festival_date")) {
            values.put("festival_date", info.city);
        }

        if (fields.contains("city")) {
            values.put("city", info.district);
        }

        if (fields.contains("is_delete")) {
            values.put("is_delete", info.favorite ? 1 : 0);
        }

        // Even when listed, the region and duration columns keep the same extra conditions as in
        // buildValues: flag 65536 must be set for the region (and is cleared afterwards), and the
        // item must be a video for the duration.
        if (fields.contains("smart_cut_region")) {
            if (ImageInfoUtils.hasFlag(info, 65536)) {
                values.put("smart_cut_region", toSmartCutJson(info.sortTime, info.rect));
                ImageInfoUtils.setFlag(info, 65536, false);
            }
        }

        if (fields.contains("video_duration")) {
            if (ImageInfoUtils.isVideo(info)) {
                values.put("video_duration", info.cloudId);
            }
        }

        return values;
    }

    /**
     * Reads columns by name, so the SELECT must return every column listed in createTableSql, in
     * any order. Does the reverse of buildValues's field mapping, with the same crossed names.
     */
    private ImageInfo readImageInfo(Cursor cursor) {
        ImageInfo info = new ImageInfo();

        info.id = cursor.getLong(cursor.getColumnIndex("id"));
        info.path = cursor.getString(cursor.getColumnIndex("path"));
        info.fileName = cursor.getString(cursor.getColumnIndex("name"));
        info.width = cursor.getInt(cursor.getColumnIndex("width"));
        info.height = cursor.getInt(cursor.getColumnIndex("height"));
        info.size = cursor.getLong(cursor.getColumnIndex("size"));
        info.modifyTime = cursor.getLong(cursor.getColumnIndex("date_modified"));
        info.createTime = cursor.getLong(cursor.getColumnIndex("date_taken"));
        info.latitude = cursor.getFloat(cursor.getColumnIndex("latitude"));
        info.longitude = cursor.getFloat(cursor.getColumnIndex("longitude"));
        info.orientation = cursor.getInt(cursor.getColumnIndex("orientation"));
        info.displayName = cursor.getString(cursor.getColumnIndex("sha"));
        info.classifyStatus = cursor.getInt(cursor.getColumnIndex("classify_status"));
        info.bucketId = cursor.getInt(cursor.getColumnIndex("bucket_id"));
        info.thumbnail = cursor.getString(cursor.getColumnIndex("thumbnail"));
        info.sourceId = cursor.getInt(cursor.getColumnIndex("flag_ext"));

        // Only a stored value of exactly 1 counts as true; 0, NULL (read as 0) or any other number
        // gives false. The same rule applies to is_delete below.
        int favInt = cursor.getInt(cursor.getColumnIndex("favorite_flag"));
        info.favoriteFlag = (favInt == 1);

        info.favoritePath = cursor.getString(cursor.getColumnIndex("favorite_path"));
        info.choiceType = (short) cursor.getInt(cursor.getColumnIndex("choice_type"));

        // Starts with an empty list so the field is never null. If the JSON cannot be parsed, the
        // list stays empty. If a later entry is not an integer, the tags read before it are kept.
        info.tagIds = new ArrayList<>();
        String tagIds = cursor.getString(cursor.getColumnIndex("classify_ids"));
        try {
            JSONObject jInfo = new JSONObject(tagIds);
            JSONArray jsonArray = jInfo.optJSONArray("classify_ids");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int index = 0; index < jsonArray.length(); index++) {
                    info.tagIds.add(new Integer(jsonArray.getInt(index)));
                }
            }
        } catch (Exception e) {
        }

        info.locationName = cursor.getString(cursor.getColumnIndex("festival"));
        info.city = cursor.getString(cursor.getColumnIndex("festival_date"));
        info.district = cursor.getString(cursor.getColumnIndex("city"));
        info.favorite = cursor.getInt(cursor.getColumnIndex("is_delete")) == 1;

        // A stored bucket id of 0 is treated as unset, and ImageInfoUtils.updateFolderId is asked
        // to fill it in on the object that gets returned.
        if (info.bucketId == 0) {
            ImageInfoUtils.updateFolderId(info);
        }
        // The single region column holds both values: the first four array entries become the
        // rectangle and the fifth becomes sortTime.
        info.rect = parseSmartCutRegion(cursor.getString(cursor.getColumnIndex("smart_cut_region")));
        info.sortTime = parseSmartCutTime(cursor.getString(cursor.getColumnIndex("smart_cut_region")));

        info.cloudId = cursor.getLong(cursor.getColumnIndex("video_duration"));

        return info;
    }

    /**
     * Reads entries 0 to 3 of the smart_cut_region array into left, top, right and bottom. Empty
     * text or an unparsable object gives an all-zero rectangle. An array with fewer than four
     * entries keeps the edges set before the index that threw.
     */
    private RectF parseSmartCutRegion(String regionString) {
        RectF rectF = new RectF();
        if (!TextUtils.isEmpty(regionString)) {
            try {
                JSONObject jInfo = new JSONObject(regionString);
                JSONArray jsonArray = jInfo.optJSONArray("smart_cut_region");
                if (jsonArray != null && jsonArray.length() > 0) {
                    rectF.left = (float) jsonArray.getDouble(0);
                    rectF.top = (float) jsonArray.getDouble(1);
                    rectF.right = (float) jsonArray.getDouble(2);
                    rectF.bottom = (float) jsonArray.getDouble(3);
                }
            } catch (Exception e) {
            }
        }
        return rectF;
    }

    /**
     * Reads entry 4 of the same array and cuts the double down to a long. It returns 0 when the
     * text is empty, cannot be parsed or has fewer than five entries.
     */
    private long parseSmartCutTime(String regionString) {
        long time = 0;
        if (!TextUtils.isEmpty(regionString)) {
            try {
                JSONObject jInfo = new JSONObject(regionString);
                JSONArray jsonArray = jInfo.optJSONArray("smart_cut_region");
                if (jsonArray != null && jsonArray.length() > 0) {
                    time = (long) jsonArray.getDouble(4);
                }
            } catch (Exception e) {
            }
        }
        return time;
    }

    /**
     * Packs the rectangle and time as {"smart_cut_region":[left, top, right, bottom, time]}. This
     * is the same layout the two parse methods read.
     */
    private String toSmartCutJson(long time, RectF rect) {
        JSONObject jsonObject = new JSONObject();
        // A null rectangle, or one with no positive width or height, is stored as empty text.
        // Reading it back gives a zero rectangle and time 0.
        if (rect == null || (rect.width() <= 0 || rect.height() <= 0)) {
            return "";
        }
        try {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(rect.left);
            jsonArray.put(rect.top);
            jsonArray.put(rect.right);
            jsonArray.put(rect.bottom);
            jsonArray.put(time);
            jsonObject.put("smart_cut_region", jsonArray);
            return jsonObject.toString();
        } catch (Exception e) {
        }
        return "";
    }


    /**
     * This column list must match buildValues and readImageInfo. readImageInfo looks each column
     * up by name, and a missing column makes the read throw, which makes the readers skip rows.
     */
    public static String createTableSql(String tableName) {
        // Uses an autoincrement id as the key. Path has no UNIQUE constraint, so several rows can
        // share a path, and every write matched by path then touches all of them.
        String sql = String.format("CREATE TABLE  IF NOT EXISTS %s(" +
                        "id INTEGER primary key autoincrement," +
                        "path TEXT," +
                        "name TEXT," +
                        "width INTEGER," +
                        "height INTEGER," +
                        "size LONG," +
                        "date_modified LONG,"
                        + "date_taken LONG," +
                        "latitude FLOAT,"
                        + "longitude FLOAT,"
                        + "orientation INTEGER," +
                        "sha TEXT,"
                        + "classify_status INTEGER," +
                        "bucket_id LONG,"
                        + "thumbnail TEXT," +
                        "flag_ext INTEGER," +
                        "classify_ids TEXT," +
                        "festival TEXT," +
                        "festival_date TEXT," +
                        "city TEXT," +
                        "is_delete INTEGER," +
                        "smart_cut_region TEXT," +
                        "favorite_flag INTEGER," +
                        "favorite_path TEXT," +
                        "choice_type INTEGER," +
                        "video_duration LONG" +
                        ");",
                tableName);
        return sql;
    }

    /**
     * Lazily creates the one shared instance. Only the first caller's Context is used to open the
     * database, and the Contexts passed in later calls are ignored.
     */
    public static ImageDao getInstance(Context context) {
        if (instance == null) {
            synchronized (ImageDao.class) {
                if (instance == null) {
                    instance = new ImageDao(context);
                }
            }
        }
        return instance;
    }

    /**
     * Reads one page of up to 1000 rows for loadAll. Several of these run at once on pool threads,
     * each with its own read lock and cursor, and they add their rows to the shared synchronized
     * list.
     */
    private void loadPage(int i, List<AbsImageInfo> data, CountDownLatch latch) {
        long s = System.currentTimeMillis();

        ArrayList<AbsImageInfo> pageData = new ArrayList<>(1000);
        Cursor c = null;
        try {
            // Page i starts at row i × 1000. For example, page 2 reads rows 2000 to 2999. There is
            // no ORDER BY, so the order of rows within a page is whatever SQLite returns.
            final String sql = String.format("select * from %s limit 1000 offset %d", getTableName(), i * 1000);

            lockRead();
            c = database.rawQuery(sql, null);
            if (c != null) {
                String countMsg = "loadImageDB cursor count + " + c.getCount();
                while (c.moveToNext()) {
                    AbsImageInfo info = readImageInfo(c);
                    // Rows whose is_delete column is 1 (the favorite field) are left out here,
                    // though queryAll still returns them.
                    if (info != null && !info.favorite) {
                        pageData.add(info);
                    }
                }
            }
            // 收集数据
            data.addAll(pageData);
        } catch (Exception e) {
            // An exception while reading a page skips that page; the stored rows are kept.
            e.printStackTrace();
        } finally {
            unlockRead();
            if (c != null)
                c.close();
            // The countdown sits in finally, so a page that fails still releases loadAll's await;
            // otherwise loadAll would wait forever.
            latch.countDown();
        }
        String f = "loadImageDB " + i + ":" + (System.currentTimeMillis() - s);
    }

    /**
     * Writes only the sha column, taken from displayName, for each item's path, all in one
     * transaction. Returns false on empty input or on any exception, which rolls the whole batch
     * back. Otherwise it returns true, even when no rows matched.
     */
    public boolean updateShas(ArrayList<ImageInfo> imageInfos) {

        if (database == null) {
            return false;
        }

        if (imageInfos == null || imageInfos.size() <= 0) {
            return false;
        }

        if (!database.isOpen()) {
            return false;
        }

        try {
            lockWrite();
            database.beginTransaction();
            try {
                //循环更新每条记录
                for (AbsImageInfo info : imageInfos) {
                    ContentValues values = new ContentValues();
                    values.put("sha", info.displayName);
                    // String concatenation turns a null path into the text "null" instead of
                    // passing a null argument.
                    String[] args = {"" + info.path};
                    database.update(getTableName(), values,
                            "path" + "=?", args);
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            return false;
        } finally {
            unlockWrite();
        }
        return true;
    }

    /**
     * Hooks that hand locking to GalleryDatabaseHelper's shared lock. Being protected, they can be
     * overridden together with getTableName.
     */
    protected void lockWrite() {
        GalleryDatabaseHelper.lockWrite();
    }

    protected void unlockWrite() {
        GalleryDatabaseHelper.unlockWrite();
    }

    /**
     * Inserts one full row built by buildValues. Succeeds only when SQLite returns a positive row
     * id, so an insert error, which SQLiteDatabase.insert reports as -1, gives false.
     */
    public boolean insert(ImageInfo entity) {

        if (database == null) {
            return false;
        }

        ContentValues values = buildValues(entity);

        boolean isSuccess = false;
        try {
            lockWrite();
            if (database.isOpen()) {
                long id = database.insert(getTableName(), null, values);
                if (id > 0) {
                    isSuccess = true;
                }
            }
        } catch (Exception e) {
        } finally {
            unlockWrite();
        }
        return isSuccess;
    }

    /**
     * Inserts every item in one transaction and returns how many got a positive row id. A row that
     * fails to insert is not counted, and the rows around it still commit.
     */
    public int insertAll(ArrayList<ImageInfo> list) {

        if (database == null) {
            return 0;
        }

        if (list == null || list.size() < 1) {
            return 0;
        }

        if (!database.isOpen()) {
            return 0;
        }

        int successCount = 0;

        try {
            lockWrite();
            database.beginTransaction();
            try {
                for (ImageInfo entity : list) {
                    ContentValues values = buildValues(entity);
                    long id = 0;
                    if (database.isOpen()) {
                        id = database.insert(getTableName(), null, values);
                    }
                    if (id > 0) {
                        successCount++;
                    }
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            unlockWrite();
        }
        return successCount;
    }

    /**
     * Deletes every row in the table. Returns false when the table was already empty, because
     * success here means at least one row was removed.
     */
    public boolean deleteAll() {

        if (database == null) {
            return false;
        }

        boolean isSuccess = false;
        try {
            lockWrite();
            if (!database.isOpen()) {
                return false;
            }
            int deleteCount = database.delete(getTableName(), null, null);
            if (deleteCount > 0) {
                isSuccess = true;
            }
        } catch (Exception e) {
            return false;
        } finally {
            unlockWrite();
        }
        return isSuccess;
    }

    /**
     * Removes every row whose path equals the entity's path, and returns true if at least one row
     * went.
     */
    public boolean delete(ImageInfo entity) {

        if (database == null) {
            return false;
        }

        if (entity == null) {
            return false;
        }

        String[] args = {entity.path};
        boolean isSuccess = false;
        try {
            lockWrite();
            if (database.isOpen()) {
                int deleteCount = database.delete(getTableName(), "path" + "=?", args);
                if (deleteCount > 0) {
                    isSuccess = true;
                }
            }
        } catch (Exception e) {
            String f = " deleteImage e =" + e.toString();
            return false;
        } finally {
            unlockWrite();
        }
        return isSuccess;
    }

    /**
     * Deletes by path for each item in one transaction. Returns true once the transaction ends
     * normally, however many rows were actually removed.
     */
    public boolean deleteBatch(ArrayList<ImageInfo> list) {

        if (database == null) {
            return false;
        }

        if (list == null || list.size() <= 0) {
            return false;
        }

        if (!database.isOpen()) {
            return false;
        }

        try {
            lockWrite();
            database.beginTransaction();
            try {
                //循环删除每条记录
                for (ImageInfo info : list) {
                    String[] args = {info.path};
                    // The catch around each row lets the loop go on, and lets the transaction
                    // still be marked successful when one delete throws.
                    try {
                        database.delete(getTableName(),
                                "path" + "=?", args);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            unlockWrite();
        }
        return true;
    }

    /**
     * Returns every row, including those with is_delete set, newest first. Returns null only when
     * there is no database, and an empty list when it is closed or the query fails.
     */
    public ArrayList<ImageInfo> queryAll() {

        if (database == null) {
            return null;
        }
        ArrayList<ImageInfo> list;
        Cursor c = null;
        list = new ArrayList<>();
        try {
            // Rows are sorted by date_taken, and date_modified breaks ties. For example, two rows
            // with the same date_taken come out with the more recently modified one first.
            final String sql = String.format("select * from %s ORDER BY date_taken DESC, date_modified DESC", getTableName());
            lockRead();
            if (database.isOpen()) {
                c = database.rawQuery(sql, null);
            }
            if (c != null) {
                while (c.moveToNext()) {
                    ImageInfo info = readImageInfo(c);
                    if (info != null) {
                        list.add(info);
                    }
                }
            }
        } catch (Exception e) {
            // As in loadPage, a read failure keeps the stored rows. The caller
            // still gets the rows read before the failure.
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
            unlockRead();
        }

        return list;
    }

    /**
     * Returns null when no row has this path or the query throws.
     */
    public ImageInfo queryByPath(String path) {

        if (database == null) {
            return null;
        }

        ImageInfo entity = null;
        Cursor c = null;
        try {
            final String sql = String.format("select * from %s where path=?", getTableName());
            lockRead();
            if (database.isOpen()) {
                c = database.rawQuery(sql, new String[]{path});
            }
            if (c != null) {
                // When several rows share the path, each one overwrites entity, so the last row
                // the cursor returns is the one given back.
                while (c.moveToNext()) {
                    entity = readImageInfo(c);
                }
            }
        } catch (Exception e) {
        } finally {
            if (c != null)
                c.close();
            unlockRead();
        }
        return entity;
    }

    /**
     * 加载DB中的所有图片信息
     */
    public ArrayList<ImageInfo> loadAll() {

        // Returns null when there is no database, and also when it is closed, because data is only
        // created after the open check.
        if (database == null) {
            return null;
        }
        ArrayList<AbsImageInfo> data = null;
        long s = 0;
        try {
            if (database.isOpen()) {
                lockRead();
                s = System.currentTimeMillis();
                // 先查询总共的数据条数
                int dataCount = 0;
                try {
                    final String sql = String.format("select count(*) from %s", getTableName());

                    // The count query runs under its own read lock, which is released before the
                    // page tasks start, so each page can take the read lock for itself.
                    Cursor c = database.rawQuery(sql, null);
                    c.moveToFirst();
                    dataCount = (int) c.getLong(0);
                    c.close();
                    data = new ArrayList<>(dataCount);
                    String mark = "loadImageDB tableName " + getTableName();
                    String markCount = "loadImageDB count " + dataCount + " time:"
                            + (System.currentTimeMillis() - s);

                    s = System.currentTimeMillis();
                } finally {
                    unlockRead();
                }

                // 按照每页1000算出页数
                int times = (int) Math.ceil(dataCount / (float) 1000);
                // The page count is the row count divided by 1000 and rounded up. For example,
                // 2500 rows give 3 pages and 1000 rows give 1. An empty table returns the empty
                // list before any pool is created.
                if (times <= 0) {
                    return (ArrayList) data;
                }

                // 开启线程池
                ExecutorService service = Executors.newFixedThreadPool(
                        (times <= 3) ? times : 3,
                        ThreadFactories.newNamedFactory("ImageDB_Pool", 10)
                );

                // Starts at the page count, and each loadPage lowers it once, so the await below
                // returns only after every page has finished, whether it succeeded or failed.
                final CountDownLatch mLatch = new CountDownLatch(times);
                // 各页线程共同写入的结果列表
                List<AbsImageInfo> pageData = Collections
                        .synchronizedList(new ArrayList<AbsImageInfo>());

                String pages = "loadImageDB 11 times " + times;
                int finalTimes = times;
                // All pages go to a pool of at most three threads, so with 7 pages some threads
                // run several pages one after another.
                for (int i = 0; i < times && i < finalTimes; i++) {
                    String page = "loadImageDB 22 times " + times + ", i = " + i + ", finalTimes = " + finalTimes;
                    int finalI = i;

                    // finalI is copied into a separate local because the lambda can only capture a
                    // variable that is effectively final, and the loop counter is not.
                    service.submit(() -> loadPage(finalI, pageData, mLatch));
                }
                String psend = "loadImageDB submit end time:" + (System.currentTimeMillis() - s);

                s = System.currentTimeMillis();
                try {
                    // Blocks the calling thread until all pages are done. Pages finish in any
                    // order, so the combined list is not sorted the way queryAll's is.
                    mLatch.await();

                    data.addAll(pageData);
                } finally {
                    // shutdown lets the pool's threads end after their tasks, and because it sits
                    // in finally, an interrupted await does not leave them running.
                    service.shutdown();
                }
                String padd = "loadImageDB add end time:" + (System.currentTimeMillis() - s);
                s = System.currentTimeMillis();
            }
        } catch (Exception e) {
            String f = "loadImageDB e = " + e;
        }

        // If an exception occurs after the count, the list is returned in whatever state it had
        // reached, often still empty.
        return (ArrayList) data;
    }

    protected void lockRead() {
        GalleryDatabaseHelper.lockRead();
    }

    protected void unlockRead() {
        GalleryDatabaseHelper.unlockRead();
    }

    /**
     * Rewrites every column of the rows matching entity.path, using buildValues. Returns true if
     * at least one row changed.
     */
    public boolean update(ImageInfo entity) {

        if (database == null) {
            return false;
        }

        if (entity == null) {
            return false;
        }

        ContentValues values = buildValues(entity);
        String[] args = {entity.path};
        boolean isSuccess = false;
        try {
            lockWrite();
            if (database.isOpen()) {
                int updateCount = database.update(getTableName(), values,
                        "path" + "=?", args);
                if (updateCount > 0) {
                    isSuccess = true;
                }
            }
        } catch (Exception e) {
        } finally {
            unlockWrite();
        }

        return isSuccess;
    }

    /**
     * Updates each item's full row in one transaction and returns the total number of rows
     * changed. Here a path that matches two rows adds 2.
     */
    public int updateBatch(ArrayList<ImageInfo> list) {

        if (database == null) {
            return 0;
        }

        if (list == null || list.size() <= 0) {
            return 0;
        }

        if (!database.isOpen()) {
            return 0;
        }

        int successCount = 0;
        // There is no catch at this level, so an exception from beginTransaction or endTransaction
        // reaches the caller after the write lock is released.
        try {
            lockWrite();
            database.beginTransaction();
            try {
                //循环更新每条记录
                for (ImageInfo info : list) {
                    ContentValues values = buildValues(info);
                    String[] args = {"" + info.path};
                    // The catch around each row means one failing update is skipped and not
                    // counted, while the other rows still commit.
                    try {
                        successCount += database.update(getTableName(), values,
                                "path" + "=?", args);
                    } catch (Exception e) {
                    }
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            unlockWrite();
        }
        return successCount;
    }

    /**
     * 根据字段列表更新数据（指定字段更新）
     * @param list  更新的数据列表
     * @param fields 更新的字段名列表
     * @return 成功更新的条数
     */
    public int updatePartial(List<ImageInfo> list, Set<String> fields) {

        if (database == null) {
            return 0;
        }

        if (list == null || list.size() <= 0) {
            return 0;
        }

        if (!database.isOpen()) {
            return 0;
        }

        int successCount = 0;
        try {
            lockWrite();
            database.beginTransaction();
            try {
                //循环更新每条记录
                for (ImageInfo info : list) {
                    // Unlike updateBatch, a row is not guarded on its own here. An exception on
                    // any row ends the loop before setTransactionSuccessful, so endTransaction
                    // rolls back every row of this call.
                    ContentValues values = buildPartialValues(info, fields);
                    String[] args = {"" + info.path};
                    successCount += database.update(getTableName(), values,
                            "path" + "=?", args);
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            unlockWrite();
        }
        return successCount;
    }

    /**
     * Finds rows by oldPath and writes the entity's full values, including its new path. For
     * example, oldPath /a/1.jpg with entity.path /b/1.jpg moves that row to /b/1.jpg.
     */
    public boolean updateImagePath(ImageInfo entity, String oldPath) {

        if (database == null) {
            return false;
        }

        if (entity == null) {
            return false;
        }

        ContentValues values = buildValues(entity);
        boolean isSuccess = false;
        String[] args = {"" + oldPath};
        try {
            lockWrite();
            if (database.isOpen()) {
                int updateCount = database.update(getTableName(), values,
                        "path" + "=?", args);
                if (updateCount > 0) {
                    isSuccess = true;
                }
            }
        } catch (Exception e) {
        } finally {
            unlockWrite();
        }

        return isSuccess;
    }


    /**
     * Single-row form of updateShas. It changes only the sha column, taken from displayName, and
     * reports whether any row matched the path.
     */
    public boolean updateSha(ImageInfo entity) {

        if (database == null) {
            return false;
        }

        if (entity == null) {
            return false;
        }

        boolean isSuccess = false;
        ContentValues values = new ContentValues();
        values.put("sha",
                entity.displayName);
        String[] args = {"" + entity.path};
        try {
            lockWrite();
            if (database.isOpen()) {
                int updateCount = database.update(getTableName(), values,
                        "path" + "=?", args);
                if (updateCount > 0) {
                    isSuccess = true;
                }
            }
        } catch (Exception e) {
        } finally {
            unlockWrite();
        }

        return isSuccess;
    }

    /**
     * Every query and write in this class takes its table name from here. A subclass can override
     * it to run the same code against another table built with createTableSql.
     */
    protected String getTableName() {
        return "images";
    }
}
