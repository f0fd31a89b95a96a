/*
 * Implements the camera picture callback with a body that ignores the JPEG bytes.
 */
package com.tencent.gallerymanager.ui.main.gifcamera;

import android.hardware.Camera;

/**
 * 拍照回调，当前未被使用
 */
class PictureCallbackImpl implements Camera.PictureCallback {

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
    }
}
