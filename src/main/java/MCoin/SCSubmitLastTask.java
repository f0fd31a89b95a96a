/*
 * Result of submitting a task: a required ret, the task's coins, a total_coin count, an optional
 * TaskState list, a rule id and an optional ExtTaskState list at tags 0 to 5. Two static templates
 * drive the decoding of the lists. Both are filled during class initialization, before any
 * instance can read.
 */
package MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class SCSubmitLastTask extends JceStruct {
    static ArrayList<TaskState> cache_task_list = new ArrayList<>();
    /**
     * This field is assigned in the static initializer rather than here, so it is null only until
     * class initialization finishes.
     */
    static ArrayList<ExtTaskState> cache_extTaskList;


    public int ret = 0;


    public int task_coin = 0;


    public int total_coin = 0;


    public ArrayList<TaskState> task_list = null;


    public long rule_id = 0;


    public ArrayList<ExtTaskState> extTaskList = null;

    // Prototype elements telling the decoder the lists' element types
    static {
        cache_task_list.add(new TaskState());
        cache_extTaskList = new ArrayList<>();
        cache_extTaskList.add(new ExtTaskState());
    }

    public SCSubmitLastTask() {
    }

    public void readFrom(JceInputStream jceInputStream) {
        // Fields are read in tag order 0 to 5, the same order writeTo emits them, and only ret is
        // mandatory.
        this.ret = jceInputStream.read(this.ret, 0, true);
        this.task_coin = jceInputStream.read(this.task_coin, 1, false);
        this.total_coin = jceInputStream.read(this.total_coin, 2, false);
        this.task_list = (ArrayList) jceInputStream.read(cache_task_list, 3, false);
        this.rule_id = jceInputStream.read(this.rule_id, 4, false);
        this.extTaskList = (ArrayList) jceInputStream.read(cache_extTaskList, 5, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.ret, 0);
        jceOutputStream.write(this.task_coin, 1);
        jceOutputStream.write(this.total_coin, 2);
        if (this.task_list != null) {
            jceOutputStream.write(this.task_list, 3);
        }
        jceOutputStream.write(this.rule_id, 4);
        // As with task_list, a null extTaskList is omitted rather than written as an empty list.
        if (this.extTaskList != null) {
            jceOutputStream.write(this.extTaskList, 5);
        }
    }

    public SCSubmitLastTask(int ret, int task_coin, int total_coin, ArrayList<TaskState> task_list, long rule_id, ArrayList<ExtTaskState> extTaskList) {
        this.ret = ret;
        this.task_coin = task_coin;
        this.total_coin = total_coin;
        this.task_list = task_list;
        this.rule_id = rule_id;
        this.extTaskList = extTaskList;
    }
}
