/*
 * Requests a PIM membership order URL in JCE tagged form. Comm and the three identifier strings at
 * tags 0 to 3 are required, and they are followed by the month count at tag 4 and six optional
 * strings at tags 5 to 10.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * 获取PIM会员下单地址请求
 */
public final class GetPimVipUrlReq extends JceStruct {

	public Comm comm = null;

	public String offerId = "";

	public String serviceId = "";

	public String productId = "";

	public int months = 0;

	public String hu = "";

	public String ru = "";

	/**
	 * 支付通用参数
	 */
	public String pu = "";

	/**
	 * 支付通用参数
	 */
	public String pf = "";

	/**
	 * 支付通用参数
	 */
	public String hh = "";

	/**
	 * 支付通用参数
	 */
	public String as = "";

	public GetPimVipUrlReq() {
	}

	/**
	 * Tags 0 to 3 must be present or decoding fails; months keeps its current value when tag 4 is
	 * absent.
	 */
	public void readFrom(JceInputStream _is) {
		this.comm = (Comm) _is.read(cache_comm, 0, true);
		this.offerId = _is.readString(1, true);
		this.serviceId = _is.readString(2, true);
		this.productId = _is.readString(3, true);
		this.months = _is.read(this.months, 4, false);
		this.hu = _is.readString(5, false);
		this.ru = _is.readString(6, false);
		this.pu = _is.readString(7, false);
		this.pf = _is.readString(8, false);
		this.hh = _is.readString(9, false);
		this.as = _is.readString(10, false);
	}

	/**
	 * The required strings and months are written without null checks, while tags 5 to 10 are
	 * skipped when null, so a reader sees them as absent.
	 */
	public void writeTo(JceOutputStream _os) {
		_os.write(this.comm, 0);
		_os.write(this.offerId, 1);
		_os.write(this.serviceId, 2);
		_os.write(this.productId, 3);
		_os.write(this.months, 4);
		if (this.hu != null) {
			_os.write(this.hu, 5);
		}
		if (this.ru != null) {
			_os.write(this.ru, 6);
		}
		if (this.pu != null) {
			_os.write(this.pu, 7);
		}
		if (this.pf != null) {
			_os.write(this.pf, 8);
		}
		if (this.hh != null) {
			_os.write(this.hh, 9);
		}
		if (this.as != null) {
			_os.write(this.as, 10);
		}
	}

	public GetPimVipUrlReq(Comm comm, String offerId, String serviceId, String productId, int months, String hu, String ru, String pu, String pf, String hh, String as) {
		this.comm = comm;
		this.offerId = offerId;
		this.serviceId = serviceId;
		this.productId = productId;
		this.months = months;
		this.hu = hu;
		this.ru = ru;
		this.pu = pu;
		this.pf = pf;
		this.hh = hh;
		this.as = as;
	}

	/**
	 * This template instance tells the stream what type to decode tag 0 into, and all instances
	 * share it.
	 */
	static Comm cache_comm = new Comm();

}
