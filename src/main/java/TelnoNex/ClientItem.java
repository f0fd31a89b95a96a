/*
 * Wraps a single package name as a JCE struct, read and written at tag 0.
 */
package TelnoNex;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ClientItem
        extends JceStruct {
    public String pkgName;

    public ClientItem() {
        this.pkgName = "";
    }

    public void readFrom(JceInputStream jceInputStream) {
        // Tag 0 is required, so a stream without the package name is rejected.
        this.pkgName = jceInputStream.readString(0, true);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.pkgName, 0);
    }

    public ClientItem(String pkgName) {
        this.pkgName = pkgName;
    }
}
