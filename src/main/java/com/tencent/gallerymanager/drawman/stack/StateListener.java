/*
 * Lifecycle callbacks for start, pause, cancel, failure and success, one method each.
 */
package com.tencent.gallerymanager.drawman.stack;

public interface StateListener {
    void onStart();

    void onPause();

    void onCancel();

    void onFailed();

    void onSuccess();
}
