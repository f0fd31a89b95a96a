/*
 * Wraps a NetworkUtils.NetworkType2 value passed at construction and exposes it as the public
 * mediaInfo field.
 */
package com.tencent.gallerymanager.event2;

import com.tencent.gallerymanager.util.NetworkUtils;

public class MediaEvent {
    public NetworkUtils.NetworkType2 mediaInfo;

    public MediaEvent(NetworkUtils.NetworkType2 mediaInfo) {
        this.mediaInfo = mediaInfo;
    }
}
