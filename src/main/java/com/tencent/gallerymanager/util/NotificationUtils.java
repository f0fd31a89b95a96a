/*
 * Collects notification helpers. They build a NotificationCompat.Builder on a shared
 * low-importance channel, judge whether the system notification theme uses light text, check
 * whether notifications are enabled, and open settings screens. The light-text check inflates the
 * default notification layout, reads a text color from it and compares that color with black by
 * RGB distance. The settings helpers choose a screen by API level and fall back to the general
 * settings page when opening the app details page throws.
 */
package com.tencent.gallerymanager.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.LinkedList;

public class NotificationUtils {


    public static NotificationCompat.Builder createNotificationBuilder(Context context) {

        NotificationCompat.Builder builder = null;
        String id = "channel_1";
        String description = "普通通知";
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationManager mNotificationManager =
                (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from Android O onward. Creating a channel id that already exists updates
        // its name rather than resetting the user's settings, so each call may repeat it. If the
        // manager is unavailable the method returns null, so callers must check the result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mNotificationManager != null) {
                NotificationChannel mChannel = new NotificationChannel(id, description, importance);
                mNotificationManager.createNotificationChannel(mChannel);
                builder = new NotificationCompat.Builder(context, id);
            }
        } else {
            // Before O the channel id is not used, so an empty id is enough.
            builder = new NotificationCompat.Builder(context, "");
        }
        return builder;
    }

    /**
     * Walks the tree breadth-first, using the list as a queue: child groups are appended, then the
     * head is processed and removed. The result is the color of the last TextView visited whose
     * color is not -1 (opaque white), or 0 when there is none.
     */
    private static int findTextColor(ViewGroup root) {
        LinkedList<ViewGroup> linkedList = new LinkedList<>();
        linkedList.add(root);

        int currentTextColor = 0;
        while (linkedList.size() > 0) {
            ViewGroup parentView = linkedList.getFirst();
            for (int i = 0; i < parentView.getChildCount(); i++) {
                if (parentView.getChildAt(i) instanceof ViewGroup) {
                    linkedList.add((ViewGroup) parentView.getChildAt(i));
                } else if (parentView.getChildAt(i) instanceof TextView) {
                    if (((TextView) parentView.getChildAt(i)).getCurrentTextColor() != -1) {
                        currentTextColor = ((TextView) parentView.getChildAt(i)).getCurrentTextColor();
                    }
                }
            }
            linkedList.remove(parentView);
        }
        return currentTextColor;
    }

    public static int getNotificationTextColor(Context context) {
        // Inflating the support library's default content layout shows the text color the system
        // applies to notifications, without posting a notification.
        RemoteViews contentView = new NotificationCompat.Builder(context).createContentView();
        ViewGroup root = (ViewGroup) LayoutInflater.from(context).inflate(contentView.getLayoutId(),
                null, false);
        // The platform title view is preferred; the tree search runs only for layouts that lack
        // it.
        if (root.findViewById(android.R.id.title) != null) {
            return ((TextView) root.findViewById(android.R.id.title)).getCurrentTextColor();
        }
        return findTextColor(root);
    }

    /**
     * 判断 Notification 是否是 Light
     */

    public static boolean isNotificationColorLight(Context context) {
        // Light means the text is far from black. White text is about 441 away, so it returns
        // true; a fallback color of 0 becomes opaque black and returns false.
        return !isColorSimilar(Color.BLACK, getNotificationTextColor(context));
    }

    public static boolean areNotificationsEnabled2(Context context) {
        NotificationManagerCompat managerCompat = NotificationManagerCompat.from(context.getApplicationContext());
        return managerCompat.areNotificationsEnabled();
    }

    private static boolean isColorSimilar(int color1, int color2) {
        // Forcing full alpha makes the comparison ignore transparency.
        int blurred1 = color1 | 0xFF000000;
        int blurred2 = color2 | 0xFF000000;
        double distance = Math.sqrt(
                Math.pow(Color.red(blurred1) - Color.red(blurred2), 2) + Math.pow(
                        Color.green(blurred1) - Color.green(blurred2), 2) + Math.pow(
                        Color.blue(blurred1) - Color.blue(blurred2), 2));
        // For example, black against gray 0x606060 gives sqrt(3 × 96²) ≈ 166, which is below 180,
        // so the two count as similar.
        return distance < 180;
    }

    public static void openNotificationSettings(Activity activity) {
        // On O and later the app's own notification page is opened directly. Earlier versions show
        // a toast asking the user to turn on the app's notification permission in system settings,
        // then take the compat route.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent localIntent = new Intent();
            //直接跳转到应用通知设置的代码：
            localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            localIntent.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
            localIntent.putExtra("android.provider.extra.CHANNEL_ID", activity.getApplicationInfo().uid);
            activity.startActivity(localIntent);
        } else {
            ToastUtils.showBottomTip("请前往手机系统通知设置处，开启相册管家通知权限", ToastUtils.TipType.TYPE_GREEN);
            openNotificationSettingsCompat(activity);
        }
    }

    /**
     * 开启应用程序设置
     */
    public static void openAppDetailSettings(Activity activity) {
        Intent intent = new Intent();
        // NEW_TASK lets the settings screen start in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);
    }

    /**
     * Compat通知栏设置
     */
    public static void openNotificationSettingsCompat(Activity activity) {
        // Up to API 22 the general settings page opens. Later versions try the app details page
        // and fall back to general settings if starting it throws.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            openSystemSettings(activity);
        } else {
            try {
                openAppDetailSettings(activity);
            } catch (Exception e) {
                e.printStackTrace();
                openSystemSettings(activity);
            }
        }
    }

    /**
     * 跳转系统设置页
     */
    public static void openSystemSettings(Activity activity) {
        Intent is = new Intent(Settings.ACTION_SETTINGS);
        try {
            // If the settings intent cannot be started, a toast tells the user where to turn on
            // the permission instead.
            activity.startActivity(is);
        } catch (Exception e) {
            ToastUtils.showBottomTip("请前往系统通知设置处，开启相册管家通知权限", ToastUtils.TipType.TYPE_GREEN);
            e.printStackTrace();
        }
    }
}
