/*
 * Builds and posts the app's system notifications through one lazily created shared instance. Each
 * public show method creates its builder on first use, picks a notification id, builds a
 * PendingIntent for the target screen using that id as the request code, and hands everything to
 * showNotification, which fills the builder and posts it. Backup and transmit-center notifications
 * share one builder, while transfer-station and push notifications each have their own. Fixed ids
 * make repeated calls replace the same notification, while push notifications take ascending ids
 * from a static counter so each stays separate.
 */
package com.tencent.gallerymanager.business.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.business.transferstation.TransferStationActivity;
import com.tencent.gallerymanager.ui.main.FrameActivity;
import com.tencent.gallerymanager.util.NotificationUtils;

public class NotificationHelper {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private volatile static NotificationHelper instance;
    private Bitmap defaultIcon;

    /**
     * Starts above the fixed ids used below (1004 to 1013), so push ids do not clash with them.
     */
    private static int nextNotificationId = 10000;

    private Context appContext;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder transmitBuilder; // 消息中心，备份等 总的builder
    private NotificationCompat.Builder unitPushBuilder;
    private NotificationCompat.Builder transferBuilder;

    private NotificationHelper(Context context) {
        // Only the application context is kept, so the long-lived singleton holds no reference to
        // an activity.
        appContext = context.getApplicationContext();
        notificationManager =
                (NotificationManager) appContext.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        defaultIcon = BitmapFactory.decodeResource(appContext.getResources(), R.mipmap.ic_launcher);
    }

    private Bitmap getDefaultIcon() {
        // A recycled bitmap cannot be drawn, so the launcher icon is decoded again whenever the
        // cached one is missing or recycled.
        if (defaultIcon == null || defaultIcon.isRecycled()) {
            defaultIcon = BitmapFactory.decodeResource(appContext.getResources(), R.mipmap.ic_launcher);
        }
        return defaultIcon;
    }

    /**
     * The context is used only by the first call that creates the instance; later calls ignore it.
     */
    public static NotificationHelper getInstance(Context context) {
        if (null == instance) {
            synchronized (NotificationHelper.class) {
                if (null == instance) {
                    instance = new NotificationHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * 备份、恢复等消息逻辑
     */
    public static PendingIntent createBackupPendingIntent(Context context, int notificationId, int mCurrentLabel) {
        Intent intent = new Intent(context, FrameActivity.class);
        intent.putExtra("extra_from", "back_up_notification_relation");
        intent.putExtra("extra_label", mCurrentLabel);
        // With FLAG_UPDATE_CURRENT, a later call with the same request code replaces the extras of
        // the existing PendingIntent, so the latest label wins; different ids keep each
        // notification's intent separate.
        return PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 清理大师中转站
     */
    public static PendingIntent createTransferStationPendingIntent(Context context, int notificationId) {
        Intent intent = new Intent(context, TransferStationActivity.class);
        intent.putExtra("from_source", "transfer_station_notification");
        return PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 消息中心逻辑
     */
    public static PendingIntent createTransmitPendingIntent(Context context, int notificationId, boolean toUpload) {
        Intent intent = new Intent(context, FrameActivity.class);
        intent.putExtra("extra_from", "transmit_center_notification");
        intent.putExtra("EXTRA_TO_UPLOAD", toUpload);
        return PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * UnitPush推送逻辑
     */
    public static PendingIntent createUnitPushPendingIntent(Context context, int notificationId, String url) {
        Intent intent = new Intent();
        if (TextUtils.isEmpty(url)) {
            intent.setClass(context, FrameActivity.class);
        } else {
            Uri fixScheme = Uri.parse(url + "&push_from=1");
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(fixScheme);
        }
        intent.putExtra("extra_from", "unit_push");
        return PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 显示自定义通知
     */
    private void showNotification(NotificationCompat.Builder builder, int id, String ticker, String title,
                                  String content,
                                  boolean usWhen,
                                  int smallIcon,
                                  @Nullable Bitmap largeIcon,
                                  PendingIntent pi,
                                  boolean ongoing,
                                  boolean autoCancel) {
        // The builder is reused across calls, so each of these fields is set again every time,
        // replacing values from the previous notification.
        builder.setContentTitle(title).setContentText(content).setContentIntent(pi).setTicker(ticker)
                .setAutoCancel(autoCancel).setOngoing(ongoing).setDefaults(Notification.DEFAULT_LIGHTS)
                .setSmallIcon(smallIcon);

        // The large icon is applied only on API 16 and above and only when one is given.
        if (largeIcon != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setLargeIcon(largeIcon);
        }

        if (usWhen) {
            builder.setWhen(System.currentTimeMillis());
        }
        // With usWhen false no timestamp is set and the time is hidden.
        builder.setShowWhen(usWhen);
        Notification notification = builder.build();
        // Exceptions from posting are caught and printed, so callers never see a failure.
        try {
            notificationManager.notify(id, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancelNotification(int id) {
        if (notificationManager != null) {
            notificationManager.cancel(id);
        }
    }

    /**
     * 用于显示清理大师中转站相关的通知
     */
    public void showTransferStationNotification(String ticker, String title, String content) {
        if (transferBuilder == null) {
            transferBuilder = NotificationUtils.createNotificationBuilder(appContext);
        }
        // Fixed id, so a new transfer-station notification replaces the one already shown.
        int id = 1013;
        showNotification(transferBuilder, id, ticker, title, content, false,
                R.mipmap.ic_launcher, getDefaultIcon(), createTransferStationPendingIntent(appContext,
                        id), false, true);
    }


    /**
     * 备份相关的提示
     */
    public void showTransmitNotification(String title, String content, int mCurrentLabel) {
        if (transmitBuilder == null) {
            transmitBuilder = NotificationUtils.createNotificationBuilder(appContext);
        }
        int id = 1008;
        showNotification(transmitBuilder, id, appContext.getString(R.string.transmit_ticker_notify), title, content,
                false, R.mipmap.ic_launcher, getDefaultIcon(), createBackupPendingIntent(appContext, id,
                        mCurrentLabel), false, true);
        // A report item is added on every call, after the notification is posted.
        ReportFacade.addItem(82347);
    }

    /**
     * 消息中心公用一条消息
     */
    public void showTransmitCenterNotification(String title, String springboard, boolean isUpload, boolean ongoing) {
        if (transmitBuilder == null) {
            transmitBuilder = NotificationUtils.createNotificationBuilder(appContext);
        }
        int notification_id;
        // Upload and other transfers use different ids, so both can be shown at once even though
        // they share a builder.
        if (isUpload) {
            notification_id = 1004;
        } else {
            notification_id = 1005;
        }

        // autoCancel is the opposite of ongoing: a running transfer cannot be swiped away or
        // dismissed by a tap, and a finished one disappears when tapped.
        showNotification(transmitBuilder, notification_id,
                appContext.getString(R.string.transmit_ticker_notify), title, springboard,
                false, R.mipmap.ic_launcher, getDefaultIcon(), createTransmitPendingIntent(appContext,
                        notification_id, isUpload), ongoing, !ongoing);
    }

    /**
     * unitpush 逻辑
     */
    public int showUnitPushNotification(String title, String springboard, String url) {
        if (unitPushBuilder == null) {
            unitPushBuilder = NotificationUtils.createNotificationBuilder(appContext);
        }
        // The id is taken before the counter increments, so the first push gets 10000 and the next
        // 10001. The id is returned so the caller can remove the notification later with
        // cancelNotification.
        int notification_id = nextNotificationId;
        nextNotificationId++;
        showNotification(unitPushBuilder, notification_id, "", title, springboard, false, R.mipmap.ic_launcher,
                getDefaultIcon(), createUnitPushPendingIntent(appContext, notification_id, url), false, true);
        return notification_id;
    }


}
