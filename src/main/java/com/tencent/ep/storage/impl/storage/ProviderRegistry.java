/*
 * A process-wide map from authority name to ProviderHolder, used by DataProcessContentProvider for
 * routing and by StorageCore for access. Class loading first attempts to load the WCDB native
 * library, then registers DefaultDBProvider and SpProvider eagerly. The SD-card and encrypted
 * providers are created on first resolve and cached, and callers can add their own through
 * registerProvider.
 */
package com.tencent.ep.storage.impl.storage;

import android.content.ContentProvider;

import com.tencent.wcdb.database.SQLiteDatabase;

import epstg.DefaultDbProvider;
import epstg.EncryptDefaultDbProvider;
import epstg.EncryptSdCardDbProvider;
import epstg.ProviderHolder;
import epstg.SdCardDefaultDbProvider;
import epstg.SpContentProvider;

import java.util.HashMap;

public final class ProviderRegistry
{
    private static final HashMap<String, ProviderHolder> providers = new HashMap<>(8);

    static 
    {
        try
        {
            // Any load error is swallowed, so class initialization still completes and the eager
            // providers are still registered.
            SQLiteDatabase.loadLib();
        }
        catch(Throwable throwable)
        {
            // load failures are ignored
        }
        providers.put("DefaultDBProvider", new ProviderHolder(new DefaultDbProvider()));
        providers.put("SpProvider", new ProviderHolder(new SpContentProvider()));
    }

    /**
     * A name found in the map returns its holder. Each of the three lazy names builds and stores a
     * holder once, under this method's lock, and any other name yields null.
     */
    public static synchronized ProviderHolder resolveProvider(String authority)
    {
        ProviderHolder providerInfo = null;
        if(authority != null)
            providerInfo = providers.get(authority);
        if(providerInfo == null)
            if(authority.equals("SDCardDefaultDBProvider"))
            {
                providerInfo = new ProviderHolder(new SdCardDefaultDbProvider());
                providers.put("SDCardDefaultDBProvider", providerInfo);
            } else
            if(authority.equals("EncryptDefaultDBProvider"))
            {
                providerInfo = new ProviderHolder(new EncryptDefaultDbProvider());
                providers.put("EncryptDefaultDBProvider", providerInfo);
            } else
            if(authority.equals("EncryptSDCardDBProvider"))
            {
                providerInfo = new ProviderHolder(new EncryptSdCardDbProvider());
                providers.put("EncryptSDCardDBProvider", providerInfo);
            }
        return providerInfo;
    }

    public static HashMap<String, ProviderHolder> getProviders()
    {
        return providers;
    }

    public static void registerProvider(String authority, ContentProvider contentProvider)
    {
        // Null arguments are ignored; a repeated authority replaces the earlier holder.
        if(authority != null && contentProvider != null)
            providers.put(authority, new ProviderHolder(contentProvider));
    }
}
