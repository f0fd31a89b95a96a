/*
 * Receives the outcome of the PhoneNumberActivity that IdPhotoLockHelper.startLockFlow launches,
 * and keeps the caller's activity and images for the runnables it posts. The activity parameter of
 * each callback is the phone screen, while the field is the original caller. Cancel and confirm
 * both open the photo selector on the UI thread; on confirm, FinishRetryRunnable first finishes
 * the phone screen.
 */
package com.tencent.gallerymanager.ui.main.classification;

import android.app.Activity;

import com.tencent.gallerymanager.privacygesture.ui.PhoneNumberActivity;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;

import java.util.ArrayList;

final class PhoneVerifyCallback extends PhoneNumberActivity.Callback2 {
    final BaseFragmentTintBarActivity activity;
    final ArrayList imageInfos;

    PhoneVerifyCallback(BaseFragmentTintBarActivity baseFragmentTintBarActivity, ArrayList arrayList) {
        this.activity = baseFragmentTintBarActivity;
        this.imageInfos = arrayList;
    }

    @Override
    public void onCancel2(Activity activity) {
        super.onCancel2(activity);
        this.activity.runOnUiThread(new RetryLockOnUiRunnable(this));
    }

    @Override
    public void onConfirm(Activity activity, String str, String str2) {
        this.activity.runOnUiThread(new FinishRetryRunnable(this, activity));
    }
}
