/*
 * Starts moving the pending photos into the privacy space when a gesture password already exists,
 * passing the progress callback along, then records a report event.
 */
package com.tencent.gallerymanager.util;

import com.tencent.gallerymanager.analytics.report.ReportFacade;

class GestureVerifyRunnable implements Runnable {
    final GestureLockRunnable owner;

    GestureVerifyRunnable(GestureLockRunnable glrh) {
        owner = glrh;
    }

    @Override
    public void run() {
        GalleryActionUtils.startEncryptToPrivacy(owner.activity, owner.list, owner.callback);
        ReportFacade.addItem(80659);
    }
}
