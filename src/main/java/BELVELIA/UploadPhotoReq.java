/*
 * Carries one photo upload: device info, photo metadata, the raw bytes, a mobile string and a
 * description, all required under tags 0 to 4. Every field is written without a null check, so
 * each must be non-null before writeTo, and readFrom fails if any tag is missing.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UploadPhotoReq extends JceStruct {
    static MobileInfo cache_mobileInfo = new MobileInfo();
    static PhotoInfo cache_photoInfo = new PhotoInfo();
    static byte[] cache_data;
    public MobileInfo mobileInfo = null;
    public PhotoInfo photoInfo = null;
    public byte[] data = null;
    public String mobile = "";
    public String description = "";

    static {
        // One-byte prototype that marks tag 2 as a byte array when the photo data is decoded.
        byte[] bytes = new byte[1];
        cache_data = bytes;
        bytes[0] = 0;
    }

    public UploadPhotoReq() {
    }

    public UploadPhotoReq(MobileInfo mobileInfo, PhotoInfo photoInfo, byte[] data, String mobile, String description) {
        this.mobileInfo = mobileInfo;
        this.photoInfo = photoInfo;
        this.data = data;
        this.mobile = mobile;
        this.description = description;
    }

    public void readFrom(JceInputStream stream) {
        this.mobileInfo = (MobileInfo)stream.read(cache_mobileInfo, 0, true);
        this.photoInfo = (PhotoInfo)stream.read(cache_photoInfo, 1, true);
        this.data = stream.read(cache_data, 2, true);
        this.mobile = stream.readString(3, true);
        this.description = stream.readString(4, true);
    }

    public void writeTo(JceOutputStream stream) {
        stream.write(this.mobileInfo, 0);
        stream.write(this.photoInfo, 1);
        stream.write(this.data, 2);
        stream.write(this.mobile, 3);
        stream.write(this.description, 4);
    }
}
