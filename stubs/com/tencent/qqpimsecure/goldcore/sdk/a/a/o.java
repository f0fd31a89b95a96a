// Stand-in for the gold-coin SDK's wire struct shipped under a shrunk name (com.tencent.qqpimsecure.goldcore.sdk.a.a.o):
// detail entry of a detail answer (a kind, c status, d time in seconds); fields as the app's gold code (app/sync/remote, app/quota) reads and writes them, tag = letter order.
package com.tencent.qqpimsecure.goldcore.sdk.a.a;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public class o extends JceStruct {
    public int a = 0;
    public int c = 0;
    public long d = 0L;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(a, 0);
        out.write(c, 2);
        out.write(d, 3);
    }

    @Override
    public void readFrom(JceInputStream in) {
        a = in.read(a, 0, false);
        c = in.read(c, 2, false);
        d = in.read(d, 3, false);
    }
}
