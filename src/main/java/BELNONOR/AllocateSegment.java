/*
 * Three required long values, beginIndex, endIndex and currentIndex, carried at tags 0, 1 and 2 in
 * that order; this structure itself checks no relation between them.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AllocateSegment extends JceStruct {

    public long beginIndex = 0;
    public long endIndex = 0;
    public long currentIndex = 0;

    public AllocateSegment() {
    }

    public void readFrom(JceInputStream jceInputStream) {
        // Long reads pass the current value as a fallback, which never takes effect here because
        // every tag is required.
        this.beginIndex = jceInputStream.read(this.beginIndex, 0, true);
        this.endIndex = jceInputStream.read(this.endIndex, 1, true);
        this.currentIndex = jceInputStream.read(this.currentIndex, 2, true);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.beginIndex, 0);
        jceOutputStream.write(this.endIndex, 1);
        jceOutputStream.write(this.currentIndex, 2);
    }

    public AllocateSegment(long beginIndex, long endIndex, long currentIndex) {
        this.beginIndex = beginIndex;
        this.endIndex = endIndex;
        this.currentIndex = currentIndex;
    }
}
