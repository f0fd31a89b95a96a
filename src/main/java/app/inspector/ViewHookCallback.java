/*
 * Root-view callback that first asks HookGuard whether to skip for the stored context. If not
 * skipped, it asks the ViewHooker to hook the given view tree and then applies the hooks; a null
 * view still triggers applyHooks. Exceptions are caught and printed, so the lifecycle callback
 * that calls it is not interrupted.
 */
package app.inspector;

import android.content.Context;
import android.view.View;

class ViewHookCallback implements ViewHooker.RootViewCallback {

    ViewHookCallback(ViewHooker hooker, Context c) {
        hook = hooker;
        context = c;

    }

    final ViewHooker hook;
    final Context context;

    @Override
    public void onRootView(View v) {
        try {
            boolean shouldSkip = HookGuard.shouldSkip(context);
            if(shouldSkip) {
                return;
            }
            DebugLog.d(ViewHooker.TAG,"runViewHook");

            if (v != null) {
                DebugLog.d("ViewEditorManager","hookviewtree");

                hook.hookViewTree(v);
            }
            hook.applyHooks();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
