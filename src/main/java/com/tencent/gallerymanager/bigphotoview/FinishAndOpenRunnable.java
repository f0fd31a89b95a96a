/*
 * Posted to the UI thread once a phone number is confirmed: it finishes the activity that ran the
 * confirmation, then opens the image through the activity and info held by the
 * PhoneVerifyCallback.
 */
package com.tencent.gallerymanager.bigphotoview;

import android.app.Activity;

class FinishAndOpenRunnable implements Runnable {

    final PhoneVerifyCallback phoneVerify;

    final Activity activity;

    FinishAndOpenRunnable(PhoneVerifyCallback phoneVerify, Activity activity) {
        this.phoneVerify = phoneVerify;
        this.activity = activity;
    }

    @Override
    public void run() {
        // The finished activity is the confirming screen; openImage uses phoneVerify.activity, a
        // different reference.
        activity.finish();
        ImageActions.openImage(phoneVerify.activity, phoneVerify.info);
    }
}
