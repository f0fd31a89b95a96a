package com.tencent.gallerymanager.event;

/**
 * Between a photo viewer and the grid it was opened from, on the de.greenrobot bus: the viewer
 * asks where a photo (target) is on screen (action 4) and the grid answers with its location on
 * screen (action 20), so the viewer can close onto it.
 */
public class PhotoLocationEvent {
    public int action;
    public String target;
    public int[] location;

    public PhotoLocationEvent(int action, String target) {
        this.action = action;
        this.target = target;
    }

    public void setAction(int action) {
        this.action = action;
    }

    /** The photo's x and y on screen; (-1, -1) when it is not shown. */
    public void setLocation(int[] location) {
        this.location = location;
    }

    /** The older viewers' form (AlbumPhotoViewActivity): type 2 closes on the photo id in values[0]; type 18 carries the width and height to close onto. */
    public int type;
    public int[] values;

    public PhotoLocationEvent(int type, int... values) {
        this.type = type;
        this.values = values;
    }
}
