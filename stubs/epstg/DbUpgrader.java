// Stand-in for the EP storage SDK's schema runner (epstg.DbUpgrader): runs onCreate, onUpgrade or onDowngrade of each
// definition against its recorded version, flushes the batch and records the new version.
package epstg;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import com.tencent.ep.storage.api.DbDefinition;
import com.tencent.ep.storage.api.ProviderAccess;

import java.util.List;

public class DbUpgrader {
    private static SharedPreferences versions() {
        return StorageContext.appContext.getSharedPreferences("epstg_db_versions", Context.MODE_PRIVATE);
    }

    private static String key(DbDefinition def) {
        return def.getType().name() + "/" + def.getName();
    }

    static int storedVersion(DbDefinition def) {
        return versions().getInt(key(def), 0);
    }

    public static void process(List<Pair<DbDefinition, Integer>> list, ProviderAccess provider) {
        for (Pair<DbDefinition, Integer> pair : list) {
            DbDefinition def = pair.first;
            int old = storedVersion(def);
            int now = def.getVersion();
            DbDefinition.OperationBatch batch = new DbDefinition.OperationBatch(provider);
            if (old == 0) {
                def.onCreate(batch);
            } else if (old < now) {
                def.onUpgrade(batch, old, now);
            } else if (old > now) {
                def.onDowngrade(batch, old, now);
            }
            batch.flush();
            versions().edit().putInt(key(def), now).apply();
        }
    }
}
