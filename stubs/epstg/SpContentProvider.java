// Stand-in for the EP storage SDK's preference provider (epstg.SpContentProvider): content://SpProvider/<file> lists that
// preference file's entries as key/value rows.
package epstg;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Map;

public class SpContentProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Context context = getContext() != null ? getContext() : StorageContext.appContext;
        MatrixCursor cursor = new MatrixCursor(new String[]{"key", "value"});
        String file = uri.getLastPathSegment();
        if (context == null || file == null) {
            return cursor;
        }
        for (Map.Entry<String, ?> e : context.getSharedPreferences(file, Context.MODE_PRIVATE).getAll().entrySet()) {
            cursor.addRow(new Object[]{e.getKey(), String.valueOf(e.getValue())});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
