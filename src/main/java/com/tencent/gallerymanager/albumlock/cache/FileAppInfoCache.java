/*
 * Caches each app's package name, label and icon on disk as one text file per package under
 * FileCacheUtils.baseDir, named after the package. Each file holds a single line of the form
 * "package@@@label@@@iconPath". A BitmapDrawable icon is saved as a PNG under imageDir, and the
 * icon path is left empty when saving fails. get finds the file by name, splits the line and
 * reloads the icon from the stored path.
 */
package com.tencent.gallerymanager.albumlock.cache;

import android.text.TextUtils;

import com.tencent.gallerymanager.monitor.albumlock.model.AppInfo;

import java.io.File;

/**
 * 文件缓存
 *
 */
public class FileAppInfoCache implements AppInfoCache2 {

    @Override
    public void put(AppInfo info) {
        if (info == null) {
            return;
        }
        // A null package name throws at the equals in the scan below.
        String packageName = info.getPackageName();

        File temp = null;
        File[] files = FileCacheUtils.listFiles2(FileCacheUtils.baseDir);
        if (files != null) {
            for (File item : files) {
                if (packageName.equals(item.getName())) {
                    temp = item;
                    break;
                }
            }
        }
        if (temp == null) {
            temp = new File(FileCacheUtils.baseDir + packageName);
        }
        // For example, when saving the icon fails, the line becomes
        // "com.example.app@@@Example@@@".
        String localIconPath = FileCacheUtils.saveBitmap(packageName, info.getIcon()) ? FileCacheUtils.imageDir + packageName : "";
        // writeText replaces any earlier content of the file.
        FileCacheUtils.writeText(temp, info.getPackageName() + "@@@" + info.getLabel() + "@@@" + localIconPath);
    }

    @Override
    public AppInfo get(String packageName) {
        if (packageName == null) {
            return null;
        }
        AppInfo app = null;
        File temp = null;
        File[] files = FileCacheUtils.listFiles2(FileCacheUtils.baseDir);
        // A missing or unreadable directory gives null.
        if (files == null) {
            return null;
        }
        for (File item : files) {
            if (packageName.equals(item.getName())) {
                temp = item;
                break;
            }
        }
        if (temp == null) {
            return app;
        }
        // readFirstLine returns "" on a read error and null for an empty file, and the check below
        // treats both as a miss.
        String txt = FileCacheUtils.readFirstLine(temp);
        if (TextUtils.isEmpty(txt)) {
            return null;
        }
        // keep a trailing empty icon path
        String[] split = txt.split("@@@", -1);
        // More than three fields means the separator occurred inside a field. Such a record is
        // kept only when its first field equals the requested package.
        if (split.length > 3) {
            if (!packageName.equals(split[0])) {
                return null;
            }
        }
        if (split.length < 3) {
            return null;
        }
        app = new AppInfo();
        app.setPackageName(split[0]);
        app.setLabel(split[1]);
        // An empty icon path fails to open and is caught inside loadDrawable, so the icon comes
        // back null.
        app.setIcon(FileCacheUtils.loadDrawable(split[2]));
        return app;
    }
}
