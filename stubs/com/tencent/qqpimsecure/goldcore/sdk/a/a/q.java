// Stand-in for the gold-coin SDK's wire struct shipped under a shrunk name (com.tencent.qqpimsecure.goldcore.sdk.a.a.q):
// answer of the detail query (cmd 4139); fields as the app's gold code (app/sync/remote, app/quota) reads and writes them, tag = letter order.
package com.tencent.qqpimsecure.goldcore.sdk.a.a;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import java.util.ArrayList;

public class q extends JceStruct {
    public int a = 0;
    public ArrayList<o> b = null;
    public long c = 0L;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(a, 0);
        if (b != null) {
            out.write(b, 1);
        }
        out.write(c, 2);
    }

    @Override
    public void readFrom(JceInputStream in) {
        a = in.read(a, 0, false);
        b = in.read(new ArrayList<o>(java.util.Collections.singletonList(new o())), 1, false);
        c = in.read(c, 2, false);
    }
}
