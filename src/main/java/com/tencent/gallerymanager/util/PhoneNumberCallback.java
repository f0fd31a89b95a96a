/*
 * Lets the phone number step resume the privacy-space move. Cancelling posts
 * PhoneNumberRetryRunnable, and confirming posts PhoneNumberFinishRunnable, which also finishes
 * the activity passed to onConfirm. Both then call startEncryptToPrivacy for the held list with no
 * progress callback. The entered number and code are not read here.
 */
package com.tencent.gallerymanager.util;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.tencent.gallerymanager.privacygesture.ui.PhoneNumberActivity;

import java.util.List;

final class PhoneNumberCallback extends PhoneNumberActivity.Callback2 {
    final FragmentActivity hostActivity;
    final List list;

    PhoneNumberCallback(
            FragmentActivity hostActivity,
            List list) {
        this.hostActivity = hostActivity;
        this.list = list;
    }

    @Override
    public void onCancel2(Activity activity) {
        super.onCancel2(activity);
        hostActivity.runOnUiThread(
                new PhoneNumberRetryRunnable(this));
    }

    @Override
    public void onConfirm(Activity activity, String phoneNumber, String verifyCode) {
        hostActivity.runOnUiThread(
                new PhoneNumberFinishRunnable(this, activity));
    }
}
