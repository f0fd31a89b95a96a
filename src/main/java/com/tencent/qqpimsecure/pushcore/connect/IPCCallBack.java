/*
 * Receives a request's success flag and reply, called on the sender's handler looper.
 */
package com.tencent.qqpimsecure.pushcore.connect;

import android.os.Bundle;

public interface IPCCallBack {
    void onCallBack(boolean suc, Bundle result);
}
