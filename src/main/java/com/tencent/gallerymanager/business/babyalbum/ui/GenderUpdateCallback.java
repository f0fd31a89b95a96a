/*
 * Keeps the requested gender and the original on-screen account while the cloud gender update is
 * in flight. When the server replies it passes the result code and returned account to a
 * GenderUpdateTask on the UI thread, unless the activity is finishing.
 */
package com.tencent.gallerymanager.business.babyalbum.ui;

import com.tencent.gallerymanager.business.babyalbum.bean.BabyAccount;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyCloudAccount;
import com.tencent.gallerymanager.babyalbum.cloud.ResultCallback;

class GenderUpdateCallback implements ResultCallback<BabyCloudAccount> {
    final int gender;
    final BabyAccountEditActivity activity;
    /**
     * The list's own account object, not the copy sent to the server; GenderUpdateTask changes it
     * only after success.
     */
    final BabyAccount account;

    GenderUpdateCallback(BabyAccountEditActivity activity, int gender, BabyAccount account) {
        this.activity = activity;
        this.gender = gender;
        this.account = account;
    }

    @Override
    public void onResult(int code, BabyCloudAccount data, Object extra) {
        // Replies that arrive while the activity is finishing are dropped, so no UI work is
        // posted.
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new GenderUpdateTask(this, code, data));
        }

    }
}
