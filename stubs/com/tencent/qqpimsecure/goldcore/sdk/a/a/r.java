// Stand-in for the gold-coin SDK's wire struct shipped under a shrunk name (com.tencent.qqpimsecure.goldcore.sdk.a.a.r):
// answer of the record submit (cmd 4140); fields as the app's gold code (app/sync/remote, app/quota) reads and writes them, tag = letter order.
package com.tencent.qqpimsecure.goldcore.sdk.a.a;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import java.util.ArrayList;

public class r extends JceStruct {
    public int a = 0;
    public int b = 0;
    public int c = 0;
    public ArrayList<w> d = null;
    public long e = 0L;
    public ArrayList<j_2> f = null;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(a, 0);
        out.write(b, 1);
        out.write(c, 2);
        if (d != null) {
            out.write(d, 3);
        }
        out.write(e, 4);
        if (f != null) {
            out.write(f, 5);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        a = in.read(a, 0, false);
        b = in.read(b, 1, false);
        c = in.read(c, 2, false);
        d = in.read(new ArrayList<w>(java.util.Collections.singletonList(new w())), 3, false);
        e = in.read(e, 4, false);
        f = in.read(new ArrayList<j_2>(java.util.Collections.singletonList(new j_2())), 5, false);
    }
}
