package com.tencent.gallerymanager.service.screenshot;

import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.FileObserver;
import android.text.TextUtils;

import com.tencent.gallerymanager.event2.TextEvent;
import com.tencent.gallerymanager.prefs.PrefStore;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Watches the screenshot folders. A new screenshot file posts TextEvent 1 (show the preview) with
 * its path; once the file is written and closed, TextEvent 4 (load it). The user switch and the
 * cloud switch are both needed for isScreenshotOn.
 */
public class ScreenshotWatcher {

    private static final String KEY_SWITCH = "IS_SS_S_ON";
    private static final String KEY_DEEP_SWITCH = "IS_SS_S_DEEP_ON";
    private static final String[] CHAT_APPS = {"com.tencent.mm", "com.tencent.mobileqq"};

    private final List<FileObserver> observers = new ArrayList<>();
    private final List<String> watchedDirs = new ArrayList<>();

    public static boolean isScreenshotOn() {
        return PrefStore.getInstance().getBoolean(KEY_SWITCH, true)
                && PrefStore.getInstance().getBoolean(KEY_DEEP_SWITCH, true);
    }

    public static void setScreenshotOn(boolean on) {
        PrefStore.getInstance().putBoolean(KEY_SWITCH, on);
    }

    public static void setEnabled(boolean on) {
        setScreenshotOn(on);
    }

    /** The switch the cloud configuration sets. */
    public static void setDeepScreenshotOn(boolean on) {
        PrefStore.getInstance().putBoolean(KEY_DEEP_SWITCH, on);
    }

    /** The preview offers sharing to a chat app, so it is only shown when one is installed. */
    public static boolean hasChatAppInstalled() {
        PackageManager pm = AppContextHolder.appContext.getPackageManager();
        for (String pkg : CHAT_APPS) {
            try {
                pm.getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return false;
    }

    public synchronized void startObservers() {
        File root = Environment.getExternalStorageDirectory();
        watch(new File(root, Environment.DIRECTORY_PICTURES + "/Screenshots").getPath());
        watch(new File(root, Environment.DIRECTORY_DCIM + "/Screenshots").getPath());
    }

    public synchronized void addCustomDir(String dir) {
        if (!TextUtils.isEmpty(dir)) {
            watch(dir);
        }
    }

    public synchronized void stopObservers() {
        for (FileObserver observer : observers) {
            observer.stopWatching();
        }
        observers.clear();
        watchedDirs.clear();
    }

    private void watch(final String dir) {
        if (watchedDirs.contains(dir)) {
            return;
        }
        watchedDirs.add(dir);
        FileObserver observer = new FileObserver(dir, FileObserver.CREATE | FileObserver.CLOSE_WRITE) {
            @Override
            public void onEvent(int event, String name) {
                if (name == null) {
                    return;
                }
                onFileEvent(event & FileObserver.ALL_EVENTS, new File(dir, name).getPath());
            }
        };
        observer.startWatching();
        observers.add(observer);
    }

    /** CREATE of a screenshot posts code 1, CLOSE_WRITE posts code 4; other files are ignored. */
    public void onFileEvent(int event, String path) {
        String name = new File(path).getName().toLowerCase(Locale.ROOT);
        if (name.startsWith(".") || !(name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg"))) {
            return;
        }
        TextEvent textEvent;
        if (event == FileObserver.CREATE) {
            textEvent = new TextEvent(1);
        } else if (event == FileObserver.CLOSE_WRITE) {
            textEvent = new TextEvent(4);
        } else {
            return;
        }
        textEvent.message = path;
        EventBus.getDefault().post(textEvent);
    }
}
