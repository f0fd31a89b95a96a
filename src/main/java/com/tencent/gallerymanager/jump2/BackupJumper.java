/*
 * Handles a backup jump. It first requests the main screen, then asks the user to log in. After
 * that it either shows a cloud dialog tied to the passed QQ account, or goes straight to starting
 * a backup. A backup starts only when ImageManager counts at least one image; if it counts none,
 * the check waits 500 ms and tries once more. The activity passed to handle is kept in a field so
 * that this later, possibly delayed, backup start can use it.
 */
package com.tencent.gallerymanager.jump2;

import android.app.Activity;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.jump.model.JumpParams;
import com.tencent.gallerymanager.ui.main.FrameActivity;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.account.login.VipExpiryNotifier;
import com.tencent.gallerymanager.ui.main.tips.TipInfo;
import com.tencent.gallerymanager.ui.main.tips.TransmitTipsManager;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public class BackupJumper extends JumpHandler {

    /**
     * Set in handle before the login prompt is shown, so it is already filled when a callback or
     * delayed retry calls tryShowBackupTip.
     */
    private Activity activity;


    /**
     * 有图片时添加备份提示并开始备份
     */
    private boolean tryShowBackupTip() {
        // A count of zero queues no tip and returns false, which lets checkBackupTipDelayed retry
        // once.
        int imageCount = ImageManager.getInstance().getImageCount();
        if (imageCount > 0) {
            final TipInfo tipInfo = new TipInfo();
            tipInfo.type = 9;
            TransmitTipsManager.getInstance().addTask(tipInfo);
            GalleryActionUtils.startBackup(activity);
            return true;
        }
        return false;
    }


    /**
     * Tries at once and, on failure, posts exactly one retry 500 ms later on the app handler;
     * there is no third attempt. 81440 records a started backup on either attempt, and 81442
     * records that both attempts found no images.
     */
    private void checkBackupTipDelayed() {
        if (tryShowBackupTip()) {
            ReportFacade.addItem(81440);
        } else {
            // 延迟后再尝试一次
            AppManager.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (tryShowBackupTip()) {
                        ReportFacade.addItem(81440);
                    } else {
                        ReportFacade.addItem(81442);
                    }
                }
            }, 500);
        }
    }

    @Override
    public void handle(Activity activity, JumpParams jumpParams) {
        // jumpToMain runs first, so the main screen is requested before the login prompt appears.
        jumpToMain(activity, jumpParams);
        this.activity = activity;
        // Missing values default to empty strings, which are passed unchanged to the cloud dialog.
        final String qqNumber = jumpParams.getString("qqnumber", "");
        final String qqNickname = jumpParams.getString("qqnickname", "");

        LoginPrompt loginPrompt = LoginPrompt.fromActivity(activity);
        loginPrompt.setTitle(GalleryActionUtils.getStringRes(R.string.dialog_login_msg_backup));
        // The success flag is never read, so the steps below follow any login result.
        loginPrompt.show(new LoginCallback() {
            @Override
            public void onLoginResult(boolean success) {
                String strQQTips = GalleryActionUtils.getStringRes(R.string.mmgr_jump_support_backup_dialog_qq_tips);
                String strWXTips = GalleryActionUtils.getStringRes(R.string.mmgr_jump_support_backup_dialog_wx_tips);
                // When the notifier reports it handled the jump (true), the backup check is handed
                // to it as a Runnable and 81568 is reported; when it returns false, the check runs
                // right away.
                boolean handle = VipExpiryNotifier.showJumpToCloudDialog(activity, FrameActivity.class, qqNumber, qqNickname, strQQTips, strWXTips, new Runnable() {
                    @Override
                    public void run() {
                        checkBackupTipDelayed();
                    }
                });
                if (!handle) {
                    checkBackupTipDelayed();
                } else {
                    ReportFacade.addItem(81568);
                }
            }
        });
    }

    @Override
    public String getName() {
        return "PIBackup";
    }
}
