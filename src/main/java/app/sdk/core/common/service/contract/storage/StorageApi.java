package app.sdk.core.common.service.contract.storage;

import android.util.Pair;

import java.util.List;

/**
 * The storage service modules get from ServiceManager: named preferences, database providers by
 * authority, and registration of the databases a module owns. StorageManager2 implements it.
 */
public interface StorageApi {

    Preferences getPreferences(String prefName);

    DbProvider getProvider(String authority);

    /** Each spec is paired with a number that is passed on unchanged. */
    void registerDatabases(List<Pair<DbSpec, Integer>> databaseList);
}
