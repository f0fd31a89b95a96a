/*
 * Posted to the UI thread when phone verification is cancelled; it passes the callback's image to
 * ImageActions.openImage without finishing any activity.
 */
package com.tencent.gallerymanager.bigphotoview;

class OpenImageRunnable implements Runnable {

    final PhoneVerifyCallback phoneVerify;

    OpenImageRunnable(PhoneVerifyCallback phoneVerify) {
        this.phoneVerify = phoneVerify;
    }

    @Override
    public void run() {
        ImageActions.openImage(phoneVerify.activity, phoneVerify.info);
    }
}
