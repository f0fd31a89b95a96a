/*
 * Response struct pairing a ret code with an optional list of CoinExchgRate entries, with the same
 * layout as the request: a required int at tag 0 and a list at tag 1.
 */
package MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetCoinExchgRateResp extends JceStruct {
    static ArrayList<CoinExchgRate> cache_coinExchgRateList = new ArrayList<>();


    public int ret = 0;


    public ArrayList<CoinExchgRate> coinExchgRateList = null;

    // Prototype element telling the decoder the list's element type
    static {
        cache_coinExchgRateList.add(new CoinExchgRate());
    }

    public GetCoinExchgRateResp() {
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.ret = jceInputStream.read(this.ret, 0, true);
        // The stream builds each element as a CoinExchgRate from the template, and the raw cast
        // does not check element types at runtime.
        this.coinExchgRateList = (ArrayList) jceInputStream.read(cache_coinExchgRateList, 1, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.ret, 0);
        // Leaving out a null list writes nothing for tag 1, which the optional read at tag 1
        // accepts.
        if (this.coinExchgRateList != null) {
            jceOutputStream.write(this.coinExchgRateList, 1);
        }
    }

    public GetCoinExchgRateResp(int ret, ArrayList<CoinExchgRate> coinExchgRateList) {
        this.ret = ret;
        this.coinExchgRateList = coinExchgRateList;
    }
}
