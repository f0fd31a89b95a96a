/*
 * Stores face cluster items in the FaceCover table and reads them back. A process-wide singleton
 * takes its shared connection from FaceCoverDbHelper. Each public call takes a static read-write
 * lock: reads run under the read lock, and inserts, updates and deletes run under the write lock,
 * with existsLabel checking for the label row inside that hold. toContentValues and fromCursor
 * convert between an item and a row keyed by label, with the face rectangle packed into a blob of
 * four floats. Failures are reported as null or false rather than thrown.
 */
package com.tencent.gallerymanager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.RectF;

import com.tencent.gallerymanager.business.facecluster.ClusterItem;
import com.tencent.gallerymanager.util.ByteConverter;
import com.tencent.gallerymanager.util.CollectionUtils;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class FaceCoverDao {

    /**
     * volatile so that the double-checked creation in getInstance never hands out a partly built
     * object.
     */
    private volatile static FaceCoverDao instance;
    /**
     * Null when the helper failed to open the file; each public method checks for this first.
     */
    private SQLiteDatabase database;
    /**
     * Static, so all instances share it, but it guards only threads in this process.
     */
    private static final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();

    /**
     * The constructor is public, so a second instance can exist; it shares the static lock and the
     * helper's single connection.
     */
    public FaceCoverDao(Context context) {
        database = FaceCoverDbHelper.getDatabase(context);

    }

    public static FaceCoverDao getInstance(Context context) {
        if (null == instance) {
            synchronized (FaceCoverDao.class) {
                if (null == instance) {
                    // The application context is kept so the singleton holds no shorter-lived
                    // context.
                    instance = new FaceCoverDao(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private void lockWrite() {
        rwLock.writeLock().lock();
    }

    private void unlockWrite() {
        rwLock.writeLock().unlock();
    }

    private void lockRead() {
        rwLock.readLock().lock();
    }

    private void unlockRead() {
        rwLock.readLock().unlock();
    }

    /**
     * Fields map to columns that are not named after them: itemId→label, type→face_index,
     * sortIndex→gender, status→new_state, lastTime→new_time, version→cancel_notify_time,
     * flag→relation_type, updateTime→relation_time. fromCursor must use the same mapping.
     * face.faceRect must not be null.
     */
    private ContentValues toContentValues(ClusterItem face) {
        if (null == face) {
            return null;
        }
        ContentValues values = null;
        values = new ContentValues();
        values.put("label", face.itemId);
        values.put("path", face.path);
        values.put("face_index", face.type);
        values.put("name", face.name);

        // Packed in the order left, top, right, bottom; fromCursor reads them back in the same
        // order.
        float[] rectFloats = new float[4];
        rectFloats[0] = face.faceRect.left;
        rectFloats[1] = face.faceRect.top;
        rectFloats[2] = face.faceRect.right;
        rectFloats[3] = face.faceRect.bottom;
        byte[] rect_byte = ByteConverter.floatsToBytes(rectFloats);
        values.put("rect", rect_byte);

        values.put("clipPath", face.coverPath);
        values.put("relation_type", face.flag);
        values.put("relation_time", face.updateTime);
        values.put("gender", face.sortIndex);
        values.put("new_state", face.status);
        values.put("new_time", face.lastTime);
        values.put("cancel_notify_time", face.version);
        return values;
    }

    private ClusterItem fromCursor(Cursor c) {
        if (null == c) {
            return null;
        }
        // If a column is missing, getColumnIndex returns -1 and the getter throws; callers catch
        // this and treat it as a failure.
        ClusterItem face = new ClusterItem();
        face.itemId = c.getInt(c.getColumnIndex("label"));
        face.path = c.getString(c.getColumnIndex("path"));
        face.type = c.getInt(c.getColumnIndex("face_index"));
        face.name = c.getString(c.getColumnIndex("name"));
        face.coverPath = c.getString(c.getColumnIndex("clipPath"));

        byte[] data = c.getBlob(c.getColumnIndex("rect"));
        // The blob must decode to at least four floats for the rectangle to be rebuilt.
        float[] rectFloats = ByteConverter.bytesToFloats(data);
        face.faceRect = new RectF(rectFloats[0], rectFloats[1], rectFloats[2], rectFloats[3]);
        face.flag = c.getInt(c.getColumnIndex("relation_type"));
        face.updateTime = c.getLong(c.getColumnIndex("relation_time"));

        face.status = c.getInt(c.getColumnIndex("new_state"));
        face.lastTime = c.getLong(c.getColumnIndex("new_time"));
        face.sortIndex = c.getInt(c.getColumnIndex("gender"));
        face.version = c.getInt(c.getColumnIndex("cancel_notify_time"));
        return face;
    }
    /**
     * Takes no lock itself. Callers run it while holding the write lock, so the existence check
     * and the write that follows see the same rows. Any query error counts as "absent".
     */
    private boolean existsLabel(int label) {
        String sql = String.format("select %s from %s where %s = ?", "label", "FaceCover", "label");
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, new String[]{label + ""});
            if(cursor.getCount() != 0) {
                return true;
            }
            return false;
        }catch (Exception e) {
            return false;
        }finally {
            if(cursor != null) {
                cursor.close();
                cursor = null;
            }

        }

    }

    /**
     * 得到所有的聚类对象
     */
    public ArrayList<ClusterItem> getAllFaces() {
        // Returns null when there is no usable connection and an empty list when the table has no
        // rows. If reading fails partway, the rows read so far are returned.
        if (null == database || !database.isOpen()) {
            return null;
        }
        Cursor c = null;
        ArrayList<ClusterItem> faces = new ArrayList<ClusterItem>();
        try {

            String sql = "select * from FaceCover";
            lockRead();
            c = database.rawQuery(sql, null);
            if (null != c) {
                while (c.moveToNext()) {
                    faces.add(fromCursor(c));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            unlockRead();
        }
        return faces;
    }

    /**
     * label is the primary key, so at most one row matches. Returns that item, or null if it is
     * absent, the connection is closed, or reading fails.
     */
    public ClusterItem getFace(int label) {

        if (null == database) {
            return null;
        }
        Cursor c = null;
        try {
            String sql = String.format("select * from %s where label=?", "FaceCover");

            lockRead();
            if(database.isOpen()) {
                c = database.rawQuery(sql, new String[]{label + ""});
            }

            if (null != c) {
                while (c.moveToNext()) {
                    ClusterItem face = fromCursor(c);
                    if (null != face) {
                        return face;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            unlockRead();
        }
        return null;
    }

    /**
     * 保存聚类对象到数据库
     */
    public boolean saveFace(ClusterItem face) {
        // Inserts the item when its label is absent and updates the row otherwise, with the check
        // and the write under one write-lock hold.
        if (null == database) {
            return false;
        }
        // insert returns the new row id, which equals the label because label is an INTEGER
        // primary key; for example, label 7 gives 7 and a true result. insert returns -1 on
        // failure.
        long result = 0;
        try {
            lockWrite();
            ContentValues values = toContentValues(face);
            if(!existsLabel(face.itemId)) {
                result = database.insert("FaceCover", null, values);
                if (result > 0) {
                    return true;
                }
            }else {
                String args[] = new String[1];
                args[0] = String.valueOf(face.itemId);
                // update returns the number of rows changed, which is 1 when the label row is
                // rewritten.
                result = database.update("FaceCover", values, "label=?", args);
                if(result > 0) {
                    return true;
                }
            }

        } catch (Exception e) {
            return false;
        } finally {
            unlockWrite();
        }
        return false;
    }

    /**
     * 删除聚类对象
     */
    public boolean deleteFace(int label) {
        if (null == database) {
            return false;
        }
        long result = 0;
        try {
            lockWrite();

            if(database.isOpen()) {
                String args[] = new String[1];
                args[0] = String.valueOf(label);
                // delete returns the number of rows removed, so an absent label gives 0 and a
                // false result.
                result = database.delete("FaceCover", "label=?", args);
                if (result > 0) {
                    return true;
                }
            }

        } catch (Exception e) {
            return false;
        } finally {
            unlockWrite();
        }
        return false;
    }

    /**
     * 更新聚类对象
     */
    public boolean updateFace(ClusterItem face) {
        if (null == database || null == face) {
            return false;
        }
        long result = 0;
        try {
            lockWrite();
            ContentValues values = toContentValues(face);
            // Unlike saveFace, an absent label is not inserted; the method returns false instead.
            if(existsLabel(face.itemId)) {
                String args[] = new String[1];
                args[0] = String.valueOf(face.itemId);
                result = database.update("FaceCover", values, "label=?", args);
                if (result > 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        } finally {
            unlockWrite();
        }
        return false;
    }

    public boolean updateFaces(ArrayList<ClusterItem> faces) {
        if (null == database) {
            return false;
        }
        if (CollectionUtils.isCollectionEmpty(faces)) {
            return false;
        }
        boolean result = false;
        try {
            lockWrite();
            // The whole batch is one transaction; an exception before setTransactionSuccessful
            // rolls back every update and the method returns false.
            database.beginTransaction();
            try {
                for (ClusterItem face : faces) {
                    ContentValues values = toContentValues(face);
                    // Items whose label is absent are skipped and leave result unchanged.
                    if (existsLabel(face.itemId)) {
                        String args[] = new String[1];
                        args[0] = String.valueOf(face.itemId);
                        long returnValue = database.update("FaceCover", values, "label=?", args);
                        // result is overwritten on each update, so it reflects only the last item
                        // that existed. For example, label 1 updated and label 2 absent gives
                        // true; label 1 updated and label 3 changing 0 rows gives false, yet label
                        // 1's update is still committed.
                        if (returnValue > 0) {
                            result = true;
                        } else {
                            result = false;
                        }
                    }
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
        return result;
    }

    /**
     * Rejects negative labels and changes only one column of an existing row.
     */
    public boolean updatePath(int label, String coverPath) {
        boolean result = false;

        if (null == database || label < 0) {
            return result;
        }

        try {
            lockWrite();

            ContentValues values = new ContentValues();
            // The value goes into the path column, not clipPath, which is where toContentValues
            // stores coverPath.
            values.put("path", coverPath);
            if(existsLabel(label)) {
                String args[] = new String[1];
                args[0] = label + "";
                long r = database.update("FaceCover", values, "label=?", args);
                if (r > 0) {
                    result = true;
                }
            }

        } catch (Exception e) {
            result = false;
        } finally {
            unlockWrite();
        }
        return result;
    }


}
