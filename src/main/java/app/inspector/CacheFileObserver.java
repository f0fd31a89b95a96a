/*
 * Reacts to any file-system event by asking its owning PlanCache to reload all plans from disk on
 * a new thread.
 */
package app.inspector;

import android.os.FileObserver;

import java.io.File;

// 缓存文件变化监听器
class CacheFileObserver extends FileObserver {
    PlanCache owner;

    protected CacheFileObserver() {
        super((File) null);
    }

    @Override
    public void onEvent(int event, String path) {
        owner.reloadFromDisk();
    }
}
