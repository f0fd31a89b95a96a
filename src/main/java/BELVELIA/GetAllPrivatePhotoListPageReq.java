/*
 * Request for one page of the private photo list, with a MobileInfo, a compression flag, an update
 * time and a page offset at JCE tags 0 to 3. readFrom and writeTo have to keep their tag numbers
 * and order aligned.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetAllPrivatePhotoListPageReq extends JceStruct
{
    static MobileInfo defaultMobileInfo;
    public MobileInfo mobileInfo;
    public boolean isCompress;
    public int updateTime;
    public int pageOffset;

    public GetAllPrivatePhotoListPageReq()
    {
        mobileInfo = null;
        isCompress = false;
        updateTime = 0;
        pageOffset = 0;
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        // Only the MobileInfo at tag 0 is required. A missing optional tag leaves the field's
        // existing value in place.
        mobileInfo = (MobileInfo)jceinputstream.read(defaultMobileInfo, 0, true);
        isCompress = jceinputstream.read(isCompress, 1, false);
        updateTime = jceinputstream.read(updateTime, 2, false);
        pageOffset = jceinputstream.read(pageOffset, 3, false);
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(mobileInfo, 0);
        jceoutputstream.write(isCompress, 1);
        jceoutputstream.write(updateTime, 2);
        jceoutputstream.write(pageOffset, 3);
    }

    public GetAllPrivatePhotoListPageReq(MobileInfo mobileInfo, boolean isCompress, int updateTime, int pageOffset)
    {
        this.mobileInfo = mobileInfo;
        this.isCompress = isCompress;
        this.updateTime = updateTime;
        this.pageOffset = pageOffset;
    }

    static 
    {
        defaultMobileInfo = new MobileInfo();
    }
}
