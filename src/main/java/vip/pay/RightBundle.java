/*
 * A JCE struct holding a code at tag 0 and an optional PrivilegeWrapper at tag 1, which writeTo
 * leaves out when null.
 */
package vip.pay;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class RightBundle extends JceStruct {
    static int counter = 0;

    public int code = 0;

    public PrivilegeWrapper data = null;

    public RightBundle() {
    }

    public RightBundle(int code, PrivilegeWrapper data) {
        this.code = code;
        this.data = data;
    }


    public void readFrom(JceInputStream jceInputStream) {
        this.code = jceInputStream.read(this.code, 0, false);
        this.data = (PrivilegeWrapper) jceInputStream.read(RightBundle.defaultData, 1, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.code, 0);
        if (null != this.data) {
            jceOutputStream.write(this.data, 1);
        }
    }


    /**
     * Template passed to read so the stream knows which struct type to decode; static
     * initialization sets it before any readFrom call.
     */
    static PrivilegeWrapper defaultData = new PrivilegeWrapper();
}
