/*
 * A singleton that hands out cached ProviderAccess and PreferenceStore objects and forwards
 * database registrations into ProviderRegistry. Each access object is either direct, wrapping the
 * registered ContentProvider, or resolver-based, going through the app context; the directAccess
 * flag chooses which. Provider objects are cached per name and user id behind a read-write lock.
 * Preference stores are cached per store name in a static map guarded by its own monitor. It also
 * implements ProviderConfig, supplying the authority that DataProcessContentProvider puts in its
 * URIs.
 */
package com.tencent.ep.storage.impl.storage;

import android.content.ContentProvider;

import com.tencent.ep.storage.api.ExtendableDB;
import com.tencent.ep.storage.api.ExtendableEncryptDB;
import com.tencent.ep.storage.api.PreferenceStore;
import com.tencent.ep.storage.api.ProviderAccess;
import com.tencent.ep.storage.api.ProviderConfig;

import epstg.DirectPreferenceStore;
import epstg.DirectProviderAccess;
import epstg.ProviderHolder;
import epstg.ResolverPreferenceStore;
import epstg.ResolverProviderAccess;
import epstg.StorageContext;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class StorageCore implements ProviderConfig
{
    /**
     * Static, so the cache is shared across instances; it is keyed by store name alone.
     */
    private static final HashMap<String, PreferenceStore> preferenceCache = new HashMap<>();
    private ProviderConfig config;
    private final HashMap<String, ProviderAccess> providerCache = new HashMap<>(5);
    private ReentrantReadWriteLock cacheLock;
    private boolean directAccess;

    private void cacheProvider(String s, ContentProvider contentProvider)
    {
        ProviderRegistry.registerProvider(s, contentProvider);
    }

    public static StorageCore getInstance()
    {
        return Holder.instance;
    }

    @Override
    public String getAuthority()
    {
        // Without a configured authority this falls back to the package name plus
        // ".DataProcessContentProvider", which requires StorageContext.appContext to be set.
        if(config != null && config.getAuthority() != null)
            return config.getAuthority();
        else
            return (new StringBuilder()).append(StorageContext.appContext.getPackageName()).append(".").append("DataProcessContentProvider").toString();
    }

    @Override
    public String getDbPath()
    {
        return config != null ? config.getDbPath() : null;
    }

    public ProviderAccess getProvider(String name, long userId)
    {
        if(name == null)
            return null;
        ProviderAccess access = null;
        // Resolving here also builds a lazy provider on first request, even when the resolver path
        // does not use it.
        ProviderHolder providerInfo = ProviderRegistry.resolveProvider(name);
        if(directAccess && (providerInfo == null || providerInfo.provider == null))
            return null;
        // The key is the name followed by the user id: DefaultDBProvider with -1 gives
        // "DefaultDBProvider-1".
        String cacheKey = (new StringBuilder()).append(name).append(userId).toString();
        cacheLock.readLock().lock();
        access = providerCache.get(cacheKey);
        cacheLock.readLock().unlock();
        if(access == null)
        {
            cacheLock.writeLock().lock();
            // Re-checked under the write lock, because another thread may have filled the entry
            // between the read unlock and this lock.
            access = providerCache.get(cacheKey);
            if(access == null)
            {
                if(directAccess)
                    access = new DirectProviderAccess(userId, providerInfo.provider, name);
                else
                    access = new ResolverProviderAccess(userId, StorageContext.appContext, name);
                providerCache.put(cacheKey, access);
            }
            cacheLock.writeLock().unlock();
        }
        return access;
    }

    public void registerDb(String authority, ExtendableDB extendableDb)
    {
        cacheProvider(authority, extendableDb);
    }

    public void registerEncryptedDb(String authority, ExtendableEncryptDB encryptedDb)
    {
        cacheProvider(authority, encryptedDb);
    }

    /**
     * Lookup and creation happen in one synchronized block, so concurrent callers with the same
     * name get one shared store.
     */
    public PreferenceStore getPreferences(String s, long userId)
    {
        PreferenceStore store;
        if(directAccess)
        {
            synchronized(preferenceCache)
            {
                store = preferenceCache.get(s);
                if(store == null)
                {
                    store = new DirectPreferenceStore(StorageContext.appContext, s, false);
                    preferenceCache.put(s, store);
                }
            }
        } else
        {
            synchronized(preferenceCache)
            {
                store = preferenceCache.get(s);
                if(store == null)
                {
                    store = new ResolverPreferenceStore(StorageContext.appContext, s);
                    preferenceCache.put(s, store);
                }
            }
        }
        return store;
    }

    private static class Holder
    {

        /**
         * Created when Holder is first touched, which is the first getInstance call; JVM class
         * initialization ensures it is built once.
         */
        static StorageCore instance = new StorageCore();


        public Holder()
        {
        }
    }


    private StorageCore()
    {
        new HashMap<>();
        cacheLock = new ReentrantReadWriteLock();
        directAccess = false;
    }
}
