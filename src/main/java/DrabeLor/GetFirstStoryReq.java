/*
 * Wraps a single MobileInfo for the JCE tagged format. writeTo places it under tag 0, and readFrom
 * reads tag 0 back as required, with a shared static MobileInfo as the prototype that names the
 * nested struct type. The text display methods and equals each deal with that one field only.
 */
package DrabeLor;

import BELVELIA.MobileInfo;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class GetFirstStoryReq extends JceStruct
        implements Cloneable
{

    public GetFirstStoryReq()
    {
    }

    public GetFirstStoryReq(MobileInfo mobileInfo)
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

    /**
     * The false flag marks this as the last and only field, so no separator follows it.
     */
    public void displaySimple(StringBuilder sb, int level)
    {
        (new JceDisplayer(sb, level)).displaySimple(mobileInfo, false);
    }

    public boolean equals(Object o)
    {
        if(o == null)
            return false;
        else
            return JceUtil.equals(mobileInfo, ((GetFirstStoryReq)o).mobileInfo);
    }

    public String className()
    {
        return "DrabeLor.GetFirstStoryReq";
    }

    public String fullClassName()
    {
        return "DrabeLor.GetFirstStoryReq";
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
        // The static prototype only guides decoding; the struct returned by the reader is what
        // lands in mobileInfo.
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
     * Built once at class load and shared across instances solely as readFrom's template.
     */
    static MobileInfo cache_mobileInfo = new MobileInfo();
    public MobileInfo mobileInfo;

}
