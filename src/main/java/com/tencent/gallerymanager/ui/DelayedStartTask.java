package com.tencent.gallerymanager.ui;

import com.tencent.gallerymanager.cloud.CloudManager;

/**
 * The cloud start MainActivity defers after opening for a logged-in user.
 */
class DelayedStartTask implements Runnable {
    private final MainActivity activity;

    DelayedStartTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing() && !CloudManager.getInstance().isStarted()) {
            CloudManager.getInstance().start();
        }
    }
}
