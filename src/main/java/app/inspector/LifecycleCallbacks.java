/*
 * Forwards each Application activity lifecycle callback to the shared ActivityLifecycleHandler
 * instance; ViewHookRegistry.register installs it on the Application. On resume it also hands the
 * activity's decor view to the registered root-view callback, and ViewHookCallback uses that view
 * to hook the view tree of each newly shown screen.
 */
package app.inspector;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

final class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ActivityLifecycleHandler.getInstance().onCreate(activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ActivityLifecycleHandler.getInstance().onStart(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The handler runs first, so ViewInfoManager already holds the new page name when the
        // root-view callback runs.
        ActivityLifecycleHandler.getInstance().onResume(activity);
        // listener stays null until ViewHookRegistry.register sets it, so resumes before
        // registration skip the root-view step.
        if(ViewHookRegistry.listener!=null) {
            ViewHookRegistry.listener.onRootView(activity.getWindow().getDecorView());
            DebugLog.d("runhook","runviewhook");
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ActivityLifecycleHandler.getInstance().onPause(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ActivityLifecycleHandler.getInstance().onStop(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        ActivityLifecycleHandler.getInstance().onSaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ActivityLifecycleHandler.getInstance().onDestroy(activity);
    }
}
