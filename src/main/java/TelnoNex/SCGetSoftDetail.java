/*
 * Carries the reply to a software detail request: a required return code at tag 0 and an optional
 * list of SoftDetail entries at tag 1.
 */
package TelnoNex;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * 获取软件详情的返回
 */
public final class SCGetSoftDetail extends JceStruct {

    /**
     * 返回码
     */
    public int retCode = 0;

    /**
     * 返回的软件详情列表
     */
    public ArrayList<SoftDetail> vecSoftDetail = null;

    public SCGetSoftDetail() {}

    public void readFrom(JceInputStream jceInputStream) {
        this.retCode = jceInputStream.read(this.retCode, 0, true);
        // The list is optional, and cache_vecSoftDetail supplies only the element type for
        // decoding.
        this.vecSoftDetail = (ArrayList) jceInputStream.read(cache_vecSoftDetail, 1, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.retCode, 0);
        ArrayList<SoftDetail> vecSoftDetail = this.vecSoftDetail;
        // A null list is left out of the output, which matches the optional read of tag 1.
        if (vecSoftDetail != null) {
            jceOutputStream.write(vecSoftDetail, 1);
        }
    }

    public SCGetSoftDetail(int retCode, ArrayList<SoftDetail> vecSoftDetail) {
        this.retCode = retCode;
        this.vecSoftDetail = vecSoftDetail;
    }

    static int cache_retCode;

    static ArrayList<SoftDetail> cache_vecSoftDetail;

    static {
        cache_vecSoftDetail = new ArrayList<>();
        // One default SoftDetail acts as the element template for the list read.
        SoftDetail softDetail = new SoftDetail();
        cache_vecSoftDetail.add(softDetail);
    }
}
