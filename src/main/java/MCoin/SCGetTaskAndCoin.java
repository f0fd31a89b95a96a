/*
 * Task-and-coin response with a required ret, a coin count, an optional TaskState list, a rule id
 * and an optional nested MsgData at tags 0 to 4. Decoding the list and the nested struct depends
 * on the static templates, which all instances share.
 */
package MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class SCGetTaskAndCoin extends JceStruct {
    static ArrayList<TaskState> cache_task_list = new ArrayList<>();
    static MsgData cache_msg;


    public int ret = 0;


    public int coin_num = 0;


    public ArrayList<TaskState> task_list = null;


    public long rule_id = 0;


    public MsgData msg = null;

    // Prototypes telling the decoder the nested types
    static {
        cache_task_list.add(new TaskState());
        cache_msg = new MsgData();
    }

    public SCGetTaskAndCoin() {
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.ret = jceInputStream.read(this.ret, 0, true);
        this.coin_num = jceInputStream.read(this.coin_num, 1, false);
        this.task_list = (ArrayList) jceInputStream.read(cache_task_list, 2, false);
        this.rule_id = jceInputStream.read(this.rule_id, 3, false);
        // The MsgData template is passed to read so the stream decodes tag 4 as that struct, and
        // the cast narrows the returned Object.
        this.msg = (MsgData) jceInputStream.read(cache_msg, 4, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.ret, 0);
        jceOutputStream.write(this.coin_num, 1);
        // Both object fields are null-guarded, so a response with no tasks and no message encodes
        // only tags 0, 1 and 3.
        if (this.task_list != null) {
            jceOutputStream.write(this.task_list, 2);
        }
        jceOutputStream.write(this.rule_id, 3);
        if (this.msg != null) {
            jceOutputStream.write(this.msg, 4);
        }
    }

    public SCGetTaskAndCoin(int ret, int coin_num, ArrayList<TaskState> task_list, long rule_id, MsgData msg) {
        this.ret = ret;
        this.coin_num = coin_num;
        this.task_list = task_list;
        this.rule_id = rule_id;
        this.msg = msg;
    }
}
