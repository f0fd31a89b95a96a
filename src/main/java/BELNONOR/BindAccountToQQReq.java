/*
 * Request carrying a Comm structure at tag 0 and the strings qq and A2Key at tags 1 and 2; all
 * three are required when decoding and are always written.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class BindAccountToQQReq extends JceStruct {

    static Comm cache_comm = new Comm();
    public Comm comm = null;
    public String qq = "";
    public String A2Key = "";

    public BindAccountToQQReq() {
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.comm = (Comm) jceInputStream.read(cache_comm, 0, true);
        this.qq = jceInputStream.readString(1, true);
        this.A2Key = jceInputStream.readString(2, true);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.comm, 0);
        jceOutputStream.write(this.qq, 1);
        jceOutputStream.write(this.A2Key, 2);
    }

    /**
     * The constructor parameter a2Key fills the field A2Key; the two names differ only in case.
     */
    public BindAccountToQQReq(Comm comm, String qq, String a2Key) {
        this.comm = comm;
        this.qq = qq;
        this.A2Key = a2Key;
    }
}
