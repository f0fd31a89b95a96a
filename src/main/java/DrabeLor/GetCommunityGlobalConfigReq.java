/*
 * Wraps a single MobileInfo for the JCE tagged format. writeTo puts it under tag 0, and readFrom
 * reads tag 0 back as required, using the shared static MobileInfo as the template for the nested
 * struct. display and displaySimple print that one field, and equals compares only it.
 */
package DrabeLor;

import BELVELIA.MobileInfo;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class GetCommunityGlobalConfigReq extends JceStruct
        implements Cloneable
{

    public GetCommunityGlobalConfigReq()
    {
    }

    public GetCommunityGlobalConfigReq(MobileInfo mobileInfo)
    {
        this.mobileInfo = mobileInfo;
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
        (new JceDisplayer(sb, level)).display(mobileInfo, "mobileInfo");
    }

    public void displaySimple(StringBuilder sb, int level)
    {
        (new JceDisplayer(sb, level)).displaySimple(mobileInfo, false);
    }

    public boolean equals(Object o)
    {
        if(o == null)
            return false;
        else
            return JceUtil.equals(mobileInfo, ((GetCommunityGlobalConfigReq)o).mobileInfo);
    }

    public String className()
    {
        return "DrabeLor.GetCommunityGlobalConfigReq";
    }

    public String fullClassName()
    {
        return "DrabeLor.GetCommunityGlobalConfigReq";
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

    public void readFrom(JceInputStream jceinputstream)
    {
        // cache_mobileInfo only tells the reader which struct type to decode. The decoded result
        // replaces mobileInfo, and the prototype itself is not assigned to the field.
        mobileInfo = (MobileInfo)jceinputstream.read(cache_mobileInfo, 0, true);
    }

    public void setMobileInfo(MobileInfo mobileInfo)
    {
        this.mobileInfo = mobileInfo;
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(mobileInfo, 0);
    }

    /**
     * Created once when the class loads and shared by all instances as readFrom's template;
     * nothing in this class writes to it.
     */
    static MobileInfo cache_mobileInfo = new MobileInfo();
    public MobileInfo mobileInfo;

}
