// Stand-in for the gold-coin SDK's wire struct shipped under a shrunk name (com.tencent.qqpimsecure.goldcore.sdk.a.a.c_2):
// request of the record fetch (cmd 4112); fields as the app's gold code (app/sync/remote, app/quota) reads and writes them, tag = letter order.
package com.tencent.qqpimsecure.goldcore.sdk.a.a;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public class c_2 extends JceStruct {
    public long a = 0L;
    public String b = "";
    public long c = 0L;
    public short d = (short) 0;
    public int e = 0;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(a, 0);
        if (b != null) {
            out.write(b, 1);
        }
        out.write(c, 2);
        out.write(d, 3);
        out.write(e, 4);
    }

    @Override
    public void readFrom(JceInputStream in) {
        a = in.read(a, 0, false);
        b = in.readString(1, false);
        c = in.read(c, 2, false);
        d = in.read(d, 3, false);
        e = in.read(e, 4, false);
    }
}
