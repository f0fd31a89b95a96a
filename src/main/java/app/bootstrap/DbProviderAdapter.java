/*
 * Adapts a storage-layer ProviderAccess to the app's DbProvider contract by forwarding each call,
 * with its arguments unchanged, to the wrapped handle and returning that handle's result.
 * StorageManager2 creates one for each provider lookup. It also creates one that database specs
 * receive during create, upgrade and downgrade.
 */
package app.bootstrap;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import app.sdk.core.common.service.contract.storage.DbProvider;
import com.tencent.ep.storage.api.ProviderAccess;

import java.util.ArrayList;

public class DbProviderAdapter implements DbProvider {

    /**
     * Set only by the constructor, which does no null check, so every method calls straight
     * through whatever handle was passed in.
     */
    private ProviderAccess provider = null;

    public DbProviderAdapter(ProviderAccess providerImpl) {
        this.provider = providerImpl;
    }

    /**
     * The result array comes from the wrapped provider as-is; this adapter adds no ordering, retry
     * or transaction handling of its own.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) {
        return provider.applyBatch(operations);
    }

    @Override
    public long insertRow(String table, ContentValues values) {
        return provider.insertRow(table, values);
    }

    @Override
    public int updateRows(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return provider.updateRows(table, values, whereClause, whereArgs);
    }

    @Override
    public int deleteRows(String table, String whereClause, String[] whereArgs) {
        return provider.deleteRows(table, whereClause, whereArgs);
    }

    /**
     * Column list, selection, selection arguments and sort order go through in the same order the
     * DbProvider contract declares them.
     */
    @Override
    public Cursor queryTable(String table, String[] columns, String selection
            , String[] selectionArgs, String orderBy) {
        return provider.queryTable(table, columns, selection, selectionArgs, orderBy);
    }

    /**
     * No return value or row count comes back for raw SQL, unlike insertRow, updateRows and
     * deleteRows.
     */
    @Override
    public void execSQL(String sql) {
        provider.execSQL(sql);
    }

    @Override
    public Uri getTableUri(String table) {
        return provider.getTableUri(table);
    }

    @Override
    public Uri getRowUri(String table) {
        return provider.getRowUri(table);
    }

    @Override
    public Uri getDatabaseUri(String name) {
        return provider.getDatabaseUri(name);
    }
}
