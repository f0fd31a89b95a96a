// Stand-in for the shark network SDK's sender, shipped under a shrunk name (com.tencent.d.n.a.f_2).
package com.tencent.d.n.a;

import com.qq.taf.jce.JceStruct;

public interface f_2 {
    void b(int cmdId, JceStruct request, JceStruct response, int flags, c callback);
}
