/*
 * Handles the outcome of one permission request from PermissionActivity. On result code 0 it
 * stores a per-permission grant flag, tells the activity, and sends report events chosen by the
 * activity's fromType and the permission id. On codes -1, 1 or 2 it sends failure reports and
 * posts a RetryRequestTask to the main looper 100 ms later, which shows the follow-up dialog.
 * Success reports share the activity's hasReported flag with RetryDialogListener.
 */
package com.tencent.gallerymanager.permission.ui;

import android.os.Handler;

import com.tencent.gallerymanager.monitor.albumlock.ui.model.PermissionRequestItem;
import com.tencent.gallerymanager.permission.PermissionPrefs;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.settings.impl.SettingsManager;

import pelmelix.common.module.pgsdk.RequestCallback;

/**
 * Keeps the activity, permission id and request item so the delayed retry path can reach them
 * later.
 */
class PermissionResultCallback implements RequestCallback {

    final PermissionActivity activity;
    final int permissionId;
    final PermissionRequestItem permItem;

    PermissionResultCallback(PermissionActivity activity, int permissionId, PermissionRequestItem permItem) {
        this.activity = activity;
        this.permissionId = permissionId;
        this.permItem = permItem;
    }

    @Override
    public void onCallback(int[] ids, int[] codes) {
        // Only the first code counts and ids is never read; an empty codes array would throw
        // ArrayIndexOutOfBoundsException.
        int result = codes[0];
        if (result == 0) {
            // Remember that this permission has been granted
            SettingsManager.getInstance().putBoolean("H_S_PPID" + permissionId, true);
            activity.onPermissionGranted(permissionId);

            if (activity.fromType == 64) {
                ReportFacade.report(82202);
            }

            // hasReported lives on the activity and is checked the same way by
            // RetryDialogListener.onPositive, so only the first success report is sent. It is set
            // only for fromType 100 or 101, so other sources never mark it.
            if (!activity.hasReported) {
                if (activity.fromType == 100) {
                    activity.hasReported = true;
                    ReportFacade.report(84846);
                } else if (activity.fromType == 101) {
                    activity.hasReported = true;
                    if (this.permissionId == 4) {
                        ReportFacade.report(84854);
                    } else if (this.permissionId == 3) {
                        ReportFacade.report(84969);
                    }
                }
            }
            // For permission 3, a grant stamps the manual guide time with the current clock, as
            // the dialog's positive path also does.
            if (this.permissionId == 3) {
                PermissionPrefs.getInstance().setManualGuideTime(System.currentTimeMillis());
            }
        } else if (result == -1 || result == 1 || result == 2) {
            // Only -1, 1 and 2 count as failures here; any other non-zero code gets no report and
            // no dialog.
            if (activity.fromType == 100) {
                ReportFacade.report(84845);
            } else if (activity.fromType == 101) {
                if (this.permissionId == 4) {
                    ReportFacade.report(84853);
                } else if (this.permissionId == 3) {
                    ReportFacade.report(84968);
                }
            }

            // Show the follow-up dialog for the failed request shortly after on the main thread
            Handler handler = new Handler(activity.getMainLooper());
            // The task carries the raw result code through to the dialog and runs on the main
            // thread after this callback has returned.
            handler.postDelayed(new RetryRequestTask(this, result), 100);
        }
    }
}
