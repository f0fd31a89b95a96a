/*
 * Reads back the app scan list that ScanAppHandler serializes, as a whole ScanAppResult, to the
 * app-private file "image_path_for_apps".
 */
package com.tencent.gallerymanager.scan.app;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

import common.foundation.platform.app.base.context.AppContextHolder;

public class ScanAppCache {

    /**
     * Returns null when the file does not exist, cannot be deserialized, or holds something other
     * than a ScanAppResult, because every exception is caught; a stored result can also carry a
     * null list, so callers must check both.
     */
    public static List<ScanAppItem> loadScanApps() {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = AppContextHolder.appContext.openFileInput("image_path_for_apps");
            ois = new ObjectInputStream(fis);
            ScanAppResult result = (ScanAppResult) ois.readObject();
            if (result != null) {
                return result.mScanAppList;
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
