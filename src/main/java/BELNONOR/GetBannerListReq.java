/*
 * Request struct that carries a MobileInfo, a start index and a page size, all required under JCE
 * tags 0, 1 and 2.
 */
package BELNONOR;

import BELVELIA.MobileInfo;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * 获取header栏list
 */

public final class GetBannerListReq extends JceStruct {

    static MobileInfo cache_mobileInfo;

    static {
        cache_mobileInfo = new MobileInfo();
    }

    //机型信息
    public MobileInfo mobileInfo = null;

    //当前获取的起始index值
    public int index = 0;

    //当前一次获取的list条数
    public int pageSize = 0;

    public GetBannerListReq() {
        //EMPTY
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        // The static cache_mobileInfo serves only as the type template for decoding. The decoded
        // value is stored in the instance field.
        this.mobileInfo = (MobileInfo) jceInputStream.read(cache_mobileInfo, 0, true);
        this.index = jceInputStream.read(this.index, 1, true);
        this.pageSize = jceInputStream.read(this.pageSize, 2, true);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.mobileInfo, 0);
        jceOutputStream.write(this.index, 1);
        jceOutputStream.write(this.pageSize, 2);
    }

    /**
     * Stores the page bounds as given. No check is made here on the sign or size of index or
     * pageSize.
     */
    public GetBannerListReq(MobileInfo mobileInfo, int index, int pageSize) {
        this.mobileInfo = mobileInfo;
        this.index = index;
        this.pageSize = pageSize;
    }
}
