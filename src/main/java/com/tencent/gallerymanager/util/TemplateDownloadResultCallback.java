/*
 * Listens for a moment template download bound to a fixed activity and template. Failure is
 * handled inline on the UI thread. Success posts TemplateSelectRunnable, which opens photo
 * selection for the template with scene value 8 and then dismisses the loading dialog. Unlike
 * TemplateDownloadStatusCallback, the scene is fixed and no template report is sent.
 */
package com.tencent.gallerymanager.util;

import android.os.Message;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.main.moment.model.TemplateConfigItem;
import com.tencent.gallerymanager.ui.main.story.moment.bean.MomentMessageListener;

final class TemplateDownloadResultCallback implements MomentMessageListener {
    final BaseFragmentActivity activity;
    final TemplateConfigItem item;

    TemplateDownloadResultCallback(BaseFragmentActivity activity, TemplateConfigItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onFailed(Message message) {
        // onFailed takes the error path: dismiss the loading dialog, then show the network error
        // tip.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.dismissLoadingDialog();
                ToastUtils.showBottomTip(
                        activity.getString(R.string.moment_download_error_check_net),
                        ToastUtils.TipType.TYPE_ORANGE);
            }
        });
    }

    @Override
    public void onSucceeded(Message message) {
        activity.runOnUiThread(new TemplateSelectRunnable(this));
    }
}
