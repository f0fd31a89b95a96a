/*
 * Shows the transfer-station dialogs and decides when to prompt the user about station files that
 * are not yet on the device. Three preference flags tie the calls together: T_S_C_D_S marks that
 * the first-time guide was shown, T_S_I_C_S makes the next pending check skip once, and
 * T_S_U_D_L_S stores the time of the last prompt so the pending check runs at most once per
 * calendar day. The pending check loads all station items, converts them, counts missing local
 * files on the UI thread and, if any are missing, shows a dialog plus a system notification. Every
 * dialog is built through DialogManager, keyed by the activity class.
 */
package com.tencent.gallerymanager.business.transferstation.actions;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.business.notification.NotificationHelper;
import com.tencent.gallerymanager.business.transferstation.TransferStationActivity;
import com.tencent.gallerymanager.business.transferstation.bean.DialogParams;
import com.tencent.gallerymanager.business.transferstation.callback.TaskCallback;
import com.tencent.gallerymanager.cloud.core.cache.callback.ShellListCallback;
import com.tencent.gallerymanager.privacy.sync.TransferStationManager;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.clouddata.bean.CloudTransferStationImageInfo;
import com.tencent.gallerymanager.item.CloudTransferItem;
import com.tencent.gallerymanager.loader.CloudTransferLoader;
import com.tencent.gallerymanager.loader.ResultCallback;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.prefs.ChannelManager;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.TextButtonDialog;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.TimelineDateUtil;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class TransferStationHelper {

    /**
     * True only when a prompt time has been stored and it falls on the same day as now. The -1
     * default means none was recorded, which counts as outside the window, so the first check
     * runs.
     */
    private static boolean isWithinUploadWindow() {
        long last = PrefStore.getInstance().getLong("T_S_U_D_L_S", -1);
        long now = System.currentTimeMillis();
        if (last == -1) {
            return false;
        }
        return TimelineDateUtil.isSameDay(last, now);
    }

    /**
     * 是否为需要特殊处理的渠道号
     */
    public static boolean isSpecialChannel() {
        // Compares the current channel against two fixed channel IDs; any other value, including
        // null, gives false.
        String channel = ChannelManager.getInstance().getChannel();
        if ("102321".equals(channel) || "106620".equals(channel)) {
            return true;
        }
        return false;
    }

    /**
     * 显示中转站提示弹框
     */
    public static void showTransferDialog(Activity activity, DialogParams dp, final TaskCallback task) {
        // Both the activity and the parameters are required; if either is missing, nothing is
        // shown.
        if (null == activity) {
            return;
        }
        if (dp == null) {
            return;
        }
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setIconRes(dp.iconRes);
        builder.setMessage(dp.title);
        builder.setContentText(dp.message);
        // The negative button carries dp.positiveText and is the one that runs the task before
        // dismissing. The positive button carries dp.negativeText and only dismisses. Callers fill
        // the fields to match this layout and leave negativeText empty.
        builder.setNegativeButton(dp.positiveText, (dialog, which) -> {
            if (null != task) {
                task.onComplete();
            }
            dialog.dismiss();
        });
        builder.setPositiveButton(dp.negativeText, (dialog, which) -> dialog.dismiss());
        // Touching outside does not close the dialog, so the user has to press a button.
        builder.setCanceledOnTouchOutside(false);
        builder.createDialog(54).show();
    }

    public static void showOpenWxDialog(final Activity activity, String title, String message) {
        if (null == activity) {
            return;
        }
        // Both texts must be non-empty; otherwise no dialog appears.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(message)) {
            return;
        }
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setTitle(title);
        builder.setMessage(message);
        // No listener is attached to this button. The view click listener set on the built dialog
        // below closes whatever DialogManager holds for this activity class.
        builder.setNegativeButton(GalleryActionUtils.getStringRes(R.string.open_wx), null);
        // The cast requires createDialog to return a TextButtonDialog for this dialog type; any
        // other type throws ClassCastException.
        TextButtonDialog dialog = (TextButtonDialog) builder.createDialog(52);

        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogManager.dismissDialog(activity.getClass());
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        // Neither the back key nor an outside touch dismisses it, which leaves the click listener
        // above as the way to close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 首次展示中转站引导弹框
     */
    public static void showFirstTimeDialog(final Activity activity) {
        if (null == activity) {
            return;
        }
        DialogParams dp = new DialogParams();
        // T_S_C_D_S makes this a one-time guide: once it is set, later calls return before
        // reporting or writing anything.
        if (PrefStore.getInstance().getBoolean("T_S_C_D_S", false)) {
            return;
        }
        // 通知上报一次
        ReportFacade.addItem(83303);
        // Setting T_S_I_C_S makes the next checkAndNotifyPending call skip once. Storing the
        // current time in T_S_U_D_L_S stops the pending check from running again the same day.
        // Together they keep a pending prompt from following right after the guide.
        PrefStore.getInstance().putBoolean("T_S_I_C_S", true);
        PrefStore.getInstance().putBoolean("T_S_C_D_S", true);
        PrefStore.getInstance().putLong("T_S_U_D_L_S", System.currentTimeMillis());
        dp.iconRes = R.mipmap.transfer_station_default_dialog_1;
        dp.title = GalleryActionUtils.getStringRes(R.string.transfer_station_main_title);
        dp.message = GalleryActionUtils.getStringRes(R.string.transfer_station_dialog_defalut_text_mian);
        dp.positiveText = GalleryActionUtils.getStringRes(R.string.transfer_station_dialog_defalut_text_sub);
        // Empty because this field labels the button that only dismisses in showTransferDialog.
        dp.negativeText = "";

        showTransferDialog(activity, dp, new TaskCallback() {
            @Override
            public void onComplete() {
                // Reported only when the user presses the task button, which then opens the
                // station screen.
                ReportFacade.addItem(83304);
                TransferStationActivity.start(activity, "");

            }
        });
    }

    /**
     * Runs the daily pending-download prompt. The order of steps matters: the one-shot skip flag
     * is checked and cleared first, then the day check runs. The new timestamp is written before
     * the load starts, so a slow or failing load still counts as today's check.
     */
    public static void checkAndNotifyPending(final Activity activity) {
        if (null == activity) {
            return;
        }
        // Set by showFirstTimeDialog and cleared here, so exactly one call is skipped.
        if (PrefStore.getInstance().getBoolean("T_S_I_C_S", false)) {
            PrefStore.getInstance().putBoolean("T_S_I_C_S", false);
            return;
        }
        if (!isWithinUploadWindow()) {
            long now = System.currentTimeMillis();
            // Written before loading, so repeated calls on the same day return early even while
            // this load is still running.
            PrefStore.getInstance().putLong("T_S_U_D_L_S", now);

            TransferStationManager.getInstance().loadAllData(new ShellListCallback<CloudTransferItem>() {
                // The counter belongs to this callback object and is only changed inside the
                // UI-thread runnable below.
                final AtomicInteger missingCount = new AtomicInteger(0);

                @Override
                public void onResult(int status, ArrayList<CloudTransferItem> data) {
                    // Turns the loaded station items into image infos whose local files can then
                    // be checked.
                    new CloudTransferLoader(PhotoStatus.TRANSFER_STATION).loadItems(data, false, new ResultCallback<CloudTransferStationImageInfo>() {
                        @Override
                        public void onResult(final ArrayList<CloudTransferStationImageInfo> result) {
                            // Counting, the dialog and the notification all run on the activity's
                            // UI thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A null or empty result leaves the count at zero, so nothing
                                    // is shown.
                                    if (!CollectionUtils.isCollectionEmpty(result)) {
                                        for (CloudImageInfo info : result) {
                                            // HEIC items that have a second display name are
                                            // checked by that path; every other item is checked
                                            // through its own info. Each missing file adds one.
                                            if (ImageInfoUtils.isHeic(info) && !TextUtils.isEmpty(info.displayName2)) {
                                                if (!ImageInfoUtils.hasLocalFileForPath(info.displayName2)) {
                                                    missingCount.incrementAndGet();
                                                }
                                            } else {
                                                if (!ImageInfoUtils.hasLocalFile(info)) {
                                                    missingCount.incrementAndGet();
                                                }
                                            }
                                        }
                                    }
                                    if (missingCount.get() > 0) {
                                        int downloadNum = missingCount.get();
                                        StringBuilder numStr = new StringBuilder();
                                        // Counts of 10000 or more are shown in units of 万 using
                                        // integer division: 23456 becomes "2万", while 9999 stays
                                        // "9999".
                                        if (downloadNum >= 10000) {
                                            numStr.append(downloadNum / 10000).append("万");
                                        } else {
                                            numStr.append(downloadNum);
                                        }
                                        // 上报弹框展示
                                        DialogParams dp = new DialogParams();
                                        ReportFacade.addItem(83305);
                                        dp.iconRes = R.mipmap.transfer_station_default_dialog_2;
                                        // The formatted count fills the placeholder in the title
                                        // string.
                                        dp.title = String.format(GalleryActionUtils.getStringRes(R.string.transfer_station_dialog_second_main_text), numStr);
                                        dp.message = GalleryActionUtils.getStringRes(R.string.transfer_station_dialog_second_sub_text);
                                        dp.positiveText = GalleryActionUtils.getStringRes(R.string.transfer_station_see_right_now);
                                        dp.negativeText = "";

                                        showTransferDialog(activity, dp, new TaskCallback() {
                                            @Override
                                            public void onComplete() {
                                                ReportFacade.addItem(83306);
                                                TransferStationActivity.start(activity, "");
                                            }
                                        });

                                        // 上报通知
                                        ReportFacade.addItem(83332);
                                        NotificationHelper.getInstance(AppContextHolder.context).showTransferStationNotification(GalleryActionUtils.getStringRes(R.string.app_name),
                                                GalleryActionUtils.getStringRes(R.string.transfer_station_notification_main_tips),
                                                GalleryActionUtils.getStringRes(R.string.transfer_station_notification_sub_tips));
                                    }
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    /**
     * 显示绑定确认弹框
     */
    public static void showBindDialog(final Activity activity, String title, String message, final TaskCallback postTask) {
        // Requires an activity and a non-empty title and message; otherwise it returns without
        // showing anything.
        if (null == activity) {
            return;
        }
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(message)) {
            return;
        }
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());

        builder.setTitle(title);
        builder.setMessage(message);
        // The bind button runs postTask if one is given; the cancel button's listener does nothing
        // itself.
        builder.setNegativeButton(GalleryActionUtils.getStringRes(R.string.bind), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (postTask != null) {
                    postTask.onComplete();
                }
            }
        });
        builder.setPositiveButton(GalleryActionUtils.getStringRes(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.createDialog(2).show();
    }


}
