package com.tencent.qqpimsecure.pushcore.api.handle;

/**
 * Told every push event after the business handler.
 */
public interface IEventReceiver {
    void onEventReceived(int businessId, int resType, PushBundle pushBundle);
}
