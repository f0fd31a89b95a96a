/*
 * Reply with a return code, an unread coupon count and an optional list of unread coupon code
 * strings, in JCE tagged form.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * 获取未读的优惠券个数应答
 */
public final class GetUnReadCouponResp extends JceStruct {
    /**
     * 0:成功
     */
    public int retcode = 0;

    /**
     * 未读的优惠券个数
     */
    public int unReadNum = 0;

    /**
     * 未读的优惠券码
     */
    public ArrayList<String> unReadCouponCodeList = null;

    public GetUnReadCouponResp() {
    }

    public void readFrom(JceInputStream _is) {
	this.retcode = _is.read(this.retcode, 0, true);
	this.unReadNum = _is.read(this.unReadNum, 1, true);
	// The list is optional; cache_unReadCouponCodeList holds one empty string and serves as the
	// template that marks the elements as strings.
	this.unReadCouponCodeList = (ArrayList<String>) _is.read(cache_unReadCouponCodeList, 2, false);
    }

    public void writeTo(JceOutputStream _os) {
	_os.write(this.retcode, 0);
	_os.write(this.unReadNum, 1);
	// A null list is left out of the stream. unReadNum is sent on its own and is not computed from
	// the list size here.
	if (this.unReadCouponCodeList != null) {
	    _os.write(this.unReadCouponCodeList, 2);
	}
    }

    public GetUnReadCouponResp(int retcode, int unReadNum, ArrayList<String> unReadCouponCodeList) {
	this.retcode = retcode;
	this.unReadNum = unReadNum;
	this.unReadCouponCodeList = unReadCouponCodeList;
    }

    static int cache_retcode;

    static ArrayList<String> cache_unReadCouponCodeList = new ArrayList<String>();

    static {
	// The single empty string only fixes the element type used when decoding tag 2.
	cache_unReadCouponCodeList.add("");
    }
}
