// Stand-in for the gold-coin SDK's wire struct shipped under a shrunk name (com.tencent.qqpimsecure.goldcore.sdk.a.a.b_2):
// request of the status query (cmd 4151); fields as the app's gold code (app/sync/remote, app/quota) reads and writes them, tag = letter order.
package com.tencent.qqpimsecure.goldcore.sdk.a.a;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import java.util.ArrayList;

public class b_2 extends JceStruct {
    public ArrayList<String> a = null;

    @Override
    public void writeTo(JceOutputStream out) {
        if (a != null) {
            out.write(a, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        a = in.read(new ArrayList<String>(java.util.Collections.singletonList("")), 0, false);
    }
}
