/*
 * Builds and shows modal permission dialogs through DialogManager builders. The "go to settings"
 * dialog's settings button either requests the permission through PermissionManager or opens the
 * system app-details page for this package. showGotoSettingsDialog is createGotoSettingsDialog
 * followed by showDialog. The double-check dialog records a report item when shown and one per
 * button press, and forwards presses and cancels to a DialogCallback. Both dialogs turn off
 * dismissal by touching outside.
 */
package com.tencent.gallerymanager.permission;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.ButtonDialog;

import pelmelix.common.module.pgsdk.RequestCallback;

public class PermissionDialogs {

    public static final String TAG = "a";

    /**
     * One shared listener with an empty body, used for the cancel button.
     */
    private static DialogInterface.OnClickListener noOpListener = new DialogInterface
            .OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    };

    public static DialogManager.DialogBuilder createGotoSettingsDialog(final Activity activity,
            String
            title, CharSequence message, final int permission) {
        DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(activity,
                activity
                        .getClass());
        dialogBuilder.setTitle(title);
        dialogBuilder.setIconRes(R.mipmap.icon_dialog_title_photos);
        dialogBuilder.setMessage(message);
        dialogBuilder.setCanceledOnTouchOutside(false);
        // The settings action sits in the negative-button slot and cancel in the positive slot, so
        // the slot names do not match their roles here.
        dialogBuilder.setNegativeButton(R.string.goto_settings, new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 跳转到应用信息页面
                        openAppSettings(activity, permission);
                    }
                });
        // Cancel runs the shared empty listener.
        dialogBuilder.setPositiveButton(R.string.cancel, noOpListener);
        return dialogBuilder;
    }

    public static void openAppSettings(final Activity activity, final int permission) {
        // If PermissionManager can handle this permission id, it requests it with a callback and
        // the value 5; otherwise it falls back to the system settings screen.
        if (PermissionManager.isAvailable(permission)) {
            PermissionManager.requestPermission(permission, new RequestCallback() {
                @Override
                public void onCallback(int[] permissions, int[] grantResults) {
                    String result = "TAIJI -- Request result"
                            + ((grantResults[0] == PackageManager.PERMISSION_GRANTED) ? "OK" : "NO");
                }
            }, 5);
        } else {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // A "package" URI with this app's package name opens the details page of this app
            // rather than a list of apps.
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            // Started for result with request code 16061, so the activity can recognise the return
            // in onActivityResult.
            activity.startActivityForResult(intent, 16061);
        }
    }

    public static void showGotoSettingsDialog(final Activity activity, String title, CharSequence
            message, int permission) {
        DialogManager.DialogBuilder dialogBuilder = PermissionDialogs
                .createGotoSettingsDialog(activity, title, message, permission);
        PermissionDialogs.showDialog(dialogBuilder);
    }

    public static void showDialog(DialogManager.DialogBuilder dialogBuilder) {

        // Touch-outside dismissal is turned off again on the built Dialog itself, not only on the
        // builder.
        Dialog dialog = dialogBuilder.createDialog(2);
        dialog.setCanceledOnTouchOutside(false);
        // Only a ButtonDialog gets setupTitleIcon, which applies the title icon.
        if (dialog instanceof ButtonDialog) {
            ((ButtonDialog) dialog).setupTitleIcon();
        }
        dialog.show();
    }

    public static void showDoubleCheckDialog(final Activity mContext, int requestCode, final
    DialogCallback
            callback) {
        // With a null activity it returns quietly: no report, no dialog and no callback.
        if (mContext == null) {
            return;
        }
        // Recorded when the dialog is shown, before any choice is made.
        ReportFacade.addItem(82070);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // BUTTON_POSITIVE goes to onPositive and report 82071; any other button goes to
                // onNegative and 82072. The report is recorded even when callback is null.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (callback != null)
                        callback.onPositive(dialog);
                    ReportFacade.addItem(82071);
                } else {
                    if (callback != null)
                        callback.onNegative(dialog);
                    ReportFacade.addItem(82072);
                }
            }
        };

        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(mContext, mContext.getClass());
        builder.setIconRes(R.mipmap.icon_dialog_title_photos);
        builder.setTitleRes(R.string.str_double_check_permission_title);
        builder.setMessage(mContext.getString(R.string.str_double_check_permission_content));
        builder.setNegativeButton(R.string.str_double_check_permission_have, listener);
        builder.setPositiveButton(R.string.str_double_check_permission_go_on, listener);

        Dialog dialog = builder.createDialog(2);
        dialog.setCanceledOnTouchOutside(false);
        // Back-key cancel calls onCancel, not onNegative, and records no report item.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onCancel(dialog);
                }
            }
        });
        dialog.show();
    }

    public interface DialogCallback {
        void onPositive(DialogInterface dialog);

        void onNegative(DialogInterface dialog);

        void onCancel(DialogInterface dialog);
    }
}
