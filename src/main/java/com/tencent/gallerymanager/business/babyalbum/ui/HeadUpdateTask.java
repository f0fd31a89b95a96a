/*
 * Runs on the UI thread after the cloud portrait update replies. It closes the loading dialog, and
 * on code 0 stores the new path in the local record found by the returned account's album key.
 * Only if that succeeds does it change the shown account's portrait, refresh the list and post the
 * update event; otherwise a failing code shows a retry toast.
 */
package com.tencent.gallerymanager.business.babyalbum.ui;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.babyalbum.BabyAlbumManager;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyCloudAccount;
import com.tencent.gallerymanager.n.e.message.StatusEvent;
import com.tencent.gallerymanager.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

class HeadUpdateTask implements Runnable {
    final int code;
    final HeadUpdateCallback callback;
    final BabyCloudAccount cloudAccount;

    HeadUpdateTask(HeadUpdateCallback callback, int code, BabyCloudAccount cloudAccount) {
        this.callback = callback;
        this.code = code;
        this.cloudAccount = cloudAccount;
    }

    @Override
    public void run() {
        // Closing the dialog comes before the code check, so both outcomes end the loading state.
        callback.activity.dismissLoadingDialog();
        if (code == 0) {
            // A code of 0 needs a non-null returned account for its album key. If the local write
            // fails, the old portrait stays and no message is shown.
            if (BabyAlbumManager.getInstance().updateAccountPath(callback.headPath, cloudAccount.getAlbumKey())) {
                ReportFacade.addItem(84341);
                callback.account.portrait = callback.headPath;
                if (callback.activity.adapter != null) {
                    callback.activity.adapter.notifyDataSetChanged();
                }
                EventBus.getDefault().post(new StatusEvent(12));
            }
        } else {
            // Nothing is changed locally on failure; the numeric code is shown in the toast.
            ToastUtils.showBottomTip("修改失败请重试：" + code, ToastUtils.TipType.TYPE_ORANGE);
        }
    }
}
