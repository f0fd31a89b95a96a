package com.tencent.gallerymanager.event;

/**
 * An action for the main screen, posted on the de.greenrobot bus. Action 1: reset the timeline
 * and show the page at position.
 */
public class ActionEvent {
    public int action;
    public int position;

    public ActionEvent(int action, int position) {
        this.action = action;
        this.position = position;
    }
}
