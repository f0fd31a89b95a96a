/*
 * Launches a WeChat mini program through ShareHelper.launchMiniProgram with the path, app id and
 * release type read from the jump parameters. After jumpToMain, an empty app id skips the launch,
 * a "splash" source launches at once, and any other source first shows a confirmation dialog.
 */
package com.tencent.gallerymanager.jump2;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.jump.model.JumpParams;
import com.tencent.gallerymanager.jump.router.JumpConstants;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.ButtonDialog;
import com.tencent.gallerymanager.util.share.ShareHelper;

public class MiniProgramJumper extends JumpHandler {

    /**
     * Builds a non-cancelable ButtonDialog in which the caller's listener is attached to the
     * negative slot.
     */
    private void showConfirmDialog(Activity activity, DialogInterface.OnClickListener listener){
        DialogParams dialogParams = new DialogParams(activity);
        dialogParams.cancelable = false;
        dialogParams.title = "即将打开微信小程序";
        dialogParams.message = "可在小程序中直接使用功能";
        // The positive slot carries the cancel label and only dismisses the dialog; the negative
        // slot carries the confirm label and runs the launch listener.
        dialogParams.positiveText = "取消";
        dialogParams.negativeText = "确定";
        dialogParams.negativeListener = listener;
        dialogParams.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                di.dismiss();
            }
        };

        new ButtonDialog(activity,dialogParams).show();


    }

    @Override
    void handle(Activity activity, JumpParams param) {
        jumpToMain(activity, param);
        String path = param.getString("path","");
        String miniAppId = param.getString("miniappid","");
        // release_type defaults to 0 and is passed to the launch unchanged.
        int releaseType = param.getInt("release_type",0);
        String source = param.getString("source","");


        if(!TextUtils.isEmpty(miniAppId)){
            // Launches from the splash screen skip the confirmation dialog
            if(!"splash".equals(source)){
                showConfirmDialog(activity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        // path, miniAppId and releaseType are effectively final locals captured
                        // here, so the launch uses the values read when handle ran.
                        ShareHelper.launchMiniProgram(path, miniAppId, releaseType);
                    }
                });

            }else{
                ShareHelper.launchMiniProgram(path, miniAppId, releaseType);
            }
        }

        // This check is independent of the launch branch, so the event is reported whenever the
        // app id and push source match, even if the dialog is shown and then cancelled.
        if (miniAppId != null && miniAppId.equalsIgnoreCase("YOUR_MINI_PROGRAM_ID") && source != null && source.equalsIgnoreCase(JumpConstants.PUSH_SOURCE)) {
            ReportFacade.reportEvent(83570);
        }
    }

    @Override
    public String getName() {
        return "OpenMiniProgram";
    }
}
