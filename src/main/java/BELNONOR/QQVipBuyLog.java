/*
 * Carries a purchase record as a JCE struct with five tagged fields. Tags 0 to 2 are required on
 * read, while firstVisitTime and buyTime at tags 3 and 4 are optional. writeTo always writes all
 * five tags, so the optional fields appear in the output even when they are zero.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class QQVipBuyLog extends JceStruct
{
    public boolean isBuy;
    public int endTime;
    public int isGift;
    public int firstVisitTime;
    public int buyTime;
    
    public void readFrom(final JceInputStream inputStream) {
        this.isBuy = inputStream.read(this.isBuy, 0, true);
        this.endTime = inputStream.read(this.endTime, 1, true);
        this.isGift = inputStream.read(this.isGift, 2, true);
        // When tag 3 or 4 is absent, the current value passed in is kept, so a fresh instance ends
        // up with 0.
        this.firstVisitTime = inputStream.read(this.firstVisitTime, 3, false);
        this.buyTime = inputStream.read(this.buyTime, 4, false);
    }
    
    public void writeTo(final JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.isBuy, 0);
        jceOutputStream.write(this.endTime, 1);
        jceOutputStream.write(this.isGift, 2);
        jceOutputStream.write(this.firstVisitTime, 3);
        jceOutputStream.write(this.buyTime, 4);
    }
    
    public QQVipBuyLog() {
        // isBuy defaults to true, while every other field starts at 0.
        this.isBuy = true;
        this.endTime = 0;
        this.isGift = 0;
        this.firstVisitTime = 0;
        this.buyTime = 0;
    }
    
    public QQVipBuyLog(final boolean isBuy, final int endTime, final int isGift, final int firstVisitTime, final int buyTime) {
        this.isBuy = isBuy;
        this.endTime = endTime;
        this.isGift = isGift;
        this.firstVisitTime = firstVisitTime;
        this.buyTime = buyTime;
    }
}
