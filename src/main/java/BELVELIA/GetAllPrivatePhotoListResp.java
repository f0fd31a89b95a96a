/*
 * Private photo-list response with a result code, an optional photo byte array and an update time
 * on JCE tags 0 to 2.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetAllPrivatePhotoListResp extends JceStruct
{
    static int defaultRetcode;
    static byte defaultPhotoData[];
    public int retcode;
    public byte photoData[];
    public int updateTime;

    public GetAllPrivatePhotoListResp()
    {
        retcode = 0;
        photoData = null;
        updateTime = 0;
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        retcode = jceinputstream.read(retcode, 0, true);
        // Tag 1 is read as optional here, unlike in the paged responses where the photo bytes are
        // required.
        photoData = jceinputstream.read(defaultPhotoData, 1, false);
        updateTime = jceinputstream.read(updateTime, 2, false);
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(retcode, 0);
        // A null photoData produces no tag 1, which readFrom accepts. Tags 0 and 2 are written
        // regardless.
        if (photoData != null)
        {
            jceoutputstream.write(photoData, 1);
        }
        jceoutputstream.write(updateTime, 2);
    }

    public GetAllPrivatePhotoListResp(int retcode, byte photoData[], int updateTime)
    {
        this.retcode = retcode;
        this.photoData = photoData;
        this.updateTime = updateTime;
    }

    static 
    {
        defaultPhotoData = new byte[1];
        defaultPhotoData[0] = 0;
    }
}
