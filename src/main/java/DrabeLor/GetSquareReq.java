/*
 * Carries a MobileInfo, an int page and a long updateTime through the JCE tagged format, at tags
 * 0, 1 and 2. writeTo emits these tags in ascending order, and readFrom decodes the same tags as
 * required, with a static MobileInfo as the prototype for the nested struct. Both constructors
 * start from a null mobileInfo, page 0 and updateTime 0, and equals and the display methods cover
 * all three fields in tag order.
 */
package DrabeLor;

import BELVELIA.MobileInfo;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class GetSquareReq extends JceStruct
        implements Cloneable
{

    public GetSquareReq()
    {
        mobileInfo = null;
        page = 0;
        updateTime = 0L;
    }

    /**
     * The null and zero starting values are replaced at once by the arguments; for example (info,
     * 2, 1000L) stores info, page 2 and updateTime 1000.
     */
    public GetSquareReq(MobileInfo mobileInfo, int page, long updateTime)
    {
        this.mobileInfo = null;
        this.page = 0;
        this.updateTime = 0L;
        this.mobileInfo = mobileInfo;
        this.page = page;
        this.updateTime = updateTime;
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
        jcedisplayer.display(page, "page");
        jcedisplayer.display(updateTime, "updateTime");
    }

    public void displaySimple(StringBuilder sb, int level)
    {
        com.qq.taf.jce.JceDisplayer jcedisplayer = new JceDisplayer(sb, level);
        jcedisplayer.displaySimple(mobileInfo, true);
        // mobileInfo and page pass true and updateTime false, so separators appear only between
        // the three values.
        jcedisplayer.displaySimple(page, true);
        jcedisplayer.displaySimple(updateTime, false);
    }

    public boolean equals(Object obj)
    {
        if(obj == null)
        {
            return false;
        } else
        {
            GetSquareReq getsquarereq = (GetSquareReq)obj;
            // Comparison runs in tag order and stops at the first field that differs.
            return JceUtil.equals(mobileInfo, getsquarereq.mobileInfo) && JceUtil.equals(page, getsquarereq.page) && JceUtil.equals(updateTime, getsquarereq.updateTime);
        }
    }

    public String className()
    {
        return "DrabeLor.GetSquareReq";
    }

    public String fullClassName()
    {
        return "DrabeLor.GetSquareReq";
    }

    public MobileInfo getMobileInfo()
    {
        return mobileInfo;
    }

    public int getPage()
    {
        return page;
    }

    public long getUpdateTime()
    {
        return updateTime;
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
        // cache_mobileInfo only names the struct type for tag 0; the decoded object is what lands
        // in mobileInfo.
        mobileInfo = (MobileInfo)jceinputstream.read(cache_mobileInfo, 0, true);
        // page goes in with its current value and comes back as the decoded int for tag 1.
        page = jceinputstream.read(page, 1, true);
        // updateTime is read as a long, matching the long written under tag 2 in writeTo.
        updateTime = jceinputstream.read(updateTime, 2, true);
    }

    public void setMobileInfo(MobileInfo mobileInfo)
    {
        this.mobileInfo = mobileInfo;
    }

    public void setPage(int page)
    {
        this.page = page;
    }

    public void setUpdateTime(long updateTime)
    {
        this.updateTime = updateTime;
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        // Tags 0, 1 and 2 must stay in step with readFrom so each value decodes into the same
        // field.
        jceoutputstream.write(mobileInfo, 0);
        jceoutputstream.write(page, 1);
        jceoutputstream.write(updateTime, 2);
    }

    public MobileInfo mobileInfo;
    public int page;
    public long updateTime;
    /**
     * Created once at class load and shared across instances only as readFrom's template.
     */
    static MobileInfo cache_mobileInfo = new MobileInfo();

}
