// Stand-in for the UI framework's notch callback.
package common.ui.notch.model;

public interface NotchInfoCallback {
    void onResult(NotchInfo result);
}
