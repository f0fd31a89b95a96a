/*
 * Decides whether to show the gallery's desktop prompts (a backup reminder, a story reminder, an
 * album-cleanup reminder and ad notifications) and shows each as a system notification, sometimes
 * with a floating tip over the home screen as well. Each static entry point builds a new helper,
 * whose constructor takes a snapshot of the weekday, screen, foreground app, Wi-Fi and configured
 * intervals, and then runs one check. The checks combine QuietHoursConfig time ranges with
 * timestamps kept in PrefStore. Every reminder that is shown writes the shared "N_L_D_N_S_T" time,
 * which holds back the story and cleanup reminders. IDs 1000 to 1003 serve as notification IDs,
 * PendingIntent request codes and report types.
 */
package com.tencent.gallerymanager.notification.desktop;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import common.foundation.platform.app.base.context.AppContextHolder;
import app.push.trigger.TriggerServiceImpl;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.business.advertisement.ads.NotificationAd;
import com.tencent.gallerymanager.cloudconfig.quiethours.QuietHoursConfig;
import com.tencent.gallerymanager.ad.cache.AdCacheManager;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.notification.desktop.topapp.ForegroundChecker;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.service.ConfigUpdateManager;
import com.tencent.gallerymanager.ui.main.FrameActivity;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.cleanup.AlbumSlimmingActivity;
import com.tencent.gallerymanager.ui.main.cleanup.core.CleanupObserver;
import com.tencent.gallerymanager.ui.main.cleanup.core.PhotoCleanupManager;
import com.tencent.gallerymanager.util.FileSizeUtil;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.NotificationUtils;
import com.tencent.gallerymanager.util.TimelineDateUtil;
import com.tencent.qqpimsecure.pushcore.api.PushServiceCenter;

import java.util.ArrayList;
import java.util.List;

public class DesktopNotificationHelper {
    private Context context;
    public PhotoCleanupManager cleanupManager;

    /**
     * Minimum gap of 22 hours (79,200,000 ms) between ad rounds, measured from the time stored
     * under "N_L_A_C_T".
     */
    private long activityCooldownMillis = 22 * 60 * 60 * 1000;
    /**
     * Gap of 22 hours between cloud config refreshes started by refreshAdRecord.
     */
    private long recordIntervalMillis = 22 * 60 * 60 * 1000;
    /**
     * The constructor overwrites this with the configured push interval, so the initial 10 is
     * never used by isNotificationDue.
     */
    private long notifyIntervalMillis = 10;
    /**
     * The constructor also replaces this, with the noon interval in days times 22 hours; for
     * example, 3 days gives 237,600,000 ms.
     */
    private long cleanupIntervalMillis = 22 * 60 * 60 * 1000 * 7;

    /**
     * These four flags are read once in the constructor, so a helper reflects the device at the
     * moment it was built. This is why each static entry creates a new one.
     */
    private boolean sunday;
    private boolean screenOn;
    private boolean topIsHome;
    private boolean wifiConnected;

    /**
     * Removes the tray entry under ID 1003, the ID every ad notification is posted with. Any
     * failure from the notification service is only printed.
     */
    public static void cancelAdNotification() {
        NotificationManager notifyManager = (NotificationManager) AppContextHolder.appContext.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            notifyManager.cancel(1003);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public DesktopNotificationHelper(Context context) {
        this.context = context.getApplicationContext();
        sunday = TimelineDateUtil.isSunday();
        screenOn = GalleryActionUtils.isScreenOn(context);
        topIsHome = (new ForegroundChecker()).isTopActivityHome(context);
        wifiConnected = isWifiConnected();
        // Example: a push interval of 2 days gives 2 * 79,200,000 = 158,400,000 ms, which is 44
        // hours between reminders.
        notifyIntervalMillis = QuietHoursConfig.getPushIntervalDays() * 22 * 60 * 60 * 1000L;
        cleanupIntervalMillis = QuietHoursConfig.getNoonPushIntervalDays() * 22 * 60 * 60 * 1000L;
    }

    /**
     * Records a floating tip display. IDs 1000 to 1003 each add their own item and then a shared
     * total item. Any other ID reports nothing.
     */
    private void reportTypeStat(int type) {
        boolean doReport = true;
        switch (type) {
            case 1000:
                ReportFacade.addItem(80958);
                break;
            case 1001:
                ReportFacade.addItem(80962);
                break;
            case 1002:
                ReportFacade.addItem(80970);
                break;
            case 1003:
                ReportFacade.addItem(80966);
                break;
            default:
                doReport = false;
                break;
        }
        
        if (doReport) {
            ReportFacade.addItem(80954);
        }
    }
    
    /**
     * Uses the same scheme as reportTypeStat, with a separate set of items, for system
     * notifications posted by postNotification.
     */
    private void reportShownStat(int type) {
        boolean doReport = true;
        switch (type) {
            case 1000:
                ReportFacade.addItem(80956);
                break;
            case 1001:
                ReportFacade.addItem(80960);
                break;
            case 1002:
                ReportFacade.addItem(80968);
                break;
            case 1003:
                ReportFacade.addItem(80964);
                break;
            default:
                doReport = false;
                break;
        }

        if (doReport) {
            ReportFacade.addItem(80952);
        }
    }


    private void refreshAdRecord() {

        // The record time is stamped before the refresh, so any later call within 22 hours,
        // whether from an ad round or a desktop action, skips the refresh.
        if (isAdRecordDue()) {
            PrefStore.getInstance().putLong("N_L_A_R_T", System.currentTimeMillis());
            ConfigUpdateManager.refreshCloudConfig(false);
        }
    }
    
    /**
     * Floating tips are shown in addition to a system notification, never instead of one. Their
     * click listeners cancel the matching tray entry.
     */
    private void showFloatingTip(String title, String text, @Nullable Bitmap icon, int id, View.OnClickListener listener) {
        FloatingTipView view = new FloatingTipView(context, listener);
        view.show(title, text, icon);
        reportTypeStat(id);
    }

    /**
     * Same as showFloatingTip, but the ad tag is handed to the view's showWithImageUrl along with
     * the text.
     */
    private void showFloatingTipWithUrl(String title, String text, @Nullable Bitmap icon, String tag, int id, View.OnClickListener listener) {
        FloatingTipView view = new FloatingTipView(context, listener);
        view.showWithImageUrl(title, text, icon, tag);
        reportTypeStat(id);
    }

    /**
     * The id is the notification ID, so posting again with the same ID replaces the earlier entry
     * in the tray. It is also the report type. Entries cancel themselves when tapped.
     */
    private void postNotification(String title, String text, @Nullable Bitmap icon, PendingIntent pendingIntent, int id) {

        NotificationCompat.Builder builder = NotificationUtils.createNotificationBuilder(context);
        builder.setContentTitle(title).setContentText(text)
                .setContentIntent(pendingIntent).setTicker(text).setAutoCancel(true)
                .setOngoing(false).setDefaults(Notification.DEFAULT_LIGHTS).setSmallIcon(R.mipmap.ic_launcher);
            // Every caller in this class passes a null icon, so in practice only the small
            // launcher icon is set.
            if(icon != null && Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT){
                builder.setLargeIcon(icon);
            }
        builder.setWhen(System.currentTimeMillis());
        Notification notification = builder.build();
        NotificationManager notifyManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            notifyManager.notify(id, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The shown statistic is counted after the attempt, whether or not notify threw.
        reportShownStat(id);
    }

    private void cancelNotification(int id) {

        NotificationManager notifyManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            notifyManager.cancel(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears both pending story counters, the normal one and the gif one.
     */
    public static void resetCounters() {
        PrefStore.getInstance().putInt("N_S_N_N_N", 0);
        PrefStore.getInstance().putInt("N_S_G_N_N_N", 0);
    }

    public static void triggerAdNotifications(Context context){
        new DesktopNotificationHelper(context).showNotificationAds();
    }

    public static void handleDesktopAction(Context context, String action) {
        new DesktopNotificationHelper(context).onDesktopAction(action);
    }

    /**
     * The evening, noon and morning entries check their switch in QuietHoursConfig first, so a
     * disabled slot never runs the constructor's device queries.
     */
    public static void onScanFinished(Context context) {
        if (QuietHoursConfig.isEveningEnabled()) {
            new DesktopNotificationHelper(context).notifyScanFinished();
        }
    }

    public static void checkAlbumCleanup(Context context) {
        if (QuietHoursConfig.isNoonEnabled()) {
            new DesktopNotificationHelper(context).notifyAlbumCleanup();
        }
    }
    public static void notifyStoryCount(Context context, boolean gif, int count) {
        if (QuietHoursConfig.isMorningEnabled()) {
            new DesktopNotificationHelper(context).notifyStoryCount(gif, count);
        }
    }

    // An image counts as recent when its primary time (or, if unset, its fallback time) lies within the last 7 days.
    private boolean isRecentlyAdded(AbsImageInfo imageInfo) {
        // Example: an image created 6 days ago passes. One with createTime 0 and a modifyTime 8
        // days ago fails. The 7-day span is 604,800,000 ms, which fits in an int.
        long now = System.currentTimeMillis();
        return imageInfo.createTime > 0 ? (imageInfo.createTime + (1000 * 60 * 60 * 24 * 7) >= now)
                : (imageInfo.modifyTime + (1000 * 60 * 60 * 24 * 7) >= now);
    }

    private boolean isWifiConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);        
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // True only when the active network is connected and is of Wi-Fi type. Mobile data or no
        // network gives false.
        return  (activeNetwork != null && activeNetwork.isConnected()
                && (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI));
    }

    /**
     * Returns true if no time was ever stored (0), if more than 22 hours have passed, or if the
     * stored time lies in the future. Example: a stamp at 10:00 and now at 07:00 the next day (21
     * hours later) gives false, while 08:01 gives true.
     */
    private boolean isActivityCooldownPassed() {
        long lastActiveTime = PrefStore.getInstance().getLong("N_L_A_C_T", 0L);
        if (lastActiveTime == 0L) {
            return true;
        }

        long now = System.currentTimeMillis();

        // The second clause treats a future stamp, which happens after the clock is set back, as
        // expired, so a wrong clock cannot block the check indefinitely.
        return (lastActiveTime + activityCooldownMillis) < now
                || now < lastActiveTime;
    }

    /**
     * Same rule as isActivityCooldownPassed, applied to the last cloud config refresh.
     */
    private boolean isAdRecordDue() {
        long lastRecordTime = PrefStore.getInstance().getLong("N_L_A_R_T", 0L);
        if (lastRecordTime == 0L) {
            return true;
        }

        long now = System.currentTimeMillis();
        return (lastRecordTime + recordIntervalMillis) < now
                || now < lastRecordTime;
    }

    /**
     * Same rule, applied to the last cleanup reminder with the configured noon interval.
     */
    private boolean isCleanupDue() {
        long lastCleanupTime = PrefStore.getInstance().getLong("N_L_C_U_S_T", 0L);
        if (lastCleanupTime == 0L) {
            return true;
        }

        long now = System.currentTimeMillis();
        return (lastCleanupTime + cleanupIntervalMillis) < System.currentTimeMillis()
                || now < lastCleanupTime;
    }

    /**
     * Same rule, applied to the shared last-notification time that every reminder writes.
     */
    private boolean isNotificationDue() {
        long lastNotifyTime = PrefStore.getInstance().getLong("N_L_D_N_S_T", 0L);
        if (lastNotifyTime == 0L) {
            return true;
        }

        long now = System.currentTimeMillis();
        return (lastNotifyTime + notifyIntervalMillis) < now
                || now < lastNotifyTime;
    }

    /**
     * Backup reminder. It needs at least getPushCountLimit() recent images that are not backed up,
     * a Sunday, the evening range, Wi-Fi and a cloud image cache state equal to 3. Example: with a
     * limit of 20, a count of 25 passes and 19 fails.
     */
    private void notifyScanFinished() {
        int count = countRecentImages();
        String x = "onScanFinish:"+count;
        if (!(count < QuietHoursConfig.getPushCountLimit())
                && sunday
                && QuietHoursConfig.isInEveningRange()
                && wifiConnected
                && CloudImageManager.getInstance().getCacheState() == 3
                ) {

            final Intent intent = new Intent(context, FrameActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("extra_from", "back_up_from_notification");
            // The tip appears only when the screen was on and the home app was on top at
            // construction. The tray notification below is posted either way.
            if (screenOn && topIsHome && wifiConnected) {
                    showFloatingTip(
                            context.getString(R.string.app_name),
                            String.format(context.getString(R.string.desktop_notification_backup_msg), count),
                            null,
                            1000,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    final Intent intent = new Intent(context, FrameActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("extra_from", "back_up_from_desktop");
                                    context.startActivity(intent);
                                    // Tapping the tip cancels tray entry 1000, so the same prompt
                                    // does not stay in the tray.
                                    cancelNotification(1000);
                                }
                            });
            }
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            postNotification(
                    context.getString(R.string.app_name),
                    String.format(context.getString(R.string.desktop_notification_backup_msg), count),
                    null,
                    pendingIntent,
                    1000);

            // The first stamp belongs only to this reminder. The second is the shared time read by
            // isNotificationDue.
            PrefStore.getInstance().putLong("N_L_B_D_N_S_T", System.currentTimeMillis());
            PrefStore.getInstance().putLong("N_L_D_N_S_T", System.currentTimeMillis());
        }
    }

    /**
     * gif selects which stored counter count is added to. Example: with 2 stored and count 3, a
     * non-gif call outside the morning range stores 5, and a later call inside the range shows the
     * story prompt.
     */
    private void notifyStoryCount(boolean gif, int count) {
        int cumCount = PrefStore.getInstance().getInt("N_S_N_N_N", 0) + count;
        int cumGifCount = count + PrefStore.getInstance().getInt("N_S_G_N_N_N", 0);

        // When no notification is shown, the pending counts are kept for the next call.
        if (!((!gif && cumCount > 0) || (gif && cumGifCount > 0))
                || sunday
                || !QuietHoursConfig.isInMorningRange()
                || !isNotificationDue()
                ) {
            if (!gif) {
                PrefStore.getInstance().putInt("N_S_N_N_N", cumCount);
            } else {
                PrefStore.getInstance().putInt("N_S_G_N_N_N", cumGifCount);
            }                
            return;
        }

        Intent intent = new Intent(context, FrameActivity.class);
        intent.putExtra("extra_from", "story_from_notification");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String content;
        if (!gif) {
            content = context.getString(R.string.desktop_notification_story_msg);
        } else {
            content = context.getString(R.string.desktop_notification_story_gif_msg);
        }

        // The tip only needs the screen-on and home-on-top snapshot. Wi-Fi plays no part here.
        if (screenOn && topIsHome) {
            showFloatingTip(
                    context.getString(R.string.app_name),
                    content,
                    null,
                    1001,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            final Intent intent = new Intent(context, FrameActivity.class);
                            intent.putExtra("extra_from", "story_from_desktop");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            cancelNotification(1001);
                        }
                    });
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1001, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        postNotification(
                context.getString(R.string.app_name),
                content,
                null,
                pendingIntent,
                1001);

        PrefStore.getInstance().putLong("N_L_S_D_N_S_T", System.currentTimeMillis());
        PrefStore.getInstance().putLong("N_L_D_N_S_T", System.currentTimeMillis());
        // Both counters are cleared, including the one for the other kind, so counting starts
        // again from zero.
        resetCounters();
    }

    /**
     * Counts timeline images (the source key excludes screenshots) that have a non-empty path, are
     * not backed up and pass isRecentlyAdded.
     */
    private int countRecentImages() {
        int counter = 0;

        List<ImageInfo> timeImages = ImageManager.getInstance().getLocalImages("xx_media_type_timeline_no_screenshot");
        if (timeImages.size() > 0) {
            for (AbsImageInfo imageInfo : timeImages) {
                if(TextUtils.isEmpty(imageInfo.path)){
                    continue;
                }

                if (!imageInfo.isBackedUp() && isRecentlyAdded(imageInfo)) {
                    counter++;
                }
            }
        }

        return counter;
    }

    /**
     * Runs for every alarm broadcast forwarded from DesktopNotificationReceiver. It refreshes
     * cloud config when due, triggers 1002 on the push trigger service found under 10001, and
     * reports an item.
     */
    public void onDesktopAction(String action) {
        refreshAdRecord();
        ((TriggerServiceImpl) PushServiceCenter.getInstance().getService(10001)).trigger(1002);
        ReportFacade.addItem(85022);
    }

    public void showNotificationAds() {

        // The refresh is attempted before the cooldown check, so it can run even in rounds that
        // show no ad.
        refreshAdRecord();

        if (!isActivityCooldownPassed()) {
            return;
        }

        if (AdCacheManager.getInstance().getNotificationAds().isEmpty()) {
            return;
        }
        
        ArrayList<NotificationAd> notificationAds = AdCacheManager.getInstance().getNotificationAds();
        long now = System.currentTimeMillis();
        if(notificationAds.size() <= 0){
            return;
        }
        for(NotificationAd ad:notificationAds) {

            // Only ads whose time window strictly contains now are shown. Each shown ad is removed
            // from the cache so it is not shown again.
            if (ad.startTime < now && now < ad.endTime) {
                // An empty title or subtitle falls back to the app name.
                String adTitle = !TextUtils.isEmpty(ad.extendStringData) ? ad.extendStringData : context.getString(R.string.app_name);
                String adText = !TextUtils.isEmpty(ad.subTitle) ? ad.subTitle : context.getString(R.string.app_name);

                // A desktop bar is shown whenever the ad asks for one, without the screen or
                // foreground checks that the reminders use. The tag-based view is used when the ad
                // has a tag.
                if (ad.showDesktopBar) {
                    if (!TextUtils.isEmpty(ad.getAdTag())) {
                        showFloatingTipWithUrl(adTitle, adText, null, ad.getAdTag(), 1003, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cancelNotification(1003);
                                Intent intent = new Intent(context, FrameActivity.class);
                                intent.putExtra("extra_from", "activity_from_desktop");
                                // The ad object is passed to FrameActivity as an extra, so the
                                // opened screen can act on the ad that was tapped.
                                intent.putExtra("extra_ad_notify", ad);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        });
                    } else {
                        showFloatingTip(adTitle, adText, null, 1003, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cancelNotification(1003);
                                Intent intent = new Intent(context, FrameActivity.class);
                                intent.putExtra("extra_from", "activity_from_desktop");
                                intent.putExtra("extra_ad_notify", ad);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        });
                    }
                }

                Intent intent = new Intent(context, FrameActivity.class);
                intent.putExtra("extra_from", "activity_from_notification");
                intent.putExtra("extra_ad_notify", ad);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // All ads share ID and request code 1003. With several active ads, the last one
                // posted stays in the tray, and FLAG_UPDATE_CURRENT gives its extras to the
                // pending intent.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 1003, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                postNotification(adTitle, adText, null, pendingIntent, 1003);
                AdCacheManager.getInstance().removeAd(ad);
                PrefStore.getInstance().putLong("N_L_D_N_S_T", System.currentTimeMillis());
            }
        }
    }

    /**
     * Cleanup reminder. It needs a logged-in account, a weekday other than Sunday, the noon range,
     * an elapsed shared interval and an elapsed cleanup interval, and it only then starts a scan.
     */
    public void notifyAlbumCleanup() {
        if (!(AccountInfoManager.getInstance().isLoggedIn() && !sunday)
                || !QuietHoursConfig.isInNoonRange()
                || !isNotificationDue()
                || !isCleanupDue()
                ) {
            return;
        }

        // The manager is stored in the field before refresh(), so the observer can stop and
        // release it when data arrives.
        cleanupManager = new PhotoCleanupManager(new CleanupObserver() {
            // Adds up reported sizes across every type until onDataChanged decides.
            long totalSize = 0;

            @Override
            public void onSizeUpdated(int type, long size) {
                totalSize += size;
            }

            @Override
            public void onItemRemoved(int type, long size) {
            }

            @Override
            public void onCountUpdated(int type, long count) {
            }

            @Override
            public void onDataChanged() {
                // Only notify when the reclaimable size exceeds the configured limit in MB.
                if (totalSize > (QuietHoursConfig.getNoonMinValue() * 1024 * 1024)) {
                    String size = String.valueOf(FileSizeUtil.toMegabytes(totalSize)) + "MB";
                    Intent intent = new Intent(context, AlbumSlimmingActivity.class);
                    intent.putExtra("extra_from", "clean_up_from_notificationp");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (screenOn && topIsHome) {
                        showFloatingTip(
                                context.getString(R.string.app_name),
                                String.format(context.getString(R.string.desktop_notification_clean_up_msg), size),
                                null,
                                1002,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(context, AlbumSlimmingActivity.class);
                                        intent.putExtra("extra_from", "clean_up_from_desktop");
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                        cancelNotification(1002);
                                    }
                                });
                    }
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 1002, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    postNotification(
                            context.getString(R.string.app_name),
                            String.format(context.getString(R.string.desktop_notification_clean_up_msg), size),
                            null,
                            pendingIntent,
                            1002);

                    PrefStore.getInstance().putLong("N_L_C_U_S_T", System.currentTimeMillis());
                    PrefStore.getInstance().putLong("N_L_D_N_S_T", System.currentTimeMillis());
                }
                // The scan is stopped after the first data change, whether or not the limit was
                // reached. Checking again requires a new call.
                if (cleanupManager != null) {
                    cleanupManager.stop();
                    cleanupManager = null;
                }
            }

            @Override
            public void onSelectionChanged(int type, boolean isSelect) {
            }
        });

        cleanupManager.refresh();
    }
}
