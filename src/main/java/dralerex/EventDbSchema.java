/*
 * Supplies the database callback used when the event database is registered. On creation it makes
 * the single table that stores encoded events alongside their sequence value, and upgrade and
 * downgrade leave the schema as it is.
 */
package dralerex;

import com.tencent.ep.storage.api.DbCallback;
import com.tencent.wcdb.database.SQLiteDatabase;

public class EventDbSchema {

    public static final DbCallback dbListener = new DbCallback() {
        @Override
        public void onCreate(Object db) {
            SQLiteDatabase sqLiteDatabase = (SQLiteDatabase) db;
            String str = "onCreate " + sqLiteDatabase.getPath();
            // Each row holds an auto-increment id, the event's seq as text and the encoded event
            // as a blob; "if not exists" lets a repeated create pass without error.
            sqLiteDatabase.execSQL("create table if not exists event_encrypt_table(_id INTEGER PRIMARY KEY AUTOINCREMENT,seq TEXT,data BLOB)");
        }

        @Override
        public void onDowngrade(Object db, int oldVersion, int newVersion) {
            SQLiteDatabase sqLiteDatabase = (SQLiteDatabase) db;
            String str = "onDowngrade " + oldVersion + " to " + newVersion + " " + sqLiteDatabase.getPath();
        }

        @Override
        public void onUpgrade(Object db, int oldVersion, int newVersion) {
            SQLiteDatabase sqLiteDatabase = (SQLiteDatabase) db;
            String str = "onUpgrade " + oldVersion + " to " + newVersion + " " + sqLiteDatabase.getPath();
        }
    };
}
