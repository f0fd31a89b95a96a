/*
 * Display-side hooks: DisplayMsgHandler turns lifecycle calls into handler messages and acts on
 * C2D requests.
 */
package com.tencent.qqpimsecure.pushcore.connect;

import android.os.Bundle;

public interface IServiceCallback {
    void onClientUp();

    void onClientDown();

    void onRequestReceived(int funcId, int[] simpleData, Bundle input, Bundle output);

    void onCreate(IServiceProxy serviceProxy);

    void onDestroy();
}
