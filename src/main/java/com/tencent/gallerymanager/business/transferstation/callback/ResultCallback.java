/*
 * Callback that delivers a single Boolean readiness result through onResult.
 */
package com.tencent.gallerymanager.business.transferstation.callback;

public interface ResultCallback {

    public void onResult(Boolean isReady);
}
