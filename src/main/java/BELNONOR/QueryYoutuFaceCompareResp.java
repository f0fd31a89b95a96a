/*
 * Response struct with a required retcode at tag 0 and five optional fields at tags 1 to 5,
 * including a float similarity at tag 2. The two string fields, sessionId and message, are written
 * only when non-null, while the int and float fields are always written. When a numeric tag is
 * missing, the reader falls back to that field's current value.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class QueryYoutuFaceCompareResp extends JceStruct
{
    public int retcode;
    public String sessionId;
    public float similarity;
    public int failFlag;
    public int code;
    public String message;
    
    public void readFrom(final JceInputStream inputStream) {
        this.retcode = inputStream.read(this.retcode, 0, true);
        this.sessionId = inputStream.readString(1, false);
        // The float overload of read is chosen because similarity is a float; a missing tag 2
        // keeps the prior value, which is 0.0f for a fresh instance.
        this.similarity = inputStream.read(this.similarity, 2, false);
        this.failFlag = inputStream.read(this.failFlag, 3, false);
        this.code = inputStream.read(this.code, 4, false);
        this.message = inputStream.readString(5, false);
    }
    
    public void writeTo(final JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.retcode, 0);
        // With sessionId and message both null, the output holds tags 0, 2, 3 and 4 only.
        if (this.sessionId != null) {
            jceOutputStream.write(this.sessionId, 1);
        }
        jceOutputStream.write(this.similarity, 2);
        jceOutputStream.write(this.failFlag, 3);
        jceOutputStream.write(this.code, 4);
        if (this.message != null) {
            jceOutputStream.write(this.message, 5);
        }
    }
    
    public QueryYoutuFaceCompareResp() {
        this.retcode = 0;
        this.sessionId = "";
        this.similarity = 0.0f;
        this.failFlag = 0;
        this.code = 0;
        this.message = "";
    }
    
    public QueryYoutuFaceCompareResp(final int retcode, final String sessionId, final float similarity, final int failFlag, final int code, final String message) {
        this.retcode = retcode;
        this.sessionId = sessionId;
        this.similarity = similarity;
        this.failFlag = failFlag;
        this.code = code;
        this.message = message;
    }
}
