/*
 * Opens another installed app by package name. When the package is empty or not installed, it
 * opens "downloadurl" with ACTION_VIEW instead. An optional confirmation dialog guards only the
 * launch of an installed app; the download branch never asks. An item is reported by source after
 * a launch attempt, but not for downloads.
 */
package com.tencent.gallerymanager.ui.main.timeline.jump;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.ButtonDialog;
import com.tencent.gallerymanager.util.PackageUtils;

import org.json.JSONObject;

public class OtherAppJumpHandler extends JumpHandler {

    private Context context;

    public OtherAppJumpHandler(Context context) {
        super(JUMP_TYPE_OTHER_APP);
        this.context = context;
    }

    /**
     * Public and static, so other code can show the same non-cancellable confirmation. The
     * negative button only dismisses the dialog.
     */
    public static void showConfirmDialog(Activity activity, DialogInterface.OnClickListener positiveListener) {
        DialogParams dp = new DialogParams(activity);
        dp.cancelable = false;
        dp.title = "即将打开第三方APP";
        dp.message = "可在该APP中直接使用功能";
        dp.negativeText = "取消";
        dp.positiveText = "确定";
        dp.positiveListener = positiveListener;
        dp.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        };

        ButtonDialog bd = new ButtonDialog(activity, dp);
        bd.show();
    }

    private void launchApp(String packageName, int source) {
        try {
            PackageManager packageManager = context.getPackageManager();
            // Returns null when the package has no launchable activity. Then nothing starts, but
            // the source report below still runs.
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            if (intent != null) {
                // NEW_TASK lets startActivity work from a non-Activity context. CLEAR_TOP and
                // RESET_TASK_IF_NEEDED clear activities above the target and reset the task when
                // it is brought forward.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(intent);
            }

            if (source == 1) {
                ReportFacade.addItem(84983);
            } else if (source == 2) {
                ReportFacade.addItem(85098);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handle(JSONObject data, int source) {
        // An empty JSON object prints as "{}", so it passes this check. The package test below
        // then routes it to the download branch.
        if (data == null || TextUtils.isEmpty(data.toString()))
            return;

        String logMsg = "OtherAppJump=" + data.toString();

        final String packageName = data.optString("package");

        // The install check runs even for an empty package name. The condition below still treats
        // an empty name as not installed.
        boolean isInstalled = PackageUtils.isPackageInstalled(context, packageName);
        if (TextUtils.isEmpty(packageName) || !isInstalled) {
            String downLoadUrl = data.optString("downloadurl");
            // With no download URL, the method returns silently.
            if (!TextUtils.isEmpty(downLoadUrl)) {
                try {
                    Intent downLoadIntent = new Intent();
                    downLoadIntent.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(downLoadUrl);
                    downLoadIntent.setData(uri);
                    // If no app can handle the URI, the exception is caught and printed.
                    context.startActivity(downLoadIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        boolean isShowDialog = data.optBoolean("dialog", false);
        if (isShowDialog) {
            // The context is cast to Activity here, so dialog mode needs an Activity context.
            showConfirmDialog((Activity) context, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    launchApp(packageName, source);
                }
            });
        } else {
            launchApp(packageName, source);
        }

    }
}
