// Stand-in for the EP storage SDK's definition filter (epstg.DbListFilter): keeps the definitions of one database type
// whose recorded version differs from their current one.
package epstg;

import android.util.Pair;

import com.tencent.ep.storage.api.DbDefinition;
import com.tencent.ep.storage.api.ProviderAccess;

import java.util.ArrayList;
import java.util.List;

public class DbListFilter {
    public static List<Pair<DbDefinition, Integer>> filter(List<Pair<DbDefinition, Integer>> list,
            DbDefinition.DbType type, ProviderAccess provider) {
        List<Pair<DbDefinition, Integer>> out = new ArrayList<>();
        if (list == null || provider == null) {
            return out;
        }
        for (Pair<DbDefinition, Integer> pair : list) {
            DbDefinition def = pair.first;
            if (def != null && def.getType() == type && DbUpgrader.storedVersion(def) != def.getVersion()) {
                out.add(pair);
            }
        }
        return out;
    }
}
