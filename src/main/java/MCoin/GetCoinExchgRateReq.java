/*
 * Request struct carrying a product number and an optional list of CoinExchgPair entries, encoded
 * with JCE under tags 0 and 1. The static cache list is shared by all instances and is only handed
 * to the decoder for tag 1.
 */
package MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetCoinExchgRateReq extends JceStruct {
    static ArrayList<CoinExchgPair> cache_coinExchgList = new ArrayList<>();


    public int product = 0;


    public ArrayList<CoinExchgPair> coinExchgList = null;

    // Prototype element telling the decoder the list's element type
    static {
        cache_coinExchgList.add(new CoinExchgPair());
    }

    public GetCoinExchgRateReq() {
    }

    public void readFrom(JceInputStream jceInputStream) {
        // Tag 0 is required, so decoding a stream without it fails instead of defaulting to 0.
        this.product = jceInputStream.read(this.product, 0, true);
        this.coinExchgList = (ArrayList) jceInputStream.read(cache_coinExchgList, 1, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.product, 0);
        // A null list is skipped entirely, and a reader then sees tag 1 as absent.
        if (this.coinExchgList != null) {
            jceOutputStream.write(this.coinExchgList, 1);
        }
    }

    public GetCoinExchgRateReq(int product, ArrayList<CoinExchgPair> coinExchgList) {
        this.product = product;
        this.coinExchgList = coinExchgList;
    }
}
