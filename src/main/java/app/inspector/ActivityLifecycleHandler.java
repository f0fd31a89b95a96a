/*
 * Defines the lifecycle hooks that LifecycleCallbacks forwards each activity event to. It hands
 * out one shared instance, which a nested holder class creates as an ActivityLifecycleTracker the
 * first time getInstance is called.
 */
package app.inspector;

import android.app.Activity;
import android.os.Bundle;

public abstract class ActivityLifecycleHandler {

    public abstract void onCreate(Activity activity, Bundle bundle);

    public abstract void onSaveInstanceState(Activity activity, Bundle bundle);

    public abstract void onStart(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onDestroy(Activity activity);

    public static ActivityLifecycleHandler getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static ActivityLifecycleHandler instance = new ActivityLifecycleTracker();
    }
}
