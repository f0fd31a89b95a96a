package com.tencent.gallerymanager.ui.callback;

/**
 * Host side (activity) of a list fragment: the fragment reports its state changes here, e.g.
 * onResult(3, 0, scrollOffset) while its list scrolls, the text to show in the host's title, and
 * how many items are selected.
 */
public interface ResultCallback {
    /** A state report (type, code, value). Hosts that don't follow the fragment's state ignore it. */
    default void onResult(int type, int code, int value) {
    }

    void onTextResult(String text, int result);

    void onCountChanged(int selectedCount);
}
