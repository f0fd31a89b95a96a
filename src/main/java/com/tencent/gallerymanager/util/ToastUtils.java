/*
 * Shows app-styled tips as a Toast with a full-width custom banner, plus plain system toasts. Most
 * public methods forward to showTip, through showTopTip or showBottomTip with or without a
 * string-resource lookup, or to showCustomToast; showOnUiThread posts to the main looper. showTip
 * builds one shared Toast on first use, then on each call sets its text, and sets colour and icon
 * from TipType. It also tries to adjust the window parameters by reflection before showing it
 * again. The shared toasts are reused, so each new message replaces the one before.
 */
package com.tencent.gallerymanager.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import common.foundation.platform.app.base.context.AppContextHolder;

import com.tencent.gallerymanager.R;

/**
 * 吐丝管理类
 */
public class ToastUtils {

    /**
     * TYPE_GREEN selects the green background and ok icon; TYPE_ORANGE, like any other value,
     * selects the orange background and error icon.
     */
    public enum TipType {
        TYPE_GREEN, TYPE_ORANGE
    }

    /**
     * Built once on the first showTip with the layout_toast view, whose tv_toast, iv_icon and
     * toast_root are looked up on every call.
     */
    private static Toast sToast;
    /**
     * Plain text Toast that showCustomToast creates once and then reuses.
     */
    private static Toast sCustomToast;

    /**
     * Guards the one-time creation of sToast inside showTip.
     */
    private static final Object sLock = new Object();

    /**
     * Looks up the framework dimen status_bar_height by name; returns 0 when the resource does not
     * exist.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 顶部Tip
     *
     * @param resId
     * @param tipType
     */
    public static void showTopTipByRes(int resId, TipType tipType) {
        String text = AppContextHolder.appContext.getResources().getString(resId);
        showTopTip(text, tipType);
    }

    /**
     * 顶部Tip
     *
     * @param strTitle
     * @param tipType
     */
    public static void showTopTip(String strTitle, TipType tipType) {
        // LENGTH_LONG, top gravity.
        showTip(strTitle, Toast.LENGTH_LONG, Gravity.TOP, tipType);
    }

    /**
     * 顶部Tip
     *
     * @param resId
     * @param tipType
     */
    public static void showBottomTipByRes(int resId, TipType tipType) {
        String text = AppContextHolder.appContext.getResources().getString(resId);
        showBottomTip(text, tipType);
    }

    /**
     * 顶部Tip
     *
     * @param strTitle
     * @param tipType
     */
    public static void showBottomTip(String strTitle, TipType tipType) {
        // Passes Gravity.TOP like showTopTip, and showTip places every tip at the top, so the two
        // differ only in duration: SHORT here, LONG there.
        showTip(strTitle, Toast.LENGTH_SHORT, Gravity.TOP, tipType);
    }

    /**
     * 显示自定义的toast
     *
     * @param text
     * @param duration
     */
    public static Toast showCustomToast(String text, int duration) {
        try {
            // Created with the application context and an empty text on the first call. Later
            // calls only update text and duration, and the method returns the shared toast, or
            // null if anything throws.
            if (sCustomToast == null) {
                sCustomToast = Toast.makeText(AppContextHolder.appContext, "", duration);
            }
            sCustomToast.setText(text);
            sCustomToast.setDuration(duration);
            sCustomToast.show();
            return sCustomToast;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Creates a new toast with the caller's context each time; errors are printed and swallowed.
     */
    public static void showSimpleToast(Context context, String text, int duration) {
        try {
            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A short tip of the given type; the many names below are the ones the callers use. */
    public static void show(String text, TipType tipType) {
        showBottomTip(text, tipType);
    }

    public static void show(int resId, TipType tipType) {
        showBottomTipByRes(resId, tipType);
    }

    /** A plain system toast of the given length. */
    public static void show(String text, int duration) {
        showCustomToast(text, duration);
    }

    public static void showShort(String text, TipType tipType) {
        showBottomTip(text, tipType);
    }

    public static void showShort(int resId, TipType tipType) {
        showBottomTipByRes(resId, tipType);
    }

    public static void showLong(String text, TipType tipType) {
        showTopTip(text, tipType);
    }

    public static void showLong(int resId, TipType tipType) {
        showTopTipByRes(resId, tipType);
    }

    public static void showToast(String text, TipType tipType) {
        showBottomTip(text, tipType);
    }

    public static void showToast(int resId, TipType tipType) {
        showBottomTipByRes(resId, tipType);
    }

    /**
     * Uses the given context for the string and the toast, not the application context.
     */
    public static void showToast(Context context, int resId) {
        showSimpleToast(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showText(String text) {
        showCustomToast(text, Toast.LENGTH_SHORT);
    }

    public static void showText(String text, TipType tipType) {
        showBottomTip(text, tipType);
    }

    public static void showTextToast(String text, TipType tipType) {
        showBottomTip(text, tipType);
    }

    public static void showTipText(String text, TipType tipType) {
        showBottomTip(text, tipType);
    }

    public static void showWarningToast(String text, TipType tipType) {
        showBottomTip(text, tipType);
    }

    public static void showWarningToast(int resId, TipType tipType) {
        showBottomTipByRes(resId, tipType);
    }

    public static void showWithType(int resId, TipType tipType) {
        showBottomTipByRes(resId, tipType);
    }

    public static void showToastRes(int resId, TipType tipType) {
        showBottomTipByRes(resId, tipType);
    }

    public static void showTipNow(int resId, TipType tipType) {
        showBottomTipByRes(resId, tipType);
    }

    public static void showResTip(int resId, TipType tipType) {
        showBottomTipByRes(resId, tipType);
    }

    public static void showTypedTip(int resId, TipType tipType) {
        showBottomTipByRes(resId, tipType);
    }

    public static void showToastById(int resId, TipType tipType) {
        showBottomTipByRes(resId, tipType);
    }

    public static void showTipByRes(int resId, TipType tipType) {
        showBottomTipByRes(resId, tipType);
    }

    public static void showSuccessToast(int resId, TipType tipType) {
        showBottomTipByRes(resId, tipType);
    }

    public static void showResToast(int resId, TipType tipType) {
        showBottomTipByRes(resId, tipType);
    }

    public static void showRes(int resId, TipType tipType) {
        showBottomTipByRes(resId, tipType);
    }

    public static void showMessage(String text, int duration) {
        showCustomToast(text, duration);
    }

    /** Shows the tip from any thread, on the main thread. */
    public static void showOnUiThread(final String text, final TipType tipType) {
        // The tip is shown later on the main thread, so this can be called from any thread.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showBottomTip(text, tipType);
            }
        });
    }

    public static void postTip(String text, TipType tipType) {
        showOnUiThread(text, tipType);
    }

    /**
     * Does nothing with its arguments; no toast is shown.
     */
    public static void showNoopTip(String strTitle, TipType tipType) {
    }

    /**
     * 显示提示
     *
     * @param strTitle
     * @param duration
     * @param gravity
     */
    public static synchronized void showTip(String strTitle, int duration, int gravity, TipType tipType) {
        try {
            // The status bar height is used twice below: added to the banner height and as its top
            // padding.
            int statusBarHeight = ToastUtils.getStatusBarHeight(AppContextHolder.appContext);
            if (sToast == null) {
                // Checked again under the lock so concurrent first calls build only one toast.
                synchronized (sLock) {
                    if (sToast == null) {
                        // The duration passed here is overwritten by setDuration on every call.
                        sToast = Toast.makeText(AppContextHolder.appContext, "", duration);
                        View v = LayoutInflater.from(AppContextHolder.appContext).inflate(R.layout.layout_toast, null);
                        // Inflated without a parent, the root has no LayoutParams of its own to size.
                        v.findViewById(R.id.toast_root).setLayoutParams(new android.view.ViewGroup.LayoutParams(
                                ScreenUtils.getScreenWidth(AppContextHolder.appContext), AppContextHolder.appContext
                                .getResources().getDimensionPixelSize(R.dimen.main_title_bar_height) + statusBarHeight));
                        sToast.setView(v);
                    }
                }
            }

            View v = sToast.getView();
            TextView tv = (TextView) v.findViewById(R.id.tv_toast);
            tv.setText(strTitle);

            LinearLayout toastRoot = (LinearLayout) v.findViewById(R.id.toast_root);
            ImageView icIcon = (ImageView) v.findViewById(R.id.iv_icon);

            // When toast_root is missing, styling is skipped; otherwise iv_icon is expected in the
            // same layout.
            if (toastRoot != null) {
                switch (tipType) {
                    case TYPE_GREEN:
                        toastRoot
                                .setBackgroundColor(AppContextHolder.appContext.getResources().getColor(R.color
                                        .tips_error_green));
                        icIcon.setImageResource(R.mipmap.bigicon_ok);
                        break;
                    case TYPE_ORANGE:
                    default:
                        toastRoot
                                .setBackgroundColor(AppContextHolder.appContext.getResources().getColor(R.color
                                        .tips_error_orange));
                        icIcon.setImageResource(R.mipmap.bigicon_error);
                        break;
                }
            }

            try {
                // getWindowParams is a Toast method not in the public API. If the call fails, the
                // exception is swallowed: the window keeps its default animation and flags, and
                // the status-bar padding is not applied.
                WindowManager.LayoutParams p = (WindowManager.LayoutParams) sToast.getClass()
                        .getDeclaredMethod("getWindowParams").invoke(sToast);
                p.windowAnimations = R.style.TipAnimation;
                p.flags = p.flags | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
                p.flags = p.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN;
                // The padding equals the extra height added to the root, so the text sits below
                // the status bar when the window is laid out full-screen.
                toastRoot.setPadding(0, statusBarHeight, 0, 0);
            } catch (Exception e) {
            }

            sToast.setDuration(duration);

            // Always TOP with no offset, whatever gravity the caller passed.
            sToast.setGravity(Gravity.TOP, 0, 0);

            // A tip still on screen is cancelled first so the updated one is shown again.
            if (sToast.getView() != null && sToast.getView().isShown()) {
                sToast.cancel();
            }

            // 展示Toast
            sToast.show();
        } catch (Throwable e) {
            // Every error is discarded and no tip appears.
            e.getMessage();
        }
    }
}
