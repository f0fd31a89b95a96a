/*
 * Request holding only device info, encoded as required JCE tag 0 by writeTo and read back by
 * readFrom.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetStorageInfoReq extends JceStruct {

    static MobileInfo cache_mobileInfo;

    public GetStorageInfoReq() {
        mobileInfo = null;
    }

    public GetStorageInfoReq(MobileInfo mobileinfo) {
        mobileInfo = null;
        mobileInfo = mobileinfo;
    }

    public void readFrom(JceInputStream jceinputstream) {
        mobileInfo = (MobileInfo) jceinputstream.read(cache_mobileInfo, 0, true);
    }

    public void writeTo(JceOutputStream jceoutputstream) {
        jceoutputstream.write(mobileInfo, 0);
    }

    public MobileInfo mobileInfo;

    static {
        // Type template that tells readFrom which struct class to decode for tag 0.
        cache_mobileInfo = new MobileInfo();
    }
}
