// Stand-in for the gold-coin SDK's wire struct shipped under a shrunk name (com.tencent.qqpimsecure.goldcore.sdk.a.a.n):
// answer of the record fetch (cmd 4112); fields as the app's gold code (app/sync/remote, app/quota) reads and writes them, tag = letter order.
package com.tencent.qqpimsecure.goldcore.sdk.a.a;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import java.util.ArrayList;

public class n extends JceStruct {
    public int a = 0;
    public int b = 0;
    public ArrayList<w> c = null;
    public long d = 0L;
    public k_2 e = null;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(a, 0);
        out.write(b, 1);
        if (c != null) {
            out.write(c, 2);
        }
        out.write(d, 3);
        if (e != null) {
            out.write(e, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        a = in.read(a, 0, false);
        b = in.read(b, 1, false);
        c = in.read(new ArrayList<w>(java.util.Collections.singletonList(new w())), 2, false);
        d = in.read(d, 3, false);
        e = in.read(new k_2(), 4, false);
    }
}
