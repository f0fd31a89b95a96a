/*
 * Holds a screen width and height as required JCE tags 0 and 1. Width comes first on the wire even
 * though height is declared first in the class.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ScreenResolution extends JceStruct {
    public int height = 0;
    public int width = 0;

    public ScreenResolution() {
    }

    public ScreenResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void readFrom(JceInputStream _os) {
        this.width = _os.read(this.width, 0, true);
        this.height = _os.read(this.height, 1, true);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.width, 0);
        _os.write(this.height, 1);
    }
}
