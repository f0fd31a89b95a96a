/*
 * Wraps a caller's DbCallback in an adapter and builds either an encrypted or a plain database
 * provider from it, depending on the flag. Only one of the two fields is set per instance.
 * StorageManagerImpl reads the matching getter and registers that provider under an authority.
 * Each adapter casts the incoming database to the SQLiteDatabase type of its variant before
 * forwarding it: WCDB's for the encrypted variant, Android's for the plain one.
 */
package com.tencent.ep.storage.api;

import com.tencent.wcdb.database.SQLiteDatabase;

public class DatabaseHolder
{
    /**
     * Set only when constructed with encrypted false; otherwise it stays null.
     */
    private ExtendableDB plainDb = null;
    private ExtendableEncryptDB encryptDb = null;

    public DatabaseHolder(boolean encrypted, String dbName, int version, final DbCallback callback)
    {
        if (encrypted)
        {
            // Each hook's cast throws ClassCastException if the provider hands over a database of
            // another type, so the caller's callback does not run in that case.
            encryptDb = new ExtendableEncryptDB(dbName, version, new DbCallback() {

                @Override
                public void onCreate(Object db)
                {
                    SQLiteDatabase database = (SQLiteDatabase) db;
                    callback.onCreate(database);
                }

                @Override
                public void onUpgrade(Object db, int oldVersion, int newVersion)
                {
                    SQLiteDatabase database = (SQLiteDatabase) db;
                    callback.onUpgrade(database, oldVersion, newVersion);
                }

                @Override
                public void onDowngrade(Object db, int oldVersion, int newVersion)
                {
                    SQLiteDatabase database = (SQLiteDatabase) db;
                    callback.onDowngrade(database, oldVersion, newVersion);
                }
            });
        } else
        {
            plainDb = new ExtendableDB(dbName, version, new DbCallback() {

                @Override
                public void onCreate(Object db)
                {
                    android.database.sqlite.SQLiteDatabase database = (android.database.sqlite.SQLiteDatabase) db;
                    callback.onCreate(database);
                }

                @Override
                public void onUpgrade(Object db, int oldVersion, int newVersion)
                {
                    android.database.sqlite.SQLiteDatabase database = (android.database.sqlite.SQLiteDatabase) db;
                    callback.onUpgrade(database, oldVersion, newVersion);
                }

                @Override
                public void onDowngrade(Object db, int oldVersion, int newVersion)
                {
                    android.database.sqlite.SQLiteDatabase database = (android.database.sqlite.SQLiteDatabase) db;
                    callback.onDowngrade(database, oldVersion, newVersion);
                }
            });
        }
    }

    /**
     * Returns null for a holder built with encrypted true.
     */
    public ExtendableDB getExtendableDb()
    {
        return plainDb;
    }

    /**
     * Returns null for a holder built with encrypted false.
     */
    public ExtendableEncryptDB getEncryptDb()
    {
        return encryptDb;
    }
}
