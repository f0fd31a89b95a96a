// Stand-in for the discovery ad SDK's server reply callback (com.tencent.qqpim.discovery.ResponseCallback): 0 ok, 1 network error, 2 server error.
package com.tencent.qqpim.discovery;

import com.qq.taf.jce.JceStruct;

public interface ResponseCallback {
    void onResponse(int errCode, JceStruct response);
}
