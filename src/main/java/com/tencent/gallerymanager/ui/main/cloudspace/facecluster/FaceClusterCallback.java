/*
 * Callback that returns a face-cluster request's result code and payload.
 */
package com.tencent.gallerymanager.ui.main.cloudspace.facecluster;

/**
 * 人脸分组请求回调
 */

public interface FaceClusterCallback {
    void onRequestFinish(int code, Object data);
}
