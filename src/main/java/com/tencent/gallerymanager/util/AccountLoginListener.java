/*
 * Carries a pending photo-lock request through login: on a login result it runs
 * GalleryActionUtils.checkNetworkCallback with a LoginRebindCallback, which locks the held list in
 * the background only if an account is logged in.
 */
package com.tencent.gallerymanager.util;

import androidx.fragment.app.FragmentActivity;

import com.tencent.gallerymanager.ui.main.account.LoginCallback;

import java.util.List;

final class AccountLoginListener extends LoginCallback {
    final FragmentActivity activity;
    final GalleryActionUtils.UploadProgressCallback callback;
    final List list;

    AccountLoginListener(
            FragmentActivity activity,
            List list,
            GalleryActionUtils.UploadProgressCallback callback) {
        this.activity = activity;
        this.list = list;
        this.callback = callback;
    }

    @Override
    public void onLoginResult(boolean success) {
        GalleryActionUtils.checkNetworkCallback(
                activity,
                2,
                new LoginRebindCallback(this));
    }
}
