package com.tencent.gallerymanager.ui.main.lockscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.prefs.PrefStore;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lock screen pictures: the paths the user picks are kept one per line in a list file that the
 * lock screen app reads. The lock screen pages are offered only while that app is installed.
 */
public class LockScreenConfig {

    private static final String LOCKER_PACKAGE = "com.tencent.belnonor";

    private static final String LIST_FILE = "lock_screen_images.txt";

    public static boolean isLockerEnabled(Context context) {
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(LOCKER_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean shouldShowBelnoNorTip(Context context) {
        return isLockerEnabled(context);
    }

    /**
     * Due until the user closes the lock screen tip.
     */
    public static boolean shouldShowLockTip(Context context) {
        return !PrefStore.getInstance().getBoolean("S_LC_T", false);
    }

    /**
     * Opens the wallpaper screen on its first page (named by class, so this class does not
     * depend on the screen).
     */
    public static void openWallpaperPage(Context context) {
        try {
            Intent intent = new Intent();
            intent.setClassName(context, "com.tencent.gallerymanager.ui.main.wallpaper.ui.BeautifulWallActivity");
            intent.putExtra("extra_default_show", 0);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setGalleryEnable(boolean enable) {
        PrefStore.getInstance().putBoolean("L_S_G_E", enable);
    }

    /**
     * Appends the images to the list, or replaces the list when append is false. The gallery
     * stays enabled as a source while the list is not empty.
     */
    public static void setLockScreenImages(Context context, List<AbsImageInfo> images, boolean append, int from) {
        List<String> paths = append ? loadWallpaperEntries() : new ArrayList<String>();
        if (images != null) {
            for (AbsImageInfo info : images) {
                if (info != null && info.path != null && !paths.contains(info.path)) {
                    paths.add(info.path);
                }
            }
        }
        writeEntries(paths);
        setGalleryEnable(!paths.isEmpty());
    }

    public static List<String> loadWallpaperEntries() {
        List<String> paths = new ArrayList<>();
        File file = getListFile();
        if (!file.exists()) {
            return paths;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.length() > 0) {
                    paths.add(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return paths;
    }

    /**
     * Drops every line that contains the text. False when nothing matched or the list could not
     * be written.
     */
    public static boolean removeLinesContaining(String text) {
        List<String> paths = loadWallpaperEntries();
        List<String> kept = new ArrayList<>();
        for (String path : paths) {
            if (!path.contains(text)) {
                kept.add(path);
            }
        }
        if (kept.size() == paths.size()) {
            return false;
        }
        return writeEntries(kept);
    }

    private static boolean writeEntries(List<String> paths) {
        try (FileWriter writer = new FileWriter(getListFile(), false)) {
            for (String path : paths) {
                writer.write(path);
                writer.write('\n');
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static File getListFile() {
        return new File(AppContextHolder.appContext.getFilesDir(), LIST_FILE);
    }
}
