/*
 * After confirmation, finishes the activity handed to onConfirm first, then restarts the
 * privacy-space move in the host activity without a progress callback.
 */
package com.tencent.gallerymanager.util;

import android.app.Activity;

class PhoneNumberFinishRunnable implements Runnable {
    final PhoneNumberCallback owner;
    final Activity activity;

    PhoneNumberFinishRunnable(
            PhoneNumberCallback outerClass,
            Activity activity) {
        owner = outerClass;
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
        GalleryActionUtils.startEncryptToPrivacy(owner.hostActivity, owner.list, null);
    }
}
