/*
 * Callback for the phone-number screen that verifyAndOpen launches. It holds the viewer activity
 * and image that the follow-up runnables read. Cancel and confirm both end in
 * ImageActions.openImage on the UI thread; only confirm also finishes the phone-number activity
 * first.
 */
package com.tencent.gallerymanager.bigphotoview;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.privacygesture.ui.PhoneNumberActivity;

final class PhoneVerifyCallback extends PhoneNumberActivity.Callback2 {

    final FragmentActivity activity;

    final AbsImageInfo info;

    PhoneVerifyCallback(FragmentActivity activity, AbsImageInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void onCancel2(Activity mActivity) {
        // The parent's cancel handling runs before the open is posted.
        super.onCancel2(mActivity);
        mActivity.runOnUiThread(new OpenImageRunnable(this));
    }

    @Override
    public void onConfirm(Activity mActivity, String phone, String code) {
        mActivity.runOnUiThread(new FinishAndOpenRunnable(this, mActivity));
    }
}
