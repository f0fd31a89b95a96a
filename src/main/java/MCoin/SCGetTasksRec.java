/*
 * Batch response wrapping a required ret, a required list of SCGetTaskRec and a long server
 * timestamp, so each list element carries its own ret and record fields.
 */
package MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class SCGetTasksRec extends JceStruct {
    static ArrayList<SCGetTaskRec> cache_recsList = new ArrayList<>();


    public int ret = 0;


    public ArrayList<SCGetTaskRec> recsList = null;


    public long curSvrTs = 0;

    // Prototype element telling the decoder the list's element type
    static {
        cache_recsList.add(new SCGetTaskRec());
    }

    public SCGetTasksRec() {
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.ret = jceInputStream.read(this.ret, 0, true);
        // This list is required, unlike the other lists shown, so decoding fails when tag 1 is
        // absent.
        this.recsList = (ArrayList) jceInputStream.read(cache_recsList, 1, true);
        this.curSvrTs = jceInputStream.read(this.curSvrTs, 2, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.ret, 0);
        // There is no null guard here, so recsList must be set before writeTo, matching the
        // required read.
        jceOutputStream.write(this.recsList, 1);
        jceOutputStream.write(this.curSvrTs, 2);
    }

    public SCGetTasksRec(int ret, ArrayList<SCGetTaskRec> recsList, long curSvrTs) {
        this.ret = ret;
        this.recsList = recsList;
        this.curSvrTs = curSvrTs;
    }
}
