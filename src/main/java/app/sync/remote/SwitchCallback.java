/*
 * Callback reporting a switch type, its version and enabled state.
 */
package app.sync.remote;

public interface SwitchCallback {
    void onStateChanged(int switchType, int version, boolean enabled);
}
