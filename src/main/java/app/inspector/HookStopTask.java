/*
 * Counterpart of HookStartTask: it clears PageTracker state and then switches the given hooker
 * off.
 */
package app.inspector;

class HookStopTask implements Runnable {

    HookStopTask(ViewHooker hooker) {
        hook = hooker;
    }

    final ViewHooker hook;

    public void run() {
        PageTracker.getInstance().reset();
        hook.setActive(false);
    }

}
