/*
 * Request struct carrying two images as byte arrays at tags 0 and 1, both required on read and
 * always written in tag order. Each tag has its own one-byte cache array, created in the static
 * initializer, whose only use is to tell the reader that the field is a byte array. Both image
 * fields start null in the default constructor.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class QueryYoutuFaceCompareReq extends JceStruct
{
    public byte[] faceImg1;
    public byte[] faceImg2;
    static byte[] cache_faceImg1;
    static byte[] cache_faceImg2;
    
    public void readFrom(final JceInputStream inputStream) {
        this.faceImg1 = inputStream.read(QueryYoutuFaceCompareReq.cache_faceImg1, 0, true);
        this.faceImg2 = inputStream.read(QueryYoutuFaceCompareReq.cache_faceImg2, 1, true);
    }
    
    public void writeTo(final JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.faceImg1, 0);
        jceOutputStream.write(this.faceImg2, 1);
    }
    
    public QueryYoutuFaceCompareReq() {
        this.faceImg1 = null;
        this.faceImg2 = null;
    }
    
    public QueryYoutuFaceCompareReq(final byte[] faceImg1, final byte[] faceImg2) {
        this.faceImg1 = faceImg1;
        this.faceImg2 = faceImg2;
    }
    
    static {
        (QueryYoutuFaceCompareReq.cache_faceImg1 = new byte[1])[0] = 0;
        (QueryYoutuFaceCompareReq.cache_faceImg2 = new byte[1])[0] = 0;
    }
}
