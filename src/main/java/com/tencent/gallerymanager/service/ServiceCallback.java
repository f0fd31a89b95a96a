package com.tencent.gallerymanager.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.bean.AlbumCardInfo;
import com.tencent.gallerymanager.business.notification.NotificaitonAlarmReceiver;
import com.tencent.gallerymanager.event.CardRefreshEvent;
import com.tencent.gallerymanager.event.CloudStateEvent;
import com.tencent.gallerymanager.service.smartchoice.core.controller.SmartChoiceCallback;
import com.tencent.gallerymanager.service.smartchoice.core.controller.SmartChoiceController;
import com.tencent.gallerymanager.util.LogUtil;
import com.tencent.gallerymanager.util.NotificationUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * SmartChoiceService's side of a finished scan: tells an open smart-choice screen to reload (and
 * that the scan is over), and for the notification action tells the user about the albums found
 * for the first time; tapping the notice goes through NotificaitonAlarmReceiver.
 */
public class ServiceCallback implements SmartChoiceCallback {
    static final int NOTIFICATION_ID = 1021;
    private final SmartChoiceService service;

    public ServiceCallback(SmartChoiceService service) {
        this.service = service;
    }

    @Override
    public void onScanFinished(String action, ArrayList<AlbumCardInfo> newCards) {
        EventBus.getDefault().post(new CloudStateEvent(1));
        EventBus.getDefault().post(new CardRefreshEvent(1));
        if (SmartChoiceController.ACTION_NOTIFICATION.equals(action) && newCards != null && !newCards.isEmpty()) {
            showNotification(newCards.size());
        }
    }

    private void showNotification(int count) {
        Context context = service.getApplicationContext();
        NotificationCompat.Builder builder = NotificationUtils.createNotificationBuilder(context);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (builder == null || manager == null) {
            return;
        }
        Intent click = new Intent(context, NotificaitonAlarmReceiver.class);
        click.setAction("com.tencent.gallerymanage.android.action.ALARM_SMART_CHOICE_NOTIFICAITON_CLICKED");
        PendingIntent pending = PendingIntent.getBroadcast(context, NOTIFICATION_ID, click,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.smart_choice_notify_title))
                .setContentText(context.getResources().getQuantityString(R.plurals.smart_choice_notify_content, count, count))
                .setContentIntent(pending)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
        LogUtil.i("SmartChoiceService", "smart choice notification shown, albums " + count);
    }
}
