package com.tencent.gallerymanager.manager;

import android.text.TextUtils;

import java.io.File;

/**
 * Whether a cloud photo can be saved to the phone from a viewer: not when the photo's file is
 * already on the phone (nothing to download) or it has no path at all.
 */
public class DownloadChecker {
    private static final DownloadChecker INSTANCE = new DownloadChecker();

    public static DownloadChecker getInstance() {
        return INSTANCE;
    }

    private DownloadChecker() {
    }

    public boolean isNotSupported(String path) {
        return TextUtils.isEmpty(path) || new File(path).exists();
    }
}
