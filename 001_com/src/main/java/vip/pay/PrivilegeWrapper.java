package vip.pay;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PrivilegeWrapper extends JceStruct {
    /**
     * Template that tells the reader to decode tag 0 as PrivilegeInfo. It is never written.
     */
    static PrivilegeInfo DEFAULT;
    public PrivilegeInfo info = null;

    static {
        DEFAULT = new PrivilegeInfo();
    }

    public JceStruct newInit() {
        return new PrivilegeWrapper();
    }

    public void readFrom(JceInputStream _is) {
        this.info = (PrivilegeInfo) _is.read(DEFAULT, 0, false);
    }

    public void writeTo(JceOutputStream _os) {
        if (this.info != null) {
            _os.write(info, 0);
        }
    }
}
