/*
 * Links a UIN to a unionId, a creation time and an optional list of earlier UIN values, and
 * serializes them with JCE tags 0 to 3. Only the list at tag 3 is optional on decode, and writeTo
 * skips it when it is null.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class OpenIdToUIN extends JceStruct
{

    public OpenIdToUIN()
    {
        UIN = 0L;
        unionId = "";
        createTime = 0;
        oldUinVec = null;
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        UIN = jceinputstream.read(UIN, 0, true);
        unionId = jceinputstream.readString(1, true);
        createTime = jceinputstream.read(createTime, 2, true);
        // cache_oldUinVec is passed only as a type sample, so the stream knows to build a list of
        // Long. The decoded list is then stored in the field.
        oldUinVec = (ArrayList)jceinputstream.read(cache_oldUinVec, 3, false);
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(UIN, 0);
        jceoutputstream.write(unionId, 1);
        jceoutputstream.write(createTime, 2);
        if(oldUinVec != null)
            jceoutputstream.write(oldUinVec, 3);
    }

    public OpenIdToUIN(long uinValue, String unionIdValue, int createTimeValue, ArrayList<Long> oldUinVecValue)
    {
        UIN = 0L;
        unionId = "";
        createTime = 0;
        oldUinVec = null;
        UIN = uinValue;
        unionId = unionIdValue;
        createTime = createTimeValue;
        oldUinVec = oldUinVecValue;
    }

    static ArrayList<Long> cache_oldUinVec;
    public long UIN;
    public String unionId;
    public int createTime;
    public ArrayList<Long> oldUinVec;

    /**
     * Fills the sample list with a single 0L so the decoder can take the element type from an
     * entry. That value carries no message data.
     */
    static 
    {
        cache_oldUinVec = new ArrayList<Long>();
        long sample = 0L;
        cache_oldUinVec.add(Long.valueOf(sample));
    }
}
