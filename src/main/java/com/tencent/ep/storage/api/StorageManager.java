/*
 * Storage entry point: named preference stores and provider access, database registration under an
 * authority, and batched schema definitions by type.
 */
package com.tencent.ep.storage.api;

import android.util.Pair;

import java.util.List;

public interface StorageManager
{

    public abstract void executeBatch(List<Pair<DbDefinition, Integer>> list);

    public abstract PreferenceStore getPreferences(String s);

    public abstract ProviderAccess getProvider(String s);

    public abstract void registerDatabase(boolean flag, String s, String s1, int i, DbCallback dbcallback);
}
