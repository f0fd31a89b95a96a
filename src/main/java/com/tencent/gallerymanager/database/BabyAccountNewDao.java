/*
 * Reads and writes baby album records in the BabyAccountNew table of the database shared through
 * BabyAccountDbHelper. Each row is keyed by an album key string and tagged with the owning uin;
 * the list and count queries filter on the logged-in account from AccountInfoManager.
 * toContentValues turns a BabyCloudAccount into a row, packing face features into one float blob
 * of 256 values per face and joining sha strings with underscores, and fromCursor reverses both.
 * One static read-write lock, shared by every instance, guards the locked reads and all writes,
 * and query or write errors are caught and reported as null, false or 0.
 */
package com.tencent.gallerymanager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.gallerymanager.business.babyalbum.bean.BabyCloudAccount;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.util.ByteConverter;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 新版宝宝相册表DAO
 */
public class BabyAccountNewDao {

    /**
     * Static, so it is shared across instances and keeps writers apart from readers for all of
     * them. Every method that takes it releases it in finally, including on early returns.
     */
    private final static ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    private static volatile BabyAccountNewDao instance = null;
    /**
     * Fetched once in the constructor. If the helper could not open the database, it stays null
     * for this instance's lifetime, and the methods that check it return their failure value.
     */
    private SQLiteDatabase database = null;


    public BabyAccountNewDao(Context context) {
        database = BabyAccountDbHelper.getDatabase(context);
    }

    // 获取宝宝人物db访问对象
    public static BabyAccountNewDao getInstance(Context context) {
        // Double-checked locking on the volatile field builds a single instance, and it is given
        // the application context rather than the caller's.
        if (instance == null) {
            synchronized (BabyAccountNewDao.class) {
                if (instance == null) {
                    instance = new BabyAccountNewDao(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private void unlockRead() {
        lock.readLock().unlock();
    }

    private void lockRead() {
        lock.readLock().lock();
    }

    private void unlockWrite() {
        lock.writeLock().unlock();
    }

    private void lockWrite() {
        lock.writeLock().lock();
    }

    /**
     * 查询相册ID=albumId的宝宝信息
     *
     * @return 返回null或宝宝信息
     */
    public BabyCloudAccount getById(String albumId) {
        if (database == null) {
            return null;
        }
        // id is the primary key, so at most one row matches; the loop returns the first row that
        // fromCursor turns into an account.
        final String sql = String.format("select * from %s where id=?", "BabyAccountNew");
        Cursor cursor = null;
        try {
            lockRead();
            // On a closed handle no query runs, cursor stays null and the method returns null.
            if (database.isOpen()) {
                cursor = database.rawQuery(sql, new String[]{albumId});
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    final BabyCloudAccount fromCursor = fromCursor(cursor);
                    if (fromCursor != null) {
                        return fromCursor;
                    }
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The cursor is closed before the read lock is released, and this runs on every path,
            // including the return from inside the loop.
            if (cursor != null) {
                cursor.close();
            }
            unlockRead();
        }
    }


    /**
     * 查询当前用户的所有相册
     */
    public ArrayList<BabyCloudAccount> listAll() {
        // Returns null when the database is unavailable, nobody is logged in, or the query fails.
        if (database == null || !database.isOpen()) {
            return null;
        }
        final String uin = getCurrentUin();
        if (TextUtils.isEmpty(uin)) { // 没有登录
            return null;
        }
        Cursor cursor = null;
        final ArrayList<BabyCloudAccount> list = new ArrayList<>();
        try {
            lockRead();
            // Newest first. uin is declared LONG, which gives the column numeric affinity in
            // SQLite, so a text argument such as "12345" is converted and matches a stored 12345.
            // A logged-in user with no rows gets an empty list, not null.
            final String sql = "select * from BabyAccountNew where uin=? order by create_time desc";
            cursor = database.rawQuery(sql, new String[]{uin});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // fromCursor returns null only for a null cursor, so no null check is needed
                    // before adding.
                    list.add(fromCursor(cursor));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            String msg = "" + e.getMessage();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            unlockRead();
        }

        return list;
    }

    /**
     * 获取当前用户中云端相册个数
     */
    public int countAccounts() {
        final String uin = getCurrentUin();
        if (TextUtils.isEmpty(uin)) { // 没有登录
            return 0;
        }
        // Only the id column is selected, and the result is the number of rows returned; a
        // logged-out user or any exception gives 0.
        final String sql = String.format("select %s from %s where uin=?", "id", "BabyAccountNew");
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, new String[]{uin});
            return cursor.getCount();
        } catch (Exception e) {
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 查询当前用户album_id大于0的相册
     */
    public ArrayList<BabyCloudAccount> listAlbumAccounts() {
        if (database == null) {
            return null;
        }
        final String uin = getCurrentUin();
        if (TextUtils.isEmpty(uin)) { // 没有登录
            return null;
        }
        // The "0" argument is compared numerically against the INTEGER album_id, so rows left at
        // the column default of 0 are excluded; for example, album_id 7 is listed and 0 is not.
        final String sql =
                String.format("select * from %s where album_id>? and uin =? order by create_time desc",
                        "BabyAccountNew");
        Cursor cursor = null;
        try {
            lockRead();
            if (database.isOpen()) {
                cursor = database.rawQuery(sql, new String[]{String.valueOf(0), uin});
            }
            // Empty rather than null when the handle is closed or nothing matches; null comes only
            // from the guards above and from the catch.
            final ArrayList<BabyCloudAccount> result = new ArrayList<>();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    BabyCloudAccount account = fromCursor(cursor);
                    if (account != null) {
                        result.add(account);
                    }
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            unlockRead();
        }
    }

    /**
     * 查询指定uin的第一个相册
     */
    public BabyCloudAccount getFirstAlbumAccount(String uin) {
        if (database == null) {
            return null;
        }
        // With no ORDER BY, SQLite decides which matching row LIMIT 1 returns. The uin is the
        // caller's argument, not the logged-in account.
        final String sql =
                String.format("select * from %s where album_id>? and uin =? limit 1",
                        "BabyAccountNew");

        Cursor cursor = null;
        try {
            lockRead();
            if (database.isOpen()) {
                // uin + "" turns a null uin into the text "null" instead of a null bind argument,
                // which rawQuery rejects.
                cursor = database.rawQuery(sql, new String[]{String.valueOf(0), uin + ""});
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    BabyCloudAccount fromCursor = fromCursor(cursor);
                    if (fromCursor != null) {
                        return fromCursor;
                    }
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            unlockRead();
        }
    }

    /**
     * 保存相册信息
     */
    public boolean save(BabyCloudAccount account) {
        // An empty album key is refused because it becomes the row's primary key and is the WHERE
        // key for the update.
        if (database == null || account == null || TextUtils.isEmpty(account.getAlbumKey())) {
            return false;
        }

        boolean isSuc = false;
        try {
            lockWrite();
            final ContentValues values = toContentValues(account);
            // This works as an upsert. existsById takes no lock itself, so it runs inside this
            // write lock without blocking, and no other locked writer can insert the same key
            // between the check and the write.
            if (existsById(account.getAlbumKey())) { // 存在更新
                // On update, toContentValues leaves out face_features, features_size and shas when
                // the account's lists are null or empty, so the stored values of those columns are
                // kept rather than cleared.
                isSuc =
                        database.update("BabyAccountNew", values, "id=?",
                                new String[]{account.getAlbumKey()}) > 0;
            } else { // 不存在 insert数据到db中
                // SQLiteDatabase.insert returns -1 on failure, so row > 0 is the success test.
                final long row = database.insert("BabyAccountNew", null, values);
                isSuc = row > 0;
                String msg = "isSuc=" + isSuc;
            }
        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
            return false;
        } finally {
            unlockWrite();
        }
        return isSuc;
    }


    /**
     * 指定ID相册是否存在
     */
    public boolean existsById(String id) {
        // Checks whether any row has this primary key. A null id makes rawQuery throw, which is
        // caught and reported as false.
        final String sql =
                String.format("select %s from %s where %s = ?", "id",
                        "BabyAccountNew", "id");
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, new String[]{id});
            return cursor.getCount() != 0;
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 指定portrait的相册是否存在
     */
    public boolean existsByPortrait(String portrait) {
        // portrait is not a unique column, so one match or many gives true; any exception gives
        // false.
        final String sql =
                String.format("select %s from %s where %s = ?", "portrait",
                        "BabyAccountNew", "portrait");
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, new String[]{portrait});
            return cursor.getCount() != 0;
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * 根据相册ID删除宝宝信息
     */
    public boolean deleteById(String albumId) {
        if (database == null || TextUtils.isEmpty(albumId)) {
            return false;
        }

        boolean deleted = false;
        try {
            lockWrite();
            // A closed handle leaves deleted false. Because id is the primary key, true means
            // exactly one row was removed.
            if (database.isOpen()) {
                deleted =
                        database.delete("BabyAccountNew", "id=?",
                                new String[]{albumId}) > 0;
            }
            return deleted;
        } catch (Exception e) {
            return false;
        } finally {
            unlockWrite();
        }
    }

    /**
     * 更新指定相册的宝宝配置名字
     */
    public boolean updateName(String name, String albumId) {
        if (database == null || TextUtils.isEmpty(albumId)) {
            return false;
        }
        boolean isSuc = false;
        try {
            lockWrite();
            final ContentValues values = new ContentValues();
            values.put("name", name);
            // Each single-field update also stamps modify_time with the current time in
            // milliseconds. The result is true only when a row with that album id exists.
            values.put("modify_time", System.currentTimeMillis());
            isSuc =
                    database.update("BabyAccountNew", values, "id=?",
                            new String[]{albumId}) > 0;
        } catch (Exception e) {
            return false;
        } finally {
            unlockWrite();
        }
        return isSuc;
    }

    /**
     * 更新指定相册的宝宝配置头像
     */
    public boolean updatePortrait(String portrait, String albumId) {
        if (database == null || TextUtils.isEmpty(albumId)) {
            return false;
        }
        boolean isSuc = false;
        try {
            lockWrite();
            final ContentValues values = new ContentValues();
            values.put("portrait", portrait);
            values.put("modify_time", System.currentTimeMillis());
            isSuc =
                    database.update("BabyAccountNew", values, "id=?",
                            new String[]{albumId}) > 0;
        } catch (Exception e) {
            return false;
        } finally {
            unlockWrite();
        }
        return isSuc;
    }


    /**
     * 修改指定相册的宝宝配置性别
     */
    public boolean updateGender(int gender, String albumId) {
        if (database == null || TextUtils.isEmpty(albumId)) {
            return false;
        }
        boolean isSuc = false;
        try {
            lockWrite();
            final ContentValues values = new ContentValues();
            values.put("gender", gender);
            values.put("modify_time", System.currentTimeMillis());
            isSuc =
                    database.update("BabyAccountNew", values, "id=?",
                            new String[]{albumId}) > 0;
        } catch (Exception e) {
            return false;
        } finally {
            unlockWrite();
        }
        return isSuc;
    }

    /**
     * 更新指定相册的宝宝配置生日
     */
    public boolean updateBirthday(long birthday, int birthdayType, String albumId) {
        if (database == null || TextUtils.isEmpty(albumId)) {
            return false;
        }
        boolean isSuc = false;
        try {
            lockWrite();
            final ContentValues values = new ContentValues();
            // birthday and birthday_type are written in one update, so the stored value and its
            // type change together.
            values.put("birthday", birthday);
            values.put("birthday_type", birthdayType);
            values.put("modify_time", System.currentTimeMillis());
            isSuc =
                    database.update("BabyAccountNew", values, "id=?",
                            new String[]{albumId}) > 0;
        } catch (Exception e) {
            return false;
        } finally {
            unlockWrite();
        }
        return isSuc;
    }

    /**
     * 更新指定相册的宝宝人脸特征
     */
    public boolean updateFaceFeatures(ArrayList<float[]> features, String albumId) {
        // An empty list is refused, so stored features cannot be cleared through this method.
        // Unlike the other update methods, this one leaves modify_time unchanged.
        if (database == null || TextUtils.isEmpty(albumId) || features == null || features.isEmpty()) {
            return false;
        }
        boolean isSuc = false;
        try {
            lockWrite();
            final ContentValues values = new ContentValues();
            putFaceFeatures(values, features);
            isSuc =
                    database.update("BabyAccountNew", values, "id=?",
                            new String[]{albumId}) > 0;
        } catch (Exception e) {
            return false;
        } finally {
            unlockWrite();
        }
        return isSuc;
    }


    /**
     * 返回cursor对应的BabyAccount
     */
    private BabyCloudAccount fromCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        final BabyCloudAccount account = new BabyCloudAccount();
        // Columns are looked up by name, so this works with the select * queries whatever the
        // column order.
        account.babyName = cursor.getString(cursor.getColumnIndex("name"));
        account.babyGender = cursor.getInt(cursor.getColumnIndex("gender"));
        account.babyBirthday = cursor.getLong(cursor.getColumnIndex("birthday"));
        account.babyBirthdayType =
                cursor.getInt(cursor.getColumnIndex("birthday_type"));
        account.portrait = cursor.getString(cursor.getColumnIndex("portrait"));
        account.createTime =
                cursor.getLong(cursor.getColumnIndex("create_time"));
        account.modifyTime =
                cursor.getLong(cursor.getColumnIndex("modify_time"));
        account.albumId = cursor.getInt(cursor.getColumnIndex("album_id"));
        account.uin = cursor.getLong(cursor.getColumnIndex("uin"));

        final byte[] blobFeatures =
                cursor.getBlob(cursor.getColumnIndex("face_features"));
        // A NULL face_features column leaves account.features unassigned.
        if (blobFeatures != null) {
            final float[] floatFeatures = ByteConverter.bytesToFloats(blobFeatures);
            // The blob is used only when its float count equals features_size times 256. For
            // features_size 2 that means exactly 512 floats, split into two 256-float arrays at
            // offsets 0 and 256; any other length leaves features unassigned.
            final int faceNum = cursor.getInt(cursor.getColumnIndex("features_size"));

            // 每个人脸特征长度为256
            if (floatFeatures.length == faceNum * 256) {
                final ArrayList<float[]> features = new ArrayList<>();
                for (int i = 0; i < faceNum; i++) {
                    final float[] featureOne = new float[256];
                    System.arraycopy(floatFeatures, i * 256, featureOne, 0,
                            256);
                    features.add(featureOne);
                }
                account.features = features;
            }
        }

        final String strShas = cursor.getString(cursor.getColumnIndex("shas"));
        if (!TextUtils.isEmpty(strShas)) {
            // Reverses putShas: "a1_b2_c3" gives the list [a1, b2, c3]. An empty or NULL column
            // leaves shas unassigned.
            final String[] shaArray = strShas.split("_");
            final ArrayList<String> shas = new ArrayList<>();
            if (shaArray != null) {
                for (int i = 0; i < shaArray.length; i++) {
                    shas.add(shaArray[i]);
                }
            }
            account.shas = shas;
        }
        return account;
    }

    /**
     * 转成ContentValues
     */
    private ContentValues toContentValues(BabyCloudAccount babyCloudAccount) {
        if (babyCloudAccount == null) {
            return null;
        }
        final ContentValues values = new ContentValues();
        // The album key becomes the primary key id, the same value save uses to choose between
        // update and insert.
        values.put("id", babyCloudAccount.getAlbumKey());
        values.put("name", babyCloudAccount.babyName);
        values.put("gender", babyCloudAccount.babyGender);
        values.put("birthday", babyCloudAccount.babyBirthday);
        values.put("birthday_type", babyCloudAccount.babyBirthdayType);
        values.put("portrait", babyCloudAccount.portrait);
        values.put("create_time", babyCloudAccount.createTime);
        values.put("modify_time", babyCloudAccount.modifyTime);
        values.put("uin", babyCloudAccount.uin);
        values.put("album_id", babyCloudAccount.albumId);
        putFaceFeatures(values, babyCloudAccount.features);
        putShas(values, babyCloudAccount.shas);
        return values;
    }

    /**
     * Lays the faces end to end in one array of faceNum * 256 floats, face i at offset i * 256,
     * then converts it to bytes with ByteConverter; fromCursor relies on bytesToFloats undoing
     * this. Each array needs at least 256 floats, since a shorter one makes arraycopy throw, and
     * values past 256 are dropped.
     */
    private void putFaceFeatures(ContentValues values, ArrayList<float[]> features) {
        if (features == null || features.isEmpty()) {
            return;
        }
        final int faceNum = features.size();
        String msg = "features size is " + faceNum;
        final float[] floatArray = new float[faceNum * 256];
        for (int i = 0; i < faceNum; i++) {
            final float[] featureOne = features.get(i);
            System.arraycopy(featureOne, 0, floatArray, i * 256,
                    256);
        }
        final byte[] blobArray = ByteConverter.floatsToBytes(floatArray);
        values.put("face_features", blobArray);
        values.put("features_size", faceNum);
    }

    /**
     * Joins the entries with "_", so [a1, b2] is stored as "a1_b2". Entries must not contain "_",
     * because fromCursor splits on it when reading.
     */
    private void putShas(ContentValues values, ArrayList<String> shas) {
        if (shas == null || shas.isEmpty()) {
            return;
        }
        StringBuilder strBuilder = new StringBuilder();
        for (String sha : shas) {
            if (strBuilder.length() != 0) {
                strBuilder.append("_");
            }
            strBuilder.append(sha);
        }
        // Nothing is written when the joined text is empty, for example when every entry is an
        // empty string.
        if (strBuilder.length() > 0) {
            values.put("shas", strBuilder.toString());
        }
    }

    /**
     * Callers treat an empty result as meaning nobody is logged in.
     */
    private String getCurrentUin() {
        return AccountInfoManager.getInstance().getLoginAccount();
    }

}
