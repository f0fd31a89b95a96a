/*
 * Response struct made of eight int fields at tags 0 to 7, read and written in the same tag order.
 * Only giftMonth at tag 7 is optional, so a stream missing any of tags 0 to 6 cannot be decoded
 * into this struct. writeTo writes all eight tags every time.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class QQVipChangeGiftResp extends JceStruct
{
    public int ret;
    public int isVip;
    public int vipType;
    public int isOpenOnPim;
    public int isGift;
    public int isApply;
    public int vipExpireTime;
    public int giftMonth;
    static int cache_vipType;
    
    public void readFrom(final JceInputStream inputStream) {
        this.ret = inputStream.read(this.ret, 0, true);
        this.isVip = inputStream.read(this.isVip, 1, true);
        this.vipType = inputStream.read(this.vipType, 2, true);
        this.isOpenOnPim = inputStream.read(this.isOpenOnPim, 3, true);
        this.isGift = inputStream.read(this.isGift, 4, true);
        this.isApply = inputStream.read(this.isApply, 5, true);
        this.vipExpireTime = inputStream.read(this.vipExpireTime, 6, true);
        // When tag 7 is absent, the current value is kept, so reading into a new instance gives
        // giftMonth 0.
        this.giftMonth = inputStream.read(this.giftMonth, 7, false);
    }
    
    public void writeTo(final JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.ret, 0);
        jceOutputStream.write(this.isVip, 1);
        jceOutputStream.write(this.vipType, 2);
        jceOutputStream.write(this.isOpenOnPim, 3);
        jceOutputStream.write(this.isGift, 4);
        jceOutputStream.write(this.isApply, 5);
        jceOutputStream.write(this.vipExpireTime, 6);
        jceOutputStream.write(this.giftMonth, 7);
    }
    
    public QQVipChangeGiftResp() {
        this.ret = 0;
        this.isVip = 0;
        this.vipType = 0;
        this.isOpenOnPim = 0;
        this.isGift = 0;
        this.isApply = 0;
        this.vipExpireTime = 0;
        this.giftMonth = 0;
    }
    
    public QQVipChangeGiftResp(final int ret, final int isVip, final int vipType, final int isOpenOnPim, final int isGift, final int isApply, final int vipExpireTime, final int giftMonth) {
        this.ret = ret;
        this.isVip = isVip;
        this.vipType = vipType;
        this.isOpenOnPim = isOpenOnPim;
        this.isGift = isGift;
        this.isApply = isApply;
        this.vipExpireTime = vipExpireTime;
        this.giftMonth = giftMonth;
    }
}
