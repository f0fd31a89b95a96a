/*
 * Request carrying five required strings at tags 0 to 4, a required MobileInfo at tag 5 and an
 * optional TimeState string at tag 6. The class declares no constructor, so callers set the public
 * fields directly before calling writeTo.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UpFailPMenMessageReq extends JceStruct {
    static MobileInfo cache_mobileInfo = null;
    public String Name = "";
    public String PhoneNum = "";
    public String IdNum = "";
    public String PhotoDatePos = "";
    public String PhotoDateNeg = "";
    public MobileInfo mobileInfo = null;
    public String TimeState = "";

    public void readFrom(JceInputStream jceInputStream) {
        this.Name = jceInputStream.readString(0, true);
        this.PhoneNum = jceInputStream.readString(1, true);
        this.IdNum = jceInputStream.readString(2, true);
        this.PhotoDatePos = jceInputStream.readString(3, true);
        this.PhotoDateNeg = jceInputStream.readString(4, true);
        // The MobileInfo prototype is created on the first read rather than in a static
        // initializer, and it serves only to guide the decoding of tag 5.
        if (cache_mobileInfo == null) {
            cache_mobileInfo = new MobileInfo();
        }
        this.mobileInfo = (MobileInfo) jceInputStream.read(cache_mobileInfo, 5, true);
        this.TimeState = jceInputStream.readString(6, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.Name, 0);
        jceOutputStream.write(this.PhoneNum, 1);
        jceOutputStream.write(this.IdNum, 2);
        jceOutputStream.write(this.PhotoDatePos, 3);
        jceOutputStream.write(this.PhotoDateNeg, 4);
        jceOutputStream.write(this.mobileInfo, 5);
        // TimeState is written only when non-null, which matches the optional read of tag 6.
        if (this.TimeState != null) {
            jceOutputStream.write(this.TimeState, 6);
        }
    }
}
