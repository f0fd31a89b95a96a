/*
 * JCE struct carrying one required int, code, at tag 0. It serves as the reply template for the
 * detail request, and VipListHelper passes its code on unchanged.
 */
package vip.pay;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class VipRequestCode extends JceStruct {

    static int sequence = 0;
    public int code = 0;

    public VipRequestCode() {
    }

    public void readFrom(JceInputStream input) {
        code = (int)input.read(code, 0, true);

    }

    public void writeTo(JceOutputStream output) {
        output.write(code, 0);
    }
    
    public VipRequestCode(int code) {
        this.code = code;
    }
}
