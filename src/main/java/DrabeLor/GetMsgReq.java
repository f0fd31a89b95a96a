/*
 * Carries a MobileInfo and a long lastUpdateTime through the JCE tagged format, under tags 0 and
 * 1. writeTo emits them in that order, and readFrom decodes both as required, with a static
 * MobileInfo as the prototype for the nested struct. The no-argument constructor starts with a
 * null mobileInfo and lastUpdateTime 0, and equals and the display methods cover the same two
 * fields.
 */
package DrabeLor;

import BELVELIA.MobileInfo;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class GetMsgReq extends JceStruct
        implements Cloneable
{

    public GetMsgReq()
    {
        mobileInfo = null;
        lastUpdateTime = 0L;
    }

    /**
     * The initial null and 0L are overwritten at once, so the result matches the arguments; for
     * example (info, 1000L) stores info and 1000.
     */
    public GetMsgReq(MobileInfo mobileInfo, long lastUpdateTime)
    {
        this.mobileInfo = null;
        this.lastUpdateTime = 0L;
        this.mobileInfo = mobileInfo;
        this.lastUpdateTime = lastUpdateTime;
    }

    public Object clone()
    {
        Object o = null;
        try
        {
            o = super.clone();
        }
        catch(CloneNotSupportedException ex) { }
        return o;
    }

    public void display(StringBuilder sb, int level)
    {
        com.qq.taf.jce.JceDisplayer jcedisplayer = new JceDisplayer(sb, level);
        jcedisplayer.display(mobileInfo, "mobileInfo");
        jcedisplayer.display(lastUpdateTime, "lastUpdateTime");
    }

    public void displaySimple(StringBuilder sb, int level)
    {
        com.qq.taf.jce.JceDisplayer jcedisplayer = new JceDisplayer(sb, level);
        // mobileInfo passes true and lastUpdateTime false, so the separator falls only between
        // them.
        jcedisplayer.displaySimple(mobileInfo, true);
        jcedisplayer.displaySimple(lastUpdateTime, false);
    }

    public boolean equals(Object obj)
    {
        if(obj == null)
        {
            return false;
        } else
        {
            GetMsgReq getmsgreq = (GetMsgReq)obj;
            return JceUtil.equals(mobileInfo, getmsgreq.mobileInfo) && JceUtil.equals(lastUpdateTime, getmsgreq.lastUpdateTime);
        }
    }

    public String className()
    {
        return "DrabeLor.GetMsgReq";
    }

    public String fullClassName()
    {
        return "DrabeLor.GetMsgReq";
    }

    public long getLastUpdateTime()
    {
        return lastUpdateTime;
    }

    public MobileInfo getMobileInfo()
    {
        return mobileInfo;
    }

    public int hashCode()
    {
        try
        {
            throw new Exception("Need define key first!");
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return 0;
    }

    public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
    {
        // cache_mobileInfo serves only as the type prototype for tag 0; the reader's result
        // replaces mobileInfo.
        mobileInfo = (MobileInfo)jceinputstream.read(cache_mobileInfo, 0, true);
        // lastUpdateTime is read as a long, so writeTo must keep writing a long under tag 1.
        lastUpdateTime = jceinputstream.read(lastUpdateTime, 1, true);
    }

    public void setLastUpdateTime(long lastUpdateTime)
    {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setMobileInfo(MobileInfo mobileInfo)
    {
        this.mobileInfo = mobileInfo;
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(mobileInfo, 0);
        // Tags 0 and 1 here must stay in step with readFrom.
        jceoutputstream.write(lastUpdateTime, 1);
    }

    public MobileInfo mobileInfo;
    public long lastUpdateTime;
    /**
     * Shared by all instances and used only as readFrom's template for the nested struct.
     */
    static MobileInfo cache_mobileInfo = new MobileInfo();

}
