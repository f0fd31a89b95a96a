/*
 * Runnable that calls ensureStarted on the GalroDorManager singleton, supplying a
 * PushEventListener built in the constructor from an inner class that declares no members.
 */
package com.tencent.gallerymanager.cloudconfig.galrodor.business.manager;

import com.tencent.gallerymanager.push.event.PushEventListener;

public class CloudConfigRefreshTask implements Runnable {
    private PushEventListener listener;

    public CloudConfigRefreshTask() {
        listener = new NoopListener();
    }

    @Override
    public void run() {
        // Each run passes that same listener to GalroDorManager.
        GalroDorManager.getInstance().ensureStarted(listener);
    }


    private final class NoopListener implements PushEventListener {

    }
}
