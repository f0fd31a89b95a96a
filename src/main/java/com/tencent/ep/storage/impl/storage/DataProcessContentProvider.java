package com.tencent.ep.storage.impl.storage;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import epstg.ProviderHolder;
import epstg.StorageContext;
import epstg.StorageLog;

import java.io.FileNotFoundException;
import java.util.ArrayList;

public class DataProcessContentProvider extends ContentProvider
{

    /**
     * A global switch shared by all instances; while it is true, no URI is translated and every
     * operation returns null or 0.
     */
    public static boolean disabled = false;

    public DataProcessContentProvider()
    {
    }

    public static String getContentPrefix()
    {
        return (new StringBuilder()).append("content://").append(StorageCore.getInstance().getAuthority()).append("/").toString();
    }

    public static Uri toProviderUri(Uri uri)
    {
        if(!disabled) {
            String targetString = uri.toString();
            if(targetString.startsWith("content://"))
                return Uri.parse((new StringBuilder()).append("content://").append(StorageCore.getInstance().getAuthority()).append("/").append(targetString.substring("content://".length())).toString());
        }
        return null;
    }

    /**
     * Returns null when the registry has no holder for the name. Looking a name up here also
     * creates the lazily built providers on first use.
     */
    protected ContentProvider getProviderFor(String s)
    {
        ProviderHolder providerInfo = ProviderRegistry.resolveProvider(s);
        if(providerInfo != null)
            return providerInfo.provider;
        else
            return null;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> arraylist)
            throws OperationApplicationException
    {
        // All operations go to the provider named by the first operation only. That operation's
        // URI is read in outer form, where path segment 0 is the inner authority. The list is
        // forwarded unchanged, and an empty list, an unknown authority or the disabled state
        // returns null.
        if(!disabled && arraylist.size() > 0)
        {
            ContentProviderOperation contentproviderope = arraylist.get(0);
            String authority = (String)contentproviderope.getUri().getPathSegments().get(0);
            StorageLog.d("BasePiContentProvider", (new StringBuilder()).append("applyBatch auth = ").append(authority).append(", cpo.mUri = ").append(contentproviderope.getUri().toString()).toString());
            ContentProvider contentProvider = getProviderFor(authority);
            if(contentProvider != null)
                return contentProvider.applyBatch(arraylist);
        }
        return null;
    }

    protected Uri wrapUri(Uri uri)
    {
        return toProviderUri(uri);
    }

    protected Uri toInnerUri(Uri uri)
    {
        if(!disabled) {
            String targetString = uri.toString();
            if (targetString.startsWith(getContentPrefix()))
                return Uri.parse((new StringBuilder()).append("content://").append(targetString.substring(getContentPrefix().length())).toString());
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String s, String as[])
    {
        // Uses the same routing as the other operations: translate to inner form, resolve the
        // provider by authority, then delegate. Any miss yields 0 rows.
        if(!disabled)
        {
            uri = toInnerUri(uri);
            if(uri != null)
            {
                String authority = uri.getAuthority();
                if(authority != null)
                {
                    ContentProvider contentProvider = getProviderFor(authority);
                    if(contentProvider != null)
                        return contentProvider.delete(uri, s, as);
                }
            }
        }
        return 0;
    }

    @Override
    public String getType(Uri uri)
    {
        if(!disabled)
        {
            uri = toInnerUri(uri);
            if(uri != null)
            {
                String authority = uri.getAuthority();
                if(authority != null)
                {
                    ContentProvider contentProvider = getProviderFor(authority);
                    if(contentProvider != null)
                        return contentProvider.getType(uri);
                }
            }
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentvalues)
    {
        if(!disabled)
        {
            uri = toInnerUri(uri);
            if(uri != null)
            {
                String authority = uri.getAuthority();
                if(authority != null)
                {
                    ContentProvider contentProvider = getProviderFor(authority);
                    if(contentProvider != null)
                    {
                        // The inner provider returns an inner-form URI; wrapUri converts it back
                        // so the caller gets an address that routes through this provider.
                        uri = contentProvider.insert(uri, contentvalues);
                        if(uri != null)
                            return wrapUri(uri);
                    }
                }
            }
        }
        return null;
    }

    @Override
    public boolean onCreate()
    {
        // Falls back to this provider's own context when StorageContext has none yet, so later
        // authority and store lookups have a context.
        if(StorageContext.appContext == null)
            StorageContext.appContext = getContext();
        // Starts only the holders in the registry at this moment, which include DefaultDBProvider
        // and SpProvider from ProviderRegistry's static block.
        for(ProviderHolder providerInfo : ProviderRegistry.getProviders().values())
        {
            providerInfo.provider.onCreate();
        }
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String s)
    {
        if(!disabled)
        {
            uri = toInnerUri(uri);
            if(uri != null)
            {
                String authority = uri.getAuthority();
                if(authority != null)
                {
                    ContentProvider contentProvider = getProviderFor(authority);
                    if(contentProvider != null)
                        try
                        {
                            return contentProvider.openAssetFile(uri, s);
                        }
                        catch(FileNotFoundException ex)
                        {
                            // A missing file is logged and reported as null rather than thrown.
                            StorageLog.error("BasePiContentProvider", (new StringBuilder()).append("open asset file, err: ").append(ex.getMessage()).toString(), ex);
                            return null;
                        }
                }
            }
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String as[], String s, String as1[], String s1)
    {
        if(!disabled)
        {
            uri = toInnerUri(uri);
            if(uri != null)
            {
                String authority = uri.getAuthority();
                if(authority != null)
                {
                    ContentProvider contentProvider = getProviderFor(authority);
                    if(contentProvider != null)
                        return contentProvider.query(uri, as, s, as1, s1);
                }
            }
        }
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues contentvalues, String s, String as[])
    {
        if(!disabled)
        {
            uri = toInnerUri(uri);
            if(uri != null)
            {
                String authority = uri.getAuthority();
                if(authority != null)
                {
                    ContentProvider contentProvider = getProviderFor(authority);
                    if(contentProvider != null)
                        return contentProvider.update(uri, contentvalues, s, as);
                }
            }
        }
        return 0;
    }
}
