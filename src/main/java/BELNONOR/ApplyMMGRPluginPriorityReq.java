/*
 * Request holding only a Comm structure at tag 0, which must be present when decoding.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ApplyMMGRPluginPriorityReq extends JceStruct {

    static Comm cache_comm = new Comm();
    public Comm comm = null;

    public ApplyMMGRPluginPriorityReq() {
    }

    public void readFrom(JceInputStream jceInputStream) {
        // cache_comm is only the type template for the decode; comm receives the returned
        // structure.
        this.comm = (Comm) jceInputStream.read(cache_comm, 0, true);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.comm, 0);
    }

    public ApplyMMGRPluginPriorityReq(Comm comm) {
        this.comm = comm;
    }
}
