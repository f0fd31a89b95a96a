/*
 * Runs a WorkManager periodic job, every 360 minutes while a network is connected, that decides
 * whether to pop up the postcard. doWork calls checkAndShow, which returns early when the app is
 * not in the foreground or the stored top push position exceeds STATE_PENDING. Otherwise it resets
 * the postcard flags and, if the config group is valid, posts showFloatOrFallback to the main
 * thread and raises the position by one. That path tries to start PostCardFloatActivity; when the
 * start throws, it falls back to PostCardPushWindow if overlay permission is granted, or to a
 * notification if it is not.
 */
package com.tencent.gallerymanager.ui.main.postcard.worker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import common.foundation.platform.app.base.context.AppContextHolder;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.postcard.model.PostCardItem;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.main.postcard.view.PostCardFloatActivity;
import com.tencent.gallerymanager.ui.main.postcard.view.PostCardPushWindow;
import com.tencent.gallerymanager.ui.main.postcard.callback.ResultListener;
import com.tencent.gallerymanager.ui.main.postcard.constants.PostCardStates;
import com.tencent.gallerymanager.ui.main.postcard.permission.PermissionChecker;
import com.tencent.gallerymanager.ui.main.postcard.PostCardPrefs;
import com.tencent.gallerymanager.ui.main.postcard.PostCardUtils;
import com.tencent.gallerymanager.ui.main.postcard.PostCardConfigUtils;

import java.util.concurrent.TimeUnit;

/**
 * WorkManager 定时任务：负责定期检查是否需要显示明信片弹窗。
 * 运行于后台线程，定时触发弹窗逻辑（透明 Activity、悬浮窗或 Notification）。
 */
public class PostCardPushWindowWorker extends Worker {
    /**
     * Created lazily by showPushWindow and kept for the life of this Worker instance, together
     * with the loader.
     */
    private PostCardPushWindow pushWindow;
    private GlideImageLoader imageLoader;

    public PostCardPushWindowWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * 取消所有与本 Worker 关联的任务。
     */
    public static void cancel() {
        // Matches the tag added in schedule(), so it cancels the periodic request through its tag
        // rather than its unique name.
        WorkManager.getInstance(AppContextHolder.appContext)
                .cancelAllWorkByTag("PostCardPushWindowWorker");
    }

    /**
     * 尝试显示透明 Activity（PostCardFloatActivity），失败则回退到自定义弹窗。
     */
    private void showFloatOrFallback() {
        // The notification is pushed only when the listener reports false, which happens only when
        // starting the activity throws and overlay permission is missing.
        tryShowFloat(AppContextHolder.appContext, result -> {
            if (!result) {
                // 弹窗无法显示时，推送系统通知
                PostCardUtils.pushPostCardNotification();
            }
        });
    }

    /**
     * 当透明 Activity 无法显示时，尝试回退到自定义悬浮窗。
     *
     * @param context  上下文
     * @param listener 结果回调：false 表示无法显示
     */
    private void fallbackToWindow(Context context, ResultListener listener) {
        PrefStore.getInstance().putBoolean("I_F_A_O_S", false);

        // Without overlay permission the popup preference is turned off and the caller falls back
        // to a notification; with it, the listener is never called.
        if (!PermissionChecker.canDrawOverlays(context)) {
            PostCardPrefs.setCardPopupEnabled(false);
            if (listener != null) {
                listener.onResult(false);
            }
        } else {
            PostCardPrefs.setCardPopupEnabled(true);
            showPushWindow(); // 显示悬浮窗
        }
    }

    /**
     * 尝试显示透明 Activity；失败则回退。
     *
     * @param context  上下文
     * @param listener 回调
     */
    private void tryShowFloat(Context context, ResultListener listener) {
        // A null context or listener returns without showing anything or calling back.
        if (context == null || listener == null) {
            return;
        }
        try {
            // A normal start counts as success; only an exception thrown by start leads to the
            // fallback.
            PostCardFloatActivity.start(AppContextHolder.appContext);
        } catch (Exception e) {
            fallbackToWindow(context, listener);
        }
    }

    /**
     * 显示自定义的明信片悬浮窗口，并上报日志。
     */
    private void showPushWindow() {
        if (imageLoader == null) {
            imageLoader = new GlideImageLoader<>(AppContextHolder.appContext);
        }
        if (pushWindow == null) {
            pushWindow = new PostCardPushWindow(AppContextHolder.appContext, imageLoader);
        }
        // 展示窗口
        pushWindow.show();

        // 上报日志：弹窗出现
        ReportFacade.addItem(82697);
        // 82697 is sent on every window show, and 82947 is sent as well when the stored top push
        // position equals 6.
        if (PostCardPrefs.getTopPushPosition() == 6) {
            // 弹窗出现上报
            ReportFacade.addItem(82947);
        }
        // 绑定今日明信片内容
        PostCardItem todayPostCard = PostCardConfigUtils.findPostCardByDate(PostCardConfigUtils.getTodayDateKey());
        if (pushWindow != null) {
            pushWindow.bindContent(todayPostCard);
        }
    }

    /**
     * 定时任务核心逻辑：判断当前模式，决定是否触发显示。
     */
    private void checkAndShow() {
        // 添加定时检测上报
        ReportFacade.addItem(82977);

        Context ctx = AppContextHolder.appContext;
        boolean isForeground = PostCardUtils.isAppInForeground(ctx);
        int topState = PostCardPrefs.getTopPushPosition(); // 已显示次数

        // Background runs stop here after the 82977 report, without touching any preference.
        if (!isForeground) {
            return;
        }

        // 超过上限则终止本次执行并禁用弹窗
        if (topState > PostCardStates.STATE_PENDING) {
            PostCardPrefs.setHomeAlertEnabled(false);
            return;
        }

        // 重置弹窗标记
        PostCardPrefs.resetPostCardFlags();

        if (PostCardConfigUtils.isValGroupValid()) {

            // 仅在需要时初始化 Looper
            Looper myLooper = Looper.myLooper();
            if (myLooper == null) {
                Looper.prepare();
            }

            // The Handler targets the main Looper, so showFloatOrFallback runs on the UI thread
            // while this method continues on the worker thread.
            Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(this::showFloatOrFallback);

            // 显示次数加一
            PostCardPrefs.setTopPushPosition(PostCardPrefs.getTopPushPosition() + 1);
        }
    }

    /**
     * 调度定期任务：每 6 小时执行一次本 Worker。
     */
    public static void schedule() {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED) // 需要网络连接
                .build();

        // 360 minutes gives the six-hour period; each run also waits for a connected network.
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(
                PostCardPushWindowWorker.class,
                360, TimeUnit.MINUTES
        )
                .setConstraints(constraints)
                .addTag("PostCardPushWindowWorker")
                .build();

        WorkManager.getInstance(AppContextHolder.appContext)
                .enqueueUniquePeriodicWork(
                        "PostCardPushWindowWorker",
                        ExistingPeriodicWorkPolicy.REPLACE, // 替换已有任务
                        request
                );
    }

    /**
     * doWork 是 Worker 在后台线程执行的方法。
     */
    @Override
    @NonNull
    public ListenableWorker.Result doWork() {
        checkAndShow();
        // Whenever checkAndShow returns normally, the run reports success, so WorkManager keeps
        // the periodic schedule without a retry.
        return ListenableWorker.Result.success();
    }
}
