/*
 * Receives the verified result of the gesture-password setup that LockCheckRunnable starts. It
 * closes the gesture screen and hands the drawn cells and the image held by the lock-state chain
 * to ImageActions.verifyAndOpen.
 */
package com.tencent.gallerymanager.bigphotoview;

import androidx.fragment.app.FragmentActivity;

import com.tencent.gallerymanager.privacygesture.ui.GesturePasswordActivity;
import com.tencent.gallerymanager.privacygesture.ui.LockPatternView;

import java.util.List;

class GestureResultCallback extends GesturePasswordActivity.VerifyListener {

    final LockCheckRunnable lockCheck;

    GestureResultCallback(LockCheckRunnable lockCheck) {
        this.lockCheck = lockCheck;
    }

    @Override
    public void onVerified(final FragmentActivity activity, List<LockPatternView.Cell> cells) {
        // The gesture screen is finished before verifyAndOpen runs, so any phone-number screen
        // launched next opens on top of the viewer.
        activity.finish();
        ImageActions.verifyAndOpen(activity, cells, lockCheck.lockState.info);
    }
}
