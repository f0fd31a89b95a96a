/*
 * Static helpers for the gesture password flow: one maps zero to one, and the other opens the
 * gesture setup screen for request code 1.
 */
package com.tencent.gallerymanager.ui.main.privacy.gesture;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.tencent.gallerymanager.event2.ImageCountEvent;
import com.tencent.gallerymanager.privacygesture.ui.GesturePasswordActivity;
import com.tencent.gallerymanager.privacygesture.ui.LockPatternView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 手势密码管理
 */

public class GestureLauncher {
    /**
     * Returns 1 for 0 and any other value unchanged, e.g. -3 stays -3.
     */
    public static int toNonZero(int i) {
        return i == 0 ? 1 : i;
    }

    /**
     * 打开手势密码界面
     *
     * @param reqCode 请求码
     */
    public static int openGesturePassword(int reqCode, Activity activity) {
        // Only reqCode 1 opens a screen and returns 2; any other code returns 0 with no UI. The
        // value is returned as soon as the screen starts, not after the user acts.
        int cap = 0;
        if (reqCode == 1) {
            cap = 2;
            final GesturePasswordActivity.SetupBuilder builder = GesturePasswordActivity.newSetupBuilder(activity, 26);
            // On success the gesture screen finishes itself; on cancel, ImageCountEvent(23) goes
            // to EventBus subscribers.
            builder.setupCheckFirst(new GesturePasswordActivity.VerifyListener() {
                @Override
                public void onVerified(FragmentActivity fa, List<LockPatternView.Cell> cells) {
                    fa.finish();
                }

                @Override
                public void onCancel3(FragmentActivity fa) {
                    EventBus.getDefault().post(new ImageCountEvent(23));
                }
            });
            builder.setForgetPassword(true);
            builder.start();
        }
        return cap;
    }
}
