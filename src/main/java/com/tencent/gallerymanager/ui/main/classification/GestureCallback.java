/*
 * Listens for the gesture setup that GestureVerifyRunnable starts when no gesture password is
 * enabled. Once the gesture is verified, it closes the gesture screen and restarts
 * IdPhotoLockHelper.startLockFlow with the original activity and images. That flow can still ask
 * for a phone number before the selector opens.
 */
package com.tencent.gallerymanager.ui.main.classification;

import androidx.fragment.app.FragmentActivity;

import com.tencent.gallerymanager.privacygesture.ui.GesturePasswordActivity;
import com.tencent.gallerymanager.privacygesture.ui.LockPatternView;

import java.util.List;

class GestureCallback extends GesturePasswordActivity.VerifyListener {
    final GestureVerifyRunnable verifyRunnable;

    GestureCallback(GestureVerifyRunnable gestureVerifyRunnable) {
        this.verifyRunnable = gestureVerifyRunnable;
    }

    @Override
    public void onVerified(FragmentActivity activity, List<LockPatternView.Cell> list) {
        activity.finish();
        IdPhotoLockHelper.startLockFlow(this.verifyRunnable.callback.activity, this.verifyRunnable.callback.imageInfos);
    }
}
