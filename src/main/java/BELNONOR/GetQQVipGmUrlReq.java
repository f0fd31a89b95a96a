/*
 * Requests an order URL to buy QQVIP or QQSVIP for a given number of months, and all three fields
 * are required in both directions of the JCE encoding.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetQQVipGmUrlReq extends JceStruct {

	public Comm comm = null;

	/**
	 * 0:购买QQVIP, 1:购买QQSVIP
	 */
	public int svipFlag = 0;

	/**
	 * 购买月数
	 */
	public int months = 0;

	public GetQQVipGmUrlReq() {
	}

	/**
	 * Decoding fails if any of tags 0, 1 or 2 is missing; cache_comm gives the type for tag 0.
	 */
	public void readFrom(JceInputStream _is) {
		this.comm = (Comm) _is.read(cache_comm, 0, true);
		this.svipFlag = _is.read(this.svipFlag, 1, true);
		this.months = _is.read(this.months, 2, true);
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(this.comm, 0);
		_os.write(this.svipFlag, 1);
		_os.write(this.months, 2);
	}

	public GetQQVipGmUrlReq(Comm comm, int svipFlag, int months) {
		this.comm = comm;
		this.svipFlag = svipFlag;
		this.months = months;
	}

	static Comm cache_comm = new Comm();

}
