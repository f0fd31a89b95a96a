/*
 * A process-wide singleton that shows the password screen when a locked package reaches the
 * foreground. startMonitoring registers taskListener with TopAppMonitor and registers
 * screenReceiver. On each top-task change the listener checks LockedPackageStore: a pending
 * package is passed to lockPackage without a prompt, a package that is not locked is ignored, and
 * a locked one opens AlbumLockPasswordActivity in a new task. On screen off the receiver stops
 * monitoring and starts KeepAliveActivity. On screen on it broadcasts the close action and
 * restarts monitoring. init must run first, because context and lockAppManager start null.
 */
package com.tencent.gallerymanager.applock.guard;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.gallerymanager.monitor.albumlock.model.AppInfoCache;
import com.tencent.gallerymanager.config.AppConfig;
import com.tencent.gallerymanager.monitor.albumlock.model.AppInfo;
import com.tencent.gallerymanager.monitor.albumlock.model.InstalledAppLoader;
import com.tencent.gallerymanager.monitor.albumlock.model.LockedPackageStore;
import com.tencent.gallerymanager.monitor.albumlock.model.TopAppMonitor;
import com.tencent.gallerymanager.monitor.albumlock.ui.AlbumLockPasswordActivity;
import com.tencent.gallerymanager.monitor.albumlock.ui.KeepAliveActivity;
import com.tencent.gallerymanager.privacygesture.ui.GesturePasswordLockActivity;
import com.tencent.gallerymanager.privacygesture.ui.PhoneNumberLockActivity;
import com.tencent.gallerymanager.util.RomChecker;

/**
 * 应用加锁
 */
public class LockManager {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile LockManager sInstance = null;
    private LockedPackageStore lockAppManager;
    private Context context;
    /**
     * Set by the screen-off handler when the gallery was on top and not already showing a lock
     * screen. The listener reads it and clears it before every prompt it shows.
     */
    public boolean forceLock = false;

    /**
     * 服务开关
     */
    private Boolean lockEnabled = false;

    /**
     * Set through setCurrentPackage. isLockActivity compares it against activity simple names.
     */
    private String currentPackage;
    /**
     * A single static receiver shared by every registration and by unregistration.
     */
    private static BroadcastReceiver screenReceiver;

    static {
        screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                final String action = intent.getAction();
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    // Tells the keep-alive screen to close before top-task monitoring resumes.
                    context.sendBroadcast(new Intent("com.tencent.gallerymanager.CLOSE_KEEP_ALIVE"));
                    getInstance().setMonitoring(true);
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    // The last task TopAppMonitor reported before the screen went off.
                    ActivityManager.RunningTaskInfo lastTask = TopAppMonitor.getInstance().lastTask;

                    // Reset on every screen-off, so only the state at the latest screen-off
                    // counts.
                    getInstance().forceLock = false;
                    String pkg = getInstance().currentPackage;

                    // 熄屏时相册在前台且不在加锁界面，下次回到相册时强制加锁
                    if (null != lastTask && null != lastTask.topActivity && "com.tencent.gallerymanager".equals(lastTask.topActivity.getPackageName())) {
                        if (!isLockActivity(pkg)) {
                            getInstance().forceLock = true;
                        }
                    }
                    // Monitoring is stopped first, so the keep-alive activity started next does
                    // not reach the listener.
                    getInstance().setMonitoring(false);
                    getInstance().startKeepAliveActivity();
                }
            }
        };
    }

    /**
     * 获取单例对象
     */
    public static LockManager getInstance() {

        // Double-checked locking: the unlocked test skips synchronization once the instance
        // exists, and the second test stops two threads that both saw null from each creating an
        // instance.
        if (sInstance == null) {

            // 线程锁加速
            synchronized (LockManager.class) {

                if (sInstance == null) {

                    sInstance = new LockManager();
                }

            }
        }
        return sInstance;
    }

    public Boolean getLockEnabled() {
        return lockEnabled;
    }

    /**
     * SDK_INT greater than KITKAT_WATCH (API 20), so API 21 and above return true.
     */
    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH;
    }

    public LockManager() {

    }

    /**
     * Must be called before startMonitoring, startKeepAliveActivity or a prompt, since all of them
     * use context.
     */
    public void init(Context context) {
        this.context = context;
        lockAppManager = new LockedPackageStore(context);
    }


    /**
     * False before init or when the store reports no locked packages.
     */
    public boolean isLocked() {
        return lockAppManager != null && lockAppManager.hasLockedPackages();
    }

    /**
     * Clearing pending packages first drops every temporary unlock whenever monitoring is
     * switched, including on each screen on and off.
     */
    public synchronized void setMonitoring(boolean aEnable) {
        if (lockAppManager != null)
            lockAppManager.clearPendingPackages();
        TopAppMonitor.getInstance().setMonitoring(aEnable);
    }


    /**
     * Runs for each top-task change reported by TopAppMonitor once startMonitoring has set it as
     * the listener.
     */
    private TopAppMonitor.TopAppListener taskListener = new TopAppMonitor.TopAppListener() {

        @Override
        public void onTopTaskChanged(ActivityManager.RunningTaskInfo task) {
            // Ignores null tasks or tasks with no top activity.
            if (task == null || task.topActivity == null) {
                return;
            }
            String packageName = task.topActivity.getPackageName();
            // Before init the store is null, so nothing is locked.
            if (lockAppManager == null) {
                return;
            }
            // 在pending list中
            if (lockAppManager.isPending(packageName)) {
                // A temporarily unlocked package is passed to lockPackage and no prompt is shown.
                lockAppManager.lockPackage(packageName);
                return;
            }
            // 不在待加锁列表中
            if (!lockAppManager.isLocked(packageName)) {
                return;
            }
            /**
             * 当前包名是相册：5.0 及以上不在此处加锁；否则前台已是加锁界面且无需强制加锁时直接返回。
             */
            if ("com.tencent.gallerymanager".equals(packageName) &&
                    (isLollipopOrLater() || ((!forceLock) && isLockActivity(currentPackage)))) {
                // Foreground changes inside the gallery itself are left to the activity-level
                // helper on API 21 and above. On older versions the listener returns without
                // prompting only when no forced lock is pending and a lock screen is already
                // current.
                return;
            }
            // forceLock is consumed before the prompt, so it triggers at most one prompt.
            forceLock = false;
            showPasswordActivity(packageName);
        }
    };

    /**
     * True only for the simple names of the four lock or keep-alive screens. Null or empty input
     * gives false.
     */
    private static boolean isLockActivity(String currentPackage) {
        if (TextUtils.isEmpty(currentPackage)) {
            return false;
        }
        return AlbumLockPasswordActivity.class.getSimpleName().equals(currentPackage)
                || GesturePasswordLockActivity.class.getSimpleName().equals(currentPackage)
                || PhoneNumberLockActivity.class.getSimpleName().equals(currentPackage)
                || KeepAliveActivity.class.getSimpleName().equals(currentPackage);
    }

    /**
     * 重置为无状态
     */
    public void resetLockState() {
        // Does nothing before init.
        if (lockAppManager != null)
            lockAppManager.refresh();
    }

    public void setCurrentPackage(String currentPackage) {
        this.currentPackage = currentPackage;
    }

    /**
     * 启动服务
     */
    public void startMonitoring(String previousPackage) {

        // Stores previousPackage under the A_L_C_A key before monitoring starts.
        AppConfig.putString(context, "A_L_C_A", previousPackage);
        // The listener is installed before the monitor starts, so the first reported change
        // reaches it.
        TopAppMonitor.getInstance().setListener(this.taskListener);
        TopAppMonitor.getInstance().tryStart2();
        registerScreenReceiver(context);
    }

    public void startKeepAliveActivity() {
        // Returns without starting anything when RomChecker.isHuawei2 is true.
        if (RomChecker.isHuawei2()) {
            return;
        }
        try {
            // Context is null before init, and then nothing is started.
            if (null != context) {
                Intent intent = new Intent(context, KeepAliveActivity.class);
                // Required by Android when starting an activity from a context that may not be an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止服务
     */
    public void stopMonitoring() {
        TopAppMonitor.getInstance().stopMonitor();
        try {
            // unregisterReceiver throws when the receiver is not registered, and that exception is
            // caught and ignored.
            context.unregisterReceiver(screenReceiver);
        } catch (Exception e) {
            // 未注册时忽略
        }
    }

    /**
     * Returns the cached AppInfo when AppInfoCache has one. Otherwise it builds one with the
     * loader and caches it, and returns null when none can be built.
     */
    private com.tencent.gallerymanager.monitor.albumlock.ui.model.LockAppInfo buildLockInfo(String packageName) {
        InstalledAppLoader appLoader = new InstalledAppLoader(context);
        ApplicationInfo applicationInfo = appLoader.getApplicationInfo(packageName);
        AppInfo appInfo = AppInfoCache.getInstance().getAppInfo(packageName);
        if (appInfo == null) {
            appInfo = appLoader.buildAppInfoWithIcon(applicationInfo);
            AppInfoCache.getInstance().putAppInfo(appInfo);
        }
        com.tencent.gallerymanager.monitor.albumlock.ui.model.LockAppInfo appInfo2 = null;
        if (appInfo != null) {
            appInfo2 = new com.tencent.gallerymanager.monitor.albumlock.ui.model.LockAppInfo(
                    appInfo.getIcon(),
                    appInfo.getLabel(),
                    appInfo.getPackageName(),
                    true
            );
        }
        return appInfo2;
    }

    /**
     * 弹出解锁窗口
     */
    private void showPasswordActivity(String packageName) {
        // Uses FLAG_ACTIVITY_NEW_TASK because context is the one given to init and may not be an
        // Activity. Errors are printed and dropped.
        try {
            Intent i = new Intent(context, AlbumLockPasswordActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putSerializable("app", buildLockInfo(packageName));
            i.putExtras(bundle);
            context.startActivity(i);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 暂时解锁应用
     */
    public void unlockPackage(String packageName) {
        // Marks the package pending. Its next arrival on top is then passed to lockPackage instead
        // of prompting, unless setMonitoring clears the pending list first.
        if (lockAppManager != null) {
            lockAppManager.addPendingPackage(packageName);
        }
    }

    /**
     * Android delivers screen on and off broadcasts only to receivers registered at runtime, so
     * this cannot be declared in the manifest.
     */
    private static void registerScreenReceiver(Context context) {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(screenReceiver, filter);
    }
}
