/*
 * Keeps the requested birthday, its type and the original on-screen account while the cloud
 * birthday update is in flight. When the server replies it hands the result code and returned
 * account to a BirthdayUpdateTask on the UI thread, unless the activity is finishing.
 */
package com.tencent.gallerymanager.business.babyalbum.ui;

import com.tencent.gallerymanager.business.babyalbum.bean.BabyAccount;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyCloudAccount;
import com.tencent.gallerymanager.babyalbum.cloud.ResultCallback;

class BirthdayUpdateCallback implements ResultCallback<BabyCloudAccount> {
    final BabyAccountEditActivity activity;
    final long birthday;
    final int birthdayType;
    /**
     * The account shown in the list, not the copy that was sent; the task writes the new values
     * into it on success.
     */
    final BabyAccount account;

    BirthdayUpdateCallback(BabyAccountEditActivity activity, long birthday, int birthdayType, BabyAccount account) {
        this.activity = activity;
        this.birthday = birthday;
        this.birthdayType = birthdayType;
        this.account = account;
    }

    @Override
    public void onResult(int code, BabyCloudAccount data, Object extra) {
        // A reply for an activity that is finishing is dropped, so no dialog or adapter work runs
        // on it.
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new BirthdayUpdateTask(this, code, data));
        }
    }
}
