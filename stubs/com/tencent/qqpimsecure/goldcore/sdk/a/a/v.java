// Stand-in for the gold-coin SDK's reward rule, shipped under a shrunk name (com.tencent.qqpimsecure.goldcore.sdk.a.a.v):
// a = item id, i = rule id, b/c/d = the rule's values the points code copies.
package com.tencent.qqpimsecure.goldcore.sdk.a.a;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public class v extends JceStruct {
    public int a;
    public int b;
    public int c;
    public int d;
    public int i;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(a, 0);
        out.write(b, 1);
        out.write(c, 2);
        out.write(d, 3);
        out.write(i, 8);
    }

    @Override
    public void readFrom(JceInputStream in) {
        a = in.read(a, 0, false);
        b = in.read(b, 1, false);
        c = in.read(c, 2, false);
        d = in.read(d, 3, false);
        i = in.read(i, 8, false);
    }
}
