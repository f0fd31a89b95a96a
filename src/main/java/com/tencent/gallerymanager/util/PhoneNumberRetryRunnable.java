/*
 * After the phone number step is cancelled, restarts the privacy-space move in the host activity
 * without a progress callback.
 */
package com.tencent.gallerymanager.util;

class PhoneNumberRetryRunnable implements Runnable {
    final PhoneNumberCallback owner;

    PhoneNumberRetryRunnable(PhoneNumberCallback outerClass) {
        owner = outerClass;
    }

    @Override
    public void run() {
        GalleryActionUtils.startEncryptToPrivacy(owner.hostActivity, owner.list, null);
    }
}
