/*
 * Loads the OpenCV Java native library once its online dependency is present; otherwise it starts
 * a download and reports not ready. A successful load is cached, so later calls skip the check.
 */
package com.tencent.gallerymanager.facedetect;

import com.tencent.gallerymanager.prefs.OnlineDependLoader;
import com.tencent.gallerymanager.util.FileUtils;

public class OpenCvLoader {

    private static boolean openCvReady = false;

    public static boolean initOpenCv() {
        if (!openCvReady) {
            if (OnlineDependLoader.checkOpenCVReady()) {
                openCvReady = FileUtils.loadNativeLibrary("opencv_java3");
            } else {
                OnlineDependLoader.downloadOpenCV();
            }
        }
        return openCvReady;
    }
}
