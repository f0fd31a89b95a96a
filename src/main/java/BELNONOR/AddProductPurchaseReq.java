/*
 * Purchase request encoded as JCE tags 0 to 7: tags 0 to 4 are required on read and always
 * written, while tags 5 to 7 are optional. The nested Comm structure goes first at tag 0 and is
 * decoded using the static template.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AddProductPurchaseReq extends JceStruct {

    static Comm cache_comm = new Comm();
    public Comm comm = null;
    public int productType = 0;
    public String productId = "";
    public int num = 0;
    public double total = 0.0d;
    public String prepayEndDate = "";
    public int buyDays = 0;
    public String featureStr = "";

    public AddProductPurchaseReq() {
    }

    public void readFrom(JceInputStream jceInputStream) {
        // cache_comm only tells the stream which structure type to decode; comm receives the
        // returned structure.
        this.comm = (Comm) jceInputStream.read(cache_comm, 0, true);
        this.productType = jceInputStream.read(this.productType, 1, true);
        this.productId = jceInputStream.readString(2, true);
        this.num = jceInputStream.read(this.num, 3, true);
        this.total = jceInputStream.read(this.total, 4, true);
        // Tags 5 to 7 may be absent; for buyDays the current value, 0 on a new instance, is kept
        // when tag 6 is missing.
        this.prepayEndDate = jceInputStream.readString(5, false);
        this.buyDays = jceInputStream.read(this.buyDays, 6, false);
        this.featureStr = jceInputStream.readString(7, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.comm, 0);
        jceOutputStream.write(this.productType, 1);
        jceOutputStream.write(this.productId, 2);
        jceOutputStream.write(this.num, 3);
        jceOutputStream.write(this.total, 4);
        // Optional strings are skipped when null, so a reader sees the tag as absent; buyDays has
        // no such check, so tag 6 is always written, even when it is 0.
        if (this.prepayEndDate != null) {
            jceOutputStream.write(this.prepayEndDate, 5);
        }
        jceOutputStream.write(this.buyDays, 6);
        if (this.featureStr != null) {
            jceOutputStream.write(this.featureStr, 7);
        }
    }

    public AddProductPurchaseReq(Comm comm, int productType, String productId, int num, double total, String prepayEndDate, int buyDays, String featureStr) {
        this.comm = comm;
        this.productType = productType;
        this.productId = productId;
        this.num = num;
        this.total = total;
        this.prepayEndDate = prepayEndDate;
        this.buyDays = buyDays;
        this.featureStr = featureStr;
    }
}
