/*
 * Returns the rule item list for a rule id, with every lookup serialized on the ProductCache.class
 * lock. A cached list is returned at once. Rule id 0 and the configured product id wait up to 8
 * seconds for a remote fetch. Other ids read the local database, caching a non-empty result, and
 * otherwise call fetchList with a null callback. Whenever no items come back, the config's task
 * list is converted by toItemList and returned.
 */
package app.quota;

import app.sync.remote.ListCallback;
import app.sync.remote.RemoteSyncClient;
import com.tencent.qqpimsecure.goldcore.sdk.a.a.v;
import tellelix.config.TaskInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class ProductCache {
    /**
     * Keyed by rule id. Only the database branch writes here, so lists from the remote or config
     * path are rebuilt on every call.
     */
    private static HashMap<Long, List<v>> cache = new HashMap<>();

    public static final List<v> getItems(long ruleId) {
        synchronized (ProductCache.class) {
            List<v> items = cache.get(ruleId);
            if (items != null) {
                return items;
            }
            boolean strongFlag = false;
            // For example, with product id 5, getItems(5) and getItems(0) wait on the network,
            // while getItems(7) reads the database first.
            if (ruleId == 0 || ruleId == AppContext.getInstance().getTaskConfig().getProductId()) {
                strongFlag = true;
            }
            if (strongFlag) {
                long now = System.currentTimeMillis();
                final CountDownLatch downLatch = new CountDownLatch(1);
                final AtomicReference<List<v>> atomicReference = new AtomicReference<>();
                new RemoteSyncClient().fetchList(ruleId, new ListCallback() {
                    @Override
                    public void onListLoaded(int code, List<v> items) {
                        if (code == 0) {
                            atomicReference.set(items);
                        }
                        // Counted down for every code, so the wait ends as soon as the callback
                        // runs. A non-zero code leaves the reference null.
                        downLatch.countDown();
                    }
                });
                try {
                    // The class lock is held during this wait, so other getItems callers block as
                    // long. If the callback has not run within 8 seconds, the reference is still
                    // null and the config list is used.
                    downLatch.await(8, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                long diff = System.currentTimeMillis() - now;
                // An empty remote list falls through to the config list, the same as a null one.
                if (atomicReference.get() != null && atomicReference.get().size() > 0) {
                    return atomicReference.get();
                } else {
                    List<TaskInfo> itemConfigs = AppContext.getInstance().getTaskConfig().getTaskList();
                    return toItemList(itemConfigs);
                }
            } else {
                CoinRuleDao coinRuleDao = new CoinRuleDao();
                items = coinRuleDao.queryByRuleId(ruleId);
                if (items != null && items.size() > 0) {
                    cache.put(ruleId, items);
                    return items;
                }
                RemoteSyncClient client = new RemoteSyncClient();
                // Nothing waits on this call, and the config-derived list is returned either way.
                client.fetchList(ruleId, null);
                return toItemList(AppContext.getInstance().getTaskConfig().getTaskList());
            }
        }
    }

    /**
     * Returns null for null input, which callers treat as no rules. Otherwise it builds one new v
     * per TaskInfo in input order, copying state, coin, limit, taskId and type into c, b, d, a and
     * i.
     */
    private static List<v> toItemList(List<TaskInfo> configItems) {
        if (configItems == null) {
            return null;
        }
        List<v> items = new ArrayList<>();
        v item;
        for (TaskInfo configItem : configItems) {
            item = new v();
            item.c = configItem.state;
            item.b = configItem.coin;
            item.d = configItem.limit;
            item.a = configItem.taskId;
            item.i = configItem.type;
            items.add(item);
        }
        return items;
    }

}
