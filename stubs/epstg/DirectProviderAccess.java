// Stand-in for the EP storage SDK's in-process table access (epstg.DirectProviderAccess): calls the inner provider
// with content://<name>/... URIs.
package epstg;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

public class DirectProviderAccess extends UriProviderAccess {
    private final ContentProvider provider;

    public DirectProviderAccess(long userId, ContentProvider provider, String name) {
        super(Uri.parse("content://" + name + "/"));
        this.provider = provider;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) {
        try {
            return provider.applyBatch(operations);
        } catch (Exception e) {
            StorageLog.error("DirectProviderAccess", "applyBatch", e);
            return null;
        }
    }

    @Override
    protected Cursor doQuery(Uri uri, String[] columns, String selection, String[] args, String order) {
        return provider.query(uri, columns, selection, args, order);
    }

    @Override
    protected Uri doInsert(Uri uri, ContentValues values) {
        return provider.insert(uri, values);
    }

    @Override
    protected int doUpdate(Uri uri, ContentValues values, String selection, String[] args) {
        return provider.update(uri, values, selection, args);
    }

    @Override
    protected int doDelete(Uri uri, String selection, String[] args) {
        return provider.delete(uri, selection, args);
    }
}
