/*
 * Callback taking a boxed Boolean, so null is a possible value.
 */
package com.tencent.gallerymanager.ui.main.postcard.callback;

public interface ResultListener {
    void onResult(Boolean isSuccess);
}
