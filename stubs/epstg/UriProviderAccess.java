// Part of the EP storage SDK stand-in (epstg): the table calls of ProviderAccess expressed as BaseDB URIs.
package epstg;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.ep.storage.api.ProviderAccess;

public abstract class UriProviderAccess implements ProviderAccess {
    private final Uri base;

    protected UriProviderAccess(Uri base) {
        this.base = base;
    }

    protected abstract Cursor doQuery(Uri uri, String[] columns, String selection, String[] args, String order);

    protected abstract Uri doInsert(Uri uri, ContentValues values);

    protected abstract int doUpdate(Uri uri, ContentValues values, String selection, String[] args);

    protected abstract int doDelete(Uri uri, String selection, String[] args);

    @Override
    public Uri getTableUri(String table) {
        return base.buildUpon().appendPath("table").appendPath(table).build();
    }

    @Override
    public Uri getRowUri(String table) {
        return base.buildUpon().appendPath("row").appendPath(table).build();
    }

    @Override
    public Uri getDatabaseUri(String name) {
        return base.buildUpon().appendPath(name).build();
    }

    @Override
    public Cursor query(String sql) {
        return doQuery(base.buildUpon().appendPath("rawquery").build(), null, sql, null, null);
    }

    @Override
    public Cursor queryTable(String table, String[] columns, String selection, String[] args, String order) {
        return doQuery(getTableUri(table), columns, selection, args, order);
    }

    @Override
    public long insertRow(String table, ContentValues values) {
        Uri row = doInsert(getTableUri(table), values);
        return row == null ? -1 : ContentUris.parseId(row);
    }

    @Override
    public int updateRows(String table, ContentValues values, String selection, String[] args) {
        return doUpdate(getTableUri(table), values, selection, args);
    }

    @Override
    public int deleteRows(String table, String selection, String[] args) {
        return doDelete(getTableUri(table), selection, args);
    }

    @Override
    public void execSQL(String sql) {
        doUpdate(base.buildUpon().appendPath("execsql").build(), null, sql, null);
    }
}
