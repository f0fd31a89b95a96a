package com.tencent.gallerymanager.business.advertisement.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered at runtime for android.media.VOLUME_CHANGED_ACTION; tells the callback on each
 * volume change so a video ad can refresh its mute icon.
 */
public class VolumeBroadcastReceiver extends BroadcastReceiver {

    public interface VolumeReceiverCallback {
        void onVolumChange();
    }

    private final VolumeReceiverCallback callback;

    public VolumeBroadcastReceiver(VolumeReceiverCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && "android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction()) && callback != null) {
            callback.onVolumChange();
        }
    }
}
