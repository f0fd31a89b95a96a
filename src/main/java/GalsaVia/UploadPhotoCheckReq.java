/*
 * Bundles an AccountInfo and a PhotoInfo into one JCE request, as required nested structs at tags
 * 0 and 1.
 */
package GalsaVia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UploadPhotoCheckReq extends JceStruct
{

    public UploadPhotoCheckReq()
    {
    }

    public UploadPhotoCheckReq(AccountInfo accountInfo, PhotoInfo photoInfo)
    {
        this.accountInfo = accountInfo;
        this.photoInfo = photoInfo;
    }

    @Override
    public void readFrom(JceInputStream jceinputstream)
    {
        // The static cache instances act as type templates that tell the decoder which struct
        // class to build for each tag.
        accountInfo = (AccountInfo)jceinputstream.read(cache_accountInfo, 0, true);
        photoInfo = (PhotoInfo)jceinputstream.read(cache_photoInfo, 1, true);
    }

    @Override
    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(accountInfo, 0);
        jceoutputstream.write(photoInfo, 1);
    }

    /**
     * Both default to null and writeTo writes them with no null check, so both must be set before
     * encoding.
     */
    public AccountInfo accountInfo = null;
    public PhotoInfo photoInfo = null;
    static AccountInfo cache_accountInfo = new AccountInfo();
    static PhotoInfo cache_photoInfo = new PhotoInfo();

}
