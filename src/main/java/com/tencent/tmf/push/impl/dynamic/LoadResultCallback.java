/*
 * Receives the load status that DynamicLoadManager.notifyCallbacks delivers to pending proxies.
 */
package com.tencent.tmf.push.impl.dynamic;

public interface LoadResultCallback {

    void onResult(int errorCode);
}
