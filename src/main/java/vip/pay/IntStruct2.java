/*
 * Wraps a single int for JCE serialization, using tag 0 for both read and write, with the read
 * marking the field as required.
 */
package vip.pay;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class IntStruct2 extends JceStruct {

    public int value = 0;

    @Override
    public JceStruct newInit() {
        return new IntStruct2();
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        // The current value is passed as the default for the read.
        this.value = jceInputStream.read(this.value, 0, true);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.value, 0);
    }
}
