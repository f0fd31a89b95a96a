/*
 * Receives the push-check response, or null when the request fails.
 */
package com.tencent.gallerymanager.verify.callback;

import BELVELIA.CheckIsPushResp;

public interface PushCallback {
    void onPushChecked(CheckIsPushResp pushResp);
}
