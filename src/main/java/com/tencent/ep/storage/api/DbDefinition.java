/*
 * Describes a database schema by name, version and storage type, with lifecycle hooks that queue
 * ContentProviderOperations into an OperationBatch. flush then hands the queued list to the
 * batch's ProviderAccess in one applyBatch call.
 */
package com.tencent.ep.storage.api;

import android.content.ContentProviderOperation;

import java.util.ArrayList;

public interface DbDefinition
{
    public static class OperationBatch
    {

        ArrayList<ContentProviderOperation> operations;
        ProviderAccess provider;

        public void flush()
        {
            // An empty batch skips the provider call entirely.
            if(operations.size() > 0)
            {
                provider.applyBatch(operations);
            }
        }

        public OperationBatch(ProviderAccess providerAccess)
        {
            operations = new ArrayList<>();
            provider = providerAccess;
        }
    }

    /**
     * StorageManagerImpl.runBatch maps only DB_DEFAULT and DB_ENCRYPT_DEFAULT to providers; the SD
     * types leave the provider null there.
     */
    public static enum DbType
    {
        DB_DEFAULT,
        DB_ENCRYPT_DEFAULT,
        DB_SD_DEFAULT,
        DB_SD_ENCRYPT_DEFAULT
    }

    public abstract String getName();

    public abstract int getVersion();

    public abstract DbType getType();

    public abstract void onCreate(OperationBatch operationbatch);

    public abstract void onUpgrade(OperationBatch operationbatch, int oldVersion, int newVersion);

    public abstract void onDowngrade(OperationBatch operationbatch, int oldVersion, int newVersion);
}
