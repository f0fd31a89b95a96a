/*
 * Loads the PAG native library on demand, caching success in a static flag, and optionally reports
 * a load failure for a given scene.
 */
package com.tencent.gallerymanager.ui.main.moment.layer2;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;

public class PagLibrary {
    private static boolean loaded = false;

    /**
     * @return true if the PAG library is loaded successfully.
     */
    public static boolean ensureLoaded() {
        // Only success is cached, so after a failure each call tries loading again.
        if (!loaded) {
            try {
                System.loadLibrary("libpag");
                loaded = true;
            } catch (Exception | UnsatisfiedLinkError e) {
                loaded = false;
            }
        }
        return loaded;
    }

    public static boolean checkLoaded(int scene, boolean report) {
        boolean loaded = ensureLoaded();
        String info = "loaded: " + loaded + " | scene:" + scene;
        // The report is sent only on failure and only when the caller asks for it.
        if (!loaded && report) {
            ReportFacade.addParamValues(80154, ReportKeys.buildVersionedKey(44, scene, "PAG_so_fail"));
        }
        return loaded;
    }
}
