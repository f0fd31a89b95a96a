package vip.pay;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PrivilegeWrapper extends JceStruct {
    /**
     * Template that tells the reader to decode tag 0 as ItemListStruct. It is never written.
     */
    static ItemListStruct DEFAULT;
    public ItemListStruct info = null;

    static {
        DEFAULT = new ItemListStruct();
    }

    public JceStruct newInit() {
        return new PrivilegeWrapper();
    }

    public void readFrom(JceInputStream _is) {
        this.info = (ItemListStruct) _is.read(DEFAULT, 0, false);
    }

    public void writeTo(JceOutputStream _os) {
        if (this.info != null) {
            _os.write(info, 0);
        }
    }
}
