/*
 * Response struct holding one required int result code at tag 0, always written, with 0 as its
 * default.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ReadCouponResp extends JceStruct
{
    public int retcode;
    static int cache_retcode;
    
    public void readFrom(final JceInputStream inputStream) {
        // Because tag 0 is required, the current value passed in is not a fallback, and a stream
        // lacking the tag fails to decode.
        this.retcode = inputStream.read(this.retcode, 0, true);
    }
    
    public void writeTo(final JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.retcode, 0);
    }
    
    public ReadCouponResp() {
        this.retcode = 0;
    }
    
    public ReadCouponResp(final int retcode) {
        this.retcode = retcode;
    }
}
