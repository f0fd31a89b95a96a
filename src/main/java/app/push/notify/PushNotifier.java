package app.push.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.tencent.qqpimsecure.pushcore.api.handle.NotificationBundle;

/**
 * Posts the status-bar notifications of the push core on one channel. show returns false when the
 * notification could not be posted (not initialised, no title, or notifications blocked).
 */
public class PushNotifier {
    private static final String CHANNEL_ID = "push_core";
    private static final PushNotifier INSTANCE = new PushNotifier();
    private Context context;

    public static PushNotifier getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        NotificationManager manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public boolean show(NotificationBundle bundle) {
        if (context == null || bundle == null || bundle.title == null) {
            return false;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !manager.areNotificationsEnabled())) {
            return false;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(bundle.smallIconResId)
                .setContentTitle(bundle.title)
                .setContentText(bundle.content)
                .setContentIntent(bundle.pendingIntent)
                .setAutoCancel(true);
        if (bundle.largeIconResId > 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), bundle.largeIconResId));
        }
        if (bundle.action1 != null) {
            builder.addAction(0, bundle.actionTile1, bundle.action1);
        }
        if (bundle.action2 != null) {
            builder.addAction(0, bundle.actionTile2, bundle.action2);
        }
        if (bundle.action3 != null) {
            builder.addAction(0, bundle.actionTile3, bundle.action3);
        }
        Notification notification = builder.build();
        manager.notify(bundle.ntId, notification);
        return true;
    }
}
