// Stand-in for the EP storage SDK's table access through the content resolver (epstg.ResolverProviderAccess): URIs
// content://<DataProcessContentProvider authority>/<name>/..., routed by DataProcessContentProvider.
package epstg;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.ep.storage.impl.storage.StorageCore;

import java.util.ArrayList;

public class ResolverProviderAccess extends UriProviderAccess {
    private final Context context;

    public ResolverProviderAccess(long userId, Context context, String name) {
        super(Uri.parse("content://" + StorageCore.getInstance().getAuthority() + "/" + name + "/"));
        this.context = context;
    }

    private ContentResolver resolver() {
        return context.getContentResolver();
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) {
        try {
            return resolver().applyBatch(StorageCore.getInstance().getAuthority(), operations);
        } catch (Exception e) {
            StorageLog.error("ResolverProviderAccess", "applyBatch", e);
            return null;
        }
    }

    @Override
    protected Cursor doQuery(Uri uri, String[] columns, String selection, String[] args, String order) {
        return resolver().query(uri, columns, selection, args, order);
    }

    @Override
    protected Uri doInsert(Uri uri, ContentValues values) {
        return resolver().insert(uri, values);
    }

    @Override
    protected int doUpdate(Uri uri, ContentValues values, String selection, String[] args) {
        return resolver().update(uri, values, selection, args);
    }

    @Override
    protected int doDelete(Uri uri, String selection, String[] args) {
        return resolver().delete(uri, selection, args);
    }
}
