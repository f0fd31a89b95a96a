/*
 * Six-field structure in which every tag is optional on read; newInit supplies a fresh instance,
 * and writeTo leaves out count when it is 0 and any string that is null.
 */
package Protocol.transfer;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class FileRequest extends JceStruct {

    public String title = "";
    public String path = "";
    public String filename = "";
    public String extra = "";
    public boolean enabled = false;
    public int count = 0;

    public JceStruct newInit() {
        return new FileRequest();
    }

    public void readFrom(JceInputStream jceInputStream) {
        // count keeps its current value when tag 0 is missing, so a count of 0 that writeTo
        // omitted reads back as 0 into a new instance.
        this.count = jceInputStream.read(this.count, 0, false);
        this.enabled = jceInputStream.read(this.enabled, 1, false);
        this.title = jceInputStream.readString(2, false);
        this.filename = jceInputStream.readString(3, false);
        this.extra = jceInputStream.readString(4, false);
        this.path = jceInputStream.readString(5, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        if (this.count != 0) {
            jceOutputStream.write(this.count, 0);
        }
        // enabled has no guard, so tag 1 is always written, including when it is false.
        jceOutputStream.write(this.enabled, 1);
        if (this.title != null) {
            jceOutputStream.write(this.title, 2);
        }
        if (this.filename != null) {
            jceOutputStream.write(this.filename, 3);
        }
        if (this.extra != null) {
            jceOutputStream.write(this.extra, 4);
        }
        if (this.path != null) {
            jceOutputStream.write(this.path, 5);
        }
    }
}
