/*
 * Holds a sign string, startTime and validTime ints and an optional key byte array as JCE tags 0
 * to 3. The first three are always written and required on read. encryptKey is written only when
 * non-null and is optional on read, so tag 3 appears only when a key is set.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PhotoSignInfo extends JceStruct {

    /**
     * One-byte type template for the optional byte-array read at tag 3, filled in the static
     * block.
     */
    static byte[] cache_encryptKey;
    public String sign = "";
    public int startTime = 0;
    public int validTime = 0;
    public byte[] encryptKey = null;

    public PhotoSignInfo() {
    }

    public PhotoSignInfo(String sign, int startTime, int validTime, byte[] encryptKey) {
        this.sign = sign;
        this.startTime = startTime;
        this.validTime = validTime;
        this.encryptKey = encryptKey;
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.sign, 0);
        jceOutputStream.write(this.startTime, 1);
        jceOutputStream.write(this.validTime, 2);
        // A null key leaves tag 3 out entirely, which readFrom accepts because that tag is
        // optional.
        byte[] encryptKey = this.encryptKey;
        if (encryptKey != null) {
            jceOutputStream.write(encryptKey, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.sign = jceInputStream.readString(0, true);
        this.startTime = jceInputStream.read(this.startTime, 1, true);
        this.validTime = jceInputStream.read(this.validTime, 2, true);
        this.encryptKey = jceInputStream.read(cache_encryptKey, 3, false);
    }

    static {
        // Builds the single-element byte template once at class load.
        byte[] bytes = new byte[1];
        cache_encryptKey = bytes;
        bytes[0] = 0;
    }
}
