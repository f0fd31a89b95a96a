/*
 * Requests the unread coupon count and codes, carrying only a required IxroTia.MobileInfo at tag
 * 0.
 */
package BELNONOR;

import IxroTia.MobileInfo;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * 获取未读的优惠券个数及优惠券码请求
 */
public final class GetUnReadCouponReq extends JceStruct {

    /**
     * 手机信息
     */
    public MobileInfo mobileInfo = null;

    public GetUnReadCouponReq() {
    }

    public void readFrom(JceInputStream _is) {
	// Decoding fails without tag 0; the shared cache_mobileInfo only tells the stream which type
	// to build.
	this.mobileInfo = (MobileInfo) _is.read(cache_mobileInfo, 0, true);
    }

    /**
     * mobileInfo is written without a null check.
     */
    public void writeTo(JceOutputStream _os) {
	_os.write(this.mobileInfo, 0);
    }

    public GetUnReadCouponReq(MobileInfo mobileInfo) {
	this.mobileInfo = mobileInfo;
    }

    /**
     * IxroTia.MobileInfo template for decoding tag 0, the same type GetStorageTestReq and
     * GetUserCouponListReq use.
     */
    static MobileInfo cache_mobileInfo = new MobileInfo();
}
