// Stand-in for the shark network SDK's reply callback, shipped under a shrunk name (com.tencent.d.n.a.c).
package com.tencent.d.n.a;

import com.qq.taf.jce.JceStruct;

public interface c {
    void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct response);
}
