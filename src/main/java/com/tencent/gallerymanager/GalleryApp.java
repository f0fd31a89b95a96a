package com.tencent.gallerymanager;

/**
 * The app-wide state the older screens and services ask for. It holds no state of its own: start-up
 * is AppManager's, the open screens are ActivityStack's.
 */
public class GalleryApp {
    private static volatile GalleryApp instance;

    public static GalleryApp getInstance() {
        if (instance == null) {
            synchronized (GalleryApp.class) {
                if (instance == null) {
                    instance = new GalleryApp();
                }
            }
        }
        return instance;
    }

    /**
     * True once the app's start-up has run: AppManager sets its handler in onCreate/onCreateBase.
     */
    public boolean isReady() {
        return AppManager.getInstance().getHandler() != null;
    }

    /**
     * True while one of the app's screens is started, as ActivityStack judges it.
     */
    public boolean isForeground() {
        return ActivityStack.getInstance().hasVisibleFragmentActivity();
    }
}
