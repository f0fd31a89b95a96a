/*
 * Implements StorageManager by delegating to the StorageCore singleton, which is fetched lazily on
 * first use, with the user id fixed at -1. The constructor publishes the app context into
 * StorageContext, which StorageCore needs to build authorities and stores. executeBatch runs the
 * same definition list twice: once against the default provider and once against the encrypted
 * default provider.
 */
package com.tencent.ep.storage.api;

import android.text.TextUtils;
import android.util.Pair;

import app.config.ComponentManager;
import com.tencent.ep.storage.impl.storage.StorageCore;

import epstg.DbListFilter;
import epstg.DbUpgrader;
import epstg.StorageContext;

import java.util.List;

public final class StorageManagerImpl
    implements StorageManager
{

    private StorageCore storage;
    private long userId;

    public StorageManagerImpl()
    {
        userId = -1L;
        StorageContext.appContext = ComponentManager.getAppContext();
    }

    /**
     * For DB_DEFAULT or DB_ENCRYPT_DEFAULT the provider is looked up by its registry name; any
     * other type leaves it null. DbListFilter then narrows the list for this type and provider,
     * and DbUpgrader runs only when something is left.
     */
    private void runBatch(List<Pair<DbDefinition, Integer>> list, DbDefinition.DbType dbType)
    {
        if(storage == null)
            storage = StorageCore.getInstance();
        ProviderAccess provider = null;
        if(dbType == DbDefinition.DbType.DB_DEFAULT)
            provider = storage.getProvider("DefaultDBProvider", userId);
        else
        if(dbType == DbDefinition.DbType.DB_ENCRYPT_DEFAULT)
            provider = storage.getProvider("EncryptDefaultDBProvider", userId);
        list = DbListFilter.filter(list, dbType, provider);
        if(list.size() > 0)
            DbUpgrader.process(list, provider);
    }

    @Override
    public PreferenceStore getPreferences(String s)
    {
        if(storage == null)
            storage = StorageCore.getInstance();
        return storage.getPreferences(s, userId);
    }

    @Override
    public ProviderAccess getProvider(String s)
    {
        if(storage == null)
            storage = StorageCore.getInstance();
        return storage.getProvider(s, userId);
    }

    @Override
    public void executeBatch(List<Pair<DbDefinition, Integer>> list)
    {
        runBatch(list, DbDefinition.DbType.DB_DEFAULT);
        runBatch(list, DbDefinition.DbType.DB_ENCRYPT_DEFAULT);
    }

    @Override
    public void registerDatabase(boolean encrypted, String authority, String dbName, int version, DbCallback dbCallback)
    {
        // TextUtils.isEmpty is true for null as well as for an empty string, so both throw before
        // any database is built.
        if(TextUtils.isEmpty(authority))
            throw new RuntimeException("authority isEmpty");
        if(storage == null)
            storage = StorageCore.getInstance();
        DatabaseHolder dbHolder = new DatabaseHolder(encrypted, dbName, version, dbCallback);
        if(encrypted)
            storage.registerEncryptedDb(authority, dbHolder.getEncryptDb());
        else
            storage.registerDb(authority, dbHolder.getExtendableDb());
    }
}
