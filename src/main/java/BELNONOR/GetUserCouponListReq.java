package BELNONOR;

import IxroTia.MobileInfo;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * 获取优惠券列表请求
 */
public final class GetUserCouponListReq extends JceStruct {

    /**
     * 手机信息
     */
    public MobileInfo mobileInfo = null;

    public GetUserCouponListReq() {
    }

    public void readFrom(JceInputStream _is) {
	// mobileInfo is required at tag 0; cache_mobileInfo, a IxroTia.MobileInfo, only supplies the
	// type for decoding.
	this.mobileInfo = (MobileInfo) _is.read(cache_mobileInfo, 0, true);
    }

    public void writeTo(JceOutputStream _os) {
	_os.write(this.mobileInfo, 0);
    }

    public GetUserCouponListReq(MobileInfo mobileInfo) {
	this.mobileInfo = mobileInfo;
    }

    static MobileInfo cache_mobileInfo = new MobileInfo();
}
