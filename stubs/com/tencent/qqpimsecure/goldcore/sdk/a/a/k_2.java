// Stand-in for the gold-coin SDK's wire struct shipped under a shrunk name (com.tencent.qqpimsecure.goldcore.sdk.a.a.k_2):
// category text of a fetch answer; fields as the app's gold code (app/sync/remote, app/quota) reads and writes them, tag = letter order.
package com.tencent.qqpimsecure.goldcore.sdk.a.a;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public class k_2 extends JceStruct {
    public String a = "";
    public String b = "";
    public String c = "";

    @Override
    public void writeTo(JceOutputStream out) {
        if (a != null) {
            out.write(a, 0);
        }
        if (b != null) {
            out.write(b, 1);
        }
        if (c != null) {
            out.write(c, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        a = in.readString(0, false);
        b = in.readString(1, false);
        c = in.readString(2, false);
    }
}
