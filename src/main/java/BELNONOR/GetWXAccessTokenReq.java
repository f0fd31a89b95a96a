/*
 * A request that carries only a Comm struct under tag 0, required on read and always written.
 * cache_comm is made once in the static block and gives readFrom the type to decode into.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetWXAccessTokenReq extends JceStruct
{

    public GetWXAccessTokenReq()
    {
        comm = null;
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        comm = (Comm)jceinputstream.read(cache_comm, 0, true);
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(comm, 0);
    }

    public GetWXAccessTokenReq(Comm comm)
    {
        this.comm = null;
        this.comm = comm;
    }

    static 
    {
        cache_comm = new Comm();
    }

    public Comm comm;
    static Comm cache_comm;
}
