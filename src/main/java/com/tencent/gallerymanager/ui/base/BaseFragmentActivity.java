/*
 * Ties each screen into shared lifecycle bookkeeping: onCreate reads stay-time extras, pushes
 * itself on ActivityStack and measures launch time until frames settle, the start/stop and
 * resume/pause pairs feed PageTimer, and onStop flushes reports once no fragment activity stays
 * visible. onDestroy unregisters observers, dialogs and stack entries and clears the handler
 * queue. A single loadingDialog field is shared by the show methods, so while a dialog is showing
 * a further show call only changes its message. Each startActivity and startActivityForResult
 * override passes the intent to ActivityLockHelper.
 */
package com.tencent.gallerymanager.ui.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ActionMode;
import android.view.Choreographer;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleObserver;

import app.push.trigger.TriggerServiceImpl;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.applock.guard.ActivityLockHelper;
import com.tencent.gallerymanager.log.LogHandler;
import com.tencent.gallerymanager.log.LogUtils;
import com.tencent.gallerymanager.prefs.AccountPrefs;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.v.datareport.page.PageTimeDefaults;
import com.tencent.gallerymanager.v.datareport.page.PageTimer;
import com.tencent.gallerymanager.service.ReportWorker;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.dialog.LoadingDialog;
import com.tencent.gallerymanager.ui.dialog.NewLoadingDialog;
import com.tencent.gallerymanager.ui.main.FrameActivity;
import com.tencent.gallerymanager.util.DeviceInfo2;
import com.tencent.gallerymanager.util.SmoothMonitor;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.qqpimsecure.pushcore.api.PushServiceCenter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BaseFragmentActivity extends FragmentActivity {
    /**
     * Holds the activity only through a WeakReference, so queued messages do not keep it
     * reachable, and messages arriving after finish are dropped.
     */
    protected final Handler handler = new WeakActivityHandler(this);
    /**
     * These three are read from the launch intent in readIntentExtras and passed to PageTimer on
     * every start, resume, pause and stop; stayTimeTagId stays -1 when the extra is absent.
     */
    protected String stayTime;//页面标记
    protected int from;
    protected int stayTimeTagId = -1;
    protected LoadingDialog loadingDialog;
    /**
     * True between onStart and onStop; exposed through isStarted.
     */
    protected boolean started = false;
    /**
     * Tracked through onActionModeStarted and onActionModeFinished so onPause can close an open
     * action mode.
     */
    private ActionMode actionMode;
    /**
     * Posted to the handler once the first frames are stable; it reports the launch time and then
     * calls onLaunchReady.
     */
    protected Runnable launchRunnable = new Runnable() {

        @Override
        public void run() {
            // Here launchTime already holds elapsed milliseconds; zeroing it after the report
            // means a second run would only call onLaunchReady.
            if (launchTime > 0) {
                BeaconReporter
                        .reportActivityCreate(BaseFragmentActivity.this.getClass().getSimpleName(),
                                launchTime);
                launchTime = 0;
            }
            onLaunchReady();
        }
    };
    /**
     * Holds the onCreate timestamp in ms until the frame callback replaces it with the elapsed
     * duration.
     */
    private long launchTime;
    /**
     * Posted on the dialog's decor view by showLoadingWithTimeout and removed again in
     * dismissLoadingDialog.
     */
    private Runnable hideLoadingRunnable = new Runnable() {
        public void run() {
            dismissLoadingDialog();
        }
    };

    /**
     * Runs after each start call so the lock helper can mark the launched intent as a direct
     * launch.
     */
    private void trackIntent(Intent intent) {
        ActivityLockHelper.markDirectLaunch(this, intent);
    }

    /**
     * Called from onStop when no fragment activity remains visible: fires a push trigger only when
     * the stored flag and the user's agreement are both set, commits pending report items, then
     * starts the report worker; a failure to start it is itself reported and committed.
     */
    private void startReportService() {
        if (AccountPrefs.getInstance().getBoolean("couple_tencent_video", false)
                && DeviceInfo2.hasAgreed()) {
            TriggerServiceImpl trigger = (TriggerServiceImpl) PushServiceCenter.getInstance().getService(10001);
            trigger.trigger(2003);
        }
        ReportFacade.commit();
        try {
            ReportWorker.startWork(0);
        } catch (Exception e) {
            BeaconReporter.reportCommonResult("ReportService", "start", 1, e.toString());
            ReportFacade.addParamValues(80154,
                    ReportKeys.buildVersionedKey(34, 1, "base##" + e.getMessage()));
            ReportFacade.commit();
        }
    }

    private void finishActionMode() {
        if (actionMode != null) {
            //关闭操作浮层
            actionMode.finish();
        }
    }

    /**
     * Any throwable while reading extras is printed and swallowed, leaving fields not yet read at
     * their defaults.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            try {
                from = intent.getIntExtra("key_from", 0);
                stayTime = intent.getStringExtra("key_staytime");
                stayTimeTagId = intent.getIntExtra("key_staytime_tagid", -1);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing unless a dialog exists, the activity is alive and the dialog is showing. The
     * pending timeout runnable is removed first so it cannot later dismiss a newer dialog, and the
     * field is nulled so the next show call creates a fresh one.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null && isActivityAlive() && loadingDialog.isShowing()) {
            loadingDialog.getWindow().getDecorView().removeCallbacks(hideLoadingRunnable);
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * The default returns an empty list, so nothing is registered. It is called in
     * attachBaseContext to add observers and again in onDestroy to remove them, so overrides
     * should return the same instances both times.
     */
    @NonNull
    public List<LifecycleObserver> getLifecycleObservers() {
        return new ArrayList<>();
    }

    public LoadingDialog getLoadingDialog() {
        return loadingDialog;
    }

    /**
     * isDestroyed exists only from API 17, so older devices rely on isFinishing alone.
     */
    public boolean isActivityAlive() {
        if (this.isFinishing()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return !this.isDestroyed();
        }
        return true;
    }

    public boolean isLoadingShowing() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Skips when finishing or destroyed; otherwise a showing dialog is only retitled, or a new one
     * is created that outside touches cannot close.
     */
    public void showLoading(String tip) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.setMessage(tip);
            return;
        }
        loadingDialog = new LoadingDialog(this, new DialogParams(this));
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setMessage(tip);
        loadingDialog.show();
    }

    /**
     * Same reuse rule as showLoading, but the caller picks cancelability and dismissal, including
     * a cancel by back press, reaches onLoadingDismissed. The listener is attached only to a newly
     * created dialog, so a reused one keeps the listener it already had.
     */
    public void showCancelableLoading(String tip, boolean cancelable) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.setMessage(tip);
            return;
        }
        loadingDialog = new LoadingDialog(this, new DialogParams(this));
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setMessage(tip);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onLoadingDismissed();
            }
        });
        loadingDialog.show();
    }

    /**
     * With hideWithTimeout set, hideLoadingRunnable runs on the dialog's decor view after 30000 ms
     * and closes it if nothing dismissed it earlier. When a dialog is already showing, only its
     * message changes and no timeout is scheduled.
     */
    public void showLoadingWithTimeout(String tip, boolean cancelable, final boolean hideWithTimeout) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.setMessage(tip);
            return;
        }
        loadingDialog = new LoadingDialog(this, new DialogParams(this));
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setMessage(tip);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.show();
        if (hideWithTimeout) {
            loadingDialog.getWindow().getDecorView().postDelayed(hideLoadingRunnable, 30000);
        }
    }

    /**
     * Creates the NewLoadingDialog variant, which neither back nor outside touch can cancel; a
     * showing dialog of either type is reused and only retitled.
     */
    public void showNewLoading(String tip) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.setMessage(tip);
            return;
        }
        loadingDialog = new NewLoadingDialog(this, new DialogParams(this));
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage(tip);
        loadingDialog.show();
    }

    /**
     * Like showLoading but without the finishing and destroyed guard.
     */
    public void showSimpleLoading(String tip) {
        if (isLoadingShowing()) {
            loadingDialog.setMessage(tip);
            return;
        }
        loadingDialog = new LoadingDialog(this, new DialogParams(this));
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setMessage(tip);
        loadingDialog.show();
    }

    /**
     * Observers are added before onCreate so they receive the lifecycle from its first event; null
     * entries are skipped.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        for (final LifecycleObserver o : getLifecycleObservers()) {
            if (o != null) {
                getLifecycle().addObserver(o);
            }
        }
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
        actionMode = null;
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
        actionMode = mode;
    }

    @Override
    public void onBackPressed() {
        // Exceptions thrown by the framework's back handling are printed instead of crashing the
        // activity.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (LogUtils.isEnabled()) {
            LogHandler.logNow(getLocalClassName());
        }

        // Timestamp is taken before super.onCreate so the measured launch time includes it.
        launchTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        //读取从intent过来的参数
        readIntentExtras();
        //压入到栈中
        ActivityStack.getInstance().push(this);
        // Posting to the decor view defers measurement past onCreate; from there the Choreographer
        // callback waits for two consecutive frames no more than 25 ms (25000000 ns) apart before
        // stopping the clock.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
                        long previousFrameTime = 0;

                        @Override
                        public void doFrame(long frameTimeNanos) {
                            // The first frame only records its timestamp and re-registers, since
                            // one frame gives no interval.
                            if (previousFrameTime == 0) {
                                previousFrameTime = frameTimeNanos;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    Choreographer.getInstance().postFrameCallback(this);
                                }
                            } else {
                                // Example: frames 16 ms apart end the launch; frames 40 ms apart
                                // make the later one the new baseline and wait for another frame.
                                if (frameTimeNanos - previousFrameTime <= 25000000) {
                                    // Converts launchTime from a start timestamp to elapsed ms,
                                    // then hands off to launchRunnable on the main handler.
                                    launchTime =
                                            System.currentTimeMillis() - launchTime;
                                    handler.post(launchRunnable);
                                } else {
                                    previousFrameTime = frameTimeNanos;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        Choreographer.getInstance().postFrameCallback(this);
                                    }
                                }
                            }
                        }
                    });
                } else {
                    // Without Choreographer, launch ends as soon as this posted runnable runs.
                    launchTime = System.currentTimeMillis() - launchTime;
                    handler.post(launchRunnable);
                }
            }
        });
        ActivityLockHelper.markMainLaunch(this, getIntent());
    }

    @Override
    protected void onDestroy() {
        final String message = "onDestroy " + getClass().getSimpleName();
        super.onDestroy();
        // Removes the same observers attachBaseContext added, skipping nulls.
        for (final LifecycleObserver o : getLifecycleObservers()) {
            if (o != null) {
                getLifecycle().removeObserver(o);
            }
        }
        //销毁所有的dialog
        DialogManager.dismissDialog(this.getClass());
        //清除当前的activity 如果当前是这个

        ActivityStack.getInstance().clearCurrentActivity(this);
        ActivityStack.getInstance().remove(this);
        // Drops all pending posts and messages, including an unrun launchRunnable, so nothing runs
        // against the destroyed activity.
        handler.removeCallbacksAndMessages(null);
        if (LogUtils.isEnabled()) {
            LogHandler.logDelayed(getLocalClassName());
        }
    }

    @Override
    protected void onPause() {
        final String message = "onPause " + getClass().getSimpleName();
        // Monitoring stops here and restarts in onResume under this class's name.
        SmoothMonitor.getInstance().stop();
        super.onPause();

        finishActionMode();
        //跳过 FrameActivity 的页面统计
        if (!(this instanceof FrameActivity)) {
            PageTimer.onPagePause(this, stayTime, stayTimeTagId);
        }

        ActivityLockHelper.onActivityPause(this);
    }

    @Override
    protected void onResume() {
        final String message = "onResume " + getClass().getSimpleName();
        super.onResume();
        //跳过 FrameActivity 的页面统计
        if (!(this instanceof FrameActivity)) {
            PageTimer.onPageResume(this, stayTime, stayTimeTagId);
        }

        // Runs on every resume, so the most recently resumed activity becomes current.
        ActivityStack.getInstance().setCurrentActivity(this);
        SmoothMonitor.getInstance().start(getClass().getSimpleName());
        ActivityLockHelper.onActivityResume(this);
    }

    @Override
    protected void onStart() {
        final String message = "onStart " + getClass().getSimpleName();
        super.onStart();
        started = true;
        PageTimer.onPageBegin(this, stayTime, stayTimeTagId);
        // A value of -1 means no app-wide visible session is open; the first activity to start
        // opens one, and onStop closes it once no fragment activity stays visible.
        if (PageTimeDefaults.unsetTime == -1) {
            PageTimeDefaults.unsetTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onStop() {
        final String message = "onStop " + getClass().getSimpleName();
        super.onStop();
        started = false;
        PageTimer.onPageEnd(this, stayTime, stayTimeTagId);
        if (!ActivityStack.getInstance().hasVisibleFragmentActivity()) {
            // Example: a session opened at 1,000 ms and closed at 61,000 ms reports 60,000 ms
            // under "Soft", then the marker resets to -1.
            final long interval = System.currentTimeMillis() - PageTimeDefaults.unsetTime;
            BeaconReporter.reportViewPageTime("Soft", -1, interval);
            ReportKeys.reportDuration("Soft", -1, interval);
            PageTimeDefaults.unsetTime = -1;
        }

        // Report flushing and the worker start happen on this same transition to no visible
        // fragment activity.
        if (!ActivityStack.getInstance().hasVisibleFragmentActivity()) {
            startReportService();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        trackIntent(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        trackIntent(intent);
    }

    /**
     * 首帧稳定后在主线程调用，将 [onBackgroundLaunch] 提交到子线程执行
     */
    @CallSuper
    @UiThread
    protected void onLaunchReady() {
        // Overrides must call super, otherwise onBackgroundLaunch never runs.
        ThreadPoolManager.getInstance().submitLegacyCommon(this::onBackgroundLaunch);
    }

    @Override
    public void startActivity(Intent intent, @Nullable Bundle options) {
        super.startActivity(intent, options);
        trackIntent(intent);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            super.startActivityForResult(intent, requestCode, options);
        }
        trackIntent(intent);
    }

    /**
     * Empty hook run on a pool thread, so overrides must not touch views.
     */
    @WorkerThread
    protected void onBackgroundLaunch() {
    }

    /**
     * Receives handler messages only while the activity is still referenced and not finishing; the
     * default ignores them.
     */
    public void handleMessage2(Message msg) {

    }

    /**
     * Hook reached only for dialogs created by showCancelableLoading.
     */
    protected void onLoadingDismissed() {

    }

    /**
     * Uses the looper of the thread that built the activity and forwards each message to
     * handleMessage2.
     */
    private static class WeakActivityHandler extends Handler {
        private final WeakReference<BaseFragmentActivity> activity;

        WeakActivityHandler(BaseFragmentActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseFragmentActivity parent = this.activity.get();
            if (parent != null && !parent.isFinishing()) {
                parent.handleMessage2(msg);
            }
        }
    }
}
