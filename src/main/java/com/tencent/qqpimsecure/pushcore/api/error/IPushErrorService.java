package com.tencent.qqpimsecure.pushcore.api.error;

import com.tencent.qqpimsecure.pushcore.api.IPushService;

/**
 * Hands push errors to the registered callbacks (service id 10005).
 */
public interface IPushErrorService extends IPushService {
    void handlePushError(int errorCode, String message);

    void registerErrorCallback(IPushError callback);

    void unregisterErrorCallback(IPushError callback);
}
