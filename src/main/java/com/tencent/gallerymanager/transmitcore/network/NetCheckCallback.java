package com.tencent.gallerymanager.transmitcore.network;

/**
 * Called on the main thread, or on the caller's thread when NetworkChecker hands back a cached
 * result.
 */
public interface NetCheckCallback {
    /**
     * @param netStatus NoNetwork|NeedPass|Unknowable|Available
     * @param desc      一些描述性的文字
     */
    void onResult(NetStatus netStatus, String desc);
}
