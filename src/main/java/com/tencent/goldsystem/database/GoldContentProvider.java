package com.tencent.goldsystem.database;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

/**
 * Exposes the gold database through URI paths:
 * /insert, /update, /delete and /query take the table name as the URI query,
 * /rawquery and /execSQL take the SQL statement as the URI query.
 */
public class GoldContentProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        // Opens the database up front so the static writable handle exists before the first
        // request; the returned value is not needed here.
        GoldDatabaseHelper.getWritableDb(getContext());
        return true;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        // Prefixing a slash lets the last segment be compared against the same constants that
        // query matches against the full path.
        String path = "/" + uri.getLastPathSegment();
        if (PATH_INSERT.equals(path)) {
            String tableName = uri.getQuery();
            SQLiteDatabase db = GoldDatabaseHelper.getWritableDb(getContext());
            long id = db.insert(tableName, null, values);
            return Uri.parse("content://" + uri.getAuthority() + "?" + id);
        }
        // Any other path leaves the database untouched and returns null.
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        String path = "/" + uri.getLastPathSegment();
        if (PATH_UPDATE.equals(path)) {
            String tableName = uri.getQuery();
            SQLiteDatabase db = GoldDatabaseHelper.getWritableDb(getContext());
            int count = db.update(tableName, values, selection, selectionArgs);
            return count;
        }
        return 0;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        String path = "/" + uri.getLastPathSegment();
        if (PATH_DELETE.equals(path)) {
            String tableName = uri.getQuery();
            SQLiteDatabase db = GoldDatabaseHelper.getWritableDb(getContext());
            int count = db.delete(tableName, selection, selectionArgs);
            return count;
        }
        else if (PATH_EXECSQL.equals(path)) {
            String sql = uri.getQuery();
            SQLiteDatabase db = GoldDatabaseHelper.getWritableDb(getContext());
            db.execSQL(sql);
        }
        return 0;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getPath();
        if (PATH_QUERY.equals(path)) {
            String tableName = uri.getQuery();
            SQLiteDatabase db = GoldDatabaseHelper.getWritableDb(getContext());
            return db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
        }
        else if (PATH_RAW_QUERY.equals(path)) {
            String sql = uri.getQuery();
            SQLiteDatabase db = GoldDatabaseHelper.getWritableDb(getContext());
            // Runs with no bind arguments; projection, selection and sortOrder are ignored on this
            // path.
            return db.rawQuery(sql, null);
        }
        // Unmatched paths return null rather than an empty cursor, so callers must check for null.
        return null;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        // The platform default dispatches each operation to insert, update, delete or query
        // according to that operation's own URI.
        return super.applyBatch(operations);
    }

    /**
     * Each constant carries a leading slash so it matches both uri.getPath() and the
     * slash-prefixed last segment.
     */
    private static final String PATH_QUERY = "/query";
    private static final String PATH_RAW_QUERY = "/rawquery";
    private static final String PATH_INSERT = "/insert";
    private static final String PATH_UPDATE = "/update";
    private static final String PATH_DELETE = "/delete";
    private static final String PATH_EXECSQL = "/execSQL";
}
