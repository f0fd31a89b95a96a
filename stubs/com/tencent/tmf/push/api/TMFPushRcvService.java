// Stand-in for the TMF push SDK's receiver base class that the host extends (com.tencent.tmf.push.api.TMFPushRcvService).
package com.tencent.tmf.push.api;

public abstract class TMFPushRcvService {
    public abstract void onRegisterResult(long errorCode, String message);

    public abstract void onReceivePushMsg(String message);

    public abstract void onNewToken(String token);

    public abstract void onNotificationMsgArrived(int cmd, int bid, String extra);

    public abstract void onNotificationMsgClicked(int cmd, int bid, String extra);

    public abstract void onUpgrade(int version);
}
