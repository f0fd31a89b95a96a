// Stand-in for the vendor-push SDK's receiver interface that the host implements (com.tencent.ep.pushmanu.api.config.IPushRcvService).
package com.tencent.ep.pushmanu.api.config;

public interface IPushRcvService {
    void onToken(String token);

    void onNewToken(String token);

    void onRegisterFailed(long errorCode, String reason);

    void onNotificationMsgArrived(int cmd, int bid, String extra);

    void onNotificationMsgClicked(int cmd, int bid, String extra);
}
