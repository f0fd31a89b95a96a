/*
 * Tracks which activities are resumed so the app can tell foreground from background. onResume
 * resolves a page name through ActivityNames, publishes it as the current PageInfo in
 * ViewInfoManager and forwards to PageTracker. onStop marks the activity stopped, and when no
 * tracked activity is still resumed it resets the page to a DefaultPageInfo. onPause only forwards
 * to PageTracker.
 */
package app.inspector;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseIntArray;

public class ActivityLifecycleTracker extends ActivityLifecycleHandler {

    private String currentActivity;
    private String tag;
    /**
     * Maps activity hashCode to 1 after onResume and to -1 after onStop. No method of this class
     * removes entries, so a destroyed activity keeps its last value.
     */
    private SparseIntArray activityStates;
    private static boolean foreground;

    public ActivityLifecycleTracker() {
        currentActivity = "_background_";
        tag = SessionIds.next();
        activityStates = new SparseIntArray();
    }

    public static void setForeground(boolean isFore) {
        foreground = isFore;
    }

    @Override
    public void onStop(Activity activity) {
        DebugLog.d("lifecycle", "stop");
        // Marks this activity stopped before the scan in updateBackgroundState, so it no longer
        // counts as resumed.
        activityStates.put(activity.hashCode(), -1);
        updateBackgroundState();
        // Passes the inverse of isForeground, so the static flag is true exactly when no tracked
        // activity is resumed.
        setForeground(!isForeground());
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        DebugLog.d("lifecycle", "create");
    }

    @Override
    public void onStart(Activity activity) {
        DebugLog.d("lifecycle", "start");
    }

    @Override
    public void onResume(Activity activity) {
        DebugLog.d("lifecycle", "resume");
        // The resolved name becomes both this tracker's currentActivity and the page name that
        // ViewInfoManager.getInfo reports.
        currentActivity = ActivityNames.getActivityName(activity);
        ViewInfoManager manager = ViewInfoManager.getInstance();
        PageInfo.Builder builder = new PageInfo.Builder();
        builder.setPageName(currentActivity);
        manager.setInfo(builder.build());
        activityStates.put(activity.hashCode(), 1);

        PageTracker.getInstance().onResume(activity);
        setForeground(false);
    }

    @Override
    public void onPause(Activity activity) {
        DebugLog.d("lifecycle", "pause");
        PageTracker.getInstance().onPause();
    }

    @Override
    public void onDestroy(Activity activity) {
        DebugLog.d("lifecycle", "destroy");
    }

    /**
     * Scans the entries and stops at the first value of 1. An empty map, as before any onResume,
     * gives false; states {A:-1, B:1} give true.
     */
    public boolean isForeground() {
        boolean isRetForeground = false;
        for (int i = 0; i < activityStates.size(); i++) {
            // 有1个Activity处于onResume状态就认为在前台
            if (activityStates.valueAt(i) == 1) {
                isRetForeground = true;
                break;
            }
        }
        return isRetForeground;
    }

    /**
     * Returns true when the app counts as being in the background. In that case it also sets
     * currentActivity to "_background_" and replaces the shared PageInfo with a DefaultPageInfo,
     * and ViewInfoManager.setInfo then re-registers the dump receiver.
     */
    public boolean updateBackgroundState() {
        boolean isRetForeground = isForeground();
        if (isRetForeground) {
            DebugLog.d("NewActivityCollector", "is not background");
        } else {
            DebugLog.d("NewActivityCollector", "is background");
            currentActivity = "_background_";
            ViewInfoManager.getInstance().setInfo(new DefaultPageInfo());
        }
        return !isRetForeground;
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }
}
