/*
 * Supplies the content authority and database path that StorageCore reads.
 */
package com.tencent.ep.storage.api;

public interface ProviderConfig
{

    public abstract String getAuthority();

    public abstract String getDbPath();
}
