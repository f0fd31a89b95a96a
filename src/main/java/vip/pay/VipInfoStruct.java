/*
 * JCE struct with two required fields: info at tag 0 and text at tag 1. readFrom and writeTo use
 * the same tags, so the two stay in step, and DEFAULT_INFO is the template read() uses to decode
 * info.
 */
package vip.pay;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class VipInfoStruct extends JceStruct {

    static VipInfoData DEFAULT_INFO = new VipInfoData();
    public VipInfoData info = null;
    public String text = "";

    public VipInfoStruct() {
    }

    public void readFrom(JceInputStream _is) {
        info = (VipInfoData) _is.read(DEFAULT_INFO, 0, true);
        text = _is.readString(1, true);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(info, 0);
        _os.write(text, 1);
    }

}
