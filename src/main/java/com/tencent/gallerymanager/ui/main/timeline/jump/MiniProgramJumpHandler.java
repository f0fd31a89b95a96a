/*
 * Launches a mini program named by "appid" and "path" in the data through ShareHelper. When
 * "dialog" is true, a confirmation dialog comes first, and the context must then be an Activity
 * because it is cast for the dialog. After the launch call returns, an item is reported according
 * to the source.
 */
package com.tencent.gallerymanager.ui.main.timeline.jump;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.ButtonDialog;
import com.tencent.gallerymanager.util.share.ShareHelper;

import org.json.JSONObject;

public class MiniProgramJumpHandler extends JumpHandler {

    private Context context;

    public MiniProgramJumpHandler(Context context) {
        super(JUMP_TYPE_MINI_PROGRAM);
        this.context = context;
    }

    private void launchMiniProgram(JSONObject data, int source) {
        // Any exception from the launch is caught, which also skips the report, so the caller
        // carries on normally.
        try {
            String logMsg = "MiniProgramJump=" + data.toString();
            String appid = data.optString("appid");
            String path = data.optString("path");
            // Missing keys arrive as empty strings from optString and are passed on unchanged.
            ShareHelper.launchMiniProgram(path, appid, 0);

            if (source == 1) {
                ReportFacade.addItem(84983);
            } else if (source == 2) {
                ReportFacade.addItem(85098);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showConfirmDialog(Activity activity, DialogInterface.OnClickListener positiveListener) {
        DialogParams dp = new DialogParams(activity);
        // The dialog cannot be cancelled, so it closes only through a button. The negative button
        // just dismisses it, with no launch and no report.
        dp.cancelable = false;
        dp.title = "即将打开微信";
        dp.message = "可在微信中直接使用功能";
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

    public void handle(final JSONObject data, final int source) {
        if (data == null)
            return;
        String logMsg = "MiniProgramJump=" + data.toString();
        // A missing "dialog" key counts as false, so the launch happens at once.
        boolean isShowDialog = data.optBoolean("dialog", false);
        if (isShowDialog) {
            // The mini program launches only if the user confirms.
            showConfirmDialog((Activity) context, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    launchMiniProgram(data, source);
                }
            });
        } else {
            launchMiniProgram(data, source);
        }
    }

}
