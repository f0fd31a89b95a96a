/*
 * Stores and queries baby face records in SQLite, mainly in the BabyNewFace table, with one list,
 * one count and one delete on a BabyFace table. Beans enter through toContentValues, which writes
 * an empty cloud_id or sha as the text "NULL", and leave through readItem, which turns a "NULL"
 * cloud_id back into an empty extraPath. Rows with no baby carry baby_id -1, and many queries
 * split rows by add_type 0 or 1. Inserts, updates and deletes take a shared write lock; list and
 * single-row reads take the read lock; the has* and count* checks take none. Most public methods
 * catch exceptions and report failure as false, 0, -1 or null.
 */
package com.tencent.gallerymanager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.gallerymanager.business.babyalbum.bean.BabyFaceDbItem;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class BabyFaceDao {
    /**
     * Set once by getInstance; volatile so a thread that sees it non-null also sees the fully
     * built object in the double-checked lock below.
     */
    private static volatile BabyFaceDao instance = null;
    /**
     * Taken from BabyFaceDbHelper and never reassigned. Many methods test it for null or isOpen
     * first; those that do not, such as hasLabel or countByBaby, let the resulting exception fall
     * into their catch, which returns false or 0.
     */
    private SQLiteDatabase database = null;
    /**
     * Static, so it is one lock for every instance. The write lock excludes all other holders,
     * while several threads may hold the read lock together.
     */
    private static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * Each call gets the database from the helper again, so an instance made directly with this
     * public constructor is separate from the singleton but still shares the static lock.
     */
    public BabyFaceDao(Context context) {
        this.database = BabyFaceDbHelper.getDatabase(context);
    }

    /**
     * Double-checked locking: the outer test skips the monitor once the instance exists, and the
     * inner test stops two threads that both saw null from each building one. The application
     * context is stored so the singleton keeps no shorter-lived context that the caller passed in.
     */
    public static BabyFaceDao getInstance(Context context) {
        if (instance == null) {
            synchronized (BabyFaceDao.class) {
                if (instance == null) {
                    // Only the first call uses the context; later calls ignore it. A null context
                    // on that first call throws here.
                    instance = new BabyFaceDao(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    /**
     * Every lockRead in this class runs inside a try whose finally calls unlockRead, so the read
     * hold is released even when the query or readItem throws.
     */
    private void unlockRead() {
        lock.readLock().unlock();
    }

    private void lockRead() {
        lock.readLock().lock();
    }

    /**
     * Builds the values for insert and update, or null for a null item. The bean fields do not
     * pair with columns by name: sourceType goes to label, albumId to baby_id, faceIndex to
     * gender, extraPath to cloud_id, imageHash to sha, imageKey to path, imagePath to clip_path,
     * clusterId to face_index, itemType to add_type, rectIndex to age_label, isValid to is_new and
     * isImage to is_judged. No id is put, so an insert lets the database assign one and an update
     * leaves it unchanged.
     */
    private ContentValues toContentValues(BabyFaceDbItem item) {
        ContentValues values = null;
        if (item != null) {
            values = new ContentValues();
            values.put("label", Integer.valueOf(item.sourceType));
            values.put("baby_id", Integer.valueOf(item.albumId));
            values.put("gender", Integer.valueOf(item.faceIndex));
            String cloudId = item.extraPath;
            // Empty text columns are stored as the literal string "NULL"
            if (TextUtils.isEmpty(cloudId)) {
                cloudId = "NULL";
            }
            values.put("cloud_id", cloudId);
            // sha follows the same rule, so a null or empty imageHash is stored as "NULL".
            // readItem does not turn this back, so a reader gets the text "NULL" in imageHash.
            if (TextUtils.isEmpty(item.imageHash)) {
                values.put("sha", "NULL");
            } else {
                values.put("sha", item.imageHash);
            }
            // path and clip_path are written as given, so a null imageKey or imagePath becomes SQL
            // NULL, not the "NULL" text.
            values.put("path", item.imageKey);
            values.put("clip_path", item.imagePath);
            values.put("face_index", Integer.valueOf(item.clusterId));
            values.put("add_type", Integer.valueOf(item.itemType));
            values.put("age_label", Integer.valueOf(item.rectIndex));
            // The two flags are stored as 1 or 0, and readItem reads any value above 0 as true.
            values.put("is_new", Integer.valueOf(item.isValid ? 1 : 0));
            values.put("is_judged", Integer.valueOf(item.isImage ? 1 : 0));
            values.put("create_time", Long.valueOf(item.createTime));
            values.put("modify_time", Long.valueOf(item.modifyTime));
        }

        return values;
    }

    /**
     * Reverses the toContentValues mapping for the current cursor row and also reads the row id
     * into faceId. Columns are looked up by name on every call, so the cursor must carry each
     * column read here, which the select * queries in this class do. Returns null only for a null
     * cursor.
     */
    private BabyFaceDbItem readItem(Cursor cursor) {
        BabyFaceDbItem item = null;
        if (cursor != null) {
            item = new BabyFaceDbItem();
            item.faceId = cursor.getInt(cursor.getColumnIndex("id"));
            item.sourceType = cursor.getInt(cursor.getColumnIndex("label"));
            item.albumId = cursor.getInt(cursor.getColumnIndex("baby_id"));
            item.faceIndex = cursor.getInt(cursor.getColumnIndex("gender"));
            item.imageKey = cursor.getString(cursor.getColumnIndex("path"));
            String str = cursor.getString(cursor.getColumnIndex("cloud_id"));
            // Both an empty value and the "NULL" text become "", and so does SQL NULL, because
            // getString returns null for it. Callers therefore see a missing cloud id in one form
            // only.
            if (!TextUtils.isEmpty(str) && !str.equals("NULL")) {
                item.extraPath = str;
            } else {
                item.extraPath = "";
            }

            // Copied as stored, so a missing hash arrives as the text "NULL".
            item.imageHash = cursor.getString(cursor.getColumnIndex("sha"));
            str = cursor.getString(cursor.getColumnIndex("clip_path"));
            // A null clip_path leaves imagePath at whatever value the bean starts with.
            if (str != null) {
                item.imagePath = str;
            }

            item.rectIndex = cursor.getInt(cursor.getColumnIndex("age_label"));
            item.isImage = cursor.getInt(cursor.getColumnIndex("is_judged")) > 0;
            item.clusterId = cursor.getInt(cursor.getColumnIndex("face_index"));
            item.isValid = cursor.getInt(cursor.getColumnIndex("is_new")) > 0;
            item.itemType = cursor.getInt(cursor.getColumnIndex("add_type"));
            item.createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
            item.modifyTime = cursor.getLong(cursor.getColumnIndex("modify_time"));
        }

        return item;
    }

    /**
     * Reads a row of the BabyFace table, which is laid out differently: rectIndex comes from an
     * is_baby column instead of age_label. No id, cloud_id or sha is read, so faceId, extraPath
     * and imageHash keep the values the bean starts with, and clusterId is forced to 0. Only
     * listAllBabyFaces calls it.
     */
    private BabyFaceDbItem readBabyFace(Cursor cursor) {
        BabyFaceDbItem item = null;
        if (cursor != null) {
            item = new BabyFaceDbItem();
            item.sourceType = cursor.getInt(cursor.getColumnIndex("label"));
            item.albumId = cursor.getInt(cursor.getColumnIndex("baby_id"));
            item.faceIndex = cursor.getInt(cursor.getColumnIndex("gender"));
            item.imageKey = cursor.getString(cursor.getColumnIndex("path"));
            String clipPath = cursor.getString(cursor.getColumnIndex("clip_path"));
            if (clipPath != null) {
                item.imagePath = clipPath;
            }

            item.rectIndex = cursor.getInt(cursor.getColumnIndex("is_baby"));
            item.isImage = cursor.getInt(cursor.getColumnIndex("is_judged")) > 0;
            item.isValid = cursor.getInt(cursor.getColumnIndex("is_new")) > 0;
            item.itemType = cursor.getInt(cursor.getColumnIndex("add_type"));
            item.createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
            item.modifyTime = cursor.getLong(cursor.getColumnIndex("modify_time"));
            item.clusterId = 0;
        }

        return item;
    }

    /**
     * Same pairing rule for the write lock: each lockWrite sits inside a try whose finally calls
     * unlockWrite. While it is held, addItemIfAbsent calls hasLabel, which takes no lock of its
     * own.
     */
    private void unlockWrite() {
        lock.writeLock().unlock();
    }

    private void lockWrite() {
        lock.writeLock().lock();
    }

    /**
     * Inserts the item only when no row already has its sourceType as label. The check and the
     * insert both run while the write lock is held, so no other locked writer can add that label
     * between them. insert returns the new row id or -1, hence the > 0 test. Returns false for a
     * null database or item, or on any exception.
     */
    public boolean addItemIfAbsent(BabyFaceDbItem item) {
        if (this.database == null || item == null) {
            return false;
        }
        boolean flag = false;
        try {
            lockWrite();
            ContentValues cv = toContentValues(item);
            if (hasLabel(item.sourceType)) {
                // An existing label is treated as success
                String msg = "has exist label=" + item.sourceType;
                flag = true;
            } else {
                flag = this.database.insert("BabyNewFace", null, cv) > 0;
            }
        } catch (Exception e) {
            flag = false;
        } finally {
            unlockWrite();
        }
        return flag;
    }

    /**
     * Inserts with no duplicate check, so the same bean passed twice gives two rows unless a table
     * constraint rejects the second. In that case insert returns -1 and this returns false.
     */
    public boolean insertItem(BabyFaceDbItem item) {
        if (this.database == null || item == null) {
            return false;
        }
        boolean flag = false;
        try {
            lockWrite();
            ContentValues cv = toContentValues(item);
            flag = this.database.insert("BabyNewFace", null, cv) > 0;
        } catch (Exception e) {
            flag = false;
        } finally {
            unlockWrite();
        }
        return flag;
    }

    /**
     * Lists rows with no baby (baby_id -1) whose age_label is below 2 and not -1, so 0 and 1 pass
     * while 2 and -1 do not. A fromType of -1 means any add_type. Any other value is pasted into
     * the SQL as an add_type filter; for example, 0 gives "... and add_type=0 and baby_id=-1".
     * Returns null when the database is missing or closed.
     */
    public ArrayList<BabyFaceDbItem> listUnassignedFaces(boolean toBabyDetail, int fromType) {
        if (this.database != null && this.database.isOpen()) {
            Cursor cursor = null;
            ArrayList beans_to_return = new ArrayList();

            try {
                this.lockRead();
                String query = String.format("select * from %s where age_label<? and age_label !=-1 and baby_id=-1", new Object[]{"BabyNewFace"});
                if (fromType != -1) {
                    query = String.format("select * from %s where age_label<? and age_label!=-1 and add_type=" + fromType + " and baby_id=-1", new Object[]{"BabyNewFace"});
                }

                // The one argument "2" fills the age_label bound in whichever of the two queries
                // was chosen.
                cursor = this.database.rawQuery(query, new String[]{"2"});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        beans_to_return.add(readItem(cursor));
                    }
                }
            } catch (Exception ex) {
                // An error after some rows were read is printed and swallowed, so the caller gets
                // those rows with no sign of the failure. The finally still closes the cursor and
                // releases the read lock.
                ex.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                this.unlockRead();
            }

            return beans_to_return;
        } else {
            return null;
        }
    }

    /**
     * True when any row has age_label 0 or 1. It takes no lock and does not check the database
     * first; a null database throws inside the try and gives false.
     */
    public boolean hasYoungFaces() {
        String query = String.format("select %s from %s where %s = ? or %s = ?", new Object[]{"age_label", "BabyNewFace", "age_label", "age_label"});
        Cursor cursor = null;
        boolean flag = false;
        try {
            cursor = this.database.rawQuery(query, new String[]{"0", "1"});
            flag = cursor.getCount() != 0;
        } catch (Exception e) {
            flag = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return flag;
    }

    /**
     * Only the first row with this label is judged; other rows with the same label are ignored.
     * Returns false when the database is missing or closed, when no row matches, or on an error.
     */
    public boolean hasBoundLabel(int label) {
        if (this.database != null && this.database.isOpen()) {
            Cursor cursor = null;
            boolean flag = false;
            try {
                lockRead();
                String query = String.format("select * from %s where label=?", new Object[]{"BabyNewFace"});
                cursor = database.rawQuery(query, new String[]{"" + label});
                if (cursor.getCount() <= 0) {
                    flag = false;
                    // Returning from inside the try still runs the finally, so the cursor is
                    // closed and the read lock released on this path too.
                    return flag;
                }
                cursor.moveToFirst();
                // readItem has already turned a stored "NULL" cloud id into "", so the empty test
                // is what catches a missing cloud id. A baby_id of 0 counts as unbound here, just
                // like -1.
                BabyFaceDbItem item = readItem(cursor);
                // Bound means the face has a baby or a cloud id
                if (item.albumId <= 0 && (item.extraPath.equals("NULL") || item.extraPath.equals(""))) {
                    flag = false;
                } else {
                    flag = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                flag = false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                unlockRead();
            }
            return flag;
        } else {
            return false;
        }
    }

    /**
     * True when at least one row carries this label. It runs without the class lock, which lets
     * addItemIfAbsent call it while holding the write lock.
     */
    public boolean hasLabel(int label) {
        String query = String.format("select %s from %s where %s = ?", new Object[]{"label", "BabyNewFace", "label"});
        Cursor cursor = null;
        boolean flag = false;
        try {
            cursor = database.rawQuery(query, new String[]{"" + label});
            flag = cursor.getCount() != 0;
        } catch (Exception e) {
            flag = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return flag;
    }

    /**
     * Matches the trimmed path exactly, so " /a.jpg " finds a row stored as "/a.jpg" but not one
     * stored with the spaces. A null path throws on trim inside the try and gives false. No lock
     * is taken.
     */
    public boolean hasPath(String path) {
        String query = String.format("select %s from %s where %s = ?", new Object[]{"id", "BabyNewFace", "path"});
        Cursor cursor = null;
        boolean flag = false;
        try {
            cursor = database.rawQuery(query, new String[]{path.trim()});
            flag = cursor.getCount() > 0;
        } catch (Exception e) {
            flag = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return flag;
    }


    /**
     * Same trimmed exact match as hasPath, limited to rows whose add_type is 1.
     */
    public boolean hasManualPath(String path) {
        String query = String.format("select %s from %s where %s = ? and %s=?", new Object[]{"id", "BabyNewFace", "path", "add_type"});
        Cursor cursor = null;
        boolean flag = false;
        try {
            cursor = database.rawQuery(query, new String[]{path.trim(), "1"});
            flag = cursor.getCount() > 0;
        } catch (Exception e) {
            flag = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return flag;
    }


    /**
     * Unlike hasPath, the path is not trimmed, and "" + path turns a null path into the text
     * "null", so a null path only matches a row whose path is that text. The cloud id is compared
     * as given, so checking for an unset one means passing "NULL", the stored form.
     */
    public boolean hasPathWithCloudId(String path, String cloudid) {
        String query = String.format("select %s from %s where %s = ? and %s = ?", new Object[]{"path", "BabyNewFace", "path", "cloud_id"});
        Cursor cursor = null;
        boolean flag = false;
        try {
            cursor = database.rawQuery(query, new String[]{"" + path, cloudid});
            flag = cursor.getCount() != 0;
        } catch (Exception e) {
            flag = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return flag;
    }

    /**
     * Trims the path and also requires baby_id to equal albumId. For example, (" x.jpg", 3)
     * matches a row with path "x.jpg" and baby_id 3. A null path gives false through the caught
     * exception.
     */
    public boolean hasTrimmedPathOfBaby(String path, int albumId) {
        String query = String.format("select %s from %s where %s = ? and %s = ?", new Object[]{"path", "BabyNewFace", "path", "baby_id"});
        Cursor cursor = null;
        boolean flag = false;
        try {
            cursor = database.rawQuery(query, new String[]{path.trim(), "" + albumId});
            flag = cursor.getCount() != 0;
        } catch (Exception e) {
            flag = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return flag;
    }

    /**
     * Same test as hasTrimmedPathOfBaby, but the path is used untrimmed and a null path is bound
     * as the text "null".
     */
    public boolean hasPathOfBaby(String path, int albumId) {
        String query = String.format("select %s from %s where %s = ? and %s = ?", new Object[]{"path", "BabyNewFace", "path", "baby_id"});
        Cursor cursor = null;
        boolean flag = false;
        try {
            cursor = database.rawQuery(query, new String[]{"" + path, "" + albumId});
            flag = cursor.getCount() != 0;
        } catch (Exception e) {
            flag = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return flag;
    }

    /**
     * Behaves exactly like insertItem: no duplicate check, the write lock held around the insert,
     * and false on null input or failure.
     */
    public boolean insertItemSimple(BabyFaceDbItem bean) {
        if (database == null) {
            return false;
        }

        if (bean == null) {
            return false;
        }
        boolean flag = false;
        try {
            lockWrite();
            ContentValues cv = toContentValues(bean);
            flag = database.insert("BabyNewFace", null, cv) > 0;
        } catch (Exception e) {
            flag = false;
        } finally {
            unlockWrite();
        }
        return flag;
    }

    /**
     * Deletes every row with this label. The isOpen test runs after the write lock is taken, so a
     * closed database returns false without an exception. Returns true only when at least one row
     * was removed, so deleting a label that is not present also returns false.
     */
    public boolean deleteByLabel(int label) {
        if (this.database == null) {
            return false;
        } else {
            boolean flag = false;

            try {
                this.lockWrite();
                if (this.database.isOpen()) {
                    String[] args = new String[]{String.valueOf(label)};
                    if (this.database.delete("BabyNewFace", "label=?", args) > 0) {
                        flag = true;
                    }
                }
            } catch (Exception ex) {
                flag = false;
            } finally {
                this.unlockWrite();
            }

            return flag;
        }
    }

    /**
     * Negative ids are refused before any locking. Otherwise it deletes the row with this id and
     * reports whether one was removed.
     */
    public boolean deleteById(int faceId) {
        if (this.database != null && faceId >= 0) {
            boolean flag = false;

            try {
                this.lockWrite();
                if (this.database.isOpen()) {
                    String[] args = new String[]{"" + faceId};
                    if (this.database.delete("BabyNewFace", "id=?", args) > 0) {
                        flag = true;
                    }
                }
            } catch (Exception ex) {
                flag = false;
            } finally {
                this.unlockWrite();
            }

            return flag;
        } else {
            return false;
        }
    }


    /**
     * Removes only rows with add_type 1 at this exact, untrimmed path; add_type 0 rows at the same
     * path stay.
     */
    public boolean deleteManualByPath(String path) {

        if (database == null) {
            return false;
        }
        boolean flag = false;
        try {
            lockWrite();
            if (database.isOpen()) {
                String[] where_array = new String[]{path, "1"};
                if (database.delete("BabyNewFace", "path=? and add_type=?", where_array) > 0) {
                    flag = true;
                }
            }
        } catch (Exception e) {
            flag = false;
        } finally {
            unlockWrite();
        }
        return flag;
    }

    /**
     * Both path and baby_id must match, so rows of other babies at the same path stay. A babyId of
     * -1 targets the unbound rows at that path.
     */
    public boolean deleteByPathAndBaby(String path, int babyId) {
        if (this.database == null) {
            return false;
        } else {
            boolean flag = false;

            try {
                this.lockWrite();
                if (this.database.isOpen()) {
                    String[] args = new String[]{path, "" + babyId};
                    if (this.database.delete("BabyNewFace", "path=? and baby_id=?", args) > 0) {
                        flag = true;
                    }
                }
            } catch (Exception ex) {
                flag = false;
            } finally {
                this.unlockWrite();
            }

            return flag;
        }
    }

    /**
     * Deletes the add_type 1 rows of this baby; its add_type 0 rows keep their binding.
     */
    public boolean deleteManualByBaby(int babyId) {
        if (this.database == null) {
            return false;
        } else {
            boolean flag = false;

            try {
                this.lockWrite();
                if (this.database.isOpen()) {
                    String[] args = new String[]{babyId + "", "1"};
                    if (this.database.delete("BabyNewFace", "baby_id=? and add_type=?", args) > 0) {
                        flag = true;
                    }
                }
            } catch (Exception ex) {
                flag = false;
            } finally {
                this.unlockWrite();
            }

            return flag;
        }
    }

    /**
     * A null or empty cloud id is refused up front. The text "NULL" passes that test, though, and
     * would delete every add_type 1 row that has no cloud id.
     */
    public boolean deleteManualByCloudId(String cloudId) {
        if (this.database != null && !TextUtils.isEmpty(cloudId)) {
            boolean flag = false;

            try {
                this.lockWrite();
                if (this.database.isOpen()) {
                    String[] args = new String[]{cloudId, "1"};
                    if (this.database.delete("BabyNewFace", "cloud_id=? and add_type=?", args) > 0) {
                        flag = true;
                    }
                }
            } catch (Exception ex) {
                flag = false;
            } finally {
                this.unlockWrite();
            }

            return flag;
        } else {
            return false;
        }
    }

    /**
     * Deletes the row with this id only if its add_type is 1; an add_type 0 row with that id is
     * kept and false is returned. Unlike deleteById, it does not check for a negative id.
     */
    public boolean deleteManualById(int faceId) {
        if (this.database == null) {
            return false;
        } else {
            boolean flag = false;

            try {
                this.lockWrite();
                if (this.database.isOpen()) {
                    String[] args = new String[]{"" + faceId, "1"};
                    if (this.database.delete("BabyNewFace", "id=? and add_type=?", args) > 0) {
                        flag = true;
                    }
                }
            } catch (Exception ex) {
                flag = false;
            } finally {
                this.unlockWrite();
            }

            return flag;
        }
    }


    /**
     * Works on the BabyFace table, not BabyNewFace, and removes rows that match imageKey,
     * itemType, sourceType and albumId together. A null bean is not checked first: reading its
     * fields throws inside the try, the write lock is still released, and false is returned.
     */
    public boolean deleteItem(BabyFaceDbItem bean) {
        if (this.database == null) {
            return false;
        } else {
            boolean flag = false;

            try {
                this.lockWrite();
                if (this.database.isOpen()) {
                    String where = "path=? and add_type=? and label=? and baby_id=?";
                    String[] args = new String[]{bean.imageKey, "" + bean.itemType, "" + bean.sourceType, "" + bean.albumId};
                    if (this.database.delete("BabyFace", where, args) > 0) {
                        flag = true;
                    }
                }
            } catch (Exception ex) {
                flag = false;
            } finally {
                this.unlockWrite();
            }

            return flag;
        }
    }

    /**
     * Rewrites every column that toContentValues produces on the row whose id is faceId, so the
     * whole bean must be filled in. A field left at its default overwrites the stored value, and
     * an empty extraPath or imageHash is stored as "NULL". A null bean or negative faceId returns
     * false without locking.
     */
    public boolean updateItem(BabyFaceDbItem bean) {
        if (this.database != null && bean != null && bean.faceId >= 0) {
            boolean flag = false;

            try {
                this.lockWrite();
                ContentValues values = this.toContentValues(bean);
                String[] args = new String[]{"" + bean.faceId};
                flag = this.database.update("BabyNewFace", values, "id=?", args) > 0;
            } catch (Exception ex) {
                flag = false;
            } finally {
                this.unlockWrite();
            }

            return flag;
        } else {
            return false;
        }
    }

    /**
     * Exact cloud_id match, so passing "NULL" lists the rows without a cloud id. Returns null only
     * when the database is missing or closed.
     */
    public ArrayList<BabyFaceDbItem> listByCloudId(String cloudId) {
        if (this.database != null && this.database.isOpen()) {
            Cursor cursor = null;
            ArrayList beans_to_return = new ArrayList();

            try {
                this.lockRead();
                String query = String.format("select * from %s where cloud_id=?", new Object[]{"BabyNewFace"});
                cursor = this.database.rawQuery(query, new String[]{cloudId});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        beans_to_return.add(readItem(cursor));
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                this.unlockRead();
            }

            return beans_to_return;
        } else {
            return null;
        }
    }

    /**
     * Like listByCloudId but also requires add_type to equal addType, which is pasted into the SQL
     * as a number. An empty cloudId returns null, the same as a missing database, not an empty
     * list.
     */
    public ArrayList<BabyFaceDbItem> listByCloudIdAndType(String cloudId, int addType) {
        if (this.database != null && this.database.isOpen() && !TextUtils.isEmpty(cloudId)) {
            Cursor cursor = null;
            ArrayList list = new ArrayList();

            try {
                this.lockRead();
                String query = String.format("select * from %s where cloud_id=? and add_type=" + addType, new Object[]{"BabyNewFace"});
                cursor = this.database.rawQuery(query, new String[]{cloudId});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        list.add(readItem(cursor));
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                this.unlockRead();
            }

            return list;
        } else {
            return null;
        }
    }

    /**
     * Returns the first row at this untrimmed path, or null when none matches, the database is
     * unavailable, or the query fails. limit 1 keeps the result to one row; which of several rows
     * at the same path comes first is up to SQLite.
     */
    public BabyFaceDbItem getItemByPath(String path) {
        if (this.database != null && this.database.isOpen()) {
            String query = null;
            Cursor cursor = null;
            BabyFaceDbItem item = null;
            try {
                lockRead();
                query = String.format("select * from %s where path=? limit 1", new Object[]{"BabyNewFace"});
                cursor = database.rawQuery(query, new String[]{"" + path});
                if (cursor == null || cursor.getCount() <= 0) {
                    item = null;
                    // Both returns inside the try run the finally first, which closes the cursor
                    // and releases the read lock.
                    return item;
                }
                cursor.moveToFirst();
                item = readItem(cursor);
                return item;
            } catch (Exception e) {
                e.printStackTrace();
                item = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                unlockRead();
            }

            return item;
        } else {
            return null;
        }
    }

    /**
     * Returns the first row with this label, or null. moveToFirst returns false on an empty
     * result, which keeps readItem from reading a row that does not exist.
     */
    public BabyFaceDbItem getItemByLabel(int label) {
        if (this.database != null && this.database.isOpen()) {
            Cursor cursor = null;
            BabyFaceDbItem item = null;
            try {
                lockRead();
                String query = String.format("select * from %s where label=?", new Object[]{"BabyNewFace"});
                cursor = database.rawQuery(query, new String[]{"" + label});
                if (cursor != null && cursor.moveToFirst()) {
                    item = readItem(cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
                item = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                unlockRead();
            }

            return item;
        } else {
            return null;
        }
    }

    /**
     * Lists all rows bound to this baby id, in any add_type; with -1 it lists the unbound rows.
     * Returns null only when the database is missing or closed.
     */
    public ArrayList<BabyFaceDbItem> listByBabyId(int babyId) {
        if (this.database != null && this.database.isOpen()) {
            ArrayList list = new ArrayList<BabyFaceDbItem>();
            Cursor cursor = null;

            try {
                this.lockRead();
                String query = String.format("select * from %s where baby_id=?", new Object[]{"BabyNewFace"});
                cursor = this.database.rawQuery(query, new String[]{"" + babyId});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        BabyFaceDbItem bean = this.readItem(cursor);
                        list.add(bean);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                this.unlockRead();
            }

            return list;
        } else {
            return null;
        }
    }

    /**
     * Runs exactly the same query and conversion as listByBabyId.
     */
    public ArrayList<BabyFaceDbItem> listFacesOfBaby(int babyId) {
        if (this.database != null && this.database.isOpen()) {
            ArrayList list = new ArrayList<BabyFaceDbItem>();
            Cursor cursor = null;

            try {
                this.lockRead();
                String query = String.format("select * from %s where baby_id=?", new Object[]{"BabyNewFace"});
                cursor = this.database.rawQuery(query, new String[]{"" + babyId});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        BabyFaceDbItem bean = this.readItem(cursor);
                        list.add(bean);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                this.unlockRead();
            }

            return list;
        } else {
            return null;
        }
    }

    /**
     * Changes only these two columns, storing them as given. A null cloudId becomes SQL NULL and
     * "" stays "". Neither is the "NULL" text that the cloud_id=? and cloud_id!=? queries here
     * compare against, although readItem shows both as an empty extraPath.
     */
    public boolean updateClipAndCloud(int faceId, String clipPath, String cloudId) {
        if (this.database != null && faceId >= 0) {
            boolean flag = false;

            try {
                this.lockWrite();
                ContentValues values = new ContentValues();
                values.put("cloud_id", cloudId);
                values.put("clip_path", clipPath);
                String[] args = new String[]{"" + faceId};
                flag = this.database.update("BabyNewFace", values, "id=?", args) > 0;
            } catch (Exception ex) {
                flag = false;
            } finally {
                this.unlockWrite();
            }

            return flag;
        } else {
            return false;
        }
    }


    /**
     * Resets every add_type 0 row whose cloud_id is not the "NULL" text: baby_id becomes -1 and
     * cloud_id becomes "NULL". Rows holding SQL NULL in cloud_id are not matched, because !=
     * against NULL is never true in SQL. Returns true if any row changed.
     */
    public boolean clearUnsyncedBindings() {
        if (this.database == null) {
            return false;
        } else {
            boolean flag = false;

            try {
                this.lockWrite();
                ContentValues values = new ContentValues();
                values.put("baby_id", -1);
                values.put("cloud_id", "NULL");
                String[] args = new String[]{"NULL", "0"};
                flag = this.database.update("BabyNewFace", values, "cloud_id!=? and add_type=?", args) > 0;
            } catch (Exception ex) {
                flag = false;
            } finally {
                this.unlockWrite();
            }

            return flag;
        }
    }

    /**
     * Applies the same reset to one row, and only when its add_type is 0. An add_type 1 row keeps
     * its baby and cloud id, and false is returned.
     */
    public boolean clearBindingById(int faceId) {
        if (this.database != null && faceId >= 0) {
            boolean flag = false;

            try {
                this.lockWrite();
                ContentValues values = new ContentValues();
                values.put("baby_id", -1);
                values.put("cloud_id", "NULL");
                String[] args = new String[]{"" + faceId, "0"};
                flag = this.database.update("BabyNewFace", values, "id=? and add_type=?", args) > 0;
            } catch (Exception ex) {
                flag = false;
            } finally {
                this.unlockWrite();
            }

            return flag;
        } else {
            return false;
        }
    }

    /**
     * Applies the same reset to every add_type 0 row with this cloud id. Passing "NULL" rewrites
     * rows that already have no cloud id and sets their baby_id to -1.
     */
    public boolean clearBindingByCloudId(String cloudId) {
        if (this.database == null) {
            return false;
        } else {
            boolean flag = false;

            try {
                this.lockWrite();
                ContentValues values = new ContentValues();
                values.put("baby_id", -1);
                values.put("cloud_id", "NULL");
                String[] args = new String[]{cloudId, "0"};
                flag = this.database.update("BabyNewFace", values, "cloud_id=? and add_type=?", args) > 0;
            } catch (Exception ex) {
                flag = false;
            } finally {
                this.unlockWrite();
            }

            return flag;
        }
    }

    /**
     * Clears is_new on every row where it is 1. Returns false when no row was new, not only on an
     * error.
     */
    public boolean markAllNotNew() {
        if (this.database == null) {
            return false;
        } else {
            boolean result = false;

            try {
                this.lockWrite();
                ContentValues values = new ContentValues();
                values.put("is_new", 0);
                String[] valuesToReturn = new String[]{"1"};
                result = this.database.update("BabyNewFace", values, "is_new=?", valuesToReturn) > 0;
            } catch (Exception ex) {
                result = false;
            } finally {
                this.unlockWrite();
            }

            return result;
        }
    }

    /**
     * Sets baby_id on the add_type 0 rows at this exact path, replacing any earlier baby; add_type
     * 1 rows there are untouched. An empty path returns false without locking.
     */
    public boolean bindPathToBaby(String path, int babyId) {
        if (this.database != null && !TextUtils.isEmpty(path)) {
            boolean flag = false;

            try {
                this.lockWrite();
                ContentValues values = new ContentValues();
                values.put("baby_id", babyId);
                String[] args = new String[]{path, "0"};
                flag = this.database.update("BabyNewFace", values, "path=? and add_type=?", args) > 0;
            } catch (Exception ex) {
                flag = false;
            } finally {
                this.unlockWrite();
            }

            return flag;
        } else {
            return false;
        }
    }

    /**
     * Sets baby_id to -1 only where the row is at this path, bound to babyId and of add_type 0, so
     * a row at the path bound to another baby is left alone. babyId must be 0 or more, so -1
     * cannot be passed to match the unbound rows.
     */
    public boolean unbindBabyPath(String path, int babyId) {
        if (this.database != null && babyId >= 0) {
            boolean flag = false;

            try {
                this.lockWrite();
                ContentValues values = new ContentValues();
                values.put("baby_id", -1);
                String[] args = new String[]{"" + babyId, path, "0"};
                flag = this.database.update("BabyNewFace", values, "baby_id=? and path=? and add_type=?", args) > 0;
            } catch (Exception ex) {
                flag = false;
            } finally {
                this.unlockWrite();
            }

            return flag;
        } else {
            return false;
        }
    }

    /**
     * Returns the age_label of the first row with this label, or -1 when there is no such row, the
     * database is unavailable, or the query fails. -1 is also a stored age_label value that the
     * list queries filter out, so a -1 result does not tell these cases apart.
     */
    public int getAgeLabel(int label) {

        if (this.database == null || !this.database.isOpen()) {
            return -1;
        }
        ArrayList beans_to_return = new ArrayList();
        Cursor cursor = null;
        int result = -1;
        try {
            this.lockRead();
            String query = String.format("select age_label from %s where label=?", new Object[]{"BabyNewFace"});
            cursor = this.database.rawQuery(query, new String[]{"" + label});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = cursor.getInt(cursor.getColumnIndex("age_label"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            unlockRead();
        }
        return result;
    }

    /**
     * Lists rows with age_label below 2 other than -1, of exactly this add_type, whose cloud_id is
     * the "NULL" text. Unlike listUnassignedFaces, a fromType of -1 is bound as a value rather
     * than meaning any, so it matches only rows whose add_type is -1. baby_id is not checked.
     */
    public ArrayList<BabyFaceDbItem> listUnsyncedFaces(int fromType) {
        if (this.database != null && this.database.isOpen()) {
            ArrayList list = new ArrayList();
            Cursor cursor = null;

            try {
                this.lockRead();
                String sql = String.format("select * from %s where age_label<? and age_label!=? and add_type=? and cloud_id=?", new Object[]{"BabyNewFace"});
                cursor = this.database.rawQuery(sql, new String[]{"2", "-1", fromType + "", "NULL"});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        BabyFaceDbItem bean = this.readItem(cursor);
                        list.add(bean);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                this.unlockRead();
            }

            return list;
        } else {
            return null;
        }
    }

    /**
     * Lists rows with an age_label above -1, the "NULL" text as cloud_id, and add_type 0. Unlike
     * the below-2 queries, an age_label of 2 or more is included.
     */
    public ArrayList<BabyFaceDbItem> listUnnamedLocalFaces() {
        if (this.database != null && this.database.isOpen()) {
            Cursor cursor = null;
            ArrayList list = new ArrayList();

            try {
                this.lockRead();
                String sql = String.format("select * from %s where age_label>? and cloud_id =? and add_type=?", new Object[]{"BabyNewFace"});
                cursor = this.database.rawQuery(sql, new String[]{"-1", "NULL", "0"});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        BabyFaceDbItem bean = this.readItem(cursor);
                        list.add(bean);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                this.unlockRead();
            }

            return list;
        } else {
            return null;
        }
    }

    /**
     * Same as bindPathToBaby, but the add_type to match is a parameter; for example, fromType 1
     * binds the add_type 1 rows at the path.
     */
    public boolean bindPathToBabyAndType(String path, int babyId, int fromType) {
        if (this.database != null && !TextUtils.isEmpty(path)) {
            boolean flag = false;

            try {
                this.lockWrite();
                ContentValues values = new ContentValues();
                values.put("baby_id", babyId);
                String[] args = new String[]{path, "" + fromType};
                flag = this.database.update("BabyNewFace", values, "path=? and add_type=?", args) > 0;
            } catch (Exception ex) {
                flag = false;
            } finally {
                this.unlockWrite();
            }

            return flag;
        } else {
            return false;
        }
    }

    /**
     * Lists every row of add_type 0 or 1. For example, 1 lists the add_type 1 rows, while 2 or -1
     * list the add_type 0 rows.
     */
    public ArrayList<BabyFaceDbItem> listByAddTypeClamped(int fromType) {
        Cursor cursor = null;
        if (this.database != null && this.database.isOpen()) {
            ArrayList list = new ArrayList();

            try {
                this.lockRead();
                // Only 0 and 1 are valid add types; anything else falls back to 0
                int addType = fromType == 0 ? 0 : (fromType == 1 ? 1 : 0);
                String query = String.format("select * from %s where add_type=? ", new Object[]{"BabyNewFace"});
                cursor = this.database.rawQuery(query, new String[]{"" + addType});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        list.add(this.readItem(cursor));
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                this.unlockRead();
            }

            return list;
        } else {
            return null;
        }
    }

    /**
     * Binds the add_type as given, with no clamping, so a value that no row has gives an empty
     * list.
     */
    public ArrayList<BabyFaceDbItem> listByAddType(int addType) {
        Cursor cursor = null;
        if (this.database != null && this.database.isOpen()) {
            ArrayList list = new ArrayList();

            try {
                this.lockRead();
                String query = String.format("select * from %s where add_type=?", new Object[]{"BabyNewFace"});
                cursor = this.database.rawQuery(query, new String[]{"" + addType});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        list.add(this.readItem(cursor));
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                this.unlockRead();
            }

            return list;
        } else {
            return null;
        }
    }

    /**
     * Unbinds every row of this baby, in any add_type, by setting baby_id to -1; cloud ids are
     * kept. A babyId below 0 returns false.
     */
    public boolean unbindBaby(int babyId) {
        if (this.database != null && babyId >= 0) {
            boolean flag = false;

            try {
                this.lockWrite();
                ContentValues values = new ContentValues();
                values.put("baby_id", -1);
                String[] args = new String[]{"" + babyId};
                flag = this.database.update("BabyNewFace", values, "baby_id=?", args) > 0;
            } catch (Exception ex) {
                flag = false;
            } finally {
                this.unlockWrite();
            }

            return flag;
        } else {
            return false;
        }
    }

    /**
     * Lists rows with add_type 0 and a label above -1, leaving out rows that still carry -1 as
     * label. listManualUnlabeled lists the -1 side for a given add_type.
     */
    public ArrayList<BabyFaceDbItem> listManualLabeled() {
        if (this.database != null && this.database.isOpen()) {
            Cursor cursor = null;
            ArrayList list = new ArrayList();

            try {
                this.lockRead();
                String query = String.format("select * from %s where add_type=? and label >?", new Object[]{"BabyNewFace"});
                cursor = this.database.rawQuery(query, new String[]{"0", "-1"});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        BabyFaceDbItem bean = this.readItem(cursor);
                        list.add(bean);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                this.unlockRead();
            }

            return list;
        } else {
            return null;
        }
    }

    /**
     * Unbinds every row of the baby as unbindBaby does, and in the same update writes cloudId to
     * all of them, so they end up sharing one cloud id. A null cloudId stores SQL NULL instead of
     * the "NULL" text.
     */
    public boolean unbindBabyAndSetCloud(int babyId, String cloudId) {
        if (this.database != null && babyId >= 0) {
            boolean flag = false;

            try {
                this.lockWrite();
                ContentValues values = new ContentValues();
                values.put("baby_id", -1);
                values.put("cloud_id", cloudId);
                String[] args = new String[]{"" + babyId};
                flag = this.database.update("BabyNewFace", values, "baby_id=?", args) > 0;
            } catch (Exception ex) {
                flag = false;
            } finally {
                this.unlockWrite();
            }

            return flag;
        } else {
            return false;
        }
    }

    /**
     * Lists rows with an age_label above -1, baby_id -1 and add_type 0. The cloud id is not
     * checked, so unlike listUnnamedLocalFaces, a row that has a cloud id but no baby is included.
     */
    public ArrayList<BabyFaceDbItem> listUnboundLocal() {
        if (this.database != null && this.database.isOpen()) {
            Cursor cursor = null;
            ArrayList list = new ArrayList();

            try {
                this.lockRead();
                String query = String.format("select * from %s where age_label>? and baby_id =? and add_type=?", new Object[]{"BabyNewFace"});
                cursor = this.database.rawQuery(query, new String[]{"-1", "-1", "0"});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        BabyFaceDbItem bean = this.readItem(cursor);
                        list.add(bean);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                this.unlockRead();
            }

            return list;
        } else {
            return null;
        }
    }

    /**
     * Stores a judgement for one row: age_label, gender and clip_path, with is_judged and is_new
     * both set to 1. A judged row therefore shows up in the is_new queries until markAllNotNew or
     * markNotNewByCloud clears it, and it drops out of listUnjudged.
     */
    public boolean markJudged(int faceId, String clipPath, int ageLabel, int gender) {
        if (this.database != null && faceId >= 0) {
            boolean flag = false;

            try {
                this.lockWrite();
                ContentValues values = new ContentValues();
                values.put("age_label", ageLabel);
                values.put("gender", gender);
                values.put("clip_path", clipPath);
                values.put("is_judged", Integer.valueOf(1));
                values.put("is_new", Integer.valueOf(1));
                String[] args = new String[]{"" + faceId};
                flag = this.database.update("BabyNewFace", values, "id=?", args) > 0;
            } catch (Exception ex) {
                ex.getMessage();
                flag = false;
            } finally {
                this.unlockWrite();
            }

            return flag;
        } else {
            return false;
        }
    }

    /**
     * Applies the same judgement to every row with this label, without changing clip_path. Labels
     * below 0, including -1, are refused.
     */
    public boolean markJudgedByLabel(int label, int ageLabel, int gender) {
        if (this.database != null && label >= 0) {
            boolean flag = false;

            try {
                this.lockWrite();
                ContentValues values = new ContentValues();
                values.put("age_label", ageLabel);
                values.put("gender", gender);
                values.put("is_judged", Integer.valueOf(1));
                values.put("is_new", Integer.valueOf(1));
                String[] args = new String[]{"" + label};
                flag = this.database.update("BabyNewFace", values, "label=?", args) > 0;
            } catch (Exception ex) {
                ex.getMessage();
                flag = false;
            } finally {
                this.unlockWrite();
            }

            return flag;
        } else {
            return false;
        }
    }

    /**
     * Lists rows of the given add_type whose label is still -1.
     */
    public ArrayList<BabyFaceDbItem> listManualUnlabeled(int addType) {
        if (this.database != null && this.database.isOpen()) {
            Cursor cursor = null;
            ArrayList list = new ArrayList();

            try {
                this.lockRead();
                String query = String.format("select * from %s where add_type=? and label =?", new Object[]{"BabyNewFace"});
                cursor = this.database.rawQuery(query, new String[]{"" + addType, "-1"});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        BabyFaceDbItem bean = this.readItem(cursor);
                        list.add(bean);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                this.unlockRead();
            }

            return list;
        } else {
            return null;
        }
    }

    /**
     * Reads the BabyFace table, not BabyNewFace, through readBabyFace, so the beans carry no face
     * id or cloud id and have clusterId 0. rawQuery gets null arguments because the query has no ?
     * placeholder.
     */
    public ArrayList<BabyFaceDbItem> listAllBabyFaces() {
        if (this.database != null && this.database.isOpen()) {
            Cursor cursor = null;
            ArrayList list = new ArrayList();

            try {
                this.lockRead();
                String query = String.format("select * from %s", new Object[]{"BabyFace"});
                cursor = this.database.rawQuery(query, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        BabyFaceDbItem bean = this.readBabyFace(cursor);
                        list.add(bean);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                this.unlockRead();
            }

            return list;
        } else {
            return null;
        }
    }

    /**
     * Writes cloudId to one row as given. As with updateClipAndCloud, a null or empty value is not
     * turned into the "NULL" text.
     */
    public boolean setCloudIdById(int faceId, String cloudId) {
        if (this.database != null && faceId >= 0) {
            boolean flag = false;

            try {
                this.lockWrite();
                ContentValues values = new ContentValues();
                values.put("cloud_id", cloudId);
                String[] args = new String[]{"" + faceId};
                flag = this.database.update("BabyNewFace", values, "id=?", args) > 0;
            } catch (Exception ex) {
                flag = false;
            } finally {
                this.unlockWrite();
            }

            return flag;
        } else {
            return false;
        }
    }

    /**
     * Binds every row with this label to babyId, in any add_type; passing -1 as babyId unbinds
     * them. Negative labels are refused.
     */
    public boolean setBabyIdByLabel(int label, int babyId) {
        if (this.database != null && label >= 0) {
            boolean flag = false;

            try {
                this.lockWrite();
                ContentValues values = new ContentValues();
                values.put("baby_id", babyId);
                String[] args = new String[]{"" + label};
                flag = this.database.update("BabyNewFace", values, "label=?", args) > 0;
            } catch (Exception ex) {
                flag = false;
            } finally {
                this.unlockWrite();
            }

            return flag;
        } else {
            return false;
        }
    }

    /**
     * Same as setBabyIdByLabel, and it also overwrites clip_path on those rows in the same update.
     */
    public boolean setBabyIdAndClipByLabel(int label, int babyId, String clipPath) {
        if (this.database != null && label >= 0) {
            boolean flag = false;

            try {
                this.lockWrite();
                ContentValues values = new ContentValues();
                values.put("baby_id", babyId);
                values.put("clip_path", clipPath);
                String[] args = new String[]{"" + label};
                flag = this.database.update("BabyNewFace", values, "label=?", args) > 0;
            } catch (Exception ex) {
                flag = false;
            } finally {
                this.unlockWrite();
            }

            return flag;
        } else {
            return false;
        }
    }

    /**
     * Lists rows bound to some baby, meaning baby_id is not -1. A fromType other than -1 adds an
     * add_type filter pasted into the SQL; for example, fromType 1 gives "baby_id!=? and
     * add_type=1" with "-1" bound.
     */
    public ArrayList<BabyFaceDbItem> listBoundExcept(int fromType) {
        if (this.database != null && this.database.isOpen()) {
            Cursor cursor = null;
            ArrayList list = new ArrayList();

            try {
                this.lockRead();
                String query = String.format("select * from %s where baby_id!=?", new Object[]{"BabyNewFace"});
                if (fromType != -1) {
                    query = String.format("select * from %s where baby_id!=? and add_type=" + fromType, new Object[]{"BabyNewFace"});
                }

                cursor = this.database.rawQuery(query, new String[]{"-1"});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        BabyFaceDbItem bean = this.readItem(cursor);
                        list.add(bean);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                this.unlockRead();
            }

            return list;
        } else {
            return null;
        }
    }

    /**
     * Clears is_new only on rows with this cloud id; passing "NULL" clears it on rows that have
     * none. Returns false when no such row was new.
     */
    public boolean markNotNewByCloud(String cloudId) {
        if (this.database == null) {
            return false;
        } else {
            boolean flag = false;

            try {
                this.lockWrite();
                ContentValues values = new ContentValues();
                values.put("is_new", 0);
                String[] args = new String[]{"1", cloudId};
                flag = this.database.update("BabyNewFace", values, "is_new=? and cloud_id=?", args) > 0;
            } catch (Exception ex) {
                flag = false;
            } finally {
                this.unlockWrite();
            }

            return flag;
        }
    }

    /**
     * Lists rows whose cloud_id is anything but the "NULL" text, optionally of one add_type. A row
     * holding "" there, as updateClipAndCloud can store, is included; a row holding SQL NULL is
     * not.
     */
    public ArrayList<BabyFaceDbItem> listCloudFaces(int fromType) {
        if (this.database != null && this.database.isOpen()) {
            Cursor cursor = null;
            ArrayList list = new ArrayList();

            try {
                this.lockRead();
                String query = String.format("select * from %s where cloud_id!=?", new Object[]{"BabyNewFace"});
                if (fromType != -1) {
                    query = String.format("select * from %s where cloud_id!=? and add_type=" + fromType, new Object[]{"BabyNewFace"});
                }

                cursor = this.database.rawQuery(query, new String[]{"NULL"});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        BabyFaceDbItem bean = this.readItem(cursor);
                        list.add(bean);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                this.unlockRead();
            }

            return list;
        } else {
            return null;
        }
    }

    /**
     * Moves all rows from fromPath to toPath, with both trimmed, so " a.jpg " renames rows stored
     * as "a.jpg" and the new path is stored without spaces. hasPath runs first, before the write
     * lock, and returns false with no locking when no row has the path. Both paths must be
     * non-empty.
     */
    public boolean renamePath(String fromPath, String toPath) {
        if (this.database != null && !TextUtils.isEmpty(fromPath) && !TextUtils.isEmpty(toPath)) {
            if (!this.hasPath(fromPath)) {
                return false;
            } else {
                boolean flag = false;

                try {
                    this.lockWrite();
                    ContentValues values = new ContentValues();
                    values.put("path", toPath.trim());
                    String[] args = new String[]{fromPath.trim()};
                    flag = this.database.update("BabyNewFace", values, "path=?", args) > 0;
                } catch (Exception ex) {
                    flag = false;
                } finally {
                    this.unlockWrite();
                }

                return flag;
            }
        } else {
            return false;
        }
    }

    /**
     * Counts rows bound to babyId, with -1 counting the unbound ones. No lock is taken, and any
     * failure, including a null database, gives 0.
     */
    public int countByBaby(int babyId) {
        String query = String.format("select %s from %s where %s = ?", new Object[]{"baby_id", "BabyNewFace", "baby_id"});
        int num = 0;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, new String[]{"" + babyId});
            num = cursor.getCount();
        } catch (Exception e) {
            num = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return num;
    }

    /**
     * Counts add_type 0 rows with is_new 1 and an age_label below 2 other than -1. Only the path
     * column is selected because only getCount is used. Returns 0 when the database is unavailable
     * or the query fails.
     */
    public int countNewLocal() {
        if (this.database != null && this.database.isOpen()) {
            Cursor cursor = null;
            int countAll = 0;

            try {
                this.lockRead();
                String query = String.format("select %s from %s where age_label<? and age_label != -1 and add_type=0 and is_new =1", new Object[]{"path", "BabyNewFace"});
                cursor = database.rawQuery(query, new String[]{"2"});
                countAll = cursor != null ? cursor.getCount() : 0;
            } catch (Exception ex) {
                ex.printStackTrace();
                countAll = 0;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                this.unlockRead();
            }

            return countAll;
        } else {
            return 0;
        }
    }

    /**
     * Lists the same rows that countNewLocal counts, narrowed to one cloud id; with "NULL" it
     * lists the new rows that have no cloud id.
     */
    public ArrayList<BabyFaceDbItem> listNewManualByCloud(String cloudId) {
        if (this.database != null && this.database.isOpen()) {
            Cursor cursor = null;
            ArrayList list = new ArrayList();

            try {
                this.lockRead();
                String sql = String.format("select * from %s where age_label<? and age_label != -1 and add_type=0 and is_new =1 and cloud_id=?", new Object[]{"BabyNewFace"});
                cursor = this.database.rawQuery(sql, new String[]{"2", cloudId});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        BabyFaceDbItem bean = this.readItem(cursor);
                        list.add(bean);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                this.unlockRead();
            }

            return list;
        } else {
            return null;
        }
    }

    /**
     * Counts the rows of the BabyFace table, not BabyNewFace, without taking a lock; any failure
     * gives 0.
     */
    public int countAllBabyFaces() {
        String query = String.format("select %s from %s", new Object[]{"baby_id", "BabyFace"});
        int num = 0;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, null);
            num = cursor.getCount();
        } catch (Exception e) {
            num = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return num;
    }

    /**
     * Lists rows with is_judged 0. markJudged and markJudgedByLabel set it to 1, which removes
     * rows from this list.
     */
    public ArrayList<BabyFaceDbItem> listUnjudged() {
        if (this.database != null && this.database.isOpen()) {
            Cursor cursor = null;
            ArrayList list = new ArrayList();

            try {
                this.lockRead();
                String query = String.format("select * from %s where is_judged=?", new Object[]{"BabyNewFace"});
                cursor = this.database.rawQuery(query, new String[]{"0"});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        BabyFaceDbItem bean = this.readItem(cursor);
                        list.add(bean);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                this.unlockRead();
            }

            return list;
        } else {
            return null;
        }
    }

    /**
     * Binds only add_type 0 rows at this path that have no baby yet, writing babyId and clipPath
     * together. A row already bound to another baby is not moved, and false then means that
     * nothing matched.
     */
    public boolean bindUnboundPath(String path, String clipPath, int babyId) {
        if (this.database != null && !TextUtils.isEmpty(path)) {
            boolean flag = false;

            try {
                this.lockWrite();
                ContentValues values = new ContentValues();
                values.put("baby_id", babyId);
                values.put("clip_path", clipPath);
                String[] args = new String[]{path};
                flag = this.database.update("BabyNewFace", values, "path=? and baby_id=-1 and add_type=0", args) > 0;
            } catch (Exception ex) {
                flag = false;
            } finally {
                this.unlockWrite();
            }

            return flag;
        } else {
            return false;
        }
    }

    /**
     * Writes cloudId to the add_type 1 rows at this untrimmed path. Both arguments must be
     * non-empty, so this cannot clear a cloud id.
     */
    public boolean setCloudIdForManual(String path, String cloudId) {
        if (this.database != null && !TextUtils.isEmpty(path) && !TextUtils.isEmpty(cloudId)) {
            boolean flag = false;

            try {
                this.lockWrite();
                ContentValues values = new ContentValues();
                values.put("cloud_id", cloudId);
                String[] args = new String[]{path, "1"};
                flag = this.database.update("BabyNewFace", values, "path=? and add_type=?", args) > 0;
            } catch (Exception ex) {
                flag = false;
            } finally {
                this.unlockWrite();
            }

            return flag;
        } else {
            return false;
        }
    }

    /**
     * The two forms compare differently. With fromType -1, it lists rows whose baby_id is less
     * than babyId; for example, babyId 3 includes baby ids 0 to 2 and the unbound rows at -1. With
     * any other fromType, it lists rows whose baby_id equals babyId and whose add_type is
     * fromType; for example, (3, 0) gives the add_type 0 rows of baby 3.
     */
    public ArrayList<BabyFaceDbItem> listBabyBelow(int babyId, int fromType) {
        if (this.database != null && this.database.isOpen()) {
            Cursor cursor = null;
            ArrayList list = new ArrayList();

            try {
                this.lockRead();
                String query = String.format("select * from %s where baby_id<?", new Object[]{"BabyNewFace"});
                if (fromType != -1) {
                    query = String.format("select * from %s where baby_id=? and add_type=" + fromType, new Object[]{"BabyNewFace"});
                }

                cursor = this.database.rawQuery(query, new String[]{"" + babyId});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        BabyFaceDbItem bean = this.readItem(cursor);
                        list.add(bean);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                this.unlockRead();
            }

            return list;
        } else {
            return null;
        }
    }

    /**
     * Every row of the table, as readItem reads it. Null when there is no database; a failed
     * query gives the rows read up to that point.
     */
    public ArrayList<BabyFaceDbItem> queryAll() {
        if (this.database != null && this.database.isOpen()) {
            ArrayList<BabyFaceDbItem> list = new ArrayList<BabyFaceDbItem>();
            Cursor cursor = null;

            try {
                this.lockRead();
                // The table name is written into the SQL directly and there is no placeholder, so
                // null is passed for the arguments.
                cursor = this.database.rawQuery("select * from BabyNewFace", null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        list.add(this.readItem(cursor));
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                this.unlockRead();
            }

            return list;
        } else {
            return null;
        }
    }
}
