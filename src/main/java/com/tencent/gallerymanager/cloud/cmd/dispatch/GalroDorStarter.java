package com.tencent.gallerymanager.cloud.cmd.dispatch;

import com.tencent.gallerymanager.galrodor.pull.GalroDorService;

/**
 * Holds the puller built by the dispatcher. start() calls its cancel().
 */
final class GalroDorStarter {

    private GalroDorService driver;

    GalroDorStarter(GalroDorService driver) {
        this.driver = driver;
    }

    void start() {
        driver.cancel();
    }

}
