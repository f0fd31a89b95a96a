/*
 * Tracks the app's live activities in push order and, separately, one current BaseFragmentActivity
 * that callers set and clear. init() must run before push, remove, finishAll or isActivityOpen,
 * because the list is created only there. getTopActivity and hasVisibleFragmentActivity tolerate a
 * null list. The list queries scan from the newest entry backward, and setCurrentActivity also
 * passes the current screen's simple class name to AlbumLockManager.
 */
package com.tencent.gallerymanager;

import android.app.Activity;

import com.tencent.gallerymanager.albumlock.AlbumLockManager;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;

import java.util.LinkedList;
import java.util.List;

public class ActivityStack {
    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile ActivityStack instance;
    private List<Activity> activities;

    /**
     * Kept apart from the list; it changes only through setCurrentActivity and
     * clearCurrentActivity.
     */
    private BaseFragmentActivity currentActivity;

    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }

        return instance;
    }

    public void push(Activity act) {
        activities.add(act);
    }

    public synchronized void clearCurrentActivity(BaseFragmentActivity activity) {
        if (currentActivity == null || activity == null) {
            return;
        }
        // Compares identity, so a late clear from an older screen does not wipe a newer one. For
        // example, set A, then set B, then clear A, and B stays current.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    public void finishAll() {
        try {
            for (Activity v : activities) {
                if (v != null) {
                    v.finish();
                }
            }
            // Reached only if every finish call succeeds; an exception is printed and leaves the
            // list uncleared.
            activities.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized BaseFragmentActivity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * The most recently pushed screen that is still alive, or null.
     */
    public synchronized BaseFragmentActivity getTopActivity() {
        if (activities != null) {
            // Walks back from the last pushed entry, skipping entries that are not
            // BaseFragmentActivity and ones already finishing.
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity act = activities.get(i);
                if (act instanceof BaseFragmentActivity && !act.isFinishing()) {
                    return (BaseFragmentActivity) act;
                }
            }
        }
        return null;
    }

    public <T extends Activity> boolean hasActivity(Class<T> cls) {
        return isActivityOpen(cls);
    }

    public void init() {
        activities = new LinkedList<>();
    }

    public <T extends Activity> boolean isActivityOpen(Class<T> cls) {
        boolean has = false;
        if (activities.size() > 0) {
            // The loop runs from the end but does not stop on a match, so with several instances
            // of the class the earliest-pushed one decides the result.
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity tmpActivity = activities.get(i);
                // Exact class match, so instances of subclasses of cls do not count.
                if (tmpActivity.getClass() == cls) {
                    has = !tmpActivity.isFinishing();
                }
            }
        }
        return has;
    }

    public boolean hasVisibleFragmentActivity() {
        if (activities != null && activities.size() > 0) {
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity act = activities.get(i);
                // 只要有一个能操作界面，就认为没有后台
                if (act instanceof BaseFragmentActivity && ((BaseFragmentActivity) act).isStarted()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void remove(Activity activity) {
        if (activities.size() > 0) {
            activities.remove(activity);
        }
    }

    public synchronized void setCurrentActivity(BaseFragmentActivity activity) {
        this.currentActivity = activity;
        if (currentActivity != null) {
            // Album lock gets the simple class name on every non-null set; setting null leaves it
            // unchanged.
            AlbumLockManager.getInstance().setAlbumLockPath(currentActivity.getClass().getSimpleName());
        }
    }
}
