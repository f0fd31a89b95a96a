/*
 * Static helpers the post-card feature uses to deal with the system: screen and overlay-window
 * checks, launcher and foreground detection, notification posting, and permission and subscribe
 * dialogs. pushPostCardNotification is the main path: it looks up today's card in
 * PostCardConfigUtils, counts pushes in PrefStore, then builds a PendingIntent to
 * PostCardDetailActivity and hands it to showNotification. The dialogs record the user's choice
 * through PostCardPrefs, then either finish the activity or call a CloseListener. As with any
 * Android dialog, the dialog methods must run on the main thread.
 */
package com.tencent.gallerymanager.ui.main.postcard;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import common.foundation.platform.app.base.context.AppContextHolder;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.postcard.model.PostCardItem;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.ButtonDialog;
import com.tencent.gallerymanager.ui.main.postcard.callback.CloseListener;
import com.tencent.gallerymanager.ui.main.postcard.permission.PermissionChecker;
import com.tencent.gallerymanager.ui.main.postcard.view.PostCardDetailActivity;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.DeviceInfo2;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.NotificationUtils;
import com.tencent.gallerymanager.util.PackageQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * 节日贺卡与系统交互管理工具类
 */
public class PostCardUtils {

    /**
     * 判断是否有底部导航栏
     *
     * return true if the device has a soft navigation bar
     */
    public static boolean hasNavigationBar(Activity activity) {
        // Compares the full physical display size with the app's usable area, and any positive
        // difference on either axis counts as a navigation bar. Example: real 1080x2340 against
        // usable 1080x2214 gives a height gap of 126, so the result is true.
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        // Below API 17 the real metrics stay at their zero defaults, so both differences are zero
        // or negative and the method returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(realDisplayMetrics);
        }

        int realWidth = realDisplayMetrics.widthPixels;
        int realHeight = realDisplayMetrics.heightPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        int displayWidth = displayMetrics.widthPixels;
        int displayHeight = displayMetrics.heightPixels;
        int navigationBarHeight = realWidth - displayWidth;
        int navigationBarWidth = realHeight - displayHeight;

        boolean isHintView = navigationBarHeight > 0 || navigationBarWidth > 0;

        return isHintView;
    }

    /**
     * 获取悬浮窗类型
     */
    public static int getOverlayWindowType() {
        // Picks the type by API level: above 25 TYPE_APPLICATION_OVERLAY, exactly 25
        // TYPE_SYSTEM_ALERT, 19 to 24 TYPE_TOAST, below 19 TYPE_SYSTEM_ALERT. Every branch
        // overwrites the initial value.
        int version = Build.VERSION.SDK_INT;
        int windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        if (version > Build.VERSION_CODES.N_MR1) {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (version == Build.VERSION_CODES.N_MR1) {
            windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else if (version >= Build.VERSION_CODES.KITKAT) {
            windowType = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        return windowType;
    }

    /**
     * 跳转到应用详情页面
     */
    private static void openAppSettingsPage(Activity activity) {
        // 跳转到应用详细界面
        openAppDetail(activity, activity.getPackageName());
    }

    /**
     * 跳转至应用详情页面
     */
    private static void openAppDetail(Activity activity, String packageName) {
        // Delegates entirely to PermissionChecker.requestPermission with the activity alone.
        PermissionChecker.requestPermission(activity);
    }

    /**
     * 获取 ActivityManager
     */
    public static ActivityManager getActivityManager(Context context) {
        return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * 获取桌面（Launcher）应用的进程名和包名
     */
    public static List<String> getLauncherPackageNames(Context context) {
        // Returns a flat list in which each home-screen activity contributes two entries, its
        // process name and then its package name, so duplicates are possible.
        List<String> packageNameList = new ArrayList<>();
        context.getPackageManager();

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        // Until DeviceInfo2.hasAgreed is true, no package query runs and the empty list comes
        // back, which makes isAppInForeground return false.
        if (!DeviceInfo2.hasAgreed()) {
            return packageNameList;
        }

        List<ResolveInfo> res = PackageQuery.queryActivities(context, intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : res) {
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            if (activityInfo != null) {
                packageNameList.add(activityInfo.processName);
                packageNameList.add(resolveInfo.activityInfo.packageName);
            }
        }

        return packageNameList;
    }

    /**
     * Returns true only when the base activity of the topmost running task belongs to a package
     * from getLauncherPackageNames, that is when a home screen is in front.
     */
    public static boolean isAppInForeground(Context context) {
        List<String> launcherList;
        ActivityManager.RunningTaskInfo rti;
        try {
            ActivityManager activityManager = getActivityManager(context);
            launcherList = getLauncherPackageNames(context);
            // Asks for the single topmost task; from API 21 getRunningTasks is restricted for apps
            // and may report only the caller's own tasks and the home screen.
            List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
            if (CollectionUtils.isCollectionEmpty(runningTasks)) {
                return false;
            }

            rti = runningTasks.get(0);
            if (rti == null) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // A second try covers a null baseActivity on the chosen task, which would otherwise throw
        // here.
        try {
            return launcherList.contains(rti.baseActivity.getPackageName());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds an auto-cancelling, non-ongoing notification from the builder supplied by
     * NotificationUtils and posts it under notificationId, so a later post with the same id
     * replaces this one.
     */
    private static void showNotification(Context context, String title, String body,
                                         @Nullable Bitmap largeIcon,
                                         PendingIntent clickIntent, int notificationId) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = NotificationUtils.createNotificationBuilder(context.getApplicationContext());
        builder.setContentTitle(title)
                .setContentText(body)
                .setContentIntent(clickIntent)
                .setTicker(body)
                .setAutoCancel(true)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setSmallIcon(R.mipmap.ic_launcher);
        // A null largeIcon is allowed and skipped; the only caller in this class passes null.
        if (largeIcon != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setLargeIcon(largeIcon);
        }
        builder.setWhen(System.currentTimeMillis());
        Notification notification = builder.build();
        // Without the service the notification is built but not posted; exceptions from notify are
        // printed and swallowed.
        if (notificationManager != null) {
            try {
                notificationManager.notify(notificationId, notification);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 提示用户打开悬浮窗权限
     */
    public static void showOpenWindowDialog(Activity activity) {
        // Shows a non-cancelable dialog whose negative button leads to the permission request
        // through openAppSettingsPage, while the positive button turns off the popup and guide
        // flags, dismisses the dialog and finishes the activity.
        DialogParams dialogParams = new DialogParams(activity);
        dialogParams.cancelable = false;
        dialogParams.title = activity.getString(R.string.post_card_open_window);
        dialogParams.message = activity.getString(R.string.post_card_open_window_tips);

        dialogParams.positiveText = GalleryActionUtils.getStringRes(R.string.finger_print_enable_no);
        dialogParams.negativeText = GalleryActionUtils.getStringRes(R.string.finger_print_enable_ok);

        // This listener does not dismiss the dialog or finish the activity itself.
        dialogParams.negativeListener = (dialog, which) -> openAppSettingsPage(activity);

        dialogParams.positiveListener = (dialog, which) -> {
            // Storing false makes later isCardPopupEnabled and isGuideEnabled checks return false
            // instead of their true default.
            PostCardPrefs.setCardPopupEnabled(false);
            PostCardPrefs.setGuideEnabled(false);
            dialog.dismiss();
            activity.finish();
        };

        ButtonDialog buttonDialog = new ButtonDialog(activity, dialogParams);
        buttonDialog.show();
    }

    /**
     * 推送贺卡通知
     */
    public static void pushPostCardNotification() {
        // Order matters: with no card for today nothing is written; the report for a stored count
        // of exactly 6 fires even outside the evening window; only in the evening is the count
        // raised and the notification posted. Example: count 6 in the evening reports 82948,
        // writes 7, reports 82921 and posts.
        PostCardItem postCardData = PostCardConfigUtils.findPostCardByDate(PostCardConfigUtils.getTodayDateKey());
        if (null == postCardData) {
            return;
        }
        final int pushCount = PrefStore.getInstance().getInt("P_C_S_N", 0);
        if (pushCount == 6) {
            ReportFacade.addItem(82948);
        }
        if (!PostCardConfigUtils.isEveningTime()) {
            return;
        }

        // The count rises before the text check in showPostCardNotification, so a card with an
        // empty push content or signature is still counted though nothing is posted.
        PrefStore.getInstance().putIntValue("P_C_S_N", pushCount + 1);
        ReportFacade.addItem(82921);
        showPostCardNotification(postCardData.mMainPushContent, postCardData.mSignature);
    }


    /**
     * 显示贺卡推送
     */
    private static void showPostCardNotification(String title, String abstracts) {
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(abstracts)) {
            return;
        }

        // Uses the application context so no activity is needed; starting an activity from a
        // non-activity context then requires FLAG_ACTIVITY_NEW_TASK.
        final Context context = AppContextHolder.appContext;
        Intent clickIntent = new Intent(context, PostCardDetailActivity.class);
        clickIntent.putExtra("post_card_path", "post_card_push_notification");
        // The value 1009 serves as this extra, the PendingIntent request code and the notification
        // id, so all three must change together.
        clickIntent.putExtra("com.tencent.gallerymanager.postcard.notificationId", 1009);
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code.
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 1009, clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        showNotification(context, title, abstracts, null,
                pendingIntent,
                1009);
    }

    /**
     * 开启订阅通知
     */
    public static void showSubscribeDialog(Activity activity, boolean isShowLogin) {
        // A null activity shows nothing. The button labelled by post_card_subscribe sets the home
        // alert flag to true and the other sets it to false; both report an item and, when
        // isShowLogin is false, finish the activity.
        if (null == activity) return;
        DialogParams dialogParams = new DialogParams(activity);
        dialogParams.cancelable = false;
        dialogParams.showTitle = false;
        dialogParams.message = activity.getString(R.string.post_card_subscribe_main_content);
        dialogParams.positiveText = activity.getString(R.string.post_card_no_subscribe);
        dialogParams.negativeText = activity.getString(R.string.post_card_subscribe);

        dialogParams.negativeListener = (dialog, which) -> {
            ReportFacade.addItem(83008);
            PostCardPrefs.setHomeAlertEnabled(true);
            // When isShowLogin is true the activity is left open for the caller.
            if (!isShowLogin) {
                activity.finish();
            }
        };

        dialogParams.positiveListener = (dialog, which) -> {
            ReportFacade.addItem(83009);
            PostCardPrefs.setHomeAlertEnabled(false);
            dialog.dismiss();
            if (!isShowLogin) {
                activity.finish();
            }
        };
        ButtonDialog buttonDialog = new ButtonDialog(activity, dialogParams);
        buttonDialog.show();
    }

    /**
     * 开启订阅通知
     */
    public static void showSubscribeDialogWithCallback(Context context, CloseListener closeListener) {
        // Same dialog and flag writes as showSubscribeDialog, but takes any Context, reports
        // nothing and leaves closing to closeListener, which may be null.
        if (null == context) return;
        DialogParams dialogParams = new DialogParams(context);
        dialogParams.cancelable = false;
        dialogParams.showTitle = false;
        dialogParams.message = context.getString(R.string.post_card_subscribe_main_content);
        dialogParams.positiveText = context.getString(R.string.post_card_no_subscribe);
        dialogParams.negativeText = context.getString(R.string.post_card_subscribe);

        dialogParams.negativeListener = (dialog, which) -> {
            PostCardPrefs.setHomeAlertEnabled(true);
            if (closeListener != null) {
                closeListener.onClose();
            }
        };

        dialogParams.positiveListener = (dialog, which) -> {
            PostCardPrefs.setHomeAlertEnabled(false);
            dialog.dismiss();
            if (closeListener != null) {
                closeListener.onClose();
            }
        };
        ButtonDialog buttonDialog = new ButtonDialog(context, dialogParams);
        buttonDialog.show();
    }
}
