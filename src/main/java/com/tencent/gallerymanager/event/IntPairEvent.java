package com.tencent.gallerymanager.event;

import org.greenrobot.eventbus.EventBus;

/**
 * An event code with one int value, posted on the default EventBus. The recycle-bin and transfer
 * syncs post their result code as the value (0 is success).
 */
public class IntPairEvent {
    public int code;
    public int value;

    public IntPairEvent(int code, int value) {
        this.code = code;
        this.value = value;
    }

    public static void post(int code, int value) {
        EventBus.getDefault().post(new IntPairEvent(code, value));
    }
}
