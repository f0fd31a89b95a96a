/*
 * Packs mobile info, a PhotoInfo record, a picture buffer held as a string and a source string as
 * four JCE fields at tags 0 to 3, each always written and required on read. Encoding the PhotoInfo
 * nests its whole tag 0 to 25 layout inside tag 1, so that record's own required tags must also be
 * present for decoding to succeed.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PhotoTransferReq extends JceStruct {

    static MobileInfo cache_mobileInfo = new MobileInfo();
    /**
     * Templates naming the struct types readFrom should build for tags 0 and 1.
     */
    static PhotoInfo cache_photoInfo = new PhotoInfo();
    public MobileInfo mobileInfo = null;
    public PhotoInfo photoInfo = null;
    public String picBuffer = "";
    public String source = "";

    public PhotoTransferReq() {
    }

    public PhotoTransferReq(MobileInfo mobileInfo, PhotoInfo photoInfo, String picBuffer, String source) {
        this.mobileInfo = mobileInfo;
        this.photoInfo = photoInfo;
        this.picBuffer = picBuffer;
        this.source = source;
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.mobileInfo, 0);
        jceOutputStream.write(this.photoInfo, 1);
        jceOutputStream.write(this.picBuffer, 2);
        jceOutputStream.write(this.source, 3);
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.mobileInfo = (MobileInfo) jceInputStream.read(cache_mobileInfo, 0, true);
        this.photoInfo = (PhotoInfo) jceInputStream.read(cache_photoInfo, 1, true);
        // picBuffer and source are required, so input without them fails to decode.
        this.picBuffer = jceInputStream.readString(2, true);
        this.source = jceInputStream.readString(3, true);
    }
}
