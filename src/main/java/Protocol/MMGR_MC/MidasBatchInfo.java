/*
 * A four-field JCE record at tags 0 to 3, with two strings and two longs, all optional on both
 * read and write. newInit returns a fresh empty instance. writeTo leaves out null strings and zero
 * longs, so a default instance encodes to no fields at all.
 */
package Protocol.MMGR_MC;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MidasBatchInfo extends JceStruct {

    public String code_id;
    public String status;
    public long begintime;
    public long endtime;

    public MidasBatchInfo() {
        code_id = "";
        status = "";
        begintime = 0L;
        endtime = 0L;
    }

    public JceStruct newInit() {
        return new MidasBatchInfo();
    }

    public void readFrom(JceInputStream jceinputstream) {
        code_id = jceinputstream.readString(0, false);
        status = jceinputstream.readString(1, false);
        begintime = jceinputstream.read(begintime, 2, false);
        endtime = jceinputstream.read(endtime, 3, false);
    }

    public void writeTo(JceOutputStream jceoutputstream) {
        if (code_id != null) {
            jceoutputstream.write(code_id, 0);
        }
        if (status != null) {
            jceoutputstream.write(status, 1);
        }
        // A zero begintime is not written. On a fresh instance, readFrom then keeps the 0 default,
        // so a zero value still round-trips even though its tag is absent.
        if (begintime != 0L) {
            jceoutputstream.write(begintime, 2);
        }
        if (endtime != 0L) {
            jceoutputstream.write(endtime, 3);
        }
    }
}
