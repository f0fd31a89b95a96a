/*
 * Handles the buttons of the follow-up dialog shown after a failed permission request. It reaches
 * the original callback and activity through the RetryRequestTask it was built with. The positive
 * button records the permission as granted: it sends the one-shot success report, stores the same
 * settings flag as a real grant and notifies the activity. The negative button requests the same
 * item again. Positive and cancel both refresh the activity and close it with RESULT_OK once
 * isAllAuthorized returns true.
 */
package com.tencent.gallerymanager.permission.ui;

import android.content.DialogInterface;

import com.tencent.gallerymanager.permission.PermissionDialogs;
import com.tencent.gallerymanager.permission.PermissionPrefs;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.settings.impl.SettingsManager;

class RetryDialogListener implements PermissionDialogs.DialogCallback {
    final RetryRequestTask retryTask;

    RetryDialogListener(RetryRequestTask retryTask) {
        this.retryTask = retryTask;
    }

    @Override
    public void onPositive(DialogInterface dialog) {
        PermissionResultCallback callback = retryTask.callback;
        PermissionActivity activity = callback.activity;
        // Same hasReported gate and report ids as the success branch of PermissionResultCallback,
        // so a grant already reported there is not reported again.
        if (!activity.hasReported) {
            if (activity.fromType == 100) {
                activity.hasReported = true;
                ReportFacade.report(84846);
            } else if (activity.fromType == 101) {
                activity.hasReported = true;
                if (callback.permissionId == 4) {
                    ReportFacade.report(84854);
                } else if (callback.permissionId == 3) {
                    ReportFacade.report(84969);
                }
            }
        }
        if (callback.permissionId == 3) {
            PermissionPrefs.getInstance().setManualGuideTime(System.currentTimeMillis());
        }
        // Written as granted even though the system request failed, under the same key that
        // PermissionResultCallback writes.
        SettingsManager.getInstance().putBoolean("H_S_PPID" + callback.permissionId, true);
        callback.activity.onPermissionGranted(callback.permissionId);
        dialog.dismiss();
        // The state is refreshed before isAllAuthorized is asked, so whether the activity finishes
        // depends on the updated state.
        activity.refreshPermissionState();
        if (activity.isAllAuthorized()) {
            activity.setResult(PermissionActivity.RESULT_OK);
            activity.finish();
        }
    }

    @Override
    public void onNegative(DialogInterface dialog) {
        // Asks again with the same request item; the dialog is dismissed only after the new
        // request has been started.
        retryTask.callback.activity.requestPermission(retryTask.callback.permItem);
        dialog.dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        PermissionResultCallback callback = retryTask.callback;
        PermissionActivity activity = callback.activity;
        // Cancel reports do not check or set hasReported, so they are sent each time the dialog is
        // cancelled.
        if (activity.fromType == 100) {
            ReportFacade.report(84847);
        } else if (activity.fromType == 101) {
            if (callback.permissionId == 4) {
                ReportFacade.report(84855);
            } else if (callback.permissionId == 3) {
                ReportFacade.report(84970);
            }
        }
        activity.refreshPermissionState();
        if (activity.isAllAuthorized()) {
            activity.setResult(PermissionActivity.RESULT_OK);
            activity.finish();
        }
    }
}
