/*
 * Rule response with a required ret, a rule id, an optional list of TaskRule and newUserDays at
 * tags 0 to 3, read and written in that order.
 */
package MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class SCGetTaskRules extends JceStruct {
    static ArrayList<TaskRule> cache_rule_list = new ArrayList<>();


    public int ret = 0;


    public long rule_id = 0;


    public ArrayList<TaskRule> rule_list = null;


    /**
     * The default of 7 survives a decode that lacks tag 3, since the current value is passed as
     * the fallback, and the no-arg constructor keeps it too.
     */
    public int newUserDays = 7;

    // Prototype element telling the decoder the list's element type
    static {
        cache_rule_list.add(new TaskRule());
    }

    public SCGetTaskRules() {
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.ret = jceInputStream.read(this.ret, 0, true);
        this.rule_id = jceInputStream.read(this.rule_id, 1, false);
        // The list at tag 2 is decoded from the static TaskRule template, which every instance
        // shares.
        this.rule_list = (ArrayList) jceInputStream.read(cache_rule_list, 2, false);
        this.newUserDays = jceInputStream.read(this.newUserDays, 3, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.ret, 0);
        jceOutputStream.write(this.rule_id, 1);
        // Only the list is null-guarded, and the three numbers are written on every call.
        if (this.rule_list != null) {
            jceOutputStream.write(this.rule_list, 2);
        }
        jceOutputStream.write(this.newUserDays, 3);
    }

    public SCGetTaskRules(int ret, long rule_id, ArrayList<TaskRule> rule_list, int newUserDays) {
        this.ret = ret;
        this.rule_id = rule_id;
        this.rule_list = rule_list;
        this.newUserDays = newUserDays;
    }
}
