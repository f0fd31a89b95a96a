package com.tencent.gallerymanager.permission.ui;

import android.content.DialogInterface;

import com.tencent.gallerymanager.permissioncore.DialogFactory;
import com.tencent.gallerymanager.permissioncore.PermissionPrefs;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.settings.impl.SettingsManager;

class RetryDialogListener implements DialogFactory.ResultListener {
    final RetryRequestTask retryTask;

    RetryDialogListener(RetryRequestTask retryTask) {
        this.retryTask = retryTask;
    }

    /**
     * The dialog reports a grant that never came through onCallback, so the grant bookkeeping is
     * repeated here: start report, grant time for permission 3, and the stored "H_S_PPID" flag.
     */
    @Override
    public void onGranted(DialogInterface dialog) {
        PermissionResultCallback callback = retryTask.callback;
        PermissionActivity activity = callback.activity;
        if (!activity.reportedStart) {
            if (activity.fromType == 100) {
                activity.reportedStart = true;
                ReportFacade.report(84846);
            } else if (activity.fromType == 101) {
                activity.reportedStart = true;
                if (callback.permissionId == 4) {
                    ReportFacade.report(84854);
                } else if (callback.permissionId == 3) {
                    ReportFacade.report(84969);
                }
            }
        }
        if (callback.permissionId == 3) {
            PermissionPrefs.getInstance().setLastGrantedTime(System.currentTimeMillis());
        }
        SettingsManager.getInstance().putBoolean("H_S_PPID" + callback.permissionId, true);
        callback.activity.onPermissionGranted(callback.permissionId);
        dialog.dismiss();
        // Refreshes before checking, so the page closes only if every item, not just this one, is
        // now granted.
        activity.refreshPermissionState();
        if (activity.isAllGranted()) {
            activity.setResult(PermissionActivity.RESULT_OK);
            activity.finish();
        }
    }

    @Override
    public void onRetry(DialogInterface dialog) {
        // Issues a fresh request with a new callback; another failure shows the dialog again, so
        // this can loop until the user grants or cancels.
        retryTask.callback.activity.requestPermission(retryTask.callback.permItem);
        dialog.dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        PermissionResultCallback callback = retryTask.callback;
        PermissionActivity activity = callback.activity;
        if (activity.fromType == 100) {
            ReportFacade.report(84847);
        } else if (activity.fromType == 101) {
            if (callback.permissionId == 4) {
                ReportFacade.report(84855);
            } else if (callback.permissionId == 3) {
                ReportFacade.report(84970);
            }
        }
        // Cancelling still rechecks, since the permission may have been granted elsewhere; if all
        // are granted the page closes with RESULT_OK.
        activity.refreshPermissionState();
        if (activity.isAllGranted()) {
            activity.setResult(PermissionActivity.RESULT_OK);
            activity.finish();
        }
    }
}
