/*
 * Receives the result of one permission request made from PermissionActivity and branches on the
 * first result code. Code 0 is a grant: it stores a per-type preference flag, notifies the
 * activity, sends reports and, for type 3, records the manual guide time. Codes -1, 1 and 2 are
 * failures: after reporting, a RetryTask is posted to show the double-check dialog. Any other code
 * is ignored.
 */
package com.tencent.gallerymanager.permission.ui;

import android.os.Handler;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.monitor.albumlock.ui.model.PermissionRequestItem;
import com.tencent.gallerymanager.permission.PermissionPrefs;
import com.tencent.gallerymanager.prefs.PrefStore;

import pelmelix.common.module.pgsdk.RequestCallback;

class PermissionCallback implements RequestCallback {

    final PermissionActivity activity;
    final int requestType;
    final PermissionRequestItem item;

    PermissionCallback(PermissionActivity activity, int requestType, PermissionRequestItem item) {
        this.activity = activity;
        this.requestType = requestType;
        this.item = item;
    }

    @Override
    public void onCallback(int[] requestCodes, int[] resultCodes) {
        // Only the first entry is read, so an empty array throws ArrayIndexOutOfBoundsException.
        int resultCode = resultCodes[0];
        if (resultCode == 0) {
            // 授权成功
            PrefStore.getInstance().putBoolean("H_S_PPID" + requestType, true);
            activity.onPermissionGranted(requestType);

            if (activity.fromType == 64) {
                ReportFacade.addItem(82202);
            }

            // Guarded by the shared hasReported flag so a later onResume or dialog grant does not
            // repeat the report.
            if (!activity.hasReported) {
                if (activity.fromType == 100) {
                    activity.hasReported = true;
                    ReportFacade.addItem(84846);
                } else if (activity.fromType == 101) {
                    activity.hasReported = true;
                    if (this.requestType == 4) {
                        ReportFacade.addItem(84854);
                    } else if (this.requestType == 3) {
                        ReportFacade.addItem(84969);
                    }
                }
            }

            if (requestType == 3) {
                PermissionPrefs.getInstance().setManualGuideTime(System.currentTimeMillis());
            }

        } else if (resultCode == -1
                || resultCode == 1
                || resultCode == 2) {

            // 授权失败
            if (activity.fromType == 100) {
                ReportFacade.addItem(84845);
            } else if (activity.fromType == 101) {
                if (this.requestType == 4) {
                    ReportFacade.addItem(84853);
                } else if (this.requestType == 3) {
                    ReportFacade.addItem(84968);
                }
            }

            // Posting to the activity's main looper, 100 ms later, runs the dialog on the UI
            // thread whatever thread delivers this callback.
            Handler mainHandler = new Handler(activity.getMainLooper());
            mainHandler.postDelayed(new RetryTask(this, resultCode), 100);
        }
    }
}
