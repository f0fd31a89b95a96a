/*
 * Table-name based data access built on Android content-provider types: each operation names a
 * table instead of a Uri, and getContentUri gives the Uri for a name.
 */
package app.service2;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

public interface ProviderAccess {

    /**
     * bulkInsert takes a condition string along with the rows and returns nothing, so callers
     * learn no row count from it.
     */
    void bulkInsert(String tableName, String condition, ArrayList<ContentValues> values);

    ContentProviderResult[] applyBatch2(ArrayList<ContentProviderOperation> ops);

    int update2(String tableName, ContentValues values, String condition, String[] selectionArgs);

    int delete2(String tableName, String condition, String[] args);

    void close();

    Uri getContentUri(String tableName);

    long insert2(String tableName, ContentValues values);

    Cursor query2(String tableName, String[] columns, String condition, String[] selectionArgs, String sortBy);
}
