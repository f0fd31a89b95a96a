/*
 * Reads back the scan path list that ScanPathHandler serializes, as a whole ScanPathResult, to the
 * app-private file "scan_image_path".
 */
package com.tencent.gallerymanager.scan.path;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

import common.foundation.platform.app.base.context.AppContextHolder;

public class ScanPathCache {

    /**
     * Returns null when the file is absent, cannot be deserialized, or holds something other than
     * a ScanPathResult, since every exception is caught; a stored result may also hold a null
     * list, so callers must check both.
     */
    public static List<ScanPathItem> loadScanPaths() {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = AppContextHolder.appContext.openFileInput("scan_image_path");
            ois = new ObjectInputStream(fis);
            ScanPathResult result = (ScanPathResult) ois.readObject();
            if (result != null) {
                return result.mScanPathList;
            }
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
