/*
 * Runs on the UI thread after the cloud gender update replies. It closes the loading dialog, and
 * on code 0 stores the gender in the local cloud record found by the returned account's album key.
 * Only a successful local write changes the shown account, refreshes the list and posts the update
 * event; a non-zero code shows a retry toast.
 */
package com.tencent.gallerymanager.business.babyalbum.ui;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.babyalbum.BabyAlbumManager;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyCloudAccount;
import com.tencent.gallerymanager.n.e.message.StatusEvent;
import com.tencent.gallerymanager.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

class GenderUpdateTask implements Runnable {
    final int code;
    final GenderUpdateCallback callback;
    final BabyCloudAccount cloudAccount;

    GenderUpdateTask(GenderUpdateCallback callback, int code, BabyCloudAccount cloudAccount) {
        this.callback = callback;
        this.code = code;
        this.cloudAccount = cloudAccount;
    }

    @Override
    public void run() {
        // Dismissed first so the loading dialog closes whatever the outcome.
        callback.activity.dismissLoadingDialog();
        if (code == 0) {
            // Needs the returned account to be non-null when the code is 0. If the local write
            // fails, the on-screen gender keeps its old value and no message is shown.
            if (BabyAlbumManager.getInstance().updateCloudAccountItem(callback.gender, cloudAccount.getAlbumKey())) {
                callback.account.babyGender = callback.gender;
                if (callback.activity.adapter != null) {
                    callback.activity.adapter.notifyDataSetChanged();
                }
                ReportFacade.addItem(84345);
                EventBus.getDefault().post(new StatusEvent(12));
            }
        } else {
            // The toast includes the result code; nothing is changed locally on this path.
            ToastUtils.showBottomTip("修改失败请重试：" + code, ToastUtils.TipType.TYPE_ORANGE);
        }
    }
}
