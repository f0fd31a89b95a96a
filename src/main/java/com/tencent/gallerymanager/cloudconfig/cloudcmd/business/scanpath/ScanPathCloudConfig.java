package com.tencent.gallerymanager.cloudconfig.cloudcmd.business.scanpath;

import com.tencent.gallerymanager.scan.path.ScanPathCache;
import com.tencent.gallerymanager.scan.path.ScanPathItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The scan paths the cloud command sent, as ScanPathHandler stored them; null when none are stored.
 */
public class ScanPathCloudConfig {

    public static List<ScanPath> getScanPathList() {
        List<ScanPathItem> items = ScanPathCache.loadScanPaths();
        if (items == null) {
            return null;
        }
        List<ScanPath> paths = new ArrayList<>(items.size());
        for (ScanPathItem item : items) {
            ScanPath path = new ScanPath();
            path.mPath = item.mPath;
            paths.add(path);
        }
        return paths;
    }
}
