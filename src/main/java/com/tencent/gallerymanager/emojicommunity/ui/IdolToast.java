/*
 * Shows a small centered toast with a custom layout, reusing one static Toast built from the
 * application context. The first call inflates the layout and fixes its root at 150 by 100 dp.
 * Every call then sets the text, tries to reach the toast's window parameters by reflection to
 * apply a custom animation and full-screen flags, and shows it. Any exception ends the call
 * silently.
 */
package com.tencent.gallerymanager.emojicommunity.ui;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.lang.reflect.Method;

public class IdolToast {

    /**
     * Built lazily on the first show and kept for the life of the process, so later calls reuse
     * the same view.
     */
    private static Toast toast = null;

    public static void show() {
        try {
            if (toast == null) {
                toast = Toast.makeText(AppContextHolder.appContext, "", Toast.LENGTH_SHORT);
                View toastView = LayoutInflater.from(AppContextHolder.appContext).inflate(R.layout.layout_idol_add_popupar_toast, null);
                toastView.findViewById(R.id.toast_root).getLayoutParams().width = GalleryActionUtils.dpToPxNoActivity(150.0F);
                toastView.findViewById(R.id.toast_root).getLayoutParams().height = GalleryActionUtils.dpToPxNoActivity(100.0F);
                toast.setView(toastView);
            }

            View toastView = toast.getView();
            ((TextView)toastView.findViewById(R.id.tv_toast)).setText("\u4eba\u6c14+10");
            RelativeLayout toastRoot = (RelativeLayout) toastView.findViewById(R.id.toast_root);
            toastView.requestLayout();

            try {
                // The toast's window params are not public, so they are read through reflection
                Class toastClazz = toast.getClass();
                // If this hidden method is absent, the inner catch skips the animation, the flags
                // and the padding reset, and the toast still shows with its default window.
                Method getParamsMethod = toastClazz.getDeclaredMethod("getWindowParams");
                WindowManager.LayoutParams params1 = (WindowManager.LayoutParams) getParamsMethod.invoke(toast);
                params1.windowAnimations = R.style.IdolToastAnimation;
                params1.flags = params1.flags | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN;
                toastRoot.setPadding(0, 0, 0, 0);
            } catch (Exception ignored) {
            }
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Exception e) {
            e.getMessage();
        }
    }
}
