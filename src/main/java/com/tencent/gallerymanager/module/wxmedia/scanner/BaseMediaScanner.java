/*
 * Holds the inputs and outputs shared by the scanners. Callers set paths, the known folder times
 * and the force flag, then call scan, which fills results and scannedDirs.
 */
package com.tencent.gallerymanager.module.wxmedia.scanner;

import com.tencent.gallerymanager.business.wechatmedia.model.WxMediaTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public abstract class BaseMediaScanner {
    ArrayList<WxMediaTag> results;
    /**
     * Maps each folder path to its last-modified time; the scanners update this map in place with
     * the times they see.
     */
    HashMap<String, Long> modifyTimes;
    HashSet<String> scannedDirs;

    String[] paths;

    boolean forceScan = false;

    public abstract ArrayList<WxMediaTag> scan();

    public HashSet<String> getScannedDirs() {
        return scannedDirs;
    }

    public void setForceScan(boolean forceScan) {
        this.forceScan = forceScan;
    }

    public void setModifyTimes(HashMap<String, Long> modifyTimes) {
        this.modifyTimes = modifyTimes;
    }

    public void setPaths(String[] paths) {
        this.paths = paths;
    }
}
