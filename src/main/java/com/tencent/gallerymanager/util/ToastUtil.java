/*
 * Shows two kinds of messages from the application context: plain text toasts and coloured tip
 * banners pinned to the top of the screen. Each kind is one cached Toast in a static field,
 * created on first use and reused after that. The many show, showText, showRes and showTip
 * overloads only choose a string and a type, then funnel into showToast or showTipView. Small
 * window helpers for full screen and the navigation bar sit alongside a status bar height lookup
 * and network and login checks that can show a tip or a login prompt.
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

import com.tencent.gallerymanager.R;
import common.foundation.platform.app.base.context.AppContextHolder;


import java.lang.reflect.Method;

public class ToastUtil {
    /**
     * Tip banner carrying the custom layout_toast view; built once in showTipView and restyled on
     * each call.
     */
    private static Toast tipToast;

    /**
     * Plain text toast reused by every showToast call.
     */
    private static Toast toast;

    public static Toast showToast(String msg, final int duration) {
        try {
            if (toast == null) {
                // Created once with empty text. Text and duration are set on every call below,
                // because the cached toast keeps whatever the previous call set.
                toast = Toast.makeText(AppContextHolder.context, "", duration);
            }

            toast.setText(msg);
            toast.setDuration(duration);
            toast.show();
            return toast;
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Chooses the banner look in showTipView: green with the OK icon, or orange with the error
     * icon.
     */
    public enum TipType {
        TYPE_GREEN, TYPE_ORANGE
    }

    /** Short tips of a type, and plain toasts, under the names the callers use. */
    public static void show(String msg, TipType type) {
        showShortTipMessage(msg, type);
    }

    public static void show(int resId, TipType type) {
        showShortTipResource(resId, type);
    }

    public static void show(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    public static void show(int resId) {
        showToast(AppContextHolder.context.getResources().getString(resId), Toast.LENGTH_SHORT);
    }

    public static void show(String msg, int duration) {
        showToast(msg, duration);
    }

    /**
     * The passed context only resolves the string; the toast itself still uses the application
     * context.
     */
    public static void show(Context context, int resId) {
        showToast(context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static Toast showToast(String msg) {
        return showToast(msg, Toast.LENGTH_SHORT);
    }

    public static Toast showToast(int resId) {
        return showToast(AppContextHolder.context.getResources().getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showToast(int resId, TipType type) {
        showShortTipResource(resId, type);
    }

    public static void showTip(int resId) {
        // Resource tips shown without a type default to orange.
        showShortTipResource(resId, TipType.TYPE_ORANGE);
    }

    public static void showText(String msg, TipType type) {
        showShortTipMessage(msg, type);
    }

    public static void showText(String msg, int duration) {
        showToast(msg, duration);
    }

    public static void showText(Context context, String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    public static void showTextRes(int resId, TipType type) {
        showShortTipResource(resId, type);
    }

    public static void showRes(int resId, TipType type) {
        showShortTipResource(resId, type);
    }

    public static void showTypedToast(String msg, TipType type) {
        showShortTipMessage(msg, type);
    }

    /** True with a network; otherwise false, with a tip unless silent. */
    public static boolean checkNetworkAvailable(Context context, boolean silent) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            return true;
        }
        if (!silent) {
            // The no-network message is shown as a short orange tip.
            showShortTipResource(R.string.str_no_network_v2, TipType.TYPE_ORANGE);
        }
        return false;
    }

    /** Hides (or shows again) the status bar of the window. */
    public static void setFullscreen(boolean fullscreen, android.view.Window window) {
        if (fullscreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void hideNavigationBar(boolean hide, android.view.Window window) {
        View decor = window.getDecorView();
        // IMMERSIVE_STICKY lets a swipe reveal the bar briefly without clearing the hide flag. The
        // flags are ORed in or masked out, so other system UI bits already set on the decor view
        // are kept.
        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decor.setSystemUiVisibility(hide ? decor.getSystemUiVisibility() | flags
                : decor.getSystemUiVisibility() & ~flags);
    }

    public static void showLongTipResource(int resId, TipType type) {
        String msg = AppContextHolder.context.getResources().getString(resId);
        showLongTipMessage(msg, type);
    }

    public static void showLongTipMessage(String msg, TipType pType) {
        // Long tips take the same top-gravity banner path as short ones; only the duration
        // differs.
        showTipView(msg, Toast.LENGTH_LONG, Gravity.TOP, pType);
    }

    public static void showShortTipResource(int resId, TipType pType) {
        String msg = AppContextHolder.context.getResources().getString(resId);
        showShortTipMessage(msg, pType);
    }

    public static void showShortTipMessage(String msg, TipType pType) {
        showTipView(msg, Toast.LENGTH_SHORT, Gravity.TOP, pType);
    }

    public static void showTipView(String msg, int duration, int styleId, TipType pType) {
        LinearLayout rootLy;
        ImageView iv;
        try {
            // Read first because both the banner height and its top padding add the status bar
            // height.
            int statebarHeight = getStatusBarHeight(AppContextHolder.context);
            // The banner view is inflated only once; later calls change just the text, colour,
            // icon and duration.
            if (tipToast == null) {
                Toast newToast = Toast.makeText(AppContextHolder.context, "", duration);
                LayoutInflater inflater = LayoutInflater.from(AppContextHolder.context);
                View layout = inflater.inflate(R.layout.layout_toast, new LinearLayout(AppContextHolder.context), false);
                // The banner spans the full screen width and is as tall as the main title bar plus
                // the status bar. For example, a 144 px title bar and a 72 px status bar give 216
                // px.
                layout.findViewById(R.id.toast_root).getLayoutParams().width = ScreenUtils.getScreenWidth(AppContextHolder.context);
                layout.findViewById(R.id.toast_root).getLayoutParams().height =
                        AppContextHolder.context.getResources().getDimensionPixelSize(com.tencent.gallerymanager.R.dimen.main_title_bar_height) + statebarHeight;
                newToast.setView(layout);
                tipToast = newToast;
            }
            View _v = tipToast.getView();
            TextView msgTv = (TextView) _v.findViewById(R.id.tv_toast);
            msgTv.setText(msg);

            rootLy = (LinearLayout) _v.findViewById(R.id.toast_root);
            iv = (ImageView) _v.findViewById(R.id.iv_icon);

            if (rootLy != null) {
                // A null pType throws here and the outer catch logs it, so no tip is shown; the
                // default branch repeats the orange style.
                switch (pType) {
                    case TYPE_ORANGE:
                        rootLy.setBackgroundColor(AppContextHolder.context.getResources().getColor(R.color.tips_error_orange));
                        iv.setImageResource(R.mipmap.bigicon_error);
                        break;

                    case TYPE_GREEN:
                        rootLy.setBackgroundColor(AppContextHolder.context.getResources().getColor(R.color.tips_error_green));
                        iv.setImageResource(R.mipmap.bigicon_ok);
                        break;

                    default:
                        rootLy.setBackgroundColor(AppContextHolder.context.getResources().getColor(R.color.tips_error_orange));
                        iv.setImageResource(R.mipmap.bigicon_error);
                        break;
                }
            }

            // Adjust the toast window parameters through reflection
            try {

                // The window parameters are reached by looking up getWindowParams by name. If that
                // fails, the error is logged and the tip still shows, but without the custom
                // animation, the screen flags or the top padding.
                Method getWlpMethod = tipToast.getClass().getDeclaredMethod("getWindowParams");
                WindowManager.LayoutParams wLp = (WindowManager.LayoutParams) getWlpMethod.invoke(tipToast);
                wLp.windowAnimations = R.style.TipAnimation;
                // Laying out in screen with FLAG_FULLSCREEN lets the banner cover the status bar
                // area; the top padding set below moves its content back below the status bar.
                wLp.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
                wLp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                rootLy.setPadding(0, statebarHeight, 0, 0);
            } catch (Exception e) {
                LogUtil.logError("ToastUtil", "reflect error!!");
            }

            // Set each time because the cached toast otherwise keeps the duration it was created
            // with or last given.
            tipToast.setDuration(duration);
            // Top gravity with zero offsets pins the banner to the top edge of the screen.
            tipToast.setGravity(Gravity.TOP, 0, 0);
            tipToast.show();
        } catch (Exception e) {
            // Any other failure, such as a view missing from the layout, is logged with its
            // message and the tip is skipped.
            LogUtil.logError("ToastUtil", e.getMessage());
        }

    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // 获得状态栏高度
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimen, which leaves the height at
        // 0.
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /** True when an account is logged in; otherwise asks the user to log in when prompt is set, and answers false. */
    public static boolean checkLogin(android.app.Activity activity, boolean prompt) {
        if (com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager.getInstance().isLoggedIn()) {
            return true;
        }
        // A null or finishing activity gets no prompt, but the answer is still false.
        if (prompt && activity != null && !activity.isFinishing()) {
            com.tencent.gallerymanager.ui.main.account.LoginPrompt.fromActivity(activity).show(null);
        }
        return false;
    }

    /** A cloud operation of the screen from came back as not logged in: asks the user to log in. */
    public static void checkLogin(android.app.Activity activity, Class<?> from) {
        // Skipped for a null or finishing activity.
        if (activity != null && !activity.isFinishing()) {
            com.tencent.gallerymanager.ui.main.account.LoginPrompt.fromActivity(activity).showIfNeeded(null, 1018);
        }
    }

}
