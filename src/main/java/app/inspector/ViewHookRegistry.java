/*
 * Stores the root-view callback in a package-visible static and installs one shared
 * LifecycleCallbacks instance on the Application.
 */
package app.inspector;

import android.app.Application;
import android.content.Context;

public class ViewHookRegistry {

    static ViewHooker.RootViewCallback listener;

    private  static  Application.ActivityLifecycleCallbacks lifecycleCallbacks=new LifecycleCallbacks();

    /**
     * context must be the Application object itself; an Activity or other context makes the cast
     * throw ClassCastException.
     */
    public static void register(Context context, ViewHooker.RootViewCallback listener) {
        ViewHookRegistry.listener = listener;
        ((Application) context).registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }
}
