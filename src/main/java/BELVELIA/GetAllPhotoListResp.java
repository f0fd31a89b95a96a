/*
 * Photo-list response carrying a result code, a list of DownloadPhotoInfo entries, a byte array
 * and an update time on JCE tags 0 to 3. readFrom requires tags 0 and 1, and writeTo writes the
 * tags in the same order but skips tag 2 when photoData is null.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetAllPhotoListResp extends JceStruct
{
    public int retcode;
    public ArrayList<DownloadPhotoInfo> photoList;
    public byte photoData[];
    public int updateTime;
    static int defaultRetcode;
    /**
     * The static block adds one DownloadPhotoInfo here so the reader can learn the list's element
     * type.
     */
    static ArrayList<DownloadPhotoInfo> defaultPhotoList = new ArrayList<>();
    static byte defaultPhotoData[];
    
    public GetAllPhotoListResp()
    {
        retcode = 0;
        photoList = null;
        photoData = null;
        updateTime = 0;
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        retcode = jceinputstream.read(retcode, 0, true);
        photoList = (ArrayList)jceinputstream.read(defaultPhotoList, 1, true);
        photoData = jceinputstream.read(defaultPhotoData, 2, false);
        updateTime = jceinputstream.read(updateTime, 3, false);
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(retcode, 0);
        jceoutputstream.write(photoList, 1);
        // Skipping tag 2 on null matches readFrom, which treats that tag as optional.
        if (photoData != null)
        {
            jceoutputstream.write(photoData, 2);
        }
        jceoutputstream.write(updateTime, 3);
    }

    public GetAllPhotoListResp(int retcode, ArrayList<DownloadPhotoInfo> photoList, byte photoData[], int updateTime)
    {
        this.retcode = retcode;
        this.photoList = photoList;
        this.photoData = photoData;
        this.updateTime = updateTime;
    }

    static 
    {
        defaultPhotoList.add(new DownloadPhotoInfo());
        defaultPhotoData = new byte[1];
        defaultPhotoData[0] = 0;
    }
}
