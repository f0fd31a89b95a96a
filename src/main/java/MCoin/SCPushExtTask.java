/*
 * Push message carrying a required ret, an optional list of ExtTaskState, a total coin count and a
 * rule id at tags 0 to 3. Each list element is itself a small struct of task id, coin number and
 * left_cnt, decoded from the static template.
 */
package MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class SCPushExtTask extends JceStruct {
    static ArrayList<ExtTaskState> cache_taskStates = new ArrayList<>();


    public int ret = 0;


    public ArrayList<ExtTaskState> taskStates = null;


    public int totalCoin = 0;


    public long ruleId = 0;

    // Prototype element telling the decoder the list's element type
    static {
        cache_taskStates.add(new ExtTaskState());
    }

    public SCPushExtTask() {
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.ret = jceInputStream.read(this.ret, 0, true);
        this.taskStates = (ArrayList) jceInputStream.read(cache_taskStates, 1, false);
        // totalCoin and ruleId fall back to their current values when tags 2 and 3 are absent.
        this.totalCoin = jceInputStream.read(this.totalCoin, 2, false);
        this.ruleId = jceInputStream.read(this.ruleId, 3, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.ret, 0);
        // A null list drops tag 1 from the output, while tags 2 and 3 are written regardless.
        if (this.taskStates != null) {
            jceOutputStream.write(this.taskStates, 1);
        }
        jceOutputStream.write(this.totalCoin, 2);
        jceOutputStream.write(this.ruleId, 3);
    }

    public SCPushExtTask(int ret, ArrayList<ExtTaskState> taskStates, int totalCoin, long ruleId) {
        this.ret = ret;
        this.taskStates = taskStates;
        this.totalCoin = totalCoin;
        this.ruleId = ruleId;
    }
}
