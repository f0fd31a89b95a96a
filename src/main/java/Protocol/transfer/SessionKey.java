/*
 * Three optional fields, code, text and detail, at tags 0 to 2; newInit returns a fresh instance,
 * and writeTo omits a zero code and any null string.
 */
package Protocol.transfer;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SessionKey extends JceStruct {

    public String detail = "";
    public int code = 0;
    public String text = "";

    public JceStruct newInit() {
        return new SessionKey();
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.code = jceInputStream.read(this.code, 0, false);
        this.text = jceInputStream.readString(1, false);
        this.detail = jceInputStream.readString(2, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        // A code of 0 is left out of the output; a reader using a new instance keeps its default
        // of 0, so the value survives the round trip.
        if (this.code != 0) {
            jceOutputStream.write(this.code, 0);
        }
        if (this.text != null) {
            jceOutputStream.write(this.text, 1);
        }
        if (this.detail != null) {
            jceOutputStream.write(this.detail, 2);
        }
    }
}
