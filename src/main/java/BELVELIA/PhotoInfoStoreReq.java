/*
 * Carries a UIN, an appId and a photo list held as a string, encoded as three required JCE string
 * fields at tags 0, 1 and 2; writeTo always writes all three, and readFrom fails unless the input
 * supplies every one, read back in the same tag order.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PhotoInfoStoreReq extends JceStruct {

    public String UIN = "";
    public String appId = "";
    public String photoListStream = "";

    public PhotoInfoStoreReq() {
    }

    public PhotoInfoStoreReq(String uin, String appId, String photoListStream) {
        this.UIN = uin;
        this.appId = appId;
        this.photoListStream = photoListStream;
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.UIN, 0);
        jceOutputStream.write(this.appId, 1);
        jceOutputStream.write(this.photoListStream, 2);
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.UIN = jceInputStream.readString(0, true);
        this.appId = jceInputStream.readString(1, true);
        this.photoListStream = jceInputStream.readString(2, true);
    }
}
