/*
 * A JCE record with two optional strings at tags 1 and 2 and an optional list of MidasBatchInfo at
 * tag 3; tag 0 is not used. readFrom decodes the nested list by handing the stream a static sample
 * list. writeTo emits only non-null fields, so a batch_info left null by the constructor is absent
 * from the output.
 */
package Protocol.MMGR_MC;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class MidasCardInfo extends JceStruct {

    /**
     * One-element sample list, filled in the static block, whose empty MidasBatchInfo tells the
     * stream which type to decode the tag 3 entries into.
     */
    static ArrayList<MidasBatchInfo> cache_batch_info;

    public String batch_id;
    public String allow_offerid;
    public ArrayList<MidasBatchInfo> batch_info;

    public MidasCardInfo() {
        batch_id = "";
        allow_offerid = "";
        batch_info = null;
    }

    public JceStruct newInit() {
        return new MidasCardInfo();
    }

    public void readFrom(JceInputStream jceinputstream) {
        batch_id = jceinputstream.readString(1, false);
        allow_offerid = jceinputstream.readString(2, false);
        batch_info = (ArrayList<MidasBatchInfo>) jceinputstream.read(cache_batch_info, 3, false);
    }

    public void writeTo(JceOutputStream jceoutputstream) {
        if (batch_id != null) {
            jceoutputstream.write(batch_id, 1);
        }
        if (allow_offerid != null) {
            jceoutputstream.write(allow_offerid, 2);
        }
        if (batch_info != null) {
            jceoutputstream.write(batch_info, 3);
        }
    }

    static {
        cache_batch_info = new ArrayList<>();
        MidasBatchInfo tmp = new MidasBatchInfo();
        cache_batch_info.add(tmp);
    }
}
