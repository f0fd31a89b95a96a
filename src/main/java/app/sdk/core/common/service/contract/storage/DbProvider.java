package app.sdk.core.common.service.contract.storage;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Table access on one database provider (DbProviderAdapter).
 */
public interface DbProvider {

    ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations);

    long insertRow(String table, ContentValues values);

    int updateRows(String table, ContentValues values, String whereClause, String[] whereArgs);

    int deleteRows(String table, String whereClause, String[] whereArgs);

    Cursor queryTable(String table, String[] columns, String selection, String[] selectionArgs, String orderBy);

    void execSQL(String sql);

    Uri getTableUri(String table);

    Uri getRowUri(String table);

    Uri getDatabaseUri(String name);
}
