/*
 * Response struct holding one int, retCode, at tag 0, required on read, always written and 0 by
 * default.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ReportUserEventResp extends JceStruct
{
    public int retCode;
    
    public void readFrom(final JceInputStream inputStream) {
        // A stream without tag 0 fails to decode, because the tag is required.
        this.retCode = inputStream.read(this.retCode, 0, true);
    }
    
    public void writeTo(final JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.retCode, 0);
    }
    
    public ReportUserEventResp() {
        this.retCode = 0;
    }
    
    public ReportUserEventResp(final int retCode) {
        this.retCode = retCode;
    }
}
