/*
 * Collects ContentProviderOperation entries and hands the whole list to ProviderAccess.applyBatch2
 * when flushed.
 */
package tellelix.store;

import android.content.ContentProviderOperation;

import app.service2.ProviderAccess;

import java.util.ArrayList;

/**
 * 批量数据库操作
 */
public class OperationBatch {
    ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
    ProviderAccess database;

    public OperationBatch(ProviderAccess database) {
        this.database = database;
    }

    public void flush() {
        // An empty batch makes no provider call, so an unchanged schema version costs nothing.
        if (operations.size() > 0) {
            database.applyBatch2(operations);
        }
    }

    public void addDelete(String name) {
        // Builds a delete operation on the URI that ProviderAccess.getContentUri returns for the
        // given text. TelleLixSchema passes whole SQL statements here.
        ContentProviderOperation delete = ContentProviderOperation
                .newDelete(this.database.getContentUri(name)).build();
        this.operations.add(delete);
    }

}
