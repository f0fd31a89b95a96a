/*
 * Request carrying device info, opaque photo classification bytes and classification options. The
 * three values sit at required JCE tags 0 to 2, written and read in the same order.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetStoryReq extends JceStruct {

	static MobileInfo cache_mobileInfo;
	static byte[] cache_PhotoClassifyData;
	static ClassifyOptionInfo cache_optionInfo;

	public GetStoryReq() {
		mobileInfo = null;
		PhotoClassifyData = null;
		optionInfo = null;
	}

	public GetStoryReq(MobileInfo mobileinfo, byte photoClassifyData[],
			ClassifyOptionInfo classifyoptioninfo) {
		mobileInfo = null;
		PhotoClassifyData = null;
		optionInfo = null;
		mobileInfo = mobileinfo;
		PhotoClassifyData = photoClassifyData;
		optionInfo = classifyoptioninfo;
	}

	public void readFrom(JceInputStream jceinputstream) {
		mobileInfo = (MobileInfo) jceinputstream.read(cache_mobileInfo, 0, true);
		// The byte[] overload of read returns the array directly, so no cast is needed. The
		// decoded length is whatever the payload holds.
		PhotoClassifyData = jceinputstream.read(cache_PhotoClassifyData, 1, true);
		optionInfo = (ClassifyOptionInfo) jceinputstream.read(cache_optionInfo, 2, true);
	}

	public void writeTo(JceOutputStream jceoutputstream) {
		jceoutputstream.write(mobileInfo, 0);
		jceoutputstream.write(PhotoClassifyData, 1);
		jceoutputstream.write(optionInfo, 2);
	}

	public MobileInfo mobileInfo;
	public byte[] PhotoClassifyData;
	public ClassifyOptionInfo optionInfo;

	static {
		cache_mobileInfo = new MobileInfo();
		// One-byte array whose only role is to mark tag 1 as a byte array for the decoder. It does
		// not limit the length of the decoded data.
		cache_PhotoClassifyData = ((new byte[] { 0 }));
		cache_optionInfo = new ClassifyOptionInfo();
	}
}
