/*
 * JCE struct whose tags match AuthRequest: a required PrivilegeInfo at tag 0, an optional extra
 * string at tag 1 and an int type at tag 2.
 */
package vip.pay;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

final public class AuthResponse extends JceStruct {
    public PrivilegeInfo info = null;

    public String extra = "";


    public int type = 0;

    public AuthResponse() {
    }

    @Override
    public void readFrom(JceInputStream jceinputstream) {
        // The shared static defaultInfo only tells the stream which struct to decode for tag 0.
        // The decoded value is cast back to PrivilegeInfo.
        this.info = (PrivilegeInfo) jceinputstream.read(defaultInfo, 0, true);
        this.extra = jceinputstream.readString(1, false);
        this.type = jceinputstream.read(this.type, 2, false);
    }

    @Override
    public void writeTo(JceOutputStream jceoutputstream) {
        jceoutputstream.write(this.info, 0);
        if (this.extra != null) {
            jceoutputstream.write(this.extra, 1);
        }
        jceoutputstream.write(this.type, 2);
    }


    static PrivilegeInfo defaultInfo = new PrivilegeInfo();

    public AuthResponse(PrivilegeInfo info, String extra, int type) {
        this.info = info;
        this.extra = extra;
        this.type = type;
    }
}
