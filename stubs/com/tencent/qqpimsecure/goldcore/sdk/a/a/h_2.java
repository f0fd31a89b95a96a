// Stand-in for the gold-coin SDK's wire struct shipped under a shrunk name (com.tencent.qqpimsecure.goldcore.sdk.a.a.h_2):
// request of the record sync (cmd 4115); fields as the app's gold code (app/sync/remote, app/quota) reads and writes them, tag = letter order.
package com.tencent.qqpimsecure.goldcore.sdk.a.a;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import java.util.ArrayList;

public class h_2 extends JceStruct {
    public long a = 0L;
    public String b = "";
    public long c = 0L;
    public ArrayList<byte[]> d = null;
    public short e = (short) 0;
    public int f = 0;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(a, 0);
        if (b != null) {
            out.write(b, 1);
        }
        out.write(c, 2);
        if (d != null) {
            out.write(d, 3);
        }
        out.write(e, 4);
        out.write(f, 5);
    }

    @Override
    public void readFrom(JceInputStream in) {
        a = in.read(a, 0, false);
        b = in.readString(1, false);
        c = in.read(c, 2, false);
        d = in.read(new ArrayList<byte[]>(java.util.Collections.singletonList(new byte[0])), 3, false);
        e = in.read(e, 4, false);
        f = in.read(f, 5, false);
    }
}
