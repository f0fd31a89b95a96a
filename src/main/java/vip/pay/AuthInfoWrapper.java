/*
 * JCE struct that pairs a required PrivilegeInfo at tag 0 with an optional int status at tag 1.
 * readFrom and writeTo use the same tags, so the struct round-trips.
 */
package vip.pay;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

final public class AuthInfoWrapper extends JceStruct {
    public PrivilegeInfo header = null;

    public int status = 0;

    public AuthInfoWrapper() {
    }

    @Override
    public void readFrom(JceInputStream jceinputstream) {
        // The static defaultInfo is handed to the stream as the example struct for tag 0 and is
        // shared by every instance. The result is cast back to PrivilegeInfo.
        this.header = (PrivilegeInfo) jceinputstream.read(defaultInfo, 0, true);
        this.status = jceinputstream.read(this.status, 1, false);
    }

    @Override
    public void writeTo(JceOutputStream jceoutputstream) {
        jceoutputstream.write(this.header, 0);
        jceoutputstream.write(this.status, 1);
    }


    static PrivilegeInfo defaultInfo = new PrivilegeInfo();


    public AuthInfoWrapper(PrivilegeInfo header, int status) {
        this.header = header;
        this.status = status;
    }
}
