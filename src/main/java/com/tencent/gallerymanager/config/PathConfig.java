package com.tencent.gallerymanager.config;

import com.tencent.gallerymanager.prefs.StoragePaths;

import java.io.File;

/**
 * The app's storage folders as the older screens name them; each is one of the folders that
 * StoragePaths keeps.
 */
public class PathConfig {

    /** Folder of the files downloaded from the cloud. */
    public static String getDownloadDir() {
        return StoragePaths.getDownloadDir();
    }

    /** Folder that deleted photos are kept in until they are removed for good (ends with a separator). */
    public static String getRecycleDir() {
        return StoragePaths.getRecentDeleteDir();
    }

    /** Folder that edited photos are saved to. */
    public static String getEditDir() {
        return StoragePaths.getSaveDir();
    }

    /** Folder that kept GIFs are saved to, in the saved pictures folder (ends with a separator). */
    public static String getGifCacheDir() {
        File dir = new File(StoragePaths.getSaveDir(), "GIF");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
