/*
 * Reports the device's GL renderer, vendor and version strings, the GLES version from
 * ActivityManager, and which known OpenCL or Mali library path exists, as event 82451. The work
 * runs on a pooled thread. A timestamp saved in the report_info prefs marks the task as done. It
 * is written after both success and failure, so a failed attempt is not retried while the marker
 * remains.
 */
package com.tencent.gallerymanager.util;

import android.app.ActivityManager;
import android.content.Context;
import android.opengl.GLES20;
import android.text.TextUtils;

import common.foundation.platform.app.base.context.AppContextHolder;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.ui.main.story.video.egl.EglHelper;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.io.File;

public class GpuInfoReporter {
    public static String gpuReportKey = "GPU_INFO_REPORT_KEY";

    public static void reportGpuInfo() {
        ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
            @Override
            public void run() {
                // Any non-empty stored value, which is the time of an earlier report, skips the
                // whole task.
                String hadReported = PrefsUtil.get(AppContextHolder.appContext, "report_info").getString(gpuReportKey);
                if (!TextUtils.isEmpty(hadReported)) {
                    return;
                }
                try {
                    // The GLES20.glGetString calls need a current GL context on this thread, so
                    // the 4x4 pbuffer setup comes before them and release comes after.
                    EglHelper.initPbuffer(4, 4);
                    String renderer = orUnknown(GLES20.glGetString(GLES20.GL_RENDERER));
                    String vender = orUnknown(GLES20.glGetString(GLES20.GL_VENDOR));
                    String version = orUnknown(GLES20.glGetString(GLES20.GL_VERSION));
                    ActivityManager am = (ActivityManager) AppContextHolder.appContext.getSystemService(Context.ACTIVITY_SERVICE);
                    String gles20Info = orUnknown(am != null ? am.getDeviceConfigurationInfo().getGlEsVersion() : null);
                    int openCLPath = -1;
                    // openCLPath is the index of the first existing entry in openClLibPaths, or -1
                    // if none exists. For example, a device with only /system/lib64/libOpenCL.so
                    // reports 6, so reordering the array changes what reported values mean.
                    for (int i = 0; i < openClLibPaths.length; i++) {
                        File testFile = new File(openClLibPaths[i]);
                        if (testFile.exists()) {
                            openCLPath = i;
                            break;
                        }
                    }
                    EglHelper.release();
                    ReportFacade.report(82451, ReportKeys.buildResultKey(0, renderer, vender, version, gles20Info, openCLPath, null));
                } catch (Throwable t) {
                    // Any Throwable, including errors from native GL calls, is reported with
                    // status 1 and its message in place of the device fields.
                    ReportFacade.report(82451, ReportKeys.buildResultKey(1, null, null, null, null, -1, t.getMessage()));
                }
                PrefsUtil.get(AppContextHolder.appContext, "report_info").putString(gpuReportKey, String.valueOf(System.currentTimeMillis()));

            }
        });

    }

    /**
     * Maps null and empty strings to unknown, so the report fields are never blank.
     */
    public static String orUnknown(String val) {
        return TextUtils.isEmpty(val) ? "unknown" : val;
    }

    public static String[] openClLibPaths = {

            "/system/vendor/lib/libOpenCL.so",
            "/system/lib/libOpenCL.so",

            //mali gpu
            "/system/vendor/lib/egl/libGLES_mali.so",
            "/system/lib/egl/libGLES_mali.so",
            "/usr/lib/arm-linux-gnueabihf/libOpenCL.so",
            //64 bit
            "/system/vendor/lib64/libOpenCL.so",
            "/system/lib64/libOpenCL.so",

            "/system/vendor/lib64/egl/libGLES_mali.so",
            "/system/lib64/egl/libGLES_mali.so",

            "/usr/lib/aarch64-linux-gnu/libOpenCL.so",

    };
}
