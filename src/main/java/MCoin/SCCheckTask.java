/*
 * Result of a task check: a required ret, a coin amount, a long timestamp, an opaque byte array
 * context and a rule id at tags 0 to 4. The static byte array is shared by all instances and used
 * only when decoding tag 3.
 */
package MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SCCheckTask extends JceStruct {
    static byte[] cache_context;


    public int ret = 0;


    public int task_coin = 0;


    public long ts = 0;


    public byte[] context = null;


    public long rule_id = 0;

    static {
        // Because cache_context is declared byte[], the read at tag 3 resolves to the stream's
        // byte-array overload.
        cache_context = new byte[]{0};
    }

    public SCCheckTask() {
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.ret = jceInputStream.read(this.ret, 0, true);
        this.task_coin = jceInputStream.read(this.task_coin, 1, false);
        this.ts = jceInputStream.read(this.ts, 2, false);
        this.context = jceInputStream.read(cache_context, 3, false);
        this.rule_id = jceInputStream.read(this.rule_id, 4, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.ret, 0);
        jceOutputStream.write(this.task_coin, 1);
        jceOutputStream.write(this.ts, 2);
        // A null context is skipped, leaving tag 3 absent while the primitives around it are still
        // written.
        if (this.context != null) {
            jceOutputStream.write(this.context, 3);
        }
        jceOutputStream.write(this.rule_id, 4);
    }

    public SCCheckTask(int ret, int task_coin, long ts, byte[] context, long rule_id) {
        this.ret = ret;
        this.task_coin = task_coin;
        this.ts = ts;
        this.context = context;
        this.rule_id = rule_id;
    }
}
