/*
 * Helpers that return screen and navigation bar sizes in pixels, read from framework resources,
 * from the default display, or from the app's display metrics.
 */
package com.tencent.ep.splashAD.inner;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.tencent.ep.splashAD.adpublic.SplashADProxy;
import com.tencent.qqpim.discovery.Logger;

import java.lang.reflect.Method;

public class ScreenUtil {

    /**
     * 获取导航栏高度
     */
    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        Resources res = context.getResources();
        try {
            // Looks up the framework dimen by name; when it is absent (id 0) or the lookup throws,
            // 0 is returned.
            int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = res.getDimensionPixelSize(resourceId);
            }
        } catch (Throwable t) {

        }
        return result;
    }

    public static int getRealHeight() {
        WindowManager windowManager = (WindowManager) Logger.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        int realHeight;
        Display display = windowManager.getDefaultDisplay();
        try {
            Class clazz = Class.forName("android.view.Display");
            // getRealMetrics is called through reflection and overwrites the getMetrics values
            // with the full display size, including system bars; if anything throws, 0 is returned
            // rather than the getMetrics height.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                Method method = clazz.getMethod("getRealMetrics", DisplayMetrics.class);
                method.invoke(display, metrics);
            }

            realHeight = metrics.heightPixels; //屏幕真实的高
        } catch (Throwable e) {
            realHeight = 0;
        }
        return realHeight;
    }

    public static int getScreenHeight() {
        // Uses the app's resource metrics, which can be smaller than getRealHeight because they
        // may leave out system decorations.
        return SplashADProxy.getContext().getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth() {
        return SplashADProxy.getContext().getResources().getDisplayMetrics().widthPixels;
    }

}
