/*
 * Encrypted database provider that StorageCore registers under a caller-chosen authority.
 */
package com.tencent.ep.storage.api;

import epstg.BaseEncryptDBProvider;

public class ExtendableEncryptDB extends BaseEncryptDBProvider
{
    public ExtendableEncryptDB(String dbName, int version, DbCallback dbCallback)
    {
        super(dbName, version, dbCallback);
    }
}
