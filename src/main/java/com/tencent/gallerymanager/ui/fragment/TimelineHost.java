package com.tencent.gallerymanager.ui.fragment;

/**
 * The screen hosting a TimelineFragment (MainActivity, PhotoTimelineActivity): the timeline drives
 * the host's bars and edit mode through it.
 */
public interface TimelineHost {
    /**
     * Hide (true) or show (false) the host's bars, as the timeline scrolls.
     */
    void setBarsHidden(boolean hide);

    /**
     * The timeline entered (true) or left (false) edit mode: the host switches to its editor bar.
     */
    void setEditMode(boolean editOn);

    /**
     * Whether the host shows its edit button: only while the timeline has photos to edit.
     */
    void setEditButtonVisible(boolean isVisible);
}
