/*
 * Handles a completed gesture setup by finishing the activity handed to onSuccess, then continuing
 * encryption of the owner's pending list with the drawn pattern cells, in the owner's host
 * activity.
 */
package com.tencent.gallerymanager.util;

import androidx.fragment.app.FragmentActivity;

import com.tencent.gallerymanager.privacygesture.ui.GesturePasswordActivity;
import com.tencent.gallerymanager.privacygesture.ui.LockPatternView;

import java.util.List;

class GestureSetupCallback extends GesturePasswordActivity.VerifyListener {
    final GestureLockRunnable owner;

    GestureSetupCallback(GestureLockRunnable glrh) {
        owner = glrh;
    }

    @Override
    public void onSuccess(FragmentActivity activity, List<LockPatternView.Cell> cells) {
        activity.finish();
        GalleryActionUtils.continueEncryptAfterGesture(owner.activity, cells, owner.list);
    }
}
