/*
 * Receives the data-change broadcast that CacheSaver sends and makes PlanCache reload every plan
 * file on a new thread.
 */
package app.inspector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// 缓存数据变化监听器
class DataChangeReceiver extends BroadcastReceiver {
    final PlanCache cache;

    DataChangeReceiver(PlanCache g) {
        super();
        cache = g;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        cache.reloadFromDisk();
    }
}
