/*
 * Runs on the UI thread after the cloud name update replies. It closes the loading dialog, and on
 * code 0 stores the name locally by album key, updates the shown account and list, and posts the
 * update event. It then looks up the shared album by the sent copy's uin and albumId, and if one
 * exists renames it through CloudImageManager. A non-zero code shows a retry toast instead.
 */
package com.tencent.gallerymanager.business.babyalbum.ui;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.babyalbum.BabyAlbumManager;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyCloudAccount;
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbumKey;
import com.tencent.gallerymanager.cloudshare.ShareManager;
import com.tencent.gallerymanager.n.e.message.StatusEvent;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

class NameUpdateTask implements Runnable {
    final NameUpdateCallback callback;
    final int code;
    final BabyCloudAccount cloudAccount;

    NameUpdateTask(NameUpdateCallback callback, int code, BabyCloudAccount cloudAccount) {
        this.callback = callback;
        this.code = code;
        this.cloudAccount = cloudAccount;
    }

    @Override
    public void run() {
        // Dismissed before the code check so the dialog closes on success and on failure.
        callback.activity.dismissLoadingDialog();
        if (code == 0) {
            // Unlike the other update tasks, the return value of the local write is not checked,
            // so the name on screen changes whenever the code is 0. The returned account must be
            // non-null to supply the key.
            BabyAlbumManager.getInstance().updateCloudPath(callback.name, cloudAccount.getAlbumKey());

            ReportFacade.addItem(84343);
            callback.account.babyName = callback.name;
            if (callback.activity.adapter != null) {
                callback.activity.adapter.notifyDataSetChanged();
            }
            EventBus.getDefault().post(new StatusEvent(12));
            // The key comes from callback.cloudAccount, the copy that was sent, rather than from
            // the account the server returned.
            CloudAlbum cloudAlbum = ShareManager.obtainInstance().getAlbum(new ShareAlbumKey(callback.cloudAccount.uin, callback.cloudAccount.albumId));
            // When no shared album matches the key, the rename request is skipped and the local
            // update stands alone.
            if (cloudAlbum != null) {
                cloudAlbum.setAlbumName(callback.name);
                // 发起修改名字
                CloudImageManager.getInstance().modifyAlbum(cloudAlbum, new AlbumRenameCallback(this));
            }
        } else {
            // No local or shared-album change is made on failure; the toast shows the numeric
            // code.
            ToastUtils.showBottomTip("修改失败请重试：" + code, ToastUtils.TipType.TYPE_ORANGE);
        }
    }
}
