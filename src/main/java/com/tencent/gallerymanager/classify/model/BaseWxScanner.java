/*
 * Base for the two media scanners: a subclass supplies the directories and builds the sdcard
 * scanner, and runScan starts that scanner on each non-empty path, then releases it. Results reach
 * callers only through the listener set beforehand.
 */
package com.tencent.gallerymanager.classify.model;

import android.text.TextUtils;

import java.util.List;

import pelmelix.common.sdcardscanner.BaseSdcardScanner;
import pelmelix.common.tcc.QSdcardScanner;

public abstract class BaseWxScanner {

    boolean canceled = false;
    QSdcardScanner scanner;
    BaseSdcardScanner.onFoundListener listener;

    /**
     * Locks on this, as runScan does when releasing, so a cancel never runs on a scanner that is
     * being released.
     */
    protected void cancelScan() {
        if (canceled) {
            synchronized (this) {
                if (null != scanner) {
                    scanner.cancleScan();
                }
            }
        }
    }

    public void setListener(BaseSdcardScanner.onFoundListener l) {
        listener = l;
    }

    abstract List<String> getScanPaths();

    abstract QSdcardScanner createScanner();

    /**
     * Returns false if no scanner is built or the field is found cleared during the loop, and true
     * after the release.
     */
    public boolean runScan() {
        scanner = createScanner();
        if (null == scanner) {
            return false;
        }
        List<String> list = getScanPaths();
        for (String path : list) {
            if (scanner == null) {
                return false;
            }
            if (!TextUtils.isEmpty(path)) {
                scanner.startScan(path);
            }
        }
        synchronized (this) {
            if (null != scanner) {
                scanner.release();
                scanner = null;
            }
        }
        return true;
    }
}
