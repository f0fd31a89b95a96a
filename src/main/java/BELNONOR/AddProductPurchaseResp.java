/*
 * Single required result code carried at tag 0, read and written with no optional fields, so
 * decoding fails when tag 0 is missing.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AddProductPurchaseResp extends JceStruct {

    static int cache_result = 0;
    public int result = 0;

    public AddProductPurchaseResp() {
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.result = jceInputStream.read(this.result, 0, true);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.result, 0);
    }

    public AddProductPurchaseResp(int result) {
        this.result = result;
    }
}
