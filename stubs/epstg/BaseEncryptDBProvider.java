// Stand-in for the EP storage SDK's encrypted database provider (epstg.BaseEncryptDBProvider): hands WCDB handles to
// the callback; the file itself is not encrypted by this stand-in.
package epstg;

import com.tencent.ep.storage.api.DbCallback;
import com.tencent.wcdb.database.SQLiteDatabase;

public class BaseEncryptDBProvider extends BaseDB {
    public BaseEncryptDBProvider(String dbName, int version, DbCallback dbCallback) {
        super(dbName, version, dbCallback);
    }

    @Override
    protected Object wrap(android.database.sqlite.SQLiteDatabase db) {
        return new SQLiteDatabase(db);
    }
}
