/*
 * Keeps the name and version of the latest downloaded push jar in the "TMFPushConfig" preferences,
 * reached through a lazily created singleton. If the application context was null when the
 * singleton was built, both getters return an empty string and both setters do nothing for the
 * life of the process.
 */
package com.tencent.tmf.push.impl.dynamic;

import com.tencent.tmf.push.impl.GlobalConstants;
import com.tencent.tmf.push.impl.PrefsStore;

/**
 * 存储dex的版本信息，此信息用于dex下载、升级等使用
 */
public class DexVersionStore
{

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile DexVersionStore instance = null;

    private PrefsStore prefs;

    /**
     * prefs stays null when sAppContext is unset, and because the singleton is built only once, it
     * is never retried later.
     */
    private DexVersionStore() {
        if(GlobalConstants.sAppContext != null) {
            prefs = new PrefsStore(GlobalConstants.sAppContext, "TMFPushConfig");
        }
    }

    public static DexVersionStore getInstance() {
        if(instance == null) {
            synchronized (DexVersionStore.class) {
                if(instance == null) {
                    instance = new DexVersionStore();
                }
            }
        }
        return instance;
    }

    /**
     * 获取存储的最新dex版本名
     */
    public String getLastDexName() {
        if(prefs != null) {
            return prefs.getString("last_dex_name", "");
        }
        return "";
    }

    /**
     * 获取存储的最新dex版本号
     */
    public String getLastDexVersion() {
        if(prefs != null) {
            return prefs.getString("last_dex_version", "");
        }
        return "";
    }

    public void setLastDexName(String name) {
        if(prefs != null) {
            prefs.putString("last_dex_name", name);
        }
    }

    public void setLastDexVersion(String version) {
        if(prefs != null) {
            prefs.putString("last_dex_version", version);
        }
    }

}
