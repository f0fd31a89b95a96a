/*
 * Keeps the new portrait path and the original on-screen account while the cloud portrait update
 * is in flight. When the server replies it passes the result code and returned account to a
 * HeadUpdateTask on the UI thread, unless the activity is finishing.
 */
package com.tencent.gallerymanager.business.babyalbum.ui;

import com.tencent.gallerymanager.business.babyalbum.bean.BabyAccount;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyCloudAccount;
import com.tencent.gallerymanager.babyalbum.cloud.ResultCallback;

class HeadUpdateCallback implements ResultCallback<BabyCloudAccount> {
    /**
     * Path of the JPEG saved by pickHeadImage; HeadUpdateTask stores it locally and on the
     * account.
     */
    final String headPath;
    final BabyAccountEditActivity activity;
    final BabyAccount account;

    HeadUpdateCallback(BabyAccountEditActivity activity, String headPath, BabyAccount account) {
        this.activity = activity;
        this.headPath = headPath;
        this.account = account;
    }

    @Override
    public void onResult(int code, BabyCloudAccount data, Object extra) {
        // Skips posting when the activity is finishing, so a late reply does no UI work.
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new HeadUpdateTask(this, code, data));
        }
    }
}
