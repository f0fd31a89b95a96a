package com.tencent.gallerymanager.cloudconfig.cloudcmd.business.scanapp;

import com.tencent.gallerymanager.scan.app.ScanAppCache;
import com.tencent.gallerymanager.scan.app.ScanAppItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The app folders the cloud command sent, as ScanAppHandler stored them; null when none are stored.
 */
public class ScanAppCloudConfig {

    public static List<ScanApp> getScanAppList() {
        List<ScanAppItem> items = ScanAppCache.loadScanApps();
        if (items == null) {
            return null;
        }
        List<ScanApp> apps = new ArrayList<>(items.size());
        for (ScanAppItem item : items) {
            apps.add(new ScanApp(item.mPath, item.mName));
        }
        return apps;
    }
}
