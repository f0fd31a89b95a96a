/*
 * Reads encrypted rows from the table managed by RecordDbHelper and turns them into KeyInfo
 * objects. queryRecords converts the lookup key with decodeField (encrypt, then Base64) and
 * matches it against column m. toRecord runs each column back through encodeField (Base64-decode,
 * then decrypt). All database work synchronizes on the shared SQLiteDatabase, and any failure
 * during a query drops and recreates the table.
 */
package com.tencent.gallerymanager.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.storage.TeaCrypto;

import com.tencent.gallerymanager.model.KeyInfo;
import com.tencent.gallerymanager.util.Base64Util;

import java.util.ArrayList;

public class ImageRecordStore {
    /**
     * Shared connection from RecordDbHelper and also the lock object for every query and reset
     * here; it is null when the helper could not open the file.
     */
    private final SQLiteDatabase database;

    public ImageRecordStore(Context context) {
        database = RecordDbHelper.getDatabase(context);
    }

    /**
     * Maps the current cursor row to a KeyInfo: columns m, n, p and a are decrypted by encodeField
     * and stored in name, title, uniqueKey and description.
     */
    private KeyInfo toRecord(Cursor cursor) {
        KeyInfo record = new KeyInfo();

        encodeField(cursor.getString(cursor.getColumnIndex("unique_id")));
        record.name = encodeField(cursor.getString(cursor.getColumnIndex("m")));
        record.title = encodeField(cursor.getString(cursor.getColumnIndex("n")));
        record.uniqueKey = encodeField(cursor.getString(cursor.getColumnIndex("p")));
        encodeField(cursor.getString(cursor.getColumnIndex("u")));
        record.description = encodeField(cursor.getString(cursor.getColumnIndex("a")));

        return record;
    }

    /**
     * Base64-decodes the stored text and decrypts the bytes with TeaCrypto, the inverse of
     * decodeField.
     */
    private String encodeField(String dbStr) {
        String encodedField = TeaCrypto.decryptToString(Base64Util.decode(dbStr));
        return encodedField;
    }

    /**
     * Encrypts plain text with TeaCrypto and Base64-encodes it, giving the form that encodeField
     * reads back.
     */
    private String decodeField(String pureStr) {
        String decodedField = Base64Util.encode(TeaCrypto.encryptString(pureStr));
        return decodedField;
    }

    private static volatile ImageRecordStore instance = null;
    public static ImageRecordStore getInstance(Context context) {
        if (instance == null) {
            synchronized (ImageRecordStore.class) {
                if (instance == null) {
                    instance = new ImageRecordStore(context);
                }
            }
        }
        return instance;
    }

    /**
     * Drops the table and recreates it empty from CREATE_TABLE_SQL, deleting every stored row;
     * does nothing if the connection is closed.
     */
    public void resetTable() {
        synchronized (database) {
            if (!database.isOpen()) {
                return;
            }
            database.execSQL("DROP TABLE IF EXISTS " + RecordDbHelper.TABLE_NAME);
            database.execSQL(RecordDbHelper.CREATE_TABLE_SQL);
        }
    }

    public ArrayList<KeyInfo> queryRecords(String key) {
        if (database == null) {
            return null;
        }

        ArrayList<KeyInfo> records = new ArrayList<KeyInfo>();

        Cursor cursor = null;
        try {
            String sql = String.format("select * from %s where %s=?",
                    RecordDbHelper.TABLE_NAME,
                    RecordDbHelper.FIELD_NAME);
            synchronized (database) {
                if (database.isOpen()) {
                    // The key is converted first, so the comparison runs on encrypted Base64 text
                    // rather than on plain text.
                    cursor = database.rawQuery(sql, new String[] {decodeField(key)});
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            KeyInfo record = toRecord(cursor);
                            records.add(record);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any error while reading wipes the table through resetTable; rows collected before
            // the error are still returned.
            e.printStackTrace();
            try {
                resetTable();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return records;
    }
}
