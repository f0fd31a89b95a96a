/*
 * Response struct with the required ints result and bindStatus at tags 0 and 1 and a required
 * string qq at tag 2, all three written every time in the same tag order.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class QueryAccountBindQQResp extends JceStruct
{
    public int result;
    public int bindStatus;
    public String qq;
    static int cache_result;
    
    public void readFrom(final JceInputStream inputStream) {
        this.result = inputStream.read(this.result, 0, true);
        this.bindStatus = inputStream.read(this.bindStatus, 1, true);
        this.qq = inputStream.readString(2, true);
    }
    
    public void writeTo(final JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.result, 0);
        jceOutputStream.write(this.bindStatus, 1);
        jceOutputStream.write(this.qq, 2);
    }
    
    public QueryAccountBindQQResp() {
        this.result = 0;
        this.bindStatus = 0;
        // qq defaults to an empty string rather than null, so a default-built response already has
        // a value for every tag.
        this.qq = "";
    }
    
    public QueryAccountBindQQResp(final int result, final int bindStatus, final String qq) {
        this.result = result;
        this.bindStatus = bindStatus;
        this.qq = qq;
    }
}
