/*
 * C2D ids are handled by DisplayMsgHandler and D2C ids by CoreMsgHandler's client stub.
 * sendAsyncRequest reports its outcome through IPCCallBack.
 */
package com.tencent.qqpimsecure.pushcore.connect;

import android.os.Bundle;

public interface IConnectionSender {
    public interface FUNCTION_ID {
        public final static int C2D_START_TO_SHOW = 1;
        public final static int C2D_CLEAR_PUSH = 2;
        public final static int D2C_PUSH_EVENT_SEND = 3;
        public final static int D2C_PUSH_NOTIFICATION = 4;
    }

    void sendAsyncRequest(int funcId, int[] simpleData, Bundle input, IPCCallBack callBack);
}
