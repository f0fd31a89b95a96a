/*
 * Lazily created singleton that makes sure the MNN model dependency is on the device. load
 * refreshes the dependency, sets loaded once it is ready, and otherwise starts a download;
 * isLoaded reports that flag. The instance uses double-checked locking on a volatile field.
 */
package com.tencent.gallerymanager.business.sceneclassify;

import com.tencent.gallerymanager.prefs.OnlineDependLoader;

/**
 * SceneClassify 引擎依赖模型加载
 */
public class SceneEngineLoader {
    private static volatile SceneEngineLoader instance;
    private final Object lock = new Object();
    private boolean loaded = false;

    private SceneEngineLoader() {
    }

    public static SceneEngineLoader getInstance() {
        if (instance == null) {
            synchronized (SceneEngineLoader.class) {
                if (instance == null) {
                    instance = new SceneEngineLoader();
                }
            }
        }
        return instance;
    }

    public synchronized boolean isLoaded() {
        return loaded;
    }

    /**
     * Once loaded is true, later calls return at once; while it stays false, each call repeats the
     * update, check and download.
     */
    public synchronized void load() {
        if (loaded) {
            return;
        }
        synchronized (lock) {
            OnlineDependLoader.updateMnn();
            if (OnlineDependLoader.checkMnnReady()) {
                loaded = true;
            } else {
                OnlineDependLoader.downloadMnn();
            }
        }
    }
}
