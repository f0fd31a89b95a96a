/*
 * Callback with one no-argument onComplete notice for a finished task.
 */
package com.tencent.gallerymanager.business.transferstation.callback;

public interface TaskCallback {
    public void onComplete();
}
