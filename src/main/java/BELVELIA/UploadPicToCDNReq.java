/*
 * Sends picture bytes with device info and a WallPaper description, all three required under tags
 * 0 to 2. readFrom and writeTo use the same tags in the same order. writeTo writes each field
 * without a null check, so the caller must set every field first.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UploadPicToCDNReq extends JceStruct {
    static MobileInfo cache_mobileInfo = new MobileInfo();
    static WallPaper cache_info = new WallPaper();
    static byte[] cache_data;
    public MobileInfo mobileInfo = null;
    public WallPaper info = null;
    public byte[] data = null;

    static {
        // One-byte prototype telling the stream to decode tag 2 as a byte array.
        byte[] bytes = new byte[1];
        cache_data = bytes;
        bytes[0] = 0;
    }

    public UploadPicToCDNReq() {
    }

    public UploadPicToCDNReq(MobileInfo mobileInfo, WallPaper info, byte[] data) {
        this.mobileInfo = mobileInfo;
        this.info = info;
        this.data = data;
    }

    public void readFrom(JceInputStream stream) {
        this.mobileInfo = (MobileInfo)stream.read(cache_mobileInfo, 0, true);
        this.info = (WallPaper)stream.read(cache_info, 1, true);
        this.data = stream.read(cache_data, 2, true);
    }

    public void writeTo(JceOutputStream stream) {
        stream.write(this.mobileInfo, 0);
        stream.write(this.info, 1);
        stream.write(this.data, 2);
    }
}
