/*
 * Declares row insert, update, delete and query calls, raw SQL execution, batched operations, and
 * URI builders for database, table and row.
 */
package com.tencent.ep.storage.api;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Table-level access to one provider, obtained by name from StorageManager.getProvider.
 * StorageCore caches one instance per name and user id.
 */
public interface ProviderAccess
{

    /**
     * DbDefinition.OperationBatch.flush calls this with its queued operations, and only when at
     * least one is queued.
     */
    public abstract ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> arraylist);

    public abstract int deleteRows(String s, String s1, String as[]);

    public abstract void execSQL(String s);

    public abstract Uri getDatabaseUri(String s);

    public abstract Uri getRowUri(String s);

    public abstract Uri getTableUri(String s);

    public abstract long insertRow(String s, ContentValues contentvalues);

    public abstract Cursor query(String s);

    public abstract Cursor queryTable(String s, String as[], String s1, String as1[], String s2);

    public abstract int updateRows(String s, ContentValues contentvalues, String s1, String as[]);
}
