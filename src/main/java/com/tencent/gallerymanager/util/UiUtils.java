/*
 * Small static UI helpers with no shared state: choosing an overlay window type from the API level
 * and permission state, hiding the soft keyboard or showing it after a delay, SDK-version checks,
 * a liveness check for the app's activities, and a startService wrapper that ignores failures.
 */
package com.tencent.gallerymanager.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.tencent.gallerymanager.permission.PermissionManager;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;

public class UiUtils {


    /**
     * 获取覆盖式浮窗的窗口类型
     *
     * @return
     */
    public static int getOverlayWindowType() {
        // On Android O and later the result is always TYPE_APPLICATION_OVERLAY. Below O,
        // TYPE_SYSTEM_ALERT is chosen only when PermissionManager reports state 0 for id 5; every
        // other path returns TYPE_TOAST.
        int windowType = WindowManager.LayoutParams.TYPE_TOAST;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (PermissionManager.getPermissionState(5) == 0) {
            windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else if (PermissionManager.getPermissionState(37) == 0) {
            windowType = WindowManager.LayoutParams.TYPE_TOAST;
        }
        return windowType;
    }

    /**
     * 隐藏键盘
     *
     * @param activity
     */
    public static void hideKeyboard(Activity activity) {
        hideKeyboardForWindow(activity, activity.getWindow());
    }

    /**
     * 针对对话框隐藏键盘
     *
     * @param activity
     * @param dialogWindow
     */
    public static void hideKeyboardForWindow(Activity activity, Window dialogWindow) {
        if (activity == null || activity.isFinishing() || dialogWindow == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // Uses the token of the window's focused view; if nothing has focus, the keyboard is left
        // as it is.
        View focusView = dialogWindow.getCurrentFocus();
        if (focusView != null) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }

    /**
     * 判断当前系统是否高于levelApi
     *
     * @param levelApi 比较的系统版本
     */
    /** The system version is levelApi or newer. */
    public static boolean isSdkAtLeast(int levelApi) {
        return Build.VERSION.SDK_INT >= levelApi;
    }

    /**
     * Strictly greater: isSdkAbove(28) is false on API 28, while isSdkAtLeast(28) is true.
     */
    public static boolean isSdkAbove(int levelApi) {
        return Build.VERSION.SDK_INT > levelApi;
    }

    /**
     * A null context gives false. Only BaseFragmentTintBarActivity instances are checked for alive
     * and finishing; any other context, even a finishing plain Activity, counts as alive.
     */
    public static boolean isContextAlive(Context ctx) {
        if (ctx == null) {
            return false;
        }

        if (ctx instanceof BaseFragmentTintBarActivity) {
            if (!((BaseFragmentTintBarActivity) ctx).isActivityAlive() || ((Activity) ctx).isFinishing()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Any Throwable from startService, such as an IllegalStateException for a background start, is
     * dropped.
     */
    public static void safeStartService(Context context, Intent intent, String features) {
        try {
            context.startService(intent);
        } catch (Throwable th) {
        }
    }

    /**
     * 延时弹出键盘
     *
     * @param activity
     * @param targetView
     * @param delayTime
     */
    public static void showKeyboardDelayed(Activity activity, View targetView, int delayTime) {
        if (activity == null || activity.isFinishing() || targetView == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        final InputMethodManager inputMethodManager = imm;
        // new Handler() binds to the calling thread's looper, so this must run on a thread that
        // has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (targetView != null) {
                    inputMethodManager.showSoftInput(targetView, 0);
                }
            }
        }, delayTime);
    }
}
