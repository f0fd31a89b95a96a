/*
 * When onBound fires, locks the pending photos in the background using the activity, list and
 * progress callback from AccountLoginListener, but only if an account is logged in at that moment.
 */
package com.tencent.gallerymanager.util;

import androidx.databinding.OnRebindCallback;
import androidx.databinding.ViewDataBinding;

import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;

class LoginRebindCallback extends OnRebindCallback {
    final AccountLoginListener owner;

    LoginRebindCallback(AccountLoginListener listener) {
        owner = listener;
    }

    @Override
    public void onBound(ViewDataBinding viewdatabinding) {
        if (AccountInfoManager.getInstance().isLoggedIn()) {
            GalleryActionUtils.lockPhotosInBackground(owner.activity, owner.list, owner.callback);
        }
    }
}
