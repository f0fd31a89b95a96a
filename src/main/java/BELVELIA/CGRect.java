/*
 * Holds a rectangle as four ints and encodes it with the JCE tagged format, so readFrom and
 * writeTo must keep x, y, width and height on tags 0 to 3 in step with each other.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CGRect extends JceStruct {

    public int x = 0;

    public int y = 0;

    public int width = 0;

    public int height = 0;


    public CGRect() {
    }


    @Override
    public void readFrom(JceInputStream stream) {
        // All four fields are read as required; the current value passed in only selects the int
        // overload of read.
        this.x = stream.read(this.x, 0, true);
        this.y = stream.read(this.y, 1, true);
        this.width = stream.read(this.width, 2, true);
        this.height = stream.read(this.height, 3, true);
    }


    @Override
    public void writeTo(JceOutputStream stream) {
        stream.write(this.x, 0);
        stream.write(this.y, 1);
        stream.write(this.width, 2);
        stream.write(this.height, 3);
    }


    public CGRect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

}
