/*
 * Request struct whose only content is a Comm block at tag 0, required on read and always written,
 * with the static cache_comm built in the static initializer telling the reader which struct type
 * tag 0 holds.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class QueryAccountBindQQReq extends JceStruct
{
    public Comm comm;
    static Comm cache_comm;
    
    public void readFrom(final JceInputStream inputStream) {
        this.comm = (Comm)inputStream.read((JceStruct)QueryAccountBindQQReq.cache_comm, 0, true);
    }
    
    public void writeTo(final JceOutputStream jceOutputStream) {
        jceOutputStream.write((JceStruct)this.comm, 0);
    }
    
    public QueryAccountBindQQReq() {
        // comm stays null until a caller supplies one through the other constructor or a read
        // fills it.
        this.comm = null;
    }
    
    public QueryAccountBindQQReq(final Comm comm) {
        this.comm = comm;
    }
    
    static {
        QueryAccountBindQQReq.cache_comm = new Comm();
    }
}
