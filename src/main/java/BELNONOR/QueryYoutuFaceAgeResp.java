/*
 * Response struct with a required retcode at tag 0 and optional age, code and message at tags 1 to
 * 3, where writeTo always writes the three ints but writes message only when it is non-null.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class QueryYoutuFaceAgeResp extends JceStruct
{
    public int retcode;
    public int age;
    public int code;
    public String message;
    
    public void readFrom(final JceInputStream inputStream) {
        this.retcode = inputStream.read(this.retcode, 0, true);
        // For an absent optional int tag the current value passed in is kept; for example, reading
        // a stream that holds only tag 0 into a new instance leaves age and code at 0.
        this.age = inputStream.read(this.age, 1, false);
        this.code = inputStream.read(this.code, 2, false);
        this.message = inputStream.readString(3, false);
    }
    
    public void writeTo(final JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.retcode, 0);
        jceOutputStream.write(this.age, 1);
        jceOutputStream.write(this.code, 2);
        if (this.message != null) {
            jceOutputStream.write(this.message, 3);
        }
    }
    
    public QueryYoutuFaceAgeResp() {
        this.retcode = 0;
        this.age = 0;
        this.code = 0;
        this.message = "";
    }
    
    public QueryYoutuFaceAgeResp(final int retcode, final int age, final int code, final String message) {
        this.retcode = retcode;
        this.age = age;
        this.code = code;
        this.message = message;
    }
}
