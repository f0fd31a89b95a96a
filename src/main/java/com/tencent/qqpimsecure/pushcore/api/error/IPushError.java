package com.tencent.qqpimsecure.pushcore.api.error;

/**
 * Told each push error.
 */
public interface IPushError {
    void handlePushError(int errorCode, String message);
}
