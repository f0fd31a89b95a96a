/*
 * Wraps login info and an integer code in a Jce struct, tag 0 for the info and tag 1 for the code,
 * both required when read. TEMPLATE only tells the reader which struct type to decode.
 */
package vip.pay;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class WelfareRequest extends JceStruct {
	static PrivilegeInfo TEMPLATE= new PrivilegeInfo();
    public PrivilegeInfo info = null;
    public int code = 0;

    public WelfareRequest() {
    }

    public void readFrom(JceInputStream _is) {
    	info = (PrivilegeInfo) _is.read(TEMPLATE, 0, true);
        code = _is.read(code, 1, true);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(info, 0);
        _os.write(code, 1);
    }


    public WelfareRequest(PrivilegeInfo info, int code) {
        this.info = info;
        this.code = code;
    }
}
