/*
 * Request struct carrying one image as a byte array at tag 0, required on read and always written.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class QueryYoutuFaceAgeReq extends JceStruct
{
    public byte[] faceImg;
    /**
     * One-byte array whose only job is to tell the reader that tag 0 holds a byte array; its
     * single zero byte carries no data.
     */
    static byte[] cache_faceImg;
    
    public void readFrom(final JceInputStream inputStream) {
        this.faceImg = inputStream.read(QueryYoutuFaceAgeReq.cache_faceImg, 0, true);
    }
    
    public void writeTo(final JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.faceImg, 0);
    }
    
    public QueryYoutuFaceAgeReq() {
        this.faceImg = null;
    }
    
    public QueryYoutuFaceAgeReq(final byte[] faceImg) {
        this.faceImg = faceImg;
    }
    
    static {
        (QueryYoutuFaceAgeReq.cache_faceImg = new byte[1])[0] = 0;
    }
}
