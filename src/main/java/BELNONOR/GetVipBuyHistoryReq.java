/*
 * A request that wraps a single Comm struct under tag 0. On top of the JCE read and write it has a
 * getter, a setter, a copy, a comparison and text-dump helpers. display prints the field with its
 * name and displaySimple prints it without. className and fullClassName return the same qualified
 * name.
 */
package BELNONOR;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class GetVipBuyHistoryReq extends JceStruct
    implements Cloneable
{

    public GetVipBuyHistoryReq()
    {
        comm = null;
    }

    public Object clone()
    {
        Object copy = null;
        try
        {
            // Object.clone makes a shallow copy, so the copy shares the same Comm instance. The
            // class implements Cloneable, so this call does not reach the empty catch.
            copy = super.clone();
        }
        catch(CloneNotSupportedException clonenotsupportedexception) { }
        return copy;
    }

    public void display(StringBuilder stringbuilder, int indent)
    {
        JceDisplayer jcedisplayer = new JceDisplayer(stringbuilder, indent);
        jcedisplayer.display(comm, "comm");
    }

    public void displaySimple(StringBuilder stringbuilder, int indent)
    {
        JceDisplayer jcedisplayer = new JceDisplayer(stringbuilder, indent);
        // Passing false marks comm as the last item, so no separator is added after it.
        jcedisplayer.displaySimple(comm, false);
    }

    public boolean equals(Object obj)
    {
        GetVipBuyHistoryReq getvipbuyhistoryreq;
        if(obj == null)
            return false;
        getvipbuyhistoryreq = (GetVipBuyHistoryReq)obj;
        // Equality depends only on comm, which is compared through JceUtil.equals.
        return JceUtil.equals(comm, getvipbuyhistoryreq.comm);
    }

    public String fullClassName()
    {
        return "BELNONOR.GetVipBuyHistoryReq";
    }

    public Comm getComm()
    {
        return comm;
    }

    public int hashCode()
    {
        int i;
        try
        {
            throw new Exception("Need define key first!");
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        i = 0;
        return i;
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        // Tag 0 is required, and cache_comm supplies the Comm type to decode into.
        comm = (Comm)jceinputstream.read(cache_comm, 0, true);
    }

    public void setComm(Comm comm)
    {
        this.comm = comm;
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(comm, 0);
    }

    public GetVipBuyHistoryReq(Comm comm)
    {
        this.comm = null;
        this.comm = comm;
    }

    public String className()
    {
        return "BELNONOR.GetVipBuyHistoryReq";
    }

    static 
    {
        cache_comm = new Comm();
    }

    public Comm comm;
    static Comm cache_comm;
}
