package common.foundation.platform.app.base.context;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Holds the application context. {@link #init} sets it at start-up (GalleryAppLikeProxy); the
 * fields are the names the callers read it under.
 */
public class AppContextHolder {

    public static Application application;
    public static Context appContext;
    public static Context context;
    public static Context CONTEXT;
    public static Context sContext;
    public static Context mAppContext;

    public static void init(Application app) {
        application = app;
        appContext = app;
        context = app;
        CONTEXT = app;
        sContext = app;
        mAppContext = app;
    }

    public static String getPackageName() {
        return appContext.getPackageName();
    }

    public static Resources getResources() {
        return appContext.getResources();
    }

    public static String getString(int resId, Object... formatArgs) {
        return appContext.getString(resId, formatArgs);
    }

    public static Object getSystemService(String name) {
        return appContext.getSystemService(name);
    }

    public static FileInputStream openFileInput(String name) throws FileNotFoundException {
        return appContext.openFileInput(name);
    }

    public static FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
        return appContext.openFileOutput(name, mode);
    }
}
