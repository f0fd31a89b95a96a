/*
 * Handles the three outcomes of the double-check dialog that appears after a permission request
 * fails, reaching the activity and the request through the RetryTask's PermissionCallback. The
 * negative button asks for the same item again. The positive button is treated as a grant: it
 * writes the same preference flag and sends the same reports the callback sends on success. Cancel
 * only reports. After positive or cancel, every item's state is re-read and the activity closes
 * with RESULT_OK once isAllAuthorized holds. The activity's hasReported flag is shared with
 * PermissionCallback and PermissionActivity.onResume, so the completion report for fromType 100 or
 * 101 goes out at most once.
 */
package com.tencent.gallerymanager.permission.ui;

import android.app.Activity;
import android.content.DialogInterface;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.permission.PermissionDialogs.DialogCallback;
import com.tencent.gallerymanager.permission.PermissionPrefs;
import com.tencent.gallerymanager.prefs.PrefStore;

class DialogListener implements DialogCallback {

    final RetryTask retryTask;

    DialogListener(RetryTask retryTask) {
        this.retryTask = retryTask;
    }

    @Override
    public void onNegative(DialogInterface dialog) {
        // 再次请求
        PermissionCallback callback = retryTask.callback;
        PermissionActivity activity = callback.activity;

        // Starts a fresh request with a new PermissionCallback, so a further failure posts another
        // RetryTask and the dialog can appear again.
        activity.requestPermission(callback.item);
        dialog.dismiss();
    }

    @Override
    public void onPositive(DialogInterface dialog) {
        PermissionCallback callback = retryTask.callback;
        PermissionActivity activity = callback.activity;

        if (!activity.hasReported) {
            if (activity.fromType == 100) {
                activity.hasReported = true;
                ReportFacade.addItem(84846);
            } else if (activity.fromType == 101) {
                activity.hasReported = true;
                if (callback.requestType == 4) {
                    ReportFacade.addItem(84854);
                } else if (callback.requestType == 3) {
                    ReportFacade.addItem(84969);
                }
            }
        }

        if (callback.requestType == 3) {
            PermissionPrefs.getInstance().setManualGuideTime(System.currentTimeMillis());
        }

        // The key is the prefix plus the request type, e.g. type 4 writes H_S_PPID4, the same key
        // PermissionCallback sets on success.
        PrefStore.getInstance().putBoolean("H_S_PPID" + callback.requestType, true);
        activity.onPermissionGranted(callback.requestType);

        dialog.dismiss();
        // The refresh runs after dismissing, so the list reflects the current permission state
        // before the all-granted check.
        activity.refreshPermissionState();
        if (activity.isAllAuthorized()) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        PermissionCallback callback = retryTask.callback;
        PermissionActivity activity = callback.activity;
        if (activity.fromType == 100) {
            ReportFacade.addItem(84847);
        } else if (activity.fromType == 101) {
            if (callback.requestType == 4) {
                ReportFacade.addItem(84855);
            } else if (callback.requestType == 3) {
                ReportFacade.addItem(84970);
            }
        }

        activity.refreshPermissionState();

        if (activity.isAllAuthorized()) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }
}
