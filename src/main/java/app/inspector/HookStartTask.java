/*
 * Runnable that clears PageTracker state and then switches the hooker on; hook must be assigned
 * before run is called.
 */
package app.inspector;

class HookStartTask implements Runnable {
    ViewHooker hook;
    public void run() {
        PageTracker.getInstance().reset();
        hook.setActive(true);
    }
}
