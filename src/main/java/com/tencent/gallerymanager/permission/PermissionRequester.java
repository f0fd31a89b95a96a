/*
 * Requests, on behalf of one activity, the manifest permissions mapped from a set of app
 * permission IDs, using the fixed request code 10928. The caller triggers a request with
 * checkAndRequest, requestIfNeeded or a rationale dialog. It then forwards the activity's
 * onRequestPermissionsResult here, and the outcome reaches the activity only if it implements
 * PermissionCallback. After detach clears the activity, requests, dialogs and callbacks are all
 * skipped.
 */
package com.tencent.gallerymanager.permission;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequester {
    /**
     * Computed once in the constructor. If no ID maps to a manifest permission the array is empty,
     * every check passes and no request is ever sent.
     */
    private String[] permissions;
    private int requestCode;
    private Activity activity;

    public PermissionRequester(@NonNull Activity activity, int... permissionIDs) {
        this.activity = activity;
        requestCode = 10928;
        permissions = PermissionManager.getManifestPermissions(permissionIDs);
    }

    public void detach() {
        activity = null;
    }

    public int getRequestCode() {
        return requestCode;
    }

    /**
     * Results are split by index, so both arrays must have the same length. The incoming
     * requestCode is passed on without being compared to this instance's code. An empty result
     * reaches neither callback.
     */
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        List<String> grantedList = new ArrayList<>();
        List<String> deniedList = new ArrayList<>();

        for (int i = 0; i < permissions.length; i++) {
            String perm = permissions[i];
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                grantedList.add(perm);
            } else {
                deniedList.add(perm);
            }
        }

        // The granted list goes out only when nothing was denied; with any denial, only the denied
        // list is delivered.
        if (!grantedList.isEmpty() && deniedList.isEmpty()) {
            if (activity != null && activity instanceof PermissionCallback) {
                ((PermissionCallback) activity).onPermissionsGranted(requestCode, grantedList);
            }

        } else if (!deniedList.isEmpty()) {
            if (activity != null && activity instanceof PermissionCallback) {
                ((PermissionCallback) activity).onPermissionsDenied(requestCode, deniedList);
                // 记录首个被拒权限是否需要展示说明
                boolean shouldShowRational = PermissionManager.shouldShowRationale(activity, deniedList.get(0));
                PermissionManager.isFlagEnabled(deniedList.get(0));
                PermissionManager.saveFlag(deniedList.get(0), shouldShowRational);
            }
        }
    }

    /**
     * @return false if a permission request was sent, otherwise true.
     */
    public boolean checkAndRequest() {
        boolean canVisit = true;
        // Below M, or after detach, nothing is requested and true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity != null) {
            if (!PermissionManager.hasCommonPermissions(activity, permissions)) {
                canVisit = false;
                PermissionManager.requestPermissions(activity, permissions, requestCode);
            }
        }
        return canVisit;
    }

    /**
     * @return true if a permission request was sent.
     */
    public boolean requestIfNeeded() {
        boolean needRequest = false;
        // Same checks as checkAndRequest with the opposite return; below M or after detach it
        // returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity != null) {
            if (!PermissionManager.hasCommonPermissions(activity, permissions)) {
                needRequest = true;
                PermissionManager.requestPermissions(activity, permissions, requestCode);
            }
        }
        return needRequest;
    }

    /**
     * Returns whether the dialog was shown. The permission request is sent only when the user taps
     * the button, and nothing is shown below M, after detach, or once all permissions are held.
     */
    public boolean showRationaleDialog(CharSequence str) {
        Context context = activity;
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
            if (!PermissionManager.hasCommonPermissions(context, permissions)) {
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
                builder.setCanceledOnTouchOutside(false);
                builder.setTitle(GalleryActionUtils.getStringRes(R.string.request_permission_dialog_title));
                builder.setMessage(str);
                builder.setNegativeButton(R.string.goto_authorizing, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionManager.requestPermissions(activity, permissions, requestCode);
                        dialog.dismiss();
                    }
                });
                Dialog dialog = builder.createDialog(47);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Behaves like showRationaleDialog, but the button also sends permId as a report item before
     * requesting.
     */
    public boolean showRationaleDialogWithStat(CharSequence str, int permId) {
        Context context = activity;
        boolean result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
            if (!PermissionManager.hasCommonPermissions(context, permissions)) {
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
                builder.setCanceledOnTouchOutside(false);
                builder.setTitle(GalleryActionUtils.getStringRes(R.string.request_permission_dialog_title));
                builder.setMessage(str);
                builder.setNegativeButton(R.string.goto_authorizing, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ReportFacade.addItem(permId);
                        PermissionManager.requestPermissions(activity, permissions, requestCode);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
                Dialog dialog = builder.createDialog(47);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                result = true;
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Implemented by the activity itself; onRequestPermissionsResult checks with instanceof, so an
     * activity without it gets no callback.
     */
    public interface PermissionCallback {
        void onPermissionsGranted(int requestCode, @NonNull List<String> grantedPermissions);

        void onPermissionsDenied(int requestCode, @NonNull List<String> deniedPermissions);
    }
}
