// Stand-in for the gold-coin SDK's wire struct shipped under a shrunk name (com.tencent.qqpimsecure.goldcore.sdk.a.a.l):
// answer of the coin check (cmd 4114); fields as the app's gold code (app/sync/remote, app/quota) reads and writes them, tag = letter order.
package com.tencent.qqpimsecure.goldcore.sdk.a.a;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public class l extends JceStruct {
    public int a = 0;
    public int b = 0;
    public long c = 0L;
    public byte[] d = null;
    public long e = 0L;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(a, 0);
        out.write(b, 1);
        out.write(c, 2);
        if (d != null) {
            out.write(d, 3);
        }
        out.write(e, 4);
    }

    @Override
    public void readFrom(JceInputStream in) {
        a = in.read(a, 0, false);
        b = in.read(b, 1, false);
        c = in.read(c, 2, false);
        d = in.read(new byte[0], 3, false);
        e = in.read(e, 4, false);
    }
}
