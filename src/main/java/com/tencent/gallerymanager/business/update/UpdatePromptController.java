/*
 * Shows the update dialogs for one update command and starts the download. startForcedUpdate and
 * startOptionalUpdate store the activity and command in fields, then send message 2 or 1 to a
 * Handler, so the dialog is built when the handler's looper handles that message rather than
 * inside the caller. The forced dialog cannot be cancelled and offers only download or finishing
 * the activity, while the optional one can be dismissed. downloadUpdate chooses a path from the SD
 * card state and the mandatory flag: it opens the command's url in a browser, or shows an
 * UpdateNotification with a toast. Each instance holds one activity and command, so calling a
 * start method again replaces them.
 */
package com.tencent.gallerymanager.business.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.util.ToastUtils;
import common.foundation.platform.app.base.context.AppContextHolder;
import app.storage.FileUtil;

public class UpdatePromptController {
    private Activity activity;

    private com.tencent.gallerymanager.cloudconfig.galrodor.business.softupdate.SoftUpdateGalroDor updateCmd;

    private void showForcedUpdateDialog() {
        if (updateCmd == null) {
            return;
        }
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setMessageRes(R.string.str_update_new_feature);
        builder.setIconRes(R.mipmap.dialog_image_type_success);
        builder.setContentText(updateCmd.feature);

        builder.setNegativeButton(R.string.str_update_download, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only a successful start closes this dialog and shows the waiting dialog; on
                // false the forced dialog stays up and the user must still choose.
                if (downloadUpdate(updateCmd, true)) {
                    showDownloadingDialog();
                    dialog.dismiss();
                }
            }
        });
        builder.setPositiveButton(R.string.str_update_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Exit finishes the hosting activity, which is the only other way out of the
                // forced dialog.
                activity.finish();
            }
        });

        Dialog dialog = builder.createDialog(55);
        // A null dialog from the builder, or an activity that is already finishing, means nothing
        // is shown.
        if (dialog != null && !activity.isFinishing()) {
            // Not cancellable, so the back key cannot dismiss the forced choice.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    private void showOptionalUpdateDialog() {
        if (updateCmd == null) {
            return;
        }
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setMessageRes(R.string.str_update_new_feature);
        builder.setIconRes(R.mipmap.dialog_image_type_success);
        builder.setContentText(updateCmd.feature);

        builder.setNegativeButton(R.string.str_update_download, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downloadUpdate(updateCmd, true);
                // The optional dialog closes whatever downloadUpdate returns.
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        Dialog dialog = builder.createDialog(55);
        if (dialog != null && !activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates the
     * controller, so the dialogs are built on that thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 opens the optional dialog and 2 the forced one; any other value is
            // ignored.
            switch (msg.what) {
                case 1:
                    showOptionalUpdateDialog();
                    break;
                case 2:
                    showForcedUpdateDialog();
                    break;
            }
        }
    };

    private void showDownloadingDialog() {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setTitleRes(R.string.str_update_new_feature);
        builder.setMessageRes(R.string.str_update_waiting_download_new_version);
        builder.setNegativeButton(R.string.str_update_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });

        Dialog dialog = builder.createDialog(1);
        if (dialog != null && !activity.isFinishing()) {
            // The waiting dialog also cannot be cancelled; its only button finishes the activity.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    public void startForcedUpdate(Activity activity, com.tencent.gallerymanager.cloudconfig.galrodor.business.softupdate.SoftUpdateGalroDor updateCmd) {
        this.activity = activity;
        this.updateCmd = updateCmd;

        // The two start methods differ only in the message sent: 2 here, 1 for the optional
        // update.
        handler.sendEmptyMessage(2);
    }

    public void startOptionalUpdate(Activity activity, com.tencent.gallerymanager.cloudconfig.galrodor.business.softupdate.SoftUpdateGalroDor updateCmd) {
        this.activity = activity;
        this.updateCmd = updateCmd;

        handler.sendEmptyMessage(1);
    }

    public boolean downloadUpdate(com.tencent.gallerymanager.cloudconfig.galrodor.business.softupdate.SoftUpdateGalroDor updateCmd, boolean isMandatory) {
        String versionStr = "" + updateCmd.version.pversion + updateCmd.version.cversion + updateCmd.version.hotfix;
        boolean isSdReady = FileUtil.isSdCardMounted();
        // With no mounted SD card, a mandatory update falls back to the browser, while an optional
        // one still goes through the notification with isSdReady false.
        if (!isSdReady) {
            //如果不能存储了，尝试浏览器下载
            if (isMandatory) {
                //尝试直接启动浏览器下载Apk
                if (updateCmd.url != null && updateCmd.url.length() != 0) {
                    final Uri uri2 = Uri.parse(updateCmd.url);
                    final Intent browserIntent = new Intent("android.intent.action.VIEW", uri2);
                    browserIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Launched from the application context rather than the activity; true tells
                    // the caller the download was handed to the browser.
                    AppContextHolder.appContext.startActivity(browserIntent);
                    return true;
                }
                return false;
            } else {
                // While UpdateNotification.isPaused is set, no notification is shown and false is
                // returned.
                if (UpdateNotification.isPaused) {
                    return false;
                }
                UpdateNotification notification = new UpdateNotification();
                notification.show(updateCmd, isMandatory, isSdReady);
                ToastUtils.showBottomTipByRes(R.string.str_update_downloading, ToastUtils.TipType.TYPE_GREEN);
                return true;
            }
        } else {
            // Same rule with a mounted card: a paused notification blocks a new one and returns
            // false.
            if (UpdateNotification.isPaused) {
                return false;
            }
            UpdateNotification notification = new UpdateNotification();
            // isSdReady is passed through, so the notification knows which storage state it was
            // started under.
            notification.show(updateCmd, isMandatory, isSdReady);
            ToastUtils.showBottomTipByRes(R.string.str_update_downloading, ToastUtils.TipType.TYPE_GREEN);
            return true;
        }
    }

}
