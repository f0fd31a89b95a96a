/*
 * Opens cloud space from a plugin jump after a login prompt whose title comes from an HTML string
 * resource. When login finishes, the notifier may show a cloud dialog for the passed QQ account.
 * If it reports handling the jump, opening cloud space is left to the Runnable handed to it and
 * 81568 is reported. Otherwise cloud space opens right away. Each opening of cloud space reports
 * 81569.
 */
package com.tencent.gallerymanager.jump2;

import android.app.Activity;
import android.text.Html;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.jump.model.JumpParams;
import com.tencent.gallerymanager.ui.main.FrameActivity;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.account.login.VipExpiryNotifier;
import com.tencent.gallerymanager.ui.main.cloudspace.CloudSpaceMainActivity;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public class PluginCloudJumper extends JumpHandler {

    /**
     * Returns true as soon as the prompt is shown; the later login result never reaches the
     * caller.
     */
    private boolean openCloudLogin(final Activity activity, JumpParams jumpParams) {
        final String qqNumber = jumpParams.getString("qqnumber", "");
        final String qqNickname = jumpParams.getString("qqnickname", "");

        LoginPrompt loginPrompt = LoginPrompt.fromActivity(activity);
        // Html.fromHtml turns markup in the string resource into styled text, unlike
        // BackupJumper's plain title.
        loginPrompt.setTitle(Html.fromHtml(GalleryActionUtils.getStringRes(R.string.dialog_login_msg_open_cloud)));
        loginPrompt.show(new LoginCallback() {
            @Override
            public void onLoginResult(boolean success) {
                String strQQTips = GalleryActionUtils.getStringRes(R.string.mmgr_jump_cloud_dialog_qq_tips);
                String strWXTips = GalleryActionUtils.getStringRes(R.string.mmgr_jump_cloud_dialog_wx_tips);
                // The same open-and-report steps appear in the Runnable and in the false branch,
                // so either path opens cloud space exactly once.
                boolean handle = VipExpiryNotifier.showJumpToCloudDialog(activity, FrameActivity.class, qqNumber, qqNickname, strQQTips, strWXTips, new Runnable() {
                    @Override
                    public void run() {
                        CloudSpaceMainActivity.start(activity);
                        ReportFacade.addItem(81569);
                    }
                });
                if (!handle) {
                    CloudSpaceMainActivity.start(activity);
                    ReportFacade.addItem(81569);
                } else {
                    ReportFacade.addItem(81568);
                }

            }
        });
        return true;
    }

    @Override
    public void handle(Activity activity, JumpParams jumpParams) {
        jumpToMain(activity, jumpParams);
        openCloudLogin(activity, jumpParams);
    }

    @Override
    public String getName() {
        return "PICloud";
    }
}
