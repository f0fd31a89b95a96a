package com.tencent.gallerymanager.util;

import android.os.Message;

import com.tencent.gallerymanager.ui.main.story.moment.bean.MomentMessageListener;

/**
 * Download listener for TemplateDownloadRunnable; onFailed leads to the network error tip, onSucceeded
 * to photo selection, both on the UI thread.
 */
class TemplateDownloadStatusCallback implements MomentMessageListener {
    final TemplateDownloadRunnable owner;

    TemplateDownloadStatusCallback(TemplateDownloadRunnable outer) {
        owner = outer;
    }

    @Override
    public void onFailed(Message message) {
        owner.activity.runOnUiThread(new TemplateDownloadErrorRunnable(this));
    }

    @Override
    public void onSucceeded(Message message) {
        owner.activity.runOnUiThread(new TemplateSelectSuccessRunnable(this));
    }
}
