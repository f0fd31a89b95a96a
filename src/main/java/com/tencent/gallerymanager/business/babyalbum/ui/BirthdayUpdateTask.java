/*
 * Runs on the UI thread once the cloud birthday update replies. It closes the loading dialog, and
 * on code 0 writes the birthday to the local cloud record keyed by the returned account's album
 * key. Only if that write succeeds does it update the shown account, refresh the list and notify
 * EventBus subscribers; any other code shows a retry toast with the code.
 */
package com.tencent.gallerymanager.business.babyalbum.ui;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.babyalbum.BabyAlbumManager;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyCloudAccount;
import com.tencent.gallerymanager.n.e.message.StatusEvent;
import com.tencent.gallerymanager.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

class BirthdayUpdateTask implements Runnable {
    final int code;
    final BirthdayUpdateCallback callback;
    final BabyCloudAccount cloudAccount;

    BirthdayUpdateTask(BirthdayUpdateCallback callback, int code, BabyCloudAccount cloudAccount) {
        this.callback = callback;
        this.code = code;
        this.cloudAccount = cloudAccount;
    }

    @Override
    public void run() {
        // The dialog is dismissed before the code is checked, so it closes on both success and
        // failure.
        callback.activity.dismissLoadingDialog();
        if (code == 0) {
            // The returned account's album key selects the record, so a code of 0 needs a non-null
            // account; a failed local write leaves the screen unchanged without any message.
            if (BabyAlbumManager.getInstance().updateCloudFaceRecord(callback.birthday, callback.birthdayType, cloudAccount.getAlbumKey())) {
                callback.account.babyBirthday = callback.birthday;
                callback.account.babyBirthdayType = callback.birthdayType;
                if (callback.activity.adapter != null) {
                    callback.activity.adapter.notifyDataSetChanged();
                }
                ReportFacade.addItem(84347);
                EventBus.getDefault().post(new StatusEvent(12));
            }
        } else {
            // The numeric result code is appended to the retry message, so the cause of the
            // failure is visible.
            ToastUtils.showBottomTip("修改失败请重试：" + code, ToastUtils.TipType.TYPE_ORANGE);
        }
    }
}
