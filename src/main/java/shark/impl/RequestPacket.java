/*
 * JCE structure with two optional fields: a byte array under tag 0 and a TimeUtil under tag 1. The
 * static templates tell JceInputStream which type to read for each tag. Fields read as not
 * required may be absent. On write, null fields are left out, so an empty packet writes no tags.
 */
package shark.impl;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class RequestPacket extends JceStruct {
    static byte[] byteTemplate;
    static TimeUtil extraTemplate;
    public byte[] data = null;
    public TimeUtil extra = null;

    static {
        // The template's length and content do not matter; only its byte array type selects the
        // reader.
        byteTemplate = new byte[1];
        byteTemplate[0] = (byte) 0;
        extraTemplate = new TimeUtil();
    }

    /**
     * Gives the JCE library a fresh instance to fill when decoding.
     */
    public JceStruct newInit() {
        return new RequestPacket();
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.data = jceInputStream.read(byteTemplate, 0, false);
        this.extra = (TimeUtil) jceInputStream.read(extraTemplate, 1, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        if (this.data != null) {
            jceOutputStream.write(this.data, 0);
        }
        if (this.extra != null) {
            jceOutputStream.write(this.extra, 1);
        }
    }
}
