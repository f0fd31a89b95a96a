/*
 * Sends account details together with a list of PhotoInfo records as one JCE request, with the
 * account required at tag 0 and the photo list required at tag 1. A one-element template list
 * built at class load tells the decoder to expect PhotoInfo elements.
 */
package GalsaVia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class UploadPhotoInfoReq extends JceStruct
{

    public UploadPhotoInfoReq()
    {
    }

    public UploadPhotoInfoReq(AccountInfo accountInfo, ArrayList<PhotoInfo> uploadPhotoList)
    {
        this.accountInfo = accountInfo;
        this.uploadPhotoList = uploadPhotoList;
    }

    @Override
    public void readFrom(JceInputStream jceinputstream)
    {
        accountInfo = (AccountInfo)jceinputstream.read(cache_accountInfo, 0, true);
        uploadPhotoList = (ArrayList)jceinputstream.read(cache_uploadPhotoList, 1, true);
    }

    @Override
    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(accountInfo, 0);
        // The list is written with no null check, so uploadPhotoList must be set, even to an empty
        // list, before encoding.
        jceoutputstream.write(uploadPhotoList, 1);
    }

    public AccountInfo accountInfo = null;
    public ArrayList<PhotoInfo> uploadPhotoList = null;
    static AccountInfo cache_accountInfo = new AccountInfo();
    static ArrayList<PhotoInfo> cache_uploadPhotoList;

    static 
    {
        cache_uploadPhotoList = new ArrayList<>();
        cache_uploadPhotoList.add(new PhotoInfo());
    }
}
