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
import com.tencent.qqpim.common.app.base.AppContextHolder;
import com.tencent.wscl.wslib.log.Logger;

import java.lang.reflect.Method;

public class ToastUtil {
    private static Toast tipToast;

    private static Toast toast;

    /**
     * Reuses one Toast, so consecutive calls replace the text instead of queueing. Returns null if
     * showing fails.
     */
    public static Toast showToast(String msg, final int duration) {
        try {
            if (toast == null) {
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

    public enum TipType {
        TYPE_GREEN, TYPE_ORANGE
    }

    public static void showLongTipResource(int resId, TipType type) {
        String msg = UIUtil.getStringById(resId);
        showLongTipMessage(msg, type);
    }

    public static void showLongTipMessage(String msg, TipType pType) {
        showTipView(msg, Toast.LENGTH_LONG, Gravity.TOP, pType);
    }

    public static void showShortTipResource(int resId, TipType pType) {
        String msg = UIUtil.getStringById(resId);
        showShortTipMessage(msg, pType);
    }

    public static void showShortTipMessage(String msg, TipType pType) {
        showTipView(msg, Toast.LENGTH_SHORT, Gravity.TOP, pType);
    }

    public static void showTipView(String msg, int duration, int styleId, TipType pType) {
        LinearLayout rootLy;
        ImageView iv;
        try {
            int statebarHeight = getStatusBarHeight(AppContextHolder.context);
            // The tip toast and its layout are built once. Width and height (title bar height plus
            // status bar height) are fixed from the first call.
            if (tipToast == null) {
                tipToast = Toast.makeText(AppContextHolder.context, "", duration);
                LayoutInflater inflater = LayoutInflater.from(AppContextHolder.context);
                View layout = inflater.inflate(R.layout.layout_toast, null);
                layout.findViewById(R.id.toast_root).getLayoutParams().width = ScreenUtil.getScreenWidth(AppContextHolder.context);
                layout.findViewById(R.id.toast_root).getLayoutParams().height =
                        AppContextHolder.context.getResources().getDimensionPixelSize(com.tencent.gallerymanager.R.dimen.main_title_bar_height) + statebarHeight;
                tipToast.setView(layout);
            }
            View _v = tipToast.getView();
            TextView msgTv = (TextView) _v.findViewById(R.id.tv_toast);
            msgTv.setText(msg);

            rootLy = (LinearLayout) _v.findViewById(R.id.toast_root);
            iv = (ImageView) _v.findViewById(R.id.iv_icon);

            if (rootLy != null) {
                // A null pType throws here; the outer catch logs it and nothing is shown.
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

                Method getWlpMethod = tipToast.getClass().getDeclaredMethod("getWindowParams");
                WindowManager.LayoutParams wLp = (WindowManager.LayoutParams) getWlpMethod.invoke(tipToast);
                wLp.windowAnimations = R.style.TipAnimation;
                // Lets the toast extend under the status bar. The padding below keeps the text
                // clear of it.
                wLp.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
                wLp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                rootLy.setPadding(0, statebarHeight, 0, 0);
            } catch (Exception e) {
                Logger.logError("ToastUtil", "reflect error!!");
            }

            tipToast.setDuration(duration);
            tipToast.setGravity(Gravity.TOP, 0, 0);
            tipToast.show();
        } catch (Exception e) {
            Logger.logError("ToastUtil", e.getMessage());
        }

    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // 获得状态栏高度
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the platform does not define the resource.
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

}
