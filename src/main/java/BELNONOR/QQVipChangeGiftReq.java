/*
 * Request struct with a Comm block at tag 0 and an isApplyGift int at tag 1, both required on read
 * and always written, where the static cache_comm tells the reader which type to build for tag 0.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class QQVipChangeGiftReq extends JceStruct
{
    public Comm comm;
    public int isApplyGift;
    static Comm cache_comm;
    
    public void readFrom(final JceInputStream inputStream) {
        this.comm = (Comm)inputStream.read((JceStruct)QQVipChangeGiftReq.cache_comm, 0, true);
        this.isApplyGift = inputStream.read(this.isApplyGift, 1, true);
    }
    
    public void writeTo(final JceOutputStream jceOutputStream) {
        jceOutputStream.write((JceStruct)this.comm, 0);
        // Tag numbers in writeTo must match those in readFrom; changing either side breaks
        // decoding of messages built by the other.
        jceOutputStream.write(this.isApplyGift, 1);
    }
    
    public QQVipChangeGiftReq() {
        this.comm = null;
        this.isApplyGift = 0;
    }
    
    public QQVipChangeGiftReq(final Comm comm, final int isApplyGift) {
        this.comm = comm;
        this.isApplyGift = isApplyGift;
    }
    
    static {
        QQVipChangeGiftReq.cache_comm = new Comm();
    }
}
