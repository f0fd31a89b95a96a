// Stand-in for the gold-coin SDK's wire struct shipped under a shrunk name (com.tencent.qqpimsecure.goldcore.sdk.a.a.e_2):
// request of the detail query (cmd 4139); fields as the app's gold code (app/sync/remote, app/quota) reads and writes them, tag = letter order.
package com.tencent.qqpimsecure.goldcore.sdk.a.a;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import java.util.ArrayList;

public class e_2 extends JceStruct {
    public long a = 0L;
    public String b = "";
    public ArrayList<Integer> c = null;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(a, 0);
        if (b != null) {
            out.write(b, 1);
        }
        if (c != null) {
            out.write(c, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        a = in.read(a, 0, false);
        b = in.readString(1, false);
        c = in.read(new ArrayList<Integer>(java.util.Collections.singletonList(0)), 2, false);
    }
}
