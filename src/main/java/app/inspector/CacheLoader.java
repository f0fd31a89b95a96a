/*
 * Rebuilds the PlanCache view map from every file in the app's chameleon directory. It then
 * deletes the file of any plan whose expiry passed more than ten days ago. The shared loading flag
 * keeps two loads from overlapping.
 */
package app.inspector;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.File;
import java.util.Map;

// 从文件目录把计划数据加载到内存缓存
class CacheLoader implements Runnable {
    final PlanCache owner;

    CacheLoader(PlanCache g) {
        owner = g;
    }

    @Override
    public void run() {
        // The flag is checked and set under the viewCache lock, so a second loader returns before
        // it can clear a map another run is still filling.
        synchronized (owner.viewCache) {
            if (owner.loading) {
                return;
            }
            owner.viewCache.clear();
            owner.loading = true;
        }
        File dir = new File(AppContextHolder.context.getFilesDir(), "chameleon");
        if (!dir.exists()) {
            owner.loading = false;
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            owner.loading = false;
            return;
        }
        for (File f : files) {
            String contents = owner.readFile(f);
            owner.parsePlanData(contents);
        }
        // 清除超过10天的数据
        synchronized (owner.planExpireTimes) {
            for (Map.Entry<String, Long> ent : owner.planExpireTimes.entrySet()) {
                long t = ent.getValue();
                // A zero time means no expiry and is kept; ten days is 864,000,000 ms, which still
                // fits in an int.
                if (t != 0 && System.currentTimeMillis() - t > 10 * 24 * 3600 * 1000) {
                    File targetFile = new File(dir, ent.getKey() + ".json");
                    targetFile.delete();
                }
            }
        }
        owner.loading = false;
    }
}
