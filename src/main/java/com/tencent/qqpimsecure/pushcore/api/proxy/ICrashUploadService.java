package com.tencent.qqpimsecure.pushcore.api.proxy;

/**
 * Host hook for exceptions caught in the push core.
 */
public interface ICrashUploadService {
    void handleCatchException(Thread thread, Throwable throwable, String message, byte[] data);
}
