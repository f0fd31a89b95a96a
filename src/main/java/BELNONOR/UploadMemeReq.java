package BELNONOR;

import BELVELIA.MobileInfo;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class UploadMemeReq extends JceStruct {
    /** Templates that tell the reader the type of each list, map and struct field. */
    static MobileInfo cache_mobileInfo = new MobileInfo();
    static MemeInfo cache_info = new MemeInfo();
    static byte[] cache_data = new byte[0];

    public MobileInfo mobileInfo = null;
    public MemeInfo info = null;
    public byte[] data = null;

    public UploadMemeReq() {
    }

    public void writeTo(JceOutputStream out) {
        if (this.mobileInfo != null) {
            out.write(this.mobileInfo, 0);
        }
        if (this.info != null) {
            out.write(this.info, 1);
        }
        if (this.data != null) {
            out.write(this.data, 2);
        }
    }

    public void readFrom(JceInputStream in) {
        this.mobileInfo = in.read(cache_mobileInfo, 0, false);
        this.info = in.read(cache_info, 1, false);
        this.data = in.read(cache_data, 2, false);
    }
}
