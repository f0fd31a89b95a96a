package com.tencent.gallerymanager.analytics.exposure.core.tracker;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts page exposures: each time a screen comes to the front its count goes up by one, keyed by
 * the screen's class name. Started once from the main screen's startup tasks.
 */
public class ExposureTracker implements Application.ActivityLifecycleCallbacks {

    private static volatile ExposureTracker instance;
    private final Map<String, Integer> exposures = new HashMap<>();
    private String currentPage;
    private boolean started;

    private ExposureTracker() {
    }

    public static ExposureTracker getInstance() {
        if (instance == null) {
            synchronized (ExposureTracker.class) {
                if (instance == null) {
                    instance = new ExposureTracker();
                }
            }
        }
        return instance;
    }

    /** Registers with the application once; does nothing before the application is set. */
    public synchronized void start() {
        Application app = AppContextHolder.application;
        if (started || app == null) {
            return;
        }
        started = true;
        app.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        currentPage = activity.getClass().getName();
        Integer count = exposures.get(currentPage);
        exposures.put(currentPage, count == null ? 1 : count + 1);
    }

    @Override
    public synchronized void onActivityPaused(Activity activity) {
        if (activity.getClass().getName().equals(currentPage)) {
            currentPage = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
