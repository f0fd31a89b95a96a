/*
 * Paged query for coin records keyed by accountId, with a type, start index, page size and coin
 * type, all written under tags 0 to 4 in order. Only accountId is required when decoding, and the
 * rest fall back to their field values.
 */
package MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetCoinRecDetailReq extends JceStruct {
    static int cache_type;


    public long accountId = 0;


    public int type = 0;


    public int beginIdx = 0;


    /**
     * Default page size of 10, kept when tag 3 is absent on decode because the current value is
     * passed to read.
     */
    public int readNum = 10;


    public int coinType = 0;

    public GetCoinRecDetailReq() {
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.accountId = jceInputStream.read(this.accountId, 0, true);
        this.type = jceInputStream.read(this.type, 1, false);
        this.beginIdx = jceInputStream.read(this.beginIdx, 2, false);
        this.readNum = jceInputStream.read(this.readNum, 3, false);
        this.coinType = jceInputStream.read(this.coinType, 4, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        // Every field is a primitive, so all five tags are written on each call.
        jceOutputStream.write(this.accountId, 0);
        jceOutputStream.write(this.type, 1);
        jceOutputStream.write(this.beginIdx, 2);
        jceOutputStream.write(this.readNum, 3);
        jceOutputStream.write(this.coinType, 4);
    }

    public GetCoinRecDetailReq(long accountId, int type, int beginIdx, int readNum, int coinType) {
        this.accountId = accountId;
        this.type = type;
        this.beginIdx = beginIdx;
        this.readNum = readNum;
        this.coinType = coinType;
    }
}
