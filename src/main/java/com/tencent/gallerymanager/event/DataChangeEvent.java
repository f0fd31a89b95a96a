package com.tencent.gallerymanager.event;

/**
 * A change of the app's photo data, on the de.greenrobot bus: what changed (type) and the data it
 * changed to (e.g. a list of images).
 */
public class DataChangeEvent {
    public int type;
    public Object data;

    public DataChangeEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
