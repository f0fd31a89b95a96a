/*
 * Response to the record query: a required ret, a total count and an optional list of CoinDetail
 * at tags 0, 1 and 2.
 */
package MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetCoinRecDetailResp extends JceStruct {
    static ArrayList<CoinDetail> cache_vecDetail = new ArrayList<>();


    public int ret = 0;


    /**
     * Nothing here ties total to the size of vecDetail, because each value is read from its own
     * tag.
     */
    public int total = 0;


    public ArrayList<CoinDetail> vecDetail = null;

    // Prototype element telling the decoder the list's element type
    static {
        cache_vecDetail.add(new CoinDetail());
    }

    public GetCoinRecDetailResp() {
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.ret = jceInputStream.read(this.ret, 0, true);
        this.total = jceInputStream.read(this.total, 1, false);
        // vecDetail is only assigned from the stream and no empty list is created here, so callers
        // should check it for null.
        this.vecDetail = (ArrayList) jceInputStream.read(cache_vecDetail, 2, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.ret, 0);
        jceOutputStream.write(this.total, 1);
        if (this.vecDetail != null) {
            jceOutputStream.write(this.vecDetail, 2);
        }
    }

    public GetCoinRecDetailResp(int ret, int total, ArrayList<CoinDetail> vecDetail) {
        this.ret = ret;
        this.total = total;
        this.vecDetail = vecDetail;
    }
}
