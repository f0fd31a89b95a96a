/*
 * Finds chat image files. Under each mounted storage root, getScanPaths lists the 32-character
 * subfolders of two message directories that contain an image2 folder. The sdcard scanner built by
 * createScanner reports files in batches, and each batch is filtered by name suffix. Every match
 * is passed to the listener set on the base class.
 */
package com.tencent.gallerymanager.classify.model;

import android.text.TextUtils;

import com.tencent.gallerymanager.util.FileUtils;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pelmelix.common.sdcardscanner.BaseSdcardScanner;
import pelmelix.common.sdcardscanner.ScanRuleHolder;
import pelmelix.common.tcc.QFile;
import pelmelix.common.tcc.QSdcardScanner;
import pelmelix.common.tcc.SdcardScannerFactory;

public class WxImageScanner extends BaseWxScanner {

    private List<String> collectImageDirs(String prefix, String[] dirs) {
        List<String> list = new ArrayList<>();
        if (null == dirs) {
            return list;
        }
        for (String dir : dirs) {
            // Only entries whose names are exactly 32 characters long are tried; others are
            // skipped.
            if (dir.length() == 32) {
                File f = new File(prefix + "/" + dir + "/image2");
                if (f.exists()) {
                    list.add(f.getAbsolutePath());
                }
            }
        }
        return list;
    }

    /**
     * The suffix test is case-sensitive: a.jpg and x/backup_hd pass, while a.JPG and a.jpeg do
     * not.
     */
    private boolean isImageFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        if (filePath.endsWith(".jpg")
                || filePath.endsWith(".png")
                || filePath.endsWith("backup__hd") || filePath.endsWith("backup_hd")) {
            return true;
        }
        return false;
    }

    @Override
    List<String> getScanPaths() {
        List<String> list = new ArrayList<>();
        for (String root : FileUtils.getMountedStoragePaths(AppContextHolder.context)) {
            String pA = root + "/tencent/micromsg";
            String pB = root + "/tencent/MicroMsg";
            // list() gives null when the folder is missing or unreadable; collectImageDirs then
            // returns an empty list.
            String[] p = new File(pA).list();
            File pathA = new File(pA);
            list.addAll(collectImageDirs(pathA.getAbsolutePath(), p));
            String pC = root + "/Android/data/com.tencent.mm/MicroMsg";
            File pathC = new File(pC);
            list.addAll(collectImageDirs(pathC.getAbsolutePath(), pathC.list()));
        }
        return list;
    }

    @Override
    QSdcardScanner createScanner() {
        ScanRuleHolder ruleHolder = new ScanRuleHolder();
        QSdcardScanner scanner = SdcardScannerFactory.getQSdcardScanner(58L, null, ruleHolder);
        if (null != scanner) {
            scanner.setBatchListener(new BaseSdcardScanner.onBatchFoundListener() {
                @Override
                public void onFound(String[] paths) {
                    // One QFile is reused for the whole batch and only its filePath changes. A
                    // listener must therefore copy what it needs before returning, as
                    // ChargingScanManager does when it builds items.
                    QFile f = new QFile("");
                    for (String path : paths) {
                        if (isImageFile(path)) {
                            if (null != listener) {
                                f.filePath = path;
                                listener.onFound(0, f);
                            }
                        }
                    }

                    // Runs after each batch; it only cancels when the base class's canceled flag
                    // is set.
                    cancelScan();
                }
            });
        }
        return scanner;
    }
}
