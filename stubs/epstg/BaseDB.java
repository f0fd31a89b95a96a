// Stand-in for the EP storage SDK's SQLite provider (epstg.BaseDB): an inner ContentProvider over one database file.
// Inner URIs: content://<name>/table/<t>[/<rowId>] (or row/<t>), content://<name>/rawquery (selection = SQL),
// content://<name>/execsql (selection = SQL, through update). URIs still carrying the outer
// DataProcessContentProvider prefix segment are read the same way.
package epstg;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.tencent.ep.storage.api.DbCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BaseDB extends ContentProvider {
    private final String dbName;
    private final int version;
    private final DbCallback callback;
    private SQLiteOpenHelper helper;

    public BaseDB(String dbName, int version, DbCallback callback) {
        this.dbName = dbName;
        this.version = version;
        this.callback = callback;
    }

    /** The handle type given to the callback; the encrypted provider wraps it in WCDB's type. */
    protected Object wrap(android.database.sqlite.SQLiteDatabase db) {
        return db;
    }

    /** Where the database file lives; null means the app's database folder. */
    protected File getDbDir(Context context) {
        return null;
    }

    protected synchronized android.database.sqlite.SQLiteDatabase getDb() {
        if (helper == null) {
            Context context = getContext() != null ? getContext() : StorageContext.appContext;
            File dir = getDbDir(context);
            String path = dir == null ? dbName : new File(dir, dbName).getPath();
            helper = new SQLiteOpenHelper(context, path, null, Math.max(1, version)) {
                @Override
                public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                    if (callback != null) callback.onCreate(wrap(db));
                }

                @Override
                public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                    if (callback != null) callback.onUpgrade(wrap(db), oldVersion, newVersion);
                }

                @Override
                public void onDowngrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                    if (callback != null) callback.onDowngrade(wrap(db), oldVersion, newVersion);
                }
            };
        }
        return helper.getWritableDatabase();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** [kind, table, id] of an inner or outer URI; kind is table, rawquery or execsql. */
    static String[] parse(Uri uri) {
        List<String> seg = uri.getPathSegments();
        for (int i = 0; i < seg.size(); i++) {
            String s = seg.get(i);
            if ("table".equals(s) || "row".equals(s)) {
                String table = i + 1 < seg.size() ? seg.get(i + 1) : null;
                String id = i + 2 < seg.size() ? seg.get(i + 2) : null;
                return new String[]{"table", table, id};
            }
            if ("rawquery".equals(s) || "execsql".equals(s)) {
                return new String[]{s, null, null};
            }
        }
        throw new IllegalArgumentException("unknown uri " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] p = parse(uri);
        if ("rawquery".equals(p[0])) {
            return getDb().rawQuery(selection, selectionArgs);
        }
        return getDb().query(p[1], projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] p = parse(uri);
        long row = getDb().insert(p[1], null, values);
        return row < 0 ? null : ContentUris.withAppendedId(uri, row);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] p = parse(uri);
        if ("execsql".equals(p[0])) {
            getDb().execSQL(selection);
            return 0;
        }
        return getDb().update(p[1], values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] p = parse(uri);
        return getDb().delete(p[1], selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** Runs the whole batch in one transaction. */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        android.database.sqlite.SQLiteDatabase db = getDb();
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }
}
