/*
 * Encodes and decodes a batch request for software details: one list of SoftKeyV2 keys, written
 * and read at tag 0.
 */
package TelnoNex;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * 请求获取软件详情(批量)
 */
public final class CSGetSoftDetail extends JceStruct {

    /**
     * 软件key数组
     */
    public ArrayList<SoftKeyV2> vecSoftKey = null;

    public CSGetSoftDetail() {}

    public void readFrom(JceInputStream jceInputStream) {
        // Tag 0 is read as required, and cache_vecSoftKey serves only as a type template for the
        // list elements.
        vecSoftKey = (ArrayList) jceInputStream.read(cache_vecSoftKey, 0, true);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.vecSoftKey, 0);
    }

    public CSGetSoftDetail(ArrayList<SoftKeyV2> vecSoftKey) {
        this.vecSoftKey = vecSoftKey;
    }

    static ArrayList<SoftKeyV2> cache_vecSoftKey;

    static {
        // One default SoftKeyV2 in the list tells the reader which element type to build.
        cache_vecSoftKey = new ArrayList<>();
        SoftKeyV2 element = new SoftKeyV2();
        cache_vecSoftKey.add(element);
    }
}
