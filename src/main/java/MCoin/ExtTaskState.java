/*
 * Carries a task id, a coin count and a short left_cnt as a JCE struct, read and written under
 * tags 0 to 2 in the same order.
 */
package MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ExtTaskState extends JceStruct {



    public int taskId = 0;


    public int coinNum = 0;


    public short left_cnt = 0;

    public ExtTaskState() {
    }

    public void readFrom(JceInputStream jceInputStream) {
        // Each read passes the current field value, which the JCE stream returns when an optional
        // tag is absent, so missing fields keep their defaults.
        this.taskId = jceInputStream.read(this.taskId, 0, false);
        this.coinNum = jceInputStream.read(this.coinNum, 1, false);
        this.left_cnt = jceInputStream.read(this.left_cnt, 2, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.taskId, 0);
        jceOutputStream.write(this.coinNum, 1);
        jceOutputStream.write(this.left_cnt, 2);
    }

    public ExtTaskState(int taskId, int coinNum, short left_cnt) {
        this.taskId = taskId;
        this.coinNum = coinNum;
        this.left_cnt = left_cnt;
    }
}
