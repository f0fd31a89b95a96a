/*
 * Holds an int type and a string value and converts them to and from the JCE tagged binary format,
 * using tag 0 for type and tag 1 for value in both directions.
 */
package MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CondUnit extends JceStruct {
    static int cache_type;


    public int type = 0;


    public String value = "";

    public CondUnit() {
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.type = jceInputStream.read(this.type, 0, false);
        // readString is given no default, so the "" initializer is not what this field holds when
        // tag 1 is absent.
        this.value = jceInputStream.readString(1, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.type, 0);
        if (this.value != null) {
            jceOutputStream.write(this.value, 1);
        }
    }

    public CondUnit(int type, String value) {
        this.type = type;
        this.value = value;
    }
}
