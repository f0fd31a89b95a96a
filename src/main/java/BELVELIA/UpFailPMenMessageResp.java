/*
 * Response with a required integer ret at tag 0 and an optional msg string at tag 1, which writeTo
 * skips when msg is null. It declares no constructor, so fields are set directly.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UpFailPMenMessageResp extends JceStruct {
    public int ret = 0;
    public String msg = "";

    public void readFrom(JceInputStream jceInputStream) {
        this.ret = jceInputStream.read(this.ret, 0, true);
        this.msg = jceInputStream.readString(1, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.ret, 0);
        if (this.msg != null) {
            jceOutputStream.write(this.msg, 1);
        }
    }
}
