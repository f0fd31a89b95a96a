package com.tencent.qqpimsecure.pushcore.api;

/**
 * A service created by PushServiceCenter.getService; onCreate runs once, right after creation.
 */
public interface IPushService {
    void onCreate();
}
