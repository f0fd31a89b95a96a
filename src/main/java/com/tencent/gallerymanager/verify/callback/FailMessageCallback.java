/*
 * Receives the result code and message of a reportFailMessage request.
 */
package com.tencent.gallerymanager.verify.callback;

public interface FailMessageCallback {

    void onFailMessageResult(int ret, String msg);
}
