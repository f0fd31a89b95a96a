/*
 * Response for one page of the private photo list. It holds a result code and the page's photo
 * data as raw bytes at required tags 0 and 1, then update time, page offset and page length at
 * optional tags 2 to 4. writeTo emits all five tags in the order readFrom expects.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetAllPrivatePhotoListPageResp extends JceStruct
{
    static int defaultRetcode;
    static byte defaultPhotoData[];
    public int retcode;
    public byte photoData[];
    public int updateTime;
    public int pageOffset;
    public int pageLength;

    public GetAllPrivatePhotoListPageResp()
    {
        retcode = 0;
        photoData = null;
        updateTime = 0;
        pageOffset = 0;
        pageLength = 0;
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        retcode = jceinputstream.read(retcode, 0, true);
        // The one-byte default tells the reader that this tag holds a byte array. A stream without
        // tag 1 makes the read fail.
        photoData = jceinputstream.read(defaultPhotoData, 1, true);
        updateTime = jceinputstream.read(updateTime, 2, false);
        pageOffset = jceinputstream.read(pageOffset, 3, false);
        pageLength = jceinputstream.read(pageLength, 4, false);
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(retcode, 0);
        jceoutputstream.write(photoData, 1);
        jceoutputstream.write(updateTime, 2);
        jceoutputstream.write(pageOffset, 3);
        jceoutputstream.write(pageLength, 4);
    }

    public GetAllPrivatePhotoListPageResp(int retcode, byte photoData[], int updateTime, int pageOffset, int pageLength)
    {
        this.retcode = retcode;
        this.photoData = photoData;
        this.updateTime = updateTime;
        this.pageOffset = pageOffset;
        this.pageLength = pageLength;
    }

    static 
    {
        defaultPhotoData = new byte[1];
        defaultPhotoData[0] = 0;
    }
}
