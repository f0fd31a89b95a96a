/*
 * Drives application startup along one of two paths, onCreate or onCreateBase, and holds a
 * Handler, a main-thread check and Glide memory hooks. Each path runs its own task object, then
 * InitManager.runPreInit with a callback that creates the handler, then InitManager.startAll. In
 * the main process, onCreate also starts an AppBootstrap, checks the OAID and ticket, and
 * schedules a low task that runs after a delay. release drops pending handler messages and
 * finishes every activity tracked by ActivityStack.
 */
package com.tencent.gallerymanager;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import common.foundation.platform.app.base.context.AppContextHolder;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.condition.Conditions;
import com.tencent.gallerymanager.condition.ProcessName;
import com.tencent.gallerymanager.starter.task.InitManager;
import com.tencent.gallerymanager.startup.AppInitializer;
import com.tencent.gallerymanager.startup.LowTask;
import com.tencent.gallerymanager.startup.StartupTasks;
import com.tencent.gallerymanager.util.DiagnosticReporter;

public class AppManager {
    private static AppManager instance;
    public Application application;
    private Handler handler;

    private StartupTasks initTask;
    private AppInitializer baseInitTask;
    private AppBootstrap bootstrap;
    private boolean initialized = false; // on-create执行初始化的标志

    /**
     * Each construction replaces the static instance, so getInstance returns the last object
     * built.
     */
    public AppManager() {
        instance = this;
    }

    public static AppManager getInstance() {
        if (null == instance) {
            instance = new AppManager();
        }
        return instance;
    }

    private void setupHandler() {
        // new Handler() binds to the looper of the calling thread, so posts go to whichever thread
        // runs the runPreInit callback.
        handler = new Handler();
        if (ProcessName.isMainProcess(application)) {
            BeaconReporter.markStart("");
        }
    }

    private void setupHandlerOnCreate() {
        handler = new Handler();
        if (ProcessName.isMainProcess(application)) {
            BeaconReporter.markStart("");
        }
    }

    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        ActivityStack.getInstance().finishAll();
    }

    public Handler getHandler() {
        return handler;
    }

    public boolean isMainThread() {
        return Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId();
    }

    public void onCreate() {
        DiagnosticReporter.getInstance().addLog("GalleryApp.onCreate");
        if (ProcessName.isMainProcess(application)) {
            // The repeat guard applies only in the main process; other processes rerun the whole
            // sequence on each call.
            if (initialized) {
                return;
            }
            initialized = true;
        }

        initTask = new StartupTasks(application);
        initTask.run();

        InitManager.runPreInit(() -> setupHandler());
        DiagnosticReporter.getInstance().addLog("InitManager.start 1");
        InitManager.startAll();
        DiagnosticReporter.getInstance().addLog("InitManager.start 2");
        if (ProcessName.isMainProcess(application)) {
            BeaconReporter.markStart("");
            if (bootstrap == null) {
                // A bootstrap already made by onCreateBase is reused here rather than replaced.
                bootstrap = new AppBootstrap(AppManager.getInstance().application);
            }
            bootstrap.start();
            bootstrap.checkOAIDAndOpenId();

            LowTask lowTask = new LowTask(application);
            // In the main process startAll runs again once the 5000 ms delay passes; other
            // processes run the low task immediately and then call startAll again.
            lowTask.runAfterDelay(5000L, () -> {
                InitManager.startAll();
                return null;
            });
        } else {
            LowTask lowTask = new LowTask(application);
            lowTask.run();
            InitManager.startAll();
        }
    }

    public void onCreateBase() {
        DiagnosticReporter.getInstance().addLog("GalleryApp.onCreateBase");
        baseInitTask = new AppInitializer(application);
        baseInitTask.run();

        InitManager.runPreInit(() -> setupHandlerOnCreate());

        InitManager.startAll();

        if (ProcessName.isMainProcess(application)) {
            // Always creates a new bootstrap, replacing any earlier one.
            bootstrap = new AppBootstrap(AppManager.getInstance().application);
            bootstrap.initWithoutProtocol();
        }
    }

    public void clearImageMemory() {
        if (ProcessName.isCurrentMainProcess(application)) {
            Glide.get(AppContextHolder.appContext).clearMemory();
        }
    }

    public void trimImageMemory(int level) {
        if (ProcessName.isCurrentMainProcess(application)) {
            Glide.get(AppContextHolder.appContext).trimMemory(level);
        }
    }

    public void reportTag(String tag) {
        // Ignored until onCreateBase has created baseInitTask.
        if (baseInitTask != null) {
            baseInitTask.setUserId(tag);
        }
    }

    public void runOnMainThread(Runnable runnable) {
        // Runs inline on the main thread; from any other thread it posts to the handler, which
        // must already exist, or getHandler() returns null and post throws a NullPointerException.
        if (isMainThread()) {
            runnable.run();
        } else {
            getHandler().post(runnable);
        }
    }
}
