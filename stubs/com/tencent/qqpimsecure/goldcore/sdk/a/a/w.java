// Stand-in for the gold-coin SDK's per-item record, shipped under a shrunk name (com.tencent.qqpimsecure.goldcore.sdk.a.a.w):
// a = item id, b = count (PointsEntry stores them as "a:b" pairs).
package com.tencent.qqpimsecure.goldcore.sdk.a.a;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public class w extends JceStruct {
    public int a;
    public short b;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(a, 0);
        out.write(b, 1);
    }

    @Override
    public void readFrom(JceInputStream in) {
        a = in.read(a, 0, false);
        b = in.read(b, 1, false);
    }
}
