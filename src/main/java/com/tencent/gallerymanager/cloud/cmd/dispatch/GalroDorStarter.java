package com.tencent.gallerymanager.cloud.cmd.dispatch;

import com.tencent.gallerymanager.galrodor.pull.GalroDorService;

/**
 * Holds the puller built by the dispatcher. start() pulls the initial command, cmdId 0.
 */
final class GalroDorStarter {

    private GalroDorService driver;

    GalroDorStarter(GalroDorService driver) {
        this.driver = driver;
    }

    void start() {
        driver.pullConchs(0);
    }

}
