/*
 * Wraps device info for an invite-friend gift check as a single required JCE field at tag 0.
 */
package BELNONOR;

import IxroTia.MobileInfo;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CheckInviteFriendGiftReq extends JceStruct {

	static MobileInfo cache_mobileInfo = new MobileInfo();

	public MobileInfo mobileInfo = null;

	public CheckInviteFriendGiftReq() {

	}

	public void readFrom(JceInputStream jceinputstream) {

		// Decodes tag 0 as the imported MobileInfo type through the shared template; the tag must
		// be present.
		mobileInfo = (MobileInfo) jceinputstream.read(cache_mobileInfo,
				0, true);
	}

	public void writeTo(JceOutputStream jceoutputstream) {

		jceoutputstream.write(mobileInfo, 0);
	}

	public CheckInviteFriendGiftReq(MobileInfo mobileinfo) {

		mobileInfo = null;
		mobileInfo = mobileinfo;
	}
}
