/*
 * Carries a request to bind a mobile phone number as a JCE struct of three optional fields: device
 * info at tag 0, phone number at tag 1 and verification code at tag 2. readFrom and writeTo use
 * the same tag numbers, so what one side encodes the other can decode.
 */
package BELNONOR;

import BELVELIA.MobileInfo;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class BindMobilePhoneReq extends JceStruct {

	/**
	 * Template passed to the stream so it decodes tag 0 as a MobileInfo; one instance is shared by
	 * every request object.
	 */
	static MobileInfo cache_mobileInfo = new MobileInfo();

	public MobileInfo mobileInfo = null;

	public String mobilePhoneNum = "";

	public String verifyCode = "";

	public BindMobilePhoneReq() {

	}

	public void readFrom(JceInputStream jceinputstream) {

		// No tag is required here, so a message lacking any of the three still decodes without
		// error.
		mobileInfo = (MobileInfo) jceinputstream.read(cache_mobileInfo,
				0, false);
		mobilePhoneNum = jceinputstream.readString(1, false);
		verifyCode = jceinputstream.readString(2, false);
	}

	public void writeTo(JceOutputStream jceoutputstream) {

		// Each field is written only when non-null, so a null field simply leaves its tag out of
		// the encoded message.
		MobileInfo var_mobileInfo = this.mobileInfo;
		if (var_mobileInfo != null)
			jceoutputstream.write(var_mobileInfo, 0);
		String var_mobilePhoneNum = this.mobilePhoneNum;
		if (var_mobilePhoneNum != null)
			jceoutputstream.write(var_mobilePhoneNum, 1);
		String var_verifyCode = this.verifyCode;
		if (var_verifyCode != null)
			jceoutputstream.write(var_verifyCode, 2);
	}

	/**
	 * Stores the arguments as given; a null argument stays null and is then skipped by writeTo.
	 */
	public BindMobilePhoneReq(MobileInfo mobileinfo, String phoneNum, String code) {
		mobileInfo = null;
		mobilePhoneNum = "";
		verifyCode = "";
		mobileInfo = mobileinfo;
		mobilePhoneNum = phoneNum;
		verifyCode = code;
	}
}
