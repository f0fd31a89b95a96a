/*
 * Uploads the stored usage logs through UploadTask and blocks the calling thread until the
 * callback reports a result or ten seconds pass. The callback's result code then goes to
 * onReportEnd, which decides whether the logs are cleared and which ValueHolder is posted to
 * EventBus.
 */
package com.tencent.gallerymanager.report.log;

import android.os.Process;

import com.tencent.gallerymanager.event2.ValueHolder;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.report.upload.sender.UploadCallback;
import com.tencent.gallerymanager.report.upload.sender.UploadTask;

import org.greenrobot.eventbus.EventBus;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class UploadReporter {
    private static final String TAG = "d";

    private void clearLogs() {
        SoftUseLogStore.getInstance(AppContextHolder.context).deleteAllLog();
    }

    private void uploadLogs() {

        // Count of one: the callback counts down once, which releases the await below.
        final CountDownLatch latch = new CountDownLatch(1);
        UploadTask.submit(SoftUseLogStore.getInstance(AppContextHolder.context), new UploadCallback() {
            @Override
            public void onResult(int msgWhat) {
                new StringBuilder("doExecUpload() callback errCode = ").append(msgWhat);

                onReportEnd(msgWhat);
                latch.countDown();
            }
        });

        try {
            // The boolean from await is ignored, so a timeout returns the same way as a finished
            // upload, and a callback that arrives later still runs onReportEnd.
            latch.await(10L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    private void onReportEnd(int msgWhat) {
        new StringBuilder("HANDLER_MSG_REPORT_END msg.arg1 = ")
                .append(msgWhat)
                .append(" : ")
                .append(Process.myTid());

        // Only RESULT_OK counts as success. On success, logs are cleared, the upload time is saved
        // under "S_U_U_L" and ValueHolder(0) is posted. Otherwise logs are kept and ValueHolder(1)
        // is posted.
        if (msgWhat == UploadTask.RESULT_OK) {    // 上报成功

            clearLogs();
            // The time is stored only after a RESULT_OK upload, so S_U_U_L holds when the last
            // successful upload finished.
            PrefStore.getInstance().putLongValue("S_U_U_L", System.currentTimeMillis());
            EventBus.getDefault().post(new ValueHolder(0));

        } else {   //上报错误

            EventBus.getDefault().post(new ValueHolder(1));
        }
    }

    public void startUpload() {
        uploadLogs();
    }
}
