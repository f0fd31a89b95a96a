/*
 * Holds the server's result code for a bind-phone request as a single int at JCE tag 0.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class BindMobilePhoneResp extends JceStruct {

	public int retCode = 0;

	public BindMobilePhoneResp() {

	}

	public void readFrom(JceInputStream jceinputstream) {

		// Tag 0 is optional here, so when it is absent the current retCode (0 by default) is
		// returned and kept.
		retCode = jceinputstream.read(retCode, 0, false);
	}

	public void writeTo(JceOutputStream jceoutputstream) {

		jceoutputstream.write(retCode, 0);
	}

	public BindMobilePhoneResp(int code) {
		retCode = 0;
		retCode = code;
	}
}
