/*
 * Dialog button handler for the upgrade dialog in checkVipAndSave. It shows a login prompt titled
 * with the please_login_to_get_info string, then passes the result to SaveLoginCallback. It
 * carries the fragment and the overwrite choice so that callback can resume saving.
 */
package com.tencent.gallerymanager.ui.main.moment.edit.view;

import android.content.DialogInterface;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;

class LoginClickListener implements DialogInterface.OnClickListener {

    final MomentEditFragment fragment;
    final boolean overwrite;

    LoginClickListener(MomentEditFragment fragment, boolean overwrite) {
        this.fragment = fragment;
        this.overwrite = overwrite;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        LoginPrompt prompt = LoginPrompt.fromActivity(fragment.getActivity());
        prompt.setTitle(fragment.getString(R.string.please_login_to_get_info));
        prompt.show(new SaveLoginCallback(this));
    }
}
