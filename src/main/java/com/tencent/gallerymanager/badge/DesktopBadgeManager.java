/*
 * Decides, after the screen turns off, whether the launcher icon should get a badge. The
 * singleton's constructor registers a screen-off receiver that calls checkBadge. checkBadge
 * throttles runs, marks a check in progress and runs the badge tasks on a low-priority pool
 * thread. Every task reports to one shared BadgeCallback. When all have reported, the callback
 * files device statistics at most once a day, stores red-dot flags, may set the icon badge, and
 * clears the checking flag so a later screen-off can start another run.
 */
package com.tencent.gallerymanager.badge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.util.BadgeUtils;
import com.tencent.gallerymanager.util.DeviceInfo2;
import com.tencent.gallerymanager.util.TimeUtils;
import com.tencent.gallerymanager.util.cache.CacheCleanBase;
import com.tencent.gallerymanager.util.cache.CacheCleanTask;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class DesktopBadgeManager {

    /**
     * Volatile with double-checked locking in getInstance, so no thread sees a half-built
     * instance; the constructor, and with it the receiver registration, runs once per process.
     */
    private volatile static DesktopBadgeManager instance;

    public static DesktopBadgeManager getInstance() {
        if (instance == null) {
            synchronized (DesktopBadgeManager.class) {
                if (instance == null) {
                    instance = new DesktopBadgeManager();
                }
            }
        }
        return instance;
    }

    private DesktopBadgeManager() {
        registerScreenOffReceiver();
    }

    /**
     * Set by checkBadge and cleared only by BadgeCallback once every task has reported; while it
     * is true, further screen-off events return early.
     */
    private volatile boolean checking = false;

    /**
     * Replaced on each run. BadgeCallback compares its finished count with this list's size, so
     * the list must be filled before any task executes.
     */
    private ArrayList<CacheCleanBase> tasks;

    private void registerScreenOffReceiver() {
        IntentFilter screenOff = new IntentFilter();
        screenOff.addAction(Intent.ACTION_SCREEN_OFF);
        // Without an application object no receiver is registered, and checkBadge runs only when
        // called directly.
        if (AppManager.getInstance().application != null) {
            AppManager.getInstance().application.registerReceiver(screenOffReceiver, screenOff);
        }
    }

    private class BadgeCallback implements CacheCleanBase.ResultCallback {
        private AtomicInteger finishedCount = new AtomicInteger(0);
        private AtomicBoolean anyBadgeShown = new AtomicBoolean(false);

        @Override
        public void onResult(boolean hasShowBadge) {
            finishedCount.getAndIncrement();
            // A single true result makes the run count as having shown a badge; later false
            // results do not undo it.
            anyBadgeShown.set(anyBadgeShown.get() || hasShowBadge);
            // Only the report that completes the list goes on; checkBadge adds one task, so the
            // first result finishes the run.
            if (finishedCount.get() == tasks.size()) {
                // A badge found while a fragment activity is visible is discarded, matching
                // checkBadge's refusal to start in that case.
                anyBadgeShown.set(anyBadgeShown.get() && !ActivityStack.getInstance().hasVisibleFragmentActivity());

                long currentTime = System.currentTimeMillis();
                long lastTime = PrefStore.getInstance().getLong("desktop_check_upload_last_time", 0L);
                // device statistics are reported at most once a day
                if (!TimeUtils.isSameDay(lastTime, "yyyy-MM-dd")) {
                    PrefStore.getInstance().putLong("desktop_check_upload_last_time", currentTime);

                    ReportFacade.addParamValues(84621, DeviceInfo2.getManufacturer().toLowerCase() + ";" + DeviceInfo2.getModel().toLowerCase() + ";" + Build.VERSION.SDK_INT + ";" + Build.VERSION.RELEASE);
                    // The shown or not-shown outcome is reported only for two manufacturer names;
                    // other devices get a single item.
                    if (TextUtils.equals(DeviceInfo2.getManufacturer().toLowerCase(), "huawei")
                        || TextUtils.equals(DeviceInfo2.getManufacturer().toLowerCase(), "honor")) {
                        ReportFacade.addItem(84617);
                        if (anyBadgeShown.get()) {
                            ReportFacade.addItem(84619);
                        } else {
                            ReportFacade.addItem(84620);
                        }
                    } else {
                        ReportFacade.addItem(84618);
                    }
                }
                // Without a badge the run ends here and no red-dot flags are written.
                if (!anyBadgeShown.get()) {
                    checking = false;
                    return;
                }
                // Only a stored value of 1 sets the real icon badge; -1 (unset) or any other value
                // only records the pending red dot below.
                int type = PrefStore.getInstance().getInt("A_R_D_T", -1);
                if (type == 1) {
                    ReportFacade.addItem(84594);
                    PrefStore.getInstance().putBoolean("desktop_really_badge_show_red_dot", true);
                    updateBadge(true);
                }
                PrefStore.getInstance().putBoolean("desktop_need_show_red_dot", true);
                checking = false;
            }
        }
    }

    public void checkBadge() {
        long lastTime = PrefStore.getInstance().getLong("desktop_check_last_time", 0L);
        long now = System.currentTimeMillis();
        // A check stored earlier the same day and less than four hours ago skips the run. For
        // example, with the last check at 09:00, a screen-off at 12:00 (3 h) returns and one at
        // 13:30 goes on. A stored time from another day passes this guard.
        if (TimeUtils.isSameDay(lastTime, "yyyy-MM-dd")) {
            if (now - lastTime < 4 * 60 * 60 * 1000) {
                return;
            }
        }
        if (checking) {
            return;
        }
        if (ActivityStack.getInstance().hasVisibleFragmentActivity()) {
            return;
        }
        // The time is stored before the tasks run, so a run that ends without a badge still counts
        // toward the four-hour wait.
        PrefStore.getInstance().putLong("desktop_check_last_time", now);
        checking = true;
        tasks = new ArrayList<>();
        BadgeCallback callback = new BadgeCallback();
        tasks.add(new CacheCleanTask(AppManager.getInstance().application, callback));
        // Tasks execute one after another on a low-priority pool thread, not on the receiver's
        // thread.
        ThreadPoolManager.getInstance().submitLowPriority(new Runnable() {
            @Override
            public void run() {
                for (CacheCleanBase task : tasks) {
                    task.execute();
                }
            }
        }, "BadgeCheckTask");
    }

    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (TextUtils.equals(intent.getAction(), Intent.ACTION_SCREEN_OFF)) {
                checkBadge();
            }
        }
    };

    public boolean updateBadge(boolean b) {
        // Passes a count of 1 for true and 0 for false, and returns BadgeUtils' result.
        return BadgeUtils.setBadge(b ? 1 : 0, AppManager.getInstance().application);
    }
}
