package com.tencent.gallerymanager.util;

import android.app.Service;

/**
 * Base of the app's background services: logs their life and lets go of what a service holds in
 * the foreground when it ends.
 */
public abstract class GalleryBaseService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.i("GalleryBaseService", getClass().getSimpleName() + " created");
    }

    /** Called by a service as it is destroyed: drops its foreground state and notification, if any. */
    public static void releaseService(Service service) {
        if (service != null) {
            service.stopForeground(true);
            LogUtil.i("GalleryBaseService", service.getClass().getSimpleName() + " released");
        }
    }
}
