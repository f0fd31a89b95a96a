/*
 * Keeps one process-wide cache of installed-app entries, split into system apps, user apps, this
 * app's own entry, a separate all-apps list and a per-package map. InstalledAppLoader fills the
 * cache through cacheApps and cacheAllApps after a package scan and reads it back through
 * getCachedApps. The list getters hand out fresh AppInfo copies that callers may reorder or edit,
 * but the copies still share icons and permission lists with the cached entries. A null list means
 * nothing is cached yet, and callers treat a null result as a cue to rescan. Most methods are
 * synchronized on the instance; getCachedApps is not, and it reaches the lists only through the
 * synchronized getters.
 */
package com.tencent.gallerymanager.monitor.albumlock.model;

import android.content.pm.ApplicationInfo;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppInfoCache {
    /**
     * Declared volatile so that the double-checked creation in getInstance publishes a fully built
     * instance.
     */
    private static volatile AppInfoCache instance = null;

    /**
     * Null until cacheApps runs. It is set back to null when a scan yields no system apps.
     */
    private List<AppInfo> systemApps = null;
    private List<AppInfo> userApps = null;
    /**
     * This app's own entry. It is kept out of both lists and is only added back, at position 0, by
     * getCachedApps.
     */
    private AppInfo selfInfo;
    private List<AppInfo> allApps = null;
    /**
     * Holds entries stored by putAppInfo. getAppInfo checks it first, and clearCache leaves it
     * untouched.
     */
    private final Map<String, AppInfo> byPackage = new HashMap<>();

    private AppInfoCache() {
    }

    public static AppInfoCache getInstance() {
        if (instance == null) {
            synchronized (AppInfoCache.class) {
                if (instance == null) {
                    instance = new AppInfoCache();
                }
            }
        }
        return instance;
    }

    /**
     * Drops the three lists, so the next getCachedApps returns null and forces a rescan. selfInfo
     * and byPackage are kept.
     */
    synchronized public void clearCache() {
        if (this.systemApps != null) {
            systemApps.clear();
            systemApps = null;
        }
        if (this.userApps != null) {
            userApps.clear();
            userApps = null;
        }
        if (allApps != null) {
            allApps.clear();
            allApps = null;
        }

    }

    /**
     * Builds a list from the cached pieces. With containSystem it is system apps followed by user
     * apps; without it, user apps only. This app's entry is put first when containSelf. Returns
     * null when a needed list is not cached, for example containSystem with systemApps null even
     * though userApps is filled, which makes the loader rescan. With containIcon, missing icons
     * are loaded into the cache through the loader.
     */
    public List<AppInfo> getCachedApps(boolean containSystem, boolean containSelf, boolean containIcon, InstalledAppLoader loader) {
        List<AppInfo> result = null;
        if (containSystem) {
            result = getSystemApps(containIcon, loader);
            List<AppInfo> userApps = getUserApps(containIcon, loader);
            if (result == null || userApps == null) {
                return null;
            }
            result.addAll(userApps);

            if (containSelf) {
                AppInfo selfInfo = getSelfInfo(containIcon, loader);
                // When no self entry is cached, one is built from the package manager and stored,
                // and a copy of it is used. Later calls then find it cached.
                if (selfInfo == null) {
                    ApplicationInfo pi = loader.getApplicationInfo(AppContextHolder.getPackageName());
                    if (pi != null) {
                        this.selfInfo = loader.buildAppInfoWithIcon(pi);
                        if (this.selfInfo != null) {
                            selfInfo = new AppInfo();
                            selfInfo.copyFrom(this.selfInfo);
                        }

                    }
                }
                if (selfInfo != null) {
                    result.add(0, selfInfo);
                }
            }

        } else {
            result = getUserApps(containIcon, loader);
            if (result == null) {
                return null;
            }

            if (containSelf) {
                AppInfo selfInfo = getSelfInfo(containIcon, loader);
                if (selfInfo == null) {
                    ApplicationInfo pi = loader.getApplicationInfo(AppContextHolder.getPackageName());
                    if (pi != null) {
                        this.selfInfo = loader.buildAppInfoWithIcon(pi);
                        if (this.selfInfo != null) {
                            selfInfo = new AppInfo();
                            selfInfo.copyFrom(this.selfInfo);
                        }

                    }
                }
                if (selfInfo != null) {
                    result.add(0, selfInfo);
                }
            }
        }
        return result;

    }

    /**
     * Returns copies of the all-apps entries, skipping nulls. Returns null when cacheAllApps has
     * not run.
     */
    synchronized public List<AppInfo> getAllApps() {
        List<AppInfo> result = null;
        if (allApps == null)
            return null;
        result = new ArrayList<AppInfo>();
        for (AppInfo ai : allApps) {
            AppInfo newApp = new AppInfo();
            if (ai != null) {

                newApp.copyFrom(ai);
                result.add(newApp);


            }

        }
        return result;

    }


    /**
     * With containIcon, a missing icon is loaded onto the cached entry itself, so the icon is
     * loaded once and kept. The caller receives a copy.
     */
    synchronized public AppInfo getSelfInfo(boolean containIcon, InstalledAppLoader loader) {
        AppInfo result = null;
        if (selfInfo == null) {
            return null;
        }

        if (containIcon && selfInfo.getIcon() == null) {
            selfInfo.setIcon(loader.getAppIcon(selfInfo.getPackageName()));
        }
        result = new AppInfo();
        result.copyFrom(selfInfo);

        return result;
    }

    /**
     * Follows the same pattern as getUserApps: missing icons are loaded into the cached entries,
     * then copies are returned with null entries dropped.
     */
    synchronized public List<AppInfo> getSystemApps(boolean containIcon, InstalledAppLoader loader) {
        List<AppInfo> result = null;
        if (systemApps == null)
            return null;
        if (containIcon) {
            for (AppInfo ai : systemApps) {
                if (ai != null && ai.getIcon() == null) {
                    ai.setIcon(loader.getAppIcon(ai.getPackageName()));
                }
            }
        }
        result = new ArrayList<AppInfo>();
        for (AppInfo ai : systemApps) {
            AppInfo newApp = new AppInfo();
            if (ai != null) {

                newApp.copyFrom(ai);
                result.add(newApp);


            }

        }
        return result;
    }

    synchronized public List<AppInfo> getUserApps(boolean containIcon, InstalledAppLoader loader) {
        List<AppInfo> result = null;
        if (this.userApps == null)
            return null;
        if (containIcon) {
            for (AppInfo ai : userApps) {
                if (ai != null && ai.getIcon() == null) {
                    ai.setIcon(loader.getAppIcon(ai.getPackageName()));
                }
            }
        }
        result = new ArrayList<AppInfo>();
        for (AppInfo ai : userApps) {
            AppInfo newApp = new AppInfo();
            if (ai != null) {

                newApp.copyFrom(ai);
                result.add(newApp);


            }

        }
        return result;
    }

    /**
     * Replaces both lists by splitting the given entries on isSystemApp. The entry whose package
     * matches this app is copied into selfInfo and kept out of the lists. Every other entry is
     * stored as the caller's own object, not a copy. A null or empty input leaves the cache
     * unchanged. After the split an empty system list becomes null, so a later containSystem
     * request reports a miss.
     */
    synchronized public void cacheApps(List<AppInfo> apps) {
        if (apps == null || apps.size() <= 0) {
            return;
        }
        if (systemApps == null) {
            systemApps = Collections.synchronizedList(new ArrayList<AppInfo>());
        }
        systemApps.clear();
        if (userApps == null) {
            userApps = Collections.synchronizedList(new ArrayList<AppInfo>());
        }
        userApps.clear();
        AppInfo newApp = null;

        String selfPkg = AppContextHolder.getPackageName();
        for (AppInfo ai : apps) {
            newApp = new AppInfo();
            if (ai != null) {
                newApp.copyFrom(ai);
                if (selfPkg.equals(newApp.getPackageName())) {
                    selfInfo = newApp;
                    continue;
                }
                if (ai.isSystemApp()) {
                    systemApps.add(ai);
                } else {
                    userApps.add(ai);
                }
            }

        }
        if (systemApps.isEmpty()) {
            systemApps = null;
        }

    }

    /**
     * Replaces the all-apps list with the caller's non-null entries, storing the objects
     * themselves rather than copies. The apps argument must not be null.
     */
    synchronized public void cacheAllApps(List<AppInfo> apps) {
        if (allApps == null) {
            allApps = Collections.synchronizedList(new ArrayList<AppInfo>());
        }
        allApps.clear();
        AppInfo newApp = null;
        for (AppInfo ai : apps) {
            newApp = new AppInfo();
            if (ai != null) {
                newApp.copyFrom(ai);
                allApps.add(ai);
            }

        }
    }

    /**
     * Entry for one package: one stored with putAppInfo first, else the cached lists are searched.
     * Null when the package is not cached.
     */
    synchronized public AppInfo getAppInfo(String packageName) {
        if (packageName == null) {
            return null;
        }
        AppInfo info = byPackage.get(packageName);
        if (info != null) {
            return info;
        }
        if (selfInfo != null && packageName.equals(selfInfo.getPackageName())) {
            return selfInfo;
        }
        // Searches systemApps, then userApps, then allApps, and the first match by package name
        // wins. Returns the cached object itself, not a copy, so changes made to it show up in the
        // cache.
        for (List<AppInfo> list : new List[]{systemApps, userApps, allApps}) {
            if (list != null) {
                for (AppInfo ai : list) {
                    if (ai != null && packageName.equals(ai.getPackageName())) {
                        return ai;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Keeps one package's entry apart from the lists; a null entry or package is ignored.
     */
    synchronized public void putAppInfo(AppInfo appInfo) {
        if (appInfo != null && appInfo.getPackageName() != null) {
            byPackage.put(appInfo.getPackageName(), appInfo);
        }
    }
}
