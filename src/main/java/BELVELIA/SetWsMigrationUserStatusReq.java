/*
 * Request pairing a MobileInfo (tag 0) with an int isWsUserFirstOpen (tag 1), both required when
 * decoded through JCE and written under the same tags.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SetWsMigrationUserStatusReq extends JceStruct {
    static MobileInfo cache_mobileInfo;
    public int isWsUserFirstOpen = 0;
    public MobileInfo mobileInfo = null;

    public SetWsMigrationUserStatusReq() {
    }

    public SetWsMigrationUserStatusReq(MobileInfo mobileInfo, int isWsUserFirstOpen) {
        this.mobileInfo = mobileInfo;
        this.isWsUserFirstOpen = isWsUserFirstOpen;
    }

    public void readFrom(JceInputStream _os) {
        this.mobileInfo = (MobileInfo) _os.read((JceStruct) cache_mobileInfo, 0, true);
        this.isWsUserFirstOpen = _os.read(this.isWsUserFirstOpen, 1, true);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write((JceStruct) this.mobileInfo, 0);
        _os.write(this.isWsUserFirstOpen, 1);
    }

    static {
        // Template MobileInfo built at class load; readFrom passes it to the decoder for tag 0
        // instead of the current field.
        MobileInfo mobileInfo = new MobileInfo();
        cache_mobileInfo = mobileInfo;
    }
}
