/*
 * Request for the whole private photo list, holding a MobileInfo, a compression flag and an update
 * time. readFrom and writeTo map these fields to JCE tags 0, 1 and 2 in the same order.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetAllPrivatePhotoListReq extends JceStruct
{
    static MobileInfo defaultMobileInfo;
    public MobileInfo mobileInfo;
    public boolean isCompress;
    public int updateTime;

    public GetAllPrivatePhotoListReq()
    {
        mobileInfo = null;
        isCompress = false;
        updateTime = 0;
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        // The MobileInfo at tag 0 must be present. The flag and the time are optional and keep
        // their current values when missing.
        mobileInfo = (MobileInfo)jceinputstream.read(defaultMobileInfo, 0, true);
        isCompress = jceinputstream.read(isCompress, 1, false);
        updateTime = jceinputstream.read(updateTime, 2, false);
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(mobileInfo, 0);
        jceoutputstream.write(isCompress, 1);
        jceoutputstream.write(updateTime, 2);
    }

    public GetAllPrivatePhotoListReq(MobileInfo mobileInfo, boolean isCompress, int updateTime)
    {
        this.mobileInfo = mobileInfo;
        this.isCompress = isCompress;
        this.updateTime = updateTime;
    }

    static 
    {
        defaultMobileInfo = new MobileInfo();
    }
}
