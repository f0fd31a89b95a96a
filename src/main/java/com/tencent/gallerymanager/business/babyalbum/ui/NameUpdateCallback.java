/*
 * Carries everything the rename follow-up needs: the activity, the new name, the on-screen account
 * and the edited copy that was sent. When the server replies it hands the result to a
 * NameUpdateTask on the UI thread, unless the activity is finishing.
 */
package com.tencent.gallerymanager.business.babyalbum.ui;

import com.tencent.gallerymanager.business.babyalbum.bean.BabyAccount;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyCloudAccount;
import com.tencent.gallerymanager.babyalbum.cloud.ResultCallback;

class NameUpdateCallback implements ResultCallback<BabyCloudAccount> {
    /**
     * The edited copy sent to the server; NameUpdateTask takes its uin and albumId to find the
     * shared album to rename.
     */
    final BabyCloudAccount cloudAccount;
    final BabyAccountEditActivity activity;
    final String name;
    final BabyAccount account;

    NameUpdateCallback(BabyAccountEditActivity activity, String name, BabyAccount account, BabyCloudAccount cloudAccount) {
        this.activity = activity;
        this.name = name;
        this.account = account;
        this.cloudAccount = cloudAccount;
    }

    @Override
    public void onResult(int code, BabyCloudAccount data, Object extra) {
        // Late replies for a finishing activity are dropped instead of posted.
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new NameUpdateTask(this, code, data));
        }
    }
}
