/*
 * Scans installed packages through the package manager, turns each into an AppInfo (optionally
 * with its icon) and shares the results with the AppInfoCache singleton. loadAppList does the main
 * work. It asks the cache first; if the cache misses or forcesave is false, it queries the
 * installed applications, drops this app or system apps as requested, builds entries, orders them
 * and writes the result back to the cache. The builder methods return null when package details
 * cannot be read, and the small lookup helpers return null instead of throwing. The scan runs
 * under a class-wide lock, so concurrent loadAppList calls run one at a time.
 */
package com.tencent.gallerymanager.monitor.albumlock.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.tencent.gallerymanager.util.PackageQuery;

import java.io.File;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InstalledAppLoader {
    private PackageManager packageManager = null;
    private Context context = null;

    public InstalledAppLoader(Context ctx) {
        context = ctx;
        packageManager = context.getPackageManager();
        try {
            CertificateFactory.getInstance("X.509");
        } catch (CertificateException e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Turns a null label into the empty string and trims whitespace from any other.
     */
    private String toTrimmedString(CharSequence cs) {
        return cs == null ? "" : cs.toString().trim();
    }

    /**
     * Always rescans, because loadAppList returns cached data only when forcesave is true.
     */
    public List<AppInfo> listApps(boolean containSystem, boolean moveSystemToEnd, boolean containSelf, boolean containIcon) {
        return loadAppList(containSystem, moveSystemToEnd, containSelf, containIcon, null, false);
    }

    /**
     * The cached result is used only when forcesave is true; with forcesave false the packages are
     * always rescanned and the cache refilled. allApps, when given, is an output list. On a cache
     * hit it receives copies of the cached all-apps entries. On a scan it receives placeholder
     * entries for packages whose details could not be built, and it is then stored through
     * cacheAllApps.
     */
    public List<AppInfo> loadAppList(boolean containSystem, boolean moveSystemToEnd, boolean containSelf, boolean containIcon, List<AppInfo> allApps, boolean forcesave) {
        synchronized (InstalledAppLoader.class) {
            AppInfo self = null;
            List<AppInfo> result = AppInfoCache.getInstance().getCachedApps(containSystem, containSelf, containIcon, this);
            if (result != null && forcesave) {
                if (allApps != null) {
                    List<AppInfo> existingApps = AppInfoCache.getInstance().getAllApps();
                    if (existingApps != null && existingApps.size() > 0) {
                        allApps.addAll(existingApps);
                    }
                }
                return result;
            } else {
                List<ApplicationInfo> pkgInfoList = null;
                try {
                    // The flag also includes packages uninstalled with their data kept. A query
                    // that throws leaves pkgInfoList null, which yields an empty list.
                    pkgInfoList = PackageQuery.getInstalledApplications(context, PackageManager.GET_UNINSTALLED_PACKAGES);
                } catch (Exception pkgEx) {
                    pkgEx.printStackTrace();
                }
                if (pkgInfoList == null) {
                    return new ArrayList<AppInfo>();
                } else {
                    result = new ArrayList<AppInfo>();
                    java.util.Iterator appIterator = pkgInfoList.iterator();
                    // The nested loops act as a single pass over the packages. The only exit is
                    // the return once the iterator is exhausted.
                    while (true) {
                        while (true) {
                            while (true) {
                                if (!appIterator.hasNext()) {
                                    // Move system apps to end
                                    if (moveSystemToEnd && containSystem) {
                                        List<AppInfo> systemApps = new ArrayList<AppInfo>();
                                        List<AppInfo> userApps = new ArrayList<AppInfo>();
                                        Iterator resultIterator = result.iterator();

                                        while (resultIterator.hasNext()) {
                                            AppInfo ai = (AppInfo) resultIterator.next();
                                            if (ai.isSystemApp()) {
                                                systemApps.add(ai);
                                            } else {
                                                userApps.add(ai);
                                            }
                                        }
                                        result.clear();
                                        result.addAll(userApps);
                                        result.addAll(systemApps);
                                    }
                                    // move Self to first
                                    if (containSelf && self != null) {
                                        // This app is held aside during the scan, so it lands at
                                        // index 0 whatever the reordering above.
                                        result.add(0, self);
                                    }
                                    // cacheApps moves the entry matching this app's package out of
                                    // the lists and into its selfInfo slot.
                                    AppInfoCache.getInstance().cacheApps(result);
                                    if (allApps != null) {
                                        AppInfoCache.getInstance().cacheAllApps(allApps);
                                    }
                                    return result;
                                }
                                ApplicationInfo pi = (ApplicationInfo) appIterator.next();
                                // The empty branches are skips: this app when containSelf is
                                // false, and system-flagged apps when containSystem is false.
                                if (!containSelf && pi.packageName.equals(context.getPackageName())) {

                                } else if (!containSystem && (pi.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {


                                } else {
                                    AppInfo newInfo = null;
                                    if (containIcon) {
                                        newInfo = buildAppInfoWithIcon(pi);
                                    } else {
                                        newInfo = buildAppInfo(pi);
                                    }

                                    if (newInfo != null) {
                                        // The system flag is set here from
                                        // ApplicationInfo.FLAG_SYSTEM, because the builders leave
                                        // it unset.
                                        if ((pi.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                                            newInfo.setSystemApp(true);
                                        } else {
                                            newInfo.setSystemApp(false);
                                        }


                                        if (pi.packageName.equals(context.getPackageName())) {
                                            self = newInfo;
                                        } else {
                                            result.add(newInfo);
                                        }
                                    } else if (allApps != null) {
                                        AppInfo tmp = null;
                                        tmp = new AppInfo();
                                        tmp.setPackageName(pi.packageName);
                                        allApps.add(tmp);
                                    }
                                }
                            }
                        }
                    }


                }
            }
        }
    }

    public List<AppInfo> listAppsCached(boolean containSystem, boolean moveSystemToEnd, boolean containSelf, boolean containIcon, boolean forcesave) {
        return loadAppList(containSystem, moveSystemToEnd, containSelf, containIcon, null, forcesave);
    }

    /**
     * Returns null instead of throwing when the package is missing or its icon cannot be loaded.
     */
    public Drawable getAppIcon(String packageName) {
        Drawable ico = null;
        try {
            ico = this.packageManager.getApplicationIcon(packageName);
        } catch (Throwable t) {
            t.printStackTrace();

        }
        return ico;
    }

    public ApplicationInfo getApplicationInfo(String packageName) {
        ApplicationInfo ai = null;
        try {
            ai = packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ai;
    }

    /**
     * Returns null when the package's PackageInfo cannot be read; otherwise returns an entry with
     * label, name, source path, version and size. A failure to load the icon is swallowed and
     * leaves the icon null. The size is the APK file length in whole kilobytes, so 5,000,000 bytes
     * gives 4882.
     */
    public AppInfo buildAppInfoWithIcon(ApplicationInfo pi) {
        PackageInfo pkg = null;
        AppInfo ai = null;

        try {
            pkg = packageManager.getPackageInfo(pi.packageName, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            e.getMessage();
        }
        if (pkg != null) {

            ai = new AppInfo();


            try {
                ai.setIcon(packageManager.getApplicationIcon(pi));
            } catch (Throwable e) { }

            ai.setLabel(toTrimmedString(packageManager.getApplicationLabel(pi)));

            ai.setPackageName(pkg.packageName);
            ai.setSourceDir(pi.sourceDir);
            ai.setVersionName(pkg.versionName);
            ai.setVersionCode(pkg.versionCode);

            if (!TextUtils.isEmpty(pi.sourceDir)) {
                File file = new File(pi.sourceDir);
                if (file.exists()) {
                    ai.setSizeKb(file.length() / 1024);
                }

            }
        }

        return ai;
    }

    /**
     * Works like buildAppInfoWithIcon but loads no icon. A failed label lookup gives an empty
     * label rather than dropping the entry.
     */
    public AppInfo buildAppInfo(ApplicationInfo pi) {
        PackageInfo pkg = null;
        AppInfo ai = null;

        try {
            pkg = packageManager.getPackageInfo(pi.packageName, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            e.getMessage();
        }
        if (pkg != null) {

            ai = new AppInfo();
            CharSequence label = null;
            try {
                label = packageManager.getApplicationLabel(pi);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (label != null) {
                ai.setLabel(label.toString().trim());
            } else {
                ai.setLabel("");
            }

            ai.setPackageName(pkg.packageName);
            ai.setSourceDir(pi.sourceDir);
            ai.setVersionName(pkg.versionName);
            ai.setVersionCode(pkg.versionCode);
            if (!TextUtils.isEmpty(pi.sourceDir)) {
                File file = new File(pi.sourceDir);
                if (file.exists()) {
                    ai.setSizeKb(file.length() / 1024);
                }

            }
        }
        return ai;

    }


    /**
     * Returns null on any lookup failure.
     */
    public PackageInfo getPackageInfo(String packagename) {
        PackageInfo pkg = null;
        try {
            pkg = packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
        }
        return pkg;
    }


}
