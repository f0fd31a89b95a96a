/*
 * Response pair of a result code at tag 0 and a popular count at tag 1; both are required when
 * decoded and both are always written.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AddPopularResp extends JceStruct {

    static int cache_retCode = 0;
    public int retCode = 0;
    public int popular = 0;

    public AddPopularResp() {
    }

    public void readFrom(JceInputStream jceInputStream) {
        // A stream lacking either tag cannot be decoded, because the required flag is set on both
        // reads.
        this.retCode = jceInputStream.read(this.retCode, 0, true);
        this.popular = jceInputStream.read(this.popular, 1, true);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.retCode, 0);
        jceOutputStream.write(this.popular, 1);
    }

    public AddPopularResp(int retCode, int popular) {
        this.retCode = retCode;
        this.popular = popular;
    }
}
