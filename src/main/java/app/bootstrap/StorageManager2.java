/*
 * Serves as the app's StorageApi, built on the storage component from the registry. init must
 * succeed before anything else, because it is the only place that sets the component. getProvider
 * then hands out adapters for named providers. registerDatabases wraps each DbSpec as a storage
 * DbDefinition that sees the shared provider through a DbProviderAdapter, then submits one batch
 * per database kind.
 */
package app.bootstrap;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import app.sdk.core.common.service.contract.storage.DbProvider;
import app.sdk.core.common.service.contract.storage.DbSpec;
import app.sdk.core.common.service.contract.storage.Preferences;
import app.sdk.core.common.service.contract.storage.StorageApi;
import app.config.ComponentManager;
import com.tencent.ep.storage.api.DbDefinition;
import com.tencent.ep.storage.api.ProviderAccess;
import com.tencent.ep.storage.api.ProviderConfig;

import java.util.ArrayList;
import java.util.List;

public class StorageManager2 implements StorageApi {
    /**
     * Guards only the first creation of the singleton.
     */
    private static Object lock = new Object();
    private static StorageManager2 instance = null;

    /**
     * Set only by a successful init; getProvider and registerDatabases use it without a check.
     */
    private com.tencent.ep.storage.api.StorageManager storage = null;

    private StorageManager2() {
    }

    /**
     * Checks once without the lock and once more inside it, so concurrent first calls create a
     * single instance.
     */
    public static StorageManager2 getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new StorageManager2();
                }
            }
        }
        return instance;
    }

    @Override
    public Preferences getPreferences(String prefName) {
        return new PreferenceAdapter(prefName);
    }

    @Override
    public DbProvider getProvider(String authority) {
        // Null and empty authorities both throw; any other string reaches the storage component.
        if (TextUtils.isEmpty(authority)) {
            throw new RuntimeException("authority isEmpty");
        }

        ProviderAccess internal = null;
        // The two built-in names match in any letter case and go down in their fixed spelling, so
        // "defaultdbprovider" looks up "DefaultDBProvider"; every other authority is passed
        // exactly as given.
        if (authority.compareToIgnoreCase("DefaultDBProvider") == 0) {
            internal = storage.getProvider("DefaultDBProvider");
        } else if (authority.compareToIgnoreCase("EncryptDefaultDBProvider") == 0) {
            internal = storage.getProvider("EncryptDefaultDBProvider");
        } else {
            internal = storage.getProvider(authority);
        }
        return new DbProviderAdapter(internal);
    }

    /**
     * Picks the shared provider for kind and wraps it once. Each spec of that kind becomes a
     * DbDefinition paired with the spec's Integer, and the whole list goes to storage in a single
     * executeBatch call. A kind other than the two listed leaves the handle null.
     */
    private void registerProviders(List<Pair<DbSpec, Integer>> databaseList, DbSpec.DbKind kind) {
        ProviderAccess internal = null;
        if (kind == DbSpec.DbKind.DB_DEFAULT) {
            internal = storage.getProvider("DefaultDBProvider");
        } else if (kind == DbSpec.DbKind.DB_ENCRYPT_DEFAULT) {
            internal = storage.getProvider("EncryptDefaultDBProvider");
        }

        DbProvider adapter = new DbProviderAdapter(internal);

        List<Pair<DbDefinition, Integer>> storageSpecs = new ArrayList<>();
        for (Pair<DbSpec, Integer> pair : databaseList) {
            DbSpec spec = pair.first;

            // Specs of the other kind are skipped here and picked up by the second call in
            // registerDatabases.
            if (spec.getType() != kind) {
                continue;
            }

            // the specs work on the adapter of the shared provider, not on the batch handed in
            DbDefinition define = new DbDefinition() {

                @Override
                public String getName() {
                    return spec.getName();
                }

                @Override
                public int getVersion() {
                    return spec.getVersion();
                }

                @Override
                public DbDefinition.DbType getType() {
                    // Converts by constant name, so every DbKind used needs a DbType constant of
                    // the same name, or valueOf throws IllegalArgumentException.
                    return DbDefinition.DbType.valueOf(spec.getType().name());
                }

                @Override
                public void onUpgrade(DbDefinition.OperationBatch batch, int oldVersion, int newVersion) {
                    spec.onUpgrade(adapter, oldVersion, newVersion);
                }

                @Override
                public void onDowngrade(DbDefinition.OperationBatch batch, int oldVersion, int newVersion) {
                    spec.onDowngrade(adapter, oldVersion, newVersion);
                }

                @Override
                public void onCreate(DbDefinition.OperationBatch batch) {
                    spec.onCreate(adapter);
                }
            };

            // The Integer from the caller's pair is carried over unchanged next to the wrapped
            // spec.
            Pair<DbDefinition, Integer> define2 = new Pair<DbDefinition, Integer>(define, pair.second);
            storageSpecs.add(define2);
        }

        // Runs even when no spec matched, with an empty list.
        storage.executeBatch(storageSpecs);
    }

    @Override
    public void registerDatabases(List<Pair<DbSpec, Integer>> databaseList) {
        // Default databases are submitted before encrypted ones; a spec of any other kind is
        // dropped by both passes.
        registerProviders(databaseList, DbSpec.DbKind.DB_DEFAULT);
        registerProviders(databaseList, DbSpec.DbKind.DB_ENCRYPT_DEFAULT);
    }

    /**
     * Returns false and leaves storage untouched if either argument is null or the registry has no
     * storage component; a second successful call replaces the component.
     */
    public boolean init(Context context, ProviderConfig config) {

        if (context == null || config == null) {
            return false;
        }

        com.tencent.ep.storage.api.StorageManager manager = ComponentManager.getService(com.tencent.ep.storage.api.StorageManager.class);
        if (manager == null) {
            return false;
        }

        storage = manager;
        return true;
    }
}
