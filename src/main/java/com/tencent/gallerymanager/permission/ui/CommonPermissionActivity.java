/*
 * Runs a runtime-permission request for one permission type inside a dedicated activity and
 * reports the outcome to a single static callback. requestPermission either answers at once when
 * the permission is already held or stores the callback and starts this activity. onCreate reads
 * the type and texts, then checkPermissionState chooses between an explanation dialog that
 * triggers the system request and a dialog pointing to settings. The system result, or a return
 * through onActivityResult, ends in onPermissionsGranted or onPermissionsDenied, which call the
 * callback and finish.
 */
package com.tencent.gallerymanager.permission.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.gallerymanager.permission.PermissionDialogs;
import com.tencent.gallerymanager.permission.PermissionManager;
import com.tencent.gallerymanager.permission.PermissionRequester;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限申请Activity
 */
public class CommonPermissionActivity extends BaseFragmentActivity
        implements PermissionRequester.PermissionCallback,
        DialogInterface.OnCancelListener,
        DialogInterface.OnDismissListener {
    public static String descExtraKey = "permission_desc_key";
    public static String subDescExtraKey = "permission_sub_desc_key";
    public static String permissionsExtraKey = "permissions_key";

    /**
     * Static so the launching code can hand it over without the intent; a second request before
     * this activity is destroyed replaces it, and destroying any instance clears it.
     */
    public static PermissionCallback pendingCallback = null;
    private String desc = "";
    private String subDesc = "";
    private int permissionType = 0;
    /**
     * Request code for the system permission request; results carrying another code are ignored in
     * onRequestPermissionsResult.
     */
    private int requestCode = 11098;
    private String positiveLabel = "是";
    private String negativeLabel = "否";


    /**
     * Returns true and calls the callback synchronously when the permission is already held;
     * otherwise returns false and the answer arrives later through the callback. NEW_TASK is set
     * because context need not be an activity.
     */
    public static boolean requestPermission(Context context, int permissionType, String desc,
                                            String subDesc, PermissionCallback callback) {
        if (PermissionManager.hasPermission(context, permissionType)) {
            if (callback != null) {
                callback.onPermissionResult(permissionType, true);
            }
            return true;
        }

        pendingCallback = callback;

        Intent intent = new Intent(context, CommonPermissionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(descExtraKey, desc);
        intent.putExtra(subDescExtraKey, subDesc);
        intent.putExtra(permissionsExtraKey, permissionType);
        context.startActivity(intent);
        return false;
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(descExtraKey)) {
                desc = intent.getStringExtra(descExtraKey);
            }

            if (intent.hasExtra(subDescExtraKey)) {
                subDesc = intent.getStringExtra(subDescExtraKey);
            }

            if (intent.hasExtra(permissionsExtraKey)) {
                permissionType = intent.getIntExtra(permissionsExtraKey, 0);
            } else {
                // finish() only schedules closing; onCreate still goes on to checkPermissionState
                // with permissionType left at 0.
                finish();
            }
        } else {
            finish();
        }
    }

    private void checkPermissionState() {
        // Checked again here because the permission may have been granted between the launch and
        // this activity starting.
        if (isPermissionGranted()) {
            if (pendingCallback != null) {
                pendingCallback.onPermissionResult(permissionType, true);
            }
            finish();
            return;
        }

        // Only the first manifest permission of the type decides which dialog is shown.
        String permission = PermissionManager.getManifestPermissions(permissionType)[0];
        boolean shouldShowRequestPermissionRationale =
                PermissionManager.shouldShowRationale(this, permission);
        boolean isFlagEnable = PermissionManager.isFlagEnabled(permission);
        String rationaleText = "shouldShowRationale=" + shouldShowRequestPermissionRationale;

        // 未取得权限
        if (isFlagEnable || shouldShowRequestPermissionRationale) { // 拒绝过但没有禁止
            showPermissionDialog(GalleryActionUtils.fromHtml(desc), GalleryActionUtils.fromHtml
                    (subDesc));
        } else {
            // 拒绝且勾选不在提示,或者从来未被请求过,取决因素是是否记录的标志位
            if (pendingCallback != null && pendingCallback.shouldFinish()) {
                finish();
                return;

            }
            // Only types 2, 29 and 30 get a permission name. Other types put an empty name into
            // the title and the message.
            String dialogTitle = "未获取%s权限";
            String dialogMessage = "请开启相册管家的%s权限，以保证功能正常使用";
            switch (permissionType) {
                case 2:
                    dialogTitle = String.format(dialogTitle, "存储");
                    dialogMessage = String.format(dialogMessage, "存储");
                    break;
                case 29: {
                    dialogTitle = String.format(dialogTitle, "相机");
                    dialogMessage = String.format(dialogMessage, "相机");
                    break;
                }
                case 30:
                    dialogTitle = String.format(dialogTitle, "录音");
                    dialogMessage = String.format(dialogMessage, "录音");
                    break;
                default:
                    dialogTitle = String.format(dialogTitle, "");
                    dialogMessage = String.format(dialogMessage, "");
                    break;

            }
            PermissionDialogs.showGotoSettingsDialog(this, dialogTitle, dialogMessage,
                    permissionType);
        }

    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        String msg = "onPermissionsGranted requestCode=" + requestCode;
        if (pendingCallback != null) {
            pendingCallback.onPermissionResult(permissionType, true);
        }
        finish();
    }

    public boolean isPermissionGranted() {
        return PermissionManager.hasPermission(this, permissionType);
    }

    /**
     * Returns false and shows nothing when the permission is already held. The button carrying
     * positiveLabel asks the system for all manifest permissions of the type, whose answer comes
     * to onRequestPermissionsResult; the one carrying negativeLabel closes the screen without
     * calling back.
     */
    public boolean showPermissionDialog(final CharSequence title, final CharSequence message) {

        if (!PermissionManager.hasPermission(this, permissionType)) {
            DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(this,
                    getClass());
            dialogBuilder.setTitle(title);
            dialogBuilder.setMessage(message);
            dialogBuilder.setNegativeButton(positiveLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PermissionManager.requestPermissions(CommonPermissionActivity.this,
                            PermissionManager.getManifestPermissions(permissionType),
                            requestCode);
                    dialog.dismiss();
                }
            });
            dialogBuilder.setPositiveButton(negativeLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            dialogBuilder.setCanceledOnTouchOutside(false);
            dialogBuilder.setOnDismissListener(this);
            dialogBuilder.setOnCancelListener(this);
            dialogBuilder.createDialog(2).show();
            return true;
        }
        return false;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        String msg = "onPermissionsDenied requestCode=" + requestCode;
        if (pendingCallback != null) {
            pendingCallback.onPermissionResult(permissionType, false);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String msg = "onActivityResult requestCode=" + requestCode;
        // The incoming request code is not checked: the outcome comes from the current permission
        // state and is reported under this activity's own request code with a null list.
        if (isPermissionGranted()) {
            onPermissionsGranted(this.requestCode, null);
        } else {
            onPermissionsDenied(this.requestCode, null);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        readIntent();
        checkPermissionState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared callback so it is not held after the screen is gone and a later
        // instance cannot answer an earlier request.
        pendingCallback = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        String msg = "[method: onRequestPermissionsResult ] requestCode = [" + requestCode + "], permissions = [" + permissions + "], grantResults = [" + grantResults + "]";
        if (requestCode == this.requestCode) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            // Splits the answer by grant result, reading the two arrays in step, index by index.
            for (int i = 0; i < permissions.length; i++) {
                String perm = permissions[i];
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(perm);
                } else {
                    denied.add(perm);
                }
            }

            // Report granted permissions, if any.
            if (!granted.isEmpty() && denied.isEmpty()) {
                onPermissionsGranted(requestCode, granted);
            }

            // Report denied permissions, if any.
            if (!denied.isEmpty()) {
                onPermissionsDenied(requestCode, denied);
                boolean shouldShowRequestPermissionRationale = PermissionManager
                        .shouldShowRationale(this, denied.get(0));
                // Saves, keyed by the first denied permission, whether a rationale may still be
                // shown.
                PermissionManager.saveFlag(denied.get(0),
                        shouldShowRequestPermissionRationale);

            }
        }
    }

    /**
     * shouldFinish is consulted only when neither the saved flag nor the rationale allows the
     * explanation dialog.
     */
    public interface PermissionCallback {
        void onPermissionResult(int permissionType, boolean isGranted);

        boolean shouldFinish();
    }
}
