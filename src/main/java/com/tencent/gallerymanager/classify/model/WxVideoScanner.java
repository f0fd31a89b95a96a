/*
 * Finds chat videos. It searches the same storage roots and 32-character subfolders as the image
 * scanner for a video folder. The sdcard scanner gets a rule for the mp4 extension and forwards
 * each found file, with its type, to the base-class listener.
 */
package com.tencent.gallerymanager.classify.model;

import com.tencent.gallerymanager.util.FileUtils;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pelmelix.common.sdcardscanner.BaseSdcardScanner;
import pelmelix.common.sdcardscanner.ScanRule;
import pelmelix.common.sdcardscanner.ScanRuleHolder;
import pelmelix.common.tcc.QFile;
import pelmelix.common.tcc.QSdcardScanner;
import pelmelix.common.tcc.SdcardScannerFactory;

public class WxVideoScanner extends BaseWxScanner {

    private List<String> collectVideoDirs(String prefix, String[] dirs) {
        List<String> list = new ArrayList<>();
        if (null == dirs) {
            return list;
        }
        for (String dir : dirs) {
            // Folder names of any other length are ignored.
            if (dir.length() == 32) {
                File f = new File(prefix + "/" + dir + "/video");
                if (f.exists()) {
                    list.add(f.getAbsolutePath());
                }
            }
        }
        return list;
    }

    @Override
    List<String> getScanPaths() {
        List<String> list = new ArrayList<>();
        for (String root : FileUtils.getMountedStoragePaths(AppContextHolder.context)) {
            String pA = root + "/tencent/micromsg";
            // Both listings may be null when the folder is absent; collectVideoDirs turns that
            // into no paths.
            String[] p = new File(pA).list();
            File pathA = new File(pA);
            list.addAll(collectVideoDirs(pathA.getAbsolutePath(), p));
            String pC = root + "/Android/data/com.tencent.mm/MicroMsg";
            File pathC = new File(pC);
            list.addAll(collectVideoDirs(pathC.getAbsolutePath(), pathC.list()));
        }
        return list;
    }

    @Override
    QSdcardScanner createScanner() {
        ScanRuleHolder ruleHolder = new ScanRuleHolder();
        String[] extensions = {"mp4"};
        // Filtering by extension is left to this rule rather than done in the callback, unlike the
        // image scanner's suffix check.
        ruleHolder.rules.add(new ScanRule(0, null, extensions));
        return SdcardScannerFactory.getQSdcardScanner(18L, new BaseSdcardScanner.onFoundListener() {
            @Override
            public void onFound(int type, QFile file) {
                if (null != listener) {
                    listener.onFound(type, file);
                }
                // Called after every file; it acts only when the canceled flag is set.
                cancelScan();
            }
        }, ruleHolder);
    }
}
