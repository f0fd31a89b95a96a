// Stand-in for the gold-coin SDK's wire struct shipped under a shrunk name (com.tencent.qqpimsecure.goldcore.sdk.a.a.m):
// answer of the status query (cmd 4151); fields as the app's gold code (app/sync/remote, app/quota) reads and writes them, tag = letter order.
package com.tencent.qqpimsecure.goldcore.sdk.a.a;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import java.util.HashMap;
import java.util.Map;

public class m extends JceStruct {
    public int a = 0;
    public Map<String,String> b = null;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(a, 0);
        if (b != null) {
            out.write(b, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        a = in.read(a, 0, false);
        b = in.read(new HashMap<String,String>(java.util.Collections.singletonMap("", "")), 1, false);
    }
}
