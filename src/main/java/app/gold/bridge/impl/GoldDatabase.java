/*
 * Connects the gold database to the ProviderAccess interface, running direct SQLite reads and
 * writes on the helper's writable database and batch work through the content resolver. One
 * read-write lock per instance guards the data calls: queries take the shared read lock, so they
 * can run together, while inserts, updates, deletes and batches take the exclusive write lock.
 * Failures are caught and turned into a neutral result (null, 0 or 0L) instead of an exception, so
 * callers must check return values.
 */
package app.gold.bridge.impl;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.service2.ProviderAccess;
import com.tencent.gallerymanager.AppManager;
import com.tencent.goldsystem.database.GoldDatabaseHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class GoldDatabase implements ProviderAccess {

    /**
     * Write locking is reentrant, which lets bulkInsert call applyBatch2 while already holding the
     * write lock; a thread holding only the read lock cannot take the write lock, so it must
     * release it before calling any write method or it blocks forever.
     */
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private Context context;

    public GoldDatabase() {
        context = AppManager.getInstance().application;
    }

    @Override
    public ContentProviderResult[] applyBatch2(ArrayList<ContentProviderOperation> operations) {
        acquireWriteLock();
        try {
            // A null return means the batch threw; the exception itself is not passed on.
            return context.getContentResolver().applyBatch("com.tencent.goldsystem.database.GoldContentProvider", operations);
        } catch (Exception e) {
            String message = "DBService applyBatch " + e.toString();
            return null;
        } finally {
            releaseWriteLock();
        }
    }

    @Override
    public int delete2(String tableName, String selection, String[] selectionArgs) {
        String message = "DBService delete table = " + tableName + ", whereClause = " + selection;

        acquireWriteLock();
        try {
            SQLiteDatabase db = GoldDatabaseHelper.getWritableDb(context);
            return db.delete(tableName, selection, selectionArgs);
        } catch (Exception e) {
            String errorMessage = "DBService delete e = " + e.toString();
            return 0;
        } finally {
            releaseWriteLock();
        }
    }

    @Override
    public void bulkInsert(String uri, String authority, ArrayList<ContentValues> values) {
        acquireWriteLock();
        try {
            // A null list returns early; the finally block still releases the write lock.
            if (values == null) {
                return;
            }
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            Iterator<ContentValues> iterator = values.iterator();

            while (iterator.hasNext()) {
                ContentValues value = iterator.next();
                Uri insert = buildInsertUri(uri);
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(insert);
                builder.withValues(value);
                ops.add(builder.build());
            }

            // An empty list makes no batch call, and the batch result, including a null failure,
            // is not passed back to the caller.
            if (ops.size() > 0) {
                applyBatch2(ops);
            }
        } catch (Exception e) {
            String message = "DBService batchInsert e = " + e.toString();
        } finally {
            releaseWriteLock();
        }

    }

    @Override
    public long insert2(String tableName, ContentValues values) {

        acquireWriteLock();
        try {
            SQLiteDatabase db = GoldDatabaseHelper.getWritableDb(context);
            // A failed insert yields either -1 from SQLiteDatabase.insert or 0L when an exception
            // is caught, so any value below 1 means no row id.
            return db.insert(tableName, null, values);
        } catch (Exception e) {
            String message = "DBService insert e = " + e.toString();
            return 0L;
        } finally {
            releaseWriteLock();
        }

    }

    @Override
    public Cursor query2(String tableName, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String message = "DBService query table = " + tableName + ", selectionArgs = " + selectionArgs;

        acquireReadLock();
        try {
            // The cursor stays null if the query throws, and it is returned after the read lock is
            // released, so the caller owns it, must check it for null and must close it.
            Cursor cursor = null;
            try {
                SQLiteDatabase db = GoldDatabaseHelper.getWritableDb(context);
                cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
                if (tableName.equals("gc_trt")) {
                    String countMessage = " c.getCount():" + cursor.getCount();
                }
            } catch (Exception e) {
                String errorMessage = "DBService query e = " + e.toString();
            }

            return cursor;
        } finally {
            releaseReadLock();
        }
    }

    @Override
    public int update2(String tableName, ContentValues values, String selection, String[] selectionArgs) {
        acquireWriteLock();
        try {
            SQLiteDatabase db = GoldDatabaseHelper.getWritableDb(context);
            return db.update(tableName, values, selection, selectionArgs);
        } catch (Exception e) {
            String message = "DBService update e = " + e.toString();
            return 0;
        } finally {
            releaseWriteLock();
        }
    }

    @Override
    public void close() {
        GoldDatabaseHelper.closeAll();
    }

    @Override
    public Uri getContentUri(String uri) {
        StringBuilder builder = new StringBuilder();
        builder.append("content://").append("com.tencent.goldsystem.database.GoldContentProvider");
        builder.append("/execSQL");
        builder.append("?").append(Uri.encode(uri));
        return Uri.parse(builder.toString());
    }

    public void acquireReadLock() {
        lock.readLock().lock();
    }

    public void releaseReadLock() {
        lock.readLock().unlock();
    }

    public void acquireWriteLock() {
        lock.writeLock().lock();
    }

    public void releaseWriteLock() {
        lock.writeLock().unlock();
    }

    private Uri buildInsertUri(String format) {
        // Unlike getContentUri, the format text is appended without encoding, so it must already
        // be valid as a URI query.
        return Uri.parse("content://com.tencent.goldsystem.database.GoldContentProvider/insert?" + format);
    }
}
