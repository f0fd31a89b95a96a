package com.tencent.gallerymanager.ui.main.moment.templatesquare.fluttermodule;

import io.flutter.FlutterInjector;

/**
 * Tells whether a Flutter page can be opened: a loader must be installed in FlutterInjector.
 */
public final class FlutterReadyChecker {
    private FlutterReadyChecker() {
    }

    public static boolean isReady() {
        return FlutterInjector.instance().flutterLoader() != null;
    }
}
