/*
 * Process-wide singleton holding PackageManager query results per flag value or per IntentKey,
 * filled and read by PackageQuery. The has* methods check key presence, so a stored null list
 * still counts as cached and stops repeated queries. The instance registers itself on the default
 * EventBus when built. Any ErrorMessageEvent clears all three maps on the main thread, so the next
 * query goes back to PackageManager.
 */
package com.tencent.gallerymanager.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import com.tencent.gallerymanager.event2.ErrorMessageEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * package信息的缓存
 */
public class PackageInfoCache {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private volatile static PackageInfoCache instance = null;

    Map<IntentKey, List<ResolveInfo>> resolveInfoMap;
    Map<Integer, List<PackageInfo>> packageInfoMap;
    Map<Integer, List<ApplicationInfo>> applicationInfoMap;

    private PackageInfoCache() {
        resolveInfoMap = new HashMap<>();
        packageInfoMap = new HashMap<>();
        applicationInfoMap = new HashMap<>();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public static PackageInfoCache getInstance() {

        if (instance == null) {
            synchronized (PackageInfoCache.class) {
                if (instance == null) {
                    instance = new PackageInfoCache();
                }
            }
        }

        return instance;
    }

    boolean hasApplications(int flag) {
        return applicationInfoMap.containsKey(flag);
    }

    boolean hasResolveInfos(IntentKey key) {
        return resolveInfoMap.containsKey(key);
    }

    boolean hasPackages(int flag) {
        return packageInfoMap.containsKey(flag);
    }

    List<ApplicationInfo> getApplications(int flag) {
        return applicationInfoMap.get(flag);
    }

    List<PackageInfo> getPackages(int flag) {
        return packageInfoMap.get(flag);
    }

    List<ResolveInfo> getResolveInfo(IntentKey key) {
        return resolveInfoMap.get(key);
    }

    void putApplications(int flag, List<ApplicationInfo> list) {
        applicationInfoMap.put(flag, list);
    }

    void putResolveInfo(IntentKey key, List<ResolveInfo> list) {
        resolveInfoMap.put(key, list);
    }

    void putPackages(int flag, List<PackageInfo> list) {
        packageInfoMap.put(flag, list);
    }

    /**
     * Keys are absent after clearing, so PackageQuery queries again on its next call once consent
     * is present.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ErrorMessageEvent event) {
        resolveInfoMap.clear();
        packageInfoMap.clear();
        applicationInfoMap.clear();
    }

}
