/*
 * Response struct with a result code and four flags under tags 0 to 4. All five tags are required
 * when decoding, and writeTo writes them in tag order.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetGMUserStatusResp extends JceStruct {

	static int cache_retCode;
	public int retCode = 0;
	/**
	 * The four flags start as true, so a no-arg instance written before it is filled sends true
	 * for tags 1 to 4.
	 */
	public boolean isVipClear = true;
	public boolean isCloudClear = true;
	public boolean isPrivateClear = true;
	public boolean isTransferClear = true;

	public GetGMUserStatusResp() {
	}

	public void readFrom(JceInputStream jceinputstream) {
		// Each read passes the field's current value, but since every tag here is required, that
		// value serves only as the type hint.
		retCode = jceinputstream.read(retCode, 0, true);
		isVipClear = jceinputstream.read(isVipClear, 1, true);
		isCloudClear = jceinputstream.read(isCloudClear, 2, true);
		isPrivateClear = jceinputstream.read(isPrivateClear, 3, true);
		isTransferClear = jceinputstream.read(isTransferClear, 4, true);
	}

	public void writeTo(JceOutputStream jceoutputstream) {
		jceoutputstream.write(retCode, 0);
		jceoutputstream.write(isVipClear, 1);
		jceoutputstream.write(isCloudClear, 2);
		jceoutputstream.write(isPrivateClear, 3);
		jceoutputstream.write(isTransferClear, 4);
	}

	public GetGMUserStatusResp(int retCode, boolean isVipClear, boolean isCloudClear,
			boolean isPrivateClear, boolean isTransferClear) {
		this.retCode = retCode;
		this.isVipClear = isVipClear;
		this.isCloudClear = isCloudClear;
		this.isPrivateClear = isPrivateClear;
		this.isTransferClear = isTransferClear;
	}
}
