/*
 * A JCE struct carrying an int code at tag 0 and a string message at tag 1, both read as optional;
 * writeTo leaves out a null message, and newInit supplies a fresh empty instance.
 */
package vip.pay;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ErrorInfo extends JceStruct {

    public int code = 0;

    public String message = "";

    public ErrorInfo() {
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.code = jceInputStream.read(this.code, 0, false);
        this.message = jceInputStream.readString(1, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.code, 0);
        if (null != this.message) {
            jceOutputStream.write(this.message, 1);
        }
    }

    public JceStruct newInit() {
        return new ErrorInfo();
    }
}
