// Stand-in for the third-party RCSdk (com.bralevik.rcsdk, remote-control SDK) that the transfer entry initialises; keeps only the application it is given.
package com.bralevik.rcsdk;

import android.app.Application;

public final class RCSdk {
    private static Application sApplication;

    private RCSdk() {
    }

    public static void init(Application application, boolean debug) {
        sApplication = application;
    }

    public static Application getApplication() {
        return sApplication;
    }
}
