// Stand-in for the TMF push SDK's notification event reporter interface (com.tencent.tmf.push.api.ICustomNCReporter).
package com.tencent.tmf.push.api;

public interface ICustomNCReporter {
    void reportNCEvent(TMFPushMessage msg, int action);
}
