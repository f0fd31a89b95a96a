/*
 * Drives an in-app update download from notification broadcasts. The download action builds a
 * progress notification, creates an UpdateDownloader with this receiver as its listener and starts
 * it on a pool thread. Pause, continue and clear broadcasts come from the notification's own tap
 * and dismiss intents and act on the shared downloader. Downloader callbacks are posted as handler
 * messages, so progress, finish and failure update the notification on the handler's thread. The
 * builder, downloader, progress and pause/stop flags are static and shared by every receiver
 * instance, while the intent extras stay in the instance that read them. A finished download is
 * installed only after its package and signature check passes.
 */
package com.tencent.gallerymanager.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.update.UpdateDownloader;
import com.tencent.gallerymanager.util.NotificationUtils;
import com.tencent.gallerymanager.util.SignatureUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.UiUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import common.foundation.platform.app.base.context.AppContextHolder;
import app.lib.crash.report.CrashReporter;

import java.io.File;

public class UpdateNotificationReceiver extends BroadcastReceiver implements UpdateDownloader.DownloadListener2 {
    private static final int MAX_PROGRESS = 100;
    private static final int NOTIFICATION_ID = 2;

    private static final int MSG_PROGRESS = 1;
    private static final int MSG_FINISH = 2;
    private static final int MSG_FAILED = 3;
    private static final int MSG_ERROR = 4;

    private static final String ACTION_CONTINUE = "com.tencent.gallerymanager.notification.continue";
    private static final String ACTION_PAUSE = "com.tencent.gallerymanager.notification.pause";
    private static final String ACTION_CLEAR = "com.tencent.gallerymanager.notification.clear";
    private static final String ACTION_INSTALL = "com.tencent.gallerymanager.notification.install";
    private static final String ACTION_DOWNLOAD = "com.tencent.gallerymanager.notification.download";
    private static final String ACTION_BROWSER = "com.tencent.gallerymanager.notification.browser";

    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    /**
     * Created lazily in onReceive and set to null by clearDownload, so the next broadcast builds a
     * fresh one.
     */
    private static NotificationCompat.Builder builder;
    /**
     * Non-null from startDownload until clearDownload or openBrowser; onReceive treats null as no
     * running download for the pause, continue and clear actions.
     */
    private static UpdateDownloader downloader;
    /**
     * Last percentage shown; updateProgress redraws only when a new value is higher.
     */
    private static int lastProgress;
    /**
     * Once true, progress messages are ignored and showDownloadFailed returns early, so a failure
     * is shown once per download.
     */
    private static boolean stopped;
    private static boolean paused;

    /** True from the start of a download until it finishes, fails or is dropped. */
    public static volatile boolean isDownloading;
    /** Set to false when the update is given up (start failed, browser fallback). */
    public static volatile boolean needUpdate = true;

    /**
     * Re-fetched on each onReceive, and in installApk and pauseDownload when still null.
     */
    private NotificationManager notificationManager = null;
    private int downloadSize = 0;
    private String versionName = null;
    private String buildNo = null;
    private String url = null;
    private String versionCode = null;

    /**
     * Bound to the looper of the thread that constructs the receiver; downloader callbacks post
     * here, so every notification change runs on that thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_PROGRESS:
                    updateProgress((Long) message.obj);
                    break;
                case MSG_FINISH:
                    onDownloadFinished(message.arg1);
                    break;
                case MSG_FAILED:
                // Both failure messages lead to the same failure notification.
                case MSG_ERROR:
                    showDownloadFailed();
                    break;
                default:
                    break;
            }
        }
    };

    private Context appContext = AppContextHolder.context;

    /**
     * Called only for intents flagged fromUpdateNotification; otherwise these fields keep their
     * current values, which are null or 0 in a new instance.
     */
    private void readIntentExtras(Intent intent) {
        buildNo = intent.getStringExtra("buildNo");
        url = intent.getStringExtra("url");
        downloadSize = intent.getIntExtra("downLoadSize", 0);
        versionName = intent.getStringExtra("version");
        versionCode = intent.getStringExtra("versionIntString");
    }

    private void showDownloadFailed() {
        if (stopped) {
            return;
        }
        // Tapping or dismissing the failure notification sends ACTION_CLEAR, which drops the
        // downloader and builder.
        Intent intent = new Intent(ACTION_CLEAR);
        intent.setClass(appContext, UpdateNotificationReceiver.class);
        paused = false;
        lastProgress = 0;
        stopped = true;
        isDownloading = false;
        stopDownloader(downloader);
        notificationManager.cancel(NOTIFICATION_ID);
        builder.setContentTitle(appContext.getString(R.string.str_topbar_download_failed)).setContentText("")
                .setTicker(appContext.getString(R.string.str_topbar_download_failed))
                .setContentIntent(PendingIntent.getBroadcast(appContext, 0, intent, 0))
                .setDeleteIntent(PendingIntent.getBroadcast(appContext, 0, intent, 0)).setProgress(0, 0, false);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Nulling the builder and downloader makes the next broadcast build a new notification, and
     * makes later pause, continue and clear only cancel it.
     */
    private void clearDownload() {
        lastProgress = 0;
        paused = false;
        stopped = true;
        isDownloading = false;
        UpdateDownloader current = downloader;
        if (current != null) {
            stopDownloader(current);
        }
        notificationManager.cancel(NOTIFICATION_ID);
        downloader = null;
        builder = null;
    }

    private void continueDownload() {
        paused = false;
        // The notification is re-posted with the pause intent as its tap action, so taps alternate
        // between pause and continue.
        notificationManager.cancel(NOTIFICATION_ID);
        UpdateDownloader current = downloader;
        if (current != null) {
            current.resume();
        }
        Intent pauseIntent = new Intent(ACTION_PAUSE);
        pauseIntent.setClass(appContext, UpdateNotificationReceiver.class);
        Intent clearIntent = new Intent(ACTION_CLEAR);
        clearIntent.setClass(appContext, UpdateNotificationReceiver.class);
        builder.setContentIntent(PendingIntent.getBroadcast(appContext, 0, pauseIntent, 0))
                .setDeleteIntent(PendingIntent.getBroadcast(appContext, 0, clearIntent, 0))
                .setTicker(appContext.getString(R.string.str_topbar_go_on_download));
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    private void startDownloadThread() {
        ThreadPoolManager.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                int version = 0;
                try {
                    // versionCode comes from the intent extras; null or non-numeric text leaves 0.
                    version = Integer.parseInt(versionCode);
                } catch (Exception e) {
                    // an unparsable version code falls back to 0
                }
                // Reset before download() so that callbacks of this run are not filtered by
                // stopped or paused from an earlier run.
                stopped = false;
                lastProgress = 0;
                paused = false;
                isDownloading = true;
                // If download() returns false, or the downloader was cleared before this thread
                // ran, the update is given up: both flags go false and the notification stays as
                // posted.
                boolean started = downloader != null
                        && downloader.download(url, version, downloadSize, buildNo, versionName);
                if (!started) {
                    isDownloading = false;
                    needUpdate = false;
                }
            }
        }, "THREAD_UPDATE_DOWNLOAD");
    }

    /**
     * With no downloader left (cleared meanwhile), nothing is shown; otherwise the downloader is
     * stopped before either branch.
     */
    private void onDownloadFinished(int result) {
        isDownloading = false;
        lastProgress = 0;
        UpdateDownloader current = downloader;
        if (current == null) {
            return;
        }
        stopDownloader(current);
        // Only state 1 installs. Any other state re-posts the notification as a failure that a tap
        // or dismissal clears.
        if (result == 1) {
            installApk();
        } else {
            Intent intent = new Intent(ACTION_CLEAR);
            intent.setClass(appContext, UpdateNotificationReceiver.class);
            builder.setContentTitle(appContext.getString(R.string.str_topbar_download_failed)).setContentText("")
                    .setTicker(appContext.getString(R.string.str_topbar_download_failed))
                    .setContentIntent(PendingIntent.getBroadcast(appContext, 0, intent, 0))
                    .setDeleteIntent(PendingIntent.getBroadcast(appContext, 0, intent, 0)).setProgress(0, 0, false);
            notificationManager.notify(NOTIFICATION_ID, builder.build());
        }
    }

    private void startDownload() {
        // builder must be non-null here; onReceive creates it before dispatching.
        Bitmap largeIcon = BitmapFactory.decodeResource(appContext.getResources(), R.mipmap.ic_launcher);
        Intent pauseIntent = new Intent(ACTION_PAUSE);
        pauseIntent.setClass(appContext, UpdateNotificationReceiver.class);
        Intent clearIntent = new Intent(ACTION_CLEAR);
        clearIntent.setClass(appContext, UpdateNotificationReceiver.class);
        PendingIntent pausePending = PendingIntent.getBroadcast(appContext, 0, pauseIntent, 0);
        PendingIntent clearPending = PendingIntent.getBroadcast(appContext, 0, clearIntent, 0);
        builder.setContentIntent(pausePending).setDeleteIntent(clearPending)
                .setContentTitle(appContext.getString(R.string.str_topbar_begin_downloading))
                .setContentText(appContext.getString(R.string.str_update_download)).setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(largeIcon).setTicker(appContext.getString(R.string.str_topbar_begin_downloading));
        notificationManager = (NotificationManager) appContext.getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
        // This instance becomes the listener, so only it gets the callbacks, and its own fields
        // (url, size, version) feed the download thread.
        downloader = new UpdateDownloader(this);
        stopped = false;
        startDownloadThread();
    }

    /**
     * Installation starts only when SignatureUtils.verifyApkPackageAndSignature accepts the file; otherwise a warning
     * toast is shown.
     */
    private void installApk() {
        // Reached from ACTION_INSTALL as well as from a finish message, so the manager may still
        // be null.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) appContext.getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        NotificationManager manager = notificationManager;
        if (manager != null) {
            manager.cancel(NOTIFICATION_ID);
        }
        UpdateDownloader current = downloader;
        if (current == null) {
            return;
        }
        String apkPath = current.getApkPath();
        // Without a downloader or an APK path nothing installs and no message is shown; the
        // notification has already been cancelled.
        if (TextUtils.isEmpty(apkPath)) {
            return;
        }
        if (SignatureUtils.verifyApkPackageAndSignature(apkPath)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // From API 24 a content URI from the FileProvider with a read grant is used; older
                // versions pass a file URI.
                if (UiUtils.isSdkAtLeast(24)) {
                    Uri uriForFile = FileProvider.getUriForFile(appContext,
                            "com.tencent.gallerymanager.apkfileprovider", new File(apkPath));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(uriForFile, APK_MIME_TYPE);
                } else {
                    intent.setDataAndType(Uri.fromFile(new File(apkPath)), APK_MIME_TYPE);
                }
                appContext.startActivity(intent);
            } catch (Exception e) {
                // a failed install start is ignored
            }
        } else {
            ToastUtils.show(AppContextHolder.context.getString(R.string.str_update_safety_tips),
                    ToastUtils.TipType.TYPE_ORANGE);
        }
    }

    private void openBrowser() {
        // Dropping the downloader ends the in-app path, so later pause, continue and clear only
        // cancel the notification.
        downloader = null;
        isDownloading = false;
        needUpdate = false;
        // An empty url returns after the flags are cleared, and no browser opens.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    private void pauseDownload() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) appContext.getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        paused = true;
        notificationManager.cancel(NOTIFICATION_ID);
        // Reached only with a non-null downloader, because onReceive returns earlier for
        // ACTION_PAUSE when it is null.
        downloader.pause();
        Intent continueIntent = new Intent(ACTION_CONTINUE);
        continueIntent.setClass(appContext, UpdateNotificationReceiver.class);
        Intent clearIntent = new Intent(ACTION_CLEAR);
        clearIntent.setClass(appContext, UpdateNotificationReceiver.class);
        // The tap action switches to ACTION_CONTINUE, and dismissing still clears.
        builder.setContentIntent(PendingIntent.getBroadcast(appContext, 0, continueIntent, 0))
                .setDeleteIntent(PendingIntent.getBroadcast(appContext, 0, clearIntent, 0))
                .setContentTitle(appContext.getString(R.string.str_click_to_continue_download))
                .setTicker(appContext.getString(R.string.str_topbar_pause_download));
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    private void updateProgress(long downloaded) {
        if (!stopped && !paused) {
            // The byte count times 100 is divided by downloadSize, then shifted right by 10
            // (divided by 1024), so downloadSize is read as kilobytes. For example, 5,242,880
            // bytes of 10,240 gives 524,288,000 / 10,240 = 51,200, and 51,200 >> 10 = 50 percent.
            int progress = (int) (downloaded * 100L / downloadSize >> 10);
            int previous = lastProgress;
            // Equal or lower values are skipped; a value over 100 returns without changing
            // lastProgress.
            if (previous != progress && progress > previous) {
                if (progress > MAX_PROGRESS) {
                    return;
                }
                builder.setProgress(MAX_PROGRESS, progress, false)
                        .setContentTitle(appContext.getString(R.string.str_update_down_percent, Integer.valueOf(progress)))
                        .setContentText("");
                notificationManager.notify(NOTIFICATION_ID, builder.build());
                lastProgress = progress;
            }
        }
    }

    /**
     * UpdateDownloader has no stop: the transfer is paused and the downloader marked idle, so a
     * later download() starts afresh instead of reporting onAlreadyDownloaded.
     */
    private static void stopDownloader(UpdateDownloader d) {
        if (d != null) {
            d.pause();
            d.setDownloading(false);
        }
    }

    @Override
    public void onProgress(long downloaded) {
        // Runs on the downloader's thread; the count is boxed into message.obj and cast back to
        // Long by the handler.
        Message message = handler.obtainMessage();
        message.what = MSG_PROGRESS;
        message.obj = downloaded;
        handler.sendMessage(message);
    }

    /**
     * State 1: the verified package is ready (installs). Any other state (3: not enough space)
     * shows the failure notification.
     */
    @Override
    public void onStateChanged(int state) {
        Message message = handler.obtainMessage();
        message.what = MSG_FINISH;
        message.arg1 = state;
        handler.sendMessage(message);
    }

    /** The downloader reports a network event: the download failed. */
    @Override
    public void onFinished() {
        handler.sendEmptyMessage(MSG_ERROR);
    }

    /** A download is already running; its own callbacks drive the notification. */
    @Override
    public void onAlreadyDownloaded() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        try {
            // Only intents flagged fromUpdateNotification carry the download details; other
            // intents use whatever this instance already holds.
            if (intent.getBooleanExtra("fromUpdateNotification", false)) {
                readIntentExtras(intent);
            }
            notificationManager = (NotificationManager) appContext.getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (builder == null) {
                builder = NotificationUtils.createNotificationBuilder(appContext);
            }
            // notification actions without a running download only dismiss the notification
            if ((action.equalsIgnoreCase(ACTION_CONTINUE)
                    || action.equalsIgnoreCase(ACTION_PAUSE)
                    || action.equalsIgnoreCase(ACTION_CLEAR)) && downloader == null) {
                notificationManager.cancel(NOTIFICATION_ID);
                return;
            }
            // At most one branch runs; an unknown action only creates the builder and fetches the
            // manager.
            if (action.equals(ACTION_CLEAR)) {
                clearDownload();
            } else if (action.equals(ACTION_PAUSE)) {
                pauseDownload();
            } else if (action.equals(ACTION_CONTINUE)) {
                continueDownload();
            } else if (action.equals(ACTION_INSTALL)) {
                installApk();
            } else if (action.equals(ACTION_DOWNLOAD)) {
                startDownload();
            } else if (action.equals(ACTION_BROWSER)) {
                openBrowser();
            }
        } catch (Exception e) {
            // Any exception while handling is passed to the crash reporter with the current
            // thread, and the broadcast ends without rethrowing.
            CrashReporter.report(Thread.currentThread(), e, null, null);
        }
    }
}
