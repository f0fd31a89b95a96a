package TelnoNex;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class SoftKeyV2 extends JceStruct {
    public String pkgName = "";
    public String softName = "";
    public String versionName = "";

    public SoftKeyV2() {
    }

    public void writeTo(JceOutputStream out) {
        if (this.pkgName != null) {
            out.write(this.pkgName, 0);
        }
        if (this.softName != null) {
            out.write(this.softName, 1);
        }
        if (this.versionName != null) {
            out.write(this.versionName, 2);
        }
    }

    public void readFrom(JceInputStream in) {
        this.pkgName = in.readString(0, false);
        this.softName = in.readString(1, false);
        this.versionName = in.readString(2, false);
    }
}
