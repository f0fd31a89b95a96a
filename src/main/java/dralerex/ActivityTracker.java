/*
 * Reports activity visibility changes to the event service client: creation and resume count as
 * entering, and pause counts as leaving. An activity already reported at creation is held in a
 * set, so its first resume does not report it a second time, while later resumes after a pause
 * report it again.
 */
package dralerex;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.tencent.ep.eventreporter.impl.eventmgr.EventServiceClient;

import java.util.HashSet;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Activities reported as entering at creation whose first resume has not arrived yet.
     */
    private HashSet<Activity> pendingActivities = new HashSet<>();

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        EventServiceClient.getInstance().reportActivitySwitch(activity, true);
        pendingActivities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Example: create A reports true and adds A; the first resume of A removes it without
        // reporting; pause reports false; the next resume reports true again.
        if (pendingActivities.contains(activity)) {
            pendingActivities.remove(activity);
        } else {
            EventServiceClient.getInstance().reportActivitySwitch(activity, true);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        EventServiceClient.getInstance().reportActivitySwitch(activity, false);
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Drops an activity destroyed before its first resume, so the set does not keep holding
        // it.
        pendingActivities.remove(activity);
    }

}
