/*
 * Response struct pairing an int result code at tag 0 with a SharedSpaceInfo block at tag 1, both
 * required on read and always written, where the static cache_sharedSpaceInfo gives the reader the
 * struct type for tag 1.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class QuerySSResp extends JceStruct
{
    public int iRet;
    public SharedSpaceInfo sharedSpaceInfo;
    static int cache_iRet;
    static SharedSpaceInfo cache_sharedSpaceInfo;
    
    public void readFrom(final JceInputStream inputStream) {
        this.iRet = inputStream.read(this.iRet, 0, true);
        this.sharedSpaceInfo = (SharedSpaceInfo)inputStream.read((JceStruct)QuerySSResp.cache_sharedSpaceInfo, 1, true);
    }
    
    public void writeTo(final JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.iRet, 0);
        jceOutputStream.write((JceStruct)this.sharedSpaceInfo, 1);
    }
    
    public QuerySSResp() {
        this.iRet = 0;
        // sharedSpaceInfo starts null, so a default-built response holds no space data until it is
        // read or assigned.
        this.sharedSpaceInfo = null;
    }
    
    public QuerySSResp(final int iRet, final SharedSpaceInfo sharedSpaceInfo) {
        this.iRet = iRet;
        this.sharedSpaceInfo = sharedSpaceInfo;
    }
    
    static {
        QuerySSResp.cache_sharedSpaceInfo = new SharedSpaceInfo();
    }
}
