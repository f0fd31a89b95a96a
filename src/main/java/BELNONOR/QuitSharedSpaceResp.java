/*
 * Response struct holding a single int result code at tag 0, required on read, always written and
 * 0 by default.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class QuitSharedSpaceResp extends JceStruct
{
    public int iRet;
    static int cache_iRet;
    
    public void readFrom(final JceInputStream inputStream) {
        // Tag 0 is required, so a stream without it fails to decode.
        this.iRet = inputStream.read(this.iRet, 0, true);
    }
    
    public void writeTo(final JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.iRet, 0);
    }
    
    public QuitSharedSpaceResp() {
        this.iRet = 0;
    }
    
    public QuitSharedSpaceResp(final int iRet) {
        this.iRet = iRet;
    }
}
