/*
 * Task record response with a required ret, an optional list of TaskRecItem, a long last_ts and an
 * int cont_days at tags 0 to 3. SCGetTasksRec nests this struct in its own list, so changing these
 * tags changes that encoding too.
 */
package MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class SCGetTaskRec extends JceStruct {
    static ArrayList<TaskRecItem> cache_recList = new ArrayList<>();


    public int ret = 0;


    public ArrayList<TaskRecItem> recList = null;


    public long last_ts = 0;


    public int cont_days = 0;

    // Prototype element telling the decoder the list's element type
    static {
        cache_recList.add(new TaskRecItem());
    }

    public SCGetTaskRec() {
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.ret = jceInputStream.read(this.ret, 0, true);
        this.recList = (ArrayList) jceInputStream.read(cache_recList, 1, false);
        // last_ts and cont_days are optional and keep their current values when their tags are
        // missing.
        this.last_ts = jceInputStream.read(this.last_ts, 2, false);
        this.cont_days = jceInputStream.read(this.cont_days, 3, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.ret, 0);
        // A null recList is left out while tags 2 and 3 are still written.
        if (this.recList != null) {
            jceOutputStream.write(this.recList, 1);
        }
        jceOutputStream.write(this.last_ts, 2);
        jceOutputStream.write(this.cont_days, 3);
    }

    public SCGetTaskRec(int ret, ArrayList<TaskRecItem> recList, long last_ts, int cont_days) {
        this.ret = ret;
        this.recList = recList;
        this.last_ts = last_ts;
        this.cont_days = cont_days;
    }
}
