/*
 * Persists sticker records in the StickerInfo table of the shared template database and reads them
 * back. toContentValues and fromCursor map each StickerInfo field to a column of the same name,
 * and extendedInfo is stored as its string form. getAllStickers holds the class-wide read lock
 * while it loads every row. applyBatch holds the write lock while it upserts and deletes inside
 * one SQLite transaction, and it commits only when every requested item succeeds. The single
 * instance comes from getInstance, and its database handle is taken once at construction from
 * TemplateDatabaseHelper.getDatabase; that handle may be null, which both public queries check
 * first.
 */
package com.tencent.gallerymanager.business.phototemplate.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gallerymanager.business.phototemplate.model.StickerInfo;
import com.tencent.gallerymanager.fileutil.StorageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class StickerDao {
    /**
     * Null when TemplateDatabaseHelper.getDatabase could not open the database; getAllStickers and
     * applyBatch then return early.
     */
    private SQLiteDatabase database = null;
    private static volatile StickerDao instance;
    /**
     * Static, so every StickerDao shares one lock: readers run together and applyBatch runs alone.
     * TemplateDao keeps a separate lock of its own.
     */
    private static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public StickerDao(Context context) {
        this.database = TemplateDatabaseHelper.getDatabase(context);
    }

    /**
     * Returns null for a null sticker. The keys match the StickerInfo columns created in
     * TemplateDatabaseHelper.onCreate, and the id is written too, so an update keyed on id
     * rewrites it with the same value.
     */
    public static ContentValues toContentValues(StickerInfo sticker)
    {
        ContentValues values = null;
        if (null != sticker)
        {
            values = new ContentValues();
            values.put("id", sticker.id);
            values.put("width", sticker.width);
            values.put("height", sticker.height);
            values.put("x", sticker.x);
            values.put("y", sticker.y);
            values.put("url", sticker.url);
            values.put("style", sticker.style);
            values.put("angle", sticker.angle);
            values.put("extendedInfo", sticker.getExtendedInfo().toString());
        }
        return values;
    }

    /**
     * Reads the row the cursor currently points at, so callers must move the cursor first. Columns
     * are looked up by name, so the column order that select * returns does not matter.
     */
    private StickerInfo fromCursor(Cursor cursor)
    {
        StickerInfo sticker = null;
        if (null != cursor)
        {
            sticker = new StickerInfo();
            sticker.id = cursor.getLong(cursor.getColumnIndex("id"));
            sticker.width = cursor.getInt(cursor.getColumnIndex("width"));
            sticker.height = cursor.getInt(cursor.getColumnIndex("height"));
            sticker.x = cursor.getInt(cursor.getColumnIndex("x"));
            sticker.y = cursor.getInt(cursor.getColumnIndex("y"));
            sticker.url = cursor.getString(cursor.getColumnIndex("url"));
            sticker.style = cursor.getInt(cursor.getColumnIndex("style"));
            sticker.angle = cursor.getInt(cursor.getColumnIndex("angle"));
            sticker.setExtendedInfo(cursor.getString(cursor.getColumnIndex("extendedInfo")));
        }
        return sticker;
    }

    /**
     * Double-checked locking on the volatile field builds one instance. The application context is
     * passed so that the singleton does not keep the caller's context.
     */
    public static StickerDao getInstance(Context context)
    {
        if (null == instance) {
            synchronized (StickerDao.class) {
                if (null == instance) {
                    instance = new StickerDao(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Returns false both when no row has this id and when the query throws. A failed lookup
     * therefore sends an add down the insert path and counts a delete as done. It takes no lock
     * itself and is only called while applyBatch holds the write lock.
     */
    private boolean exists(long id)
    {
        boolean bCheck = false;
        String sql = String.format("select %s from %s where %s = ?", "id", "StickerInfo", "id");
        Cursor cursor = null;
        try
        {
            cursor = database.rawQuery(sql, new String[]{id + ""});
            bCheck = cursor.getCount() != 0;
        }
        catch (Exception e)
        {
        }
        finally
        {
            if (null != cursor) {
                cursor.close();
            }
        }
        return bCheck;
    }

    private void unlockRead()
    {
        lock.readLock().unlock();
    }

    private void lockRead()
    {
        lock.readLock().lock();
    }

    private void unlockWrite()
    {
        lock.writeLock().unlock();
    }

    private void lockWrite()
    {
        lock.writeLock().lock();
    }

    /**
     * Returns a new list, empty when the database is null or closed. If reading throws partway,
     * the stack trace is printed and the rows read so far are returned.
     */
    public List<StickerInfo> getAllStickers()
    {
        List<StickerInfo> sticker = new ArrayList<>();
        if (null == database)
        {
            return sticker;
        }
        String sql = String.format("select * from %s", "StickerInfo");
        Cursor cursor = null;
        try
        {
            lockRead();
            if (database.isOpen())
            {
                cursor = database.rawQuery(sql, new String[0]);
            }
            if (null != cursor)
            {
                while (cursor.moveToNext())
                {
                    StickerInfo stickerInfo = fromCursor(cursor);
                    if (stickerInfo != null)
                    {
                        sticker.add(stickerInfo);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (null != cursor)
            {
                cursor.close();
            }
            // Released in finally, so an exception while reading cannot leave the read lock held
            // and keep applyBatch from taking the write lock.
            unlockRead();
        }
        return sticker;
    }

    /**
     * Returns 0 on success, 1001 without a database, 1002 when both lists are null or empty, and
     * 1000 when StorageUtil.hasEnoughSpace(0L) is false. It returns 1003 when not every item
     * succeeded and 1005 when something throws outside the per-item handlers. Any nonzero result
     * after the transaction begins leaves it unmarked, so endTransaction rolls back every write in
     * the batch.
     */
    public int applyBatch(List<StickerInfo> addStickers, List<StickerInfo> deleteStickers)
    {
        if (null == database)
        {
            return 1001;
        }

        if ((addStickers == null || addStickers.isEmpty())
                && (deleteStickers == null || deleteStickers.isEmpty()))
        {
            return 1002;
        }

        if (!StorageUtil.hasEnoughSpace(0L))
        {
            return 1000;
        }

        int statusCode = 0;
        try
        {
            lockWrite();
            database.beginTransaction();

            int sucSize = 0;
            if (addStickers != null && !addStickers.isEmpty())
            {
                for (StickerInfo info : addStickers)
                {
                    if (info == null)
                    {
                        continue;
                    }
                    try
                    {
                        boolean isSuc;
                        ContentValues values = toContentValues(info);
                        // An existing id is updated in place and any other id is inserted. Update
                        // returns the number of rows changed and insert returns the new row id or
                        // -1, so each path counts as a success only above zero.
                        if (exists(info.id))
                        {
                            String[] whereArgs = new String[1];
                            whereArgs[0] = String.valueOf(info.id);
                            long lResult = database.update("StickerInfo", values, "id=?", whereArgs);
                            isSuc = lResult > 0;
                            if (isSuc)
                            {
                                sucSize++;
                            }
                            String log = "id = " + info.id + ", update isSuc = " + lResult;
                        }
                        else
                        {
                            long lResult = database.insert("StickerInfo", null, values);
                            isSuc = lResult > 0;
                            if (isSuc)
                            {
                                sucSize++;
                            }
                            String log = "id = " + info.id + ", insert isSuc = " + lResult;
                        }
                    }
                    catch (Throwable e)
                    {
                        // a failing item is not counted, so the batch ends up incomplete
                    }
                }
            }
            String log = "after addOrUpdateInfos, sucSize = " + sucSize;

            if (deleteStickers != null && !deleteStickers.isEmpty())
            {
                for (StickerInfo info : deleteStickers)
                {
                    if (info == null)
                    {
                        continue;
                    }
                    try
                    {
                        if (exists(info.id))
                        {
                            int iResult = database.delete("StickerInfo", "id=?", new String[]{info.id + ""});
                            boolean isSuc = iResult > 0;
                            if (isSuc)
                            {
                                sucSize++;
                            }
                            String log2 = "id = " + info.id + ", delete isSuc = " + iResult;
                        }
                        else
                        {
                            // Deleting an id that is not stored counts as a success, so a repeated
                            // delete does not fail the batch.
                            sucSize++;
                        }
                    }
                    catch (Throwable e)
                    {
                        // a failing item is not counted, so the batch ends up incomplete
                    }
                }
            }

            // These sizes include null entries, which the loops skip without counting, so a list
            // holding a null always ends in 1003. Example: 3 adds and 2 deletes where one insert
            // returns -1 give sucSize 4 against 5, so the status is 1003 and the batch is rolled
            // back.
            int addSize = addStickers == null ? 0 : addStickers.size();
            int delSize = deleteStickers == null ? 0 : deleteStickers.size();
            boolean isOK = sucSize == (addSize + delSize);
            statusCode = isOK ? 0 : 1003;
            if (isOK)
            {
                database.setTransactionSuccessful();
            }
            String log2 ="isOK = " + statusCode + ", sucSize = " + sucSize
                    + " |\u00a0addSize = " + addSize + ", delSize = " + delSize;
        }
        catch (Throwable e)
        {
            statusCode = 1005;
        }
        finally
        {
            try
            {
                // The write lock is released before endTransaction runs. Each step has its own
                // catch, so a failure in one does not stop the other.
                unlockWrite();
            }
            catch (Throwable e2)
            {
            }
            try
            {
                database.endTransaction();
            }
            catch (Throwable e3)
            {
            }
        }
        return statusCode;
    }
}
