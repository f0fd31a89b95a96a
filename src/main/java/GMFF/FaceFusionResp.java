/*
 * Holds a result code, a url and two optional strings as JCE tags 0 to 3, of which only tags 0 and
 * 1 are required on read.
 */
package GMFF;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class FaceFusionResp extends JceStruct {

	public int ret = 0;

	public String url = "";

	public String errUrl = "";

	public String msg = "";

	public FaceFusionResp() {
	}
	public FaceFusionResp(int ret, String url, String errUrl, String msg) {
		this.ret = ret;
		this.url = url;
		this.errUrl = errUrl;
		this.msg = msg;
	}
	@Override
	public void readFrom(JceInputStream jceis) {
		ret = jceis.read(ret, 0, true);
		url = jceis.readString(1, true);
		errUrl = jceis.readString(2, false);
		msg = jceis.readString(3, false);
	}

	
	@Override
	public void writeTo(JceOutputStream jceos) {
		jceos.write(ret, 0);
		jceos.write(url, 1);
		// A null optional string is left out of the stream instead of being written, so tag 2 or 3
		// simply does not appear.
		if (null != errUrl) {
			jceos.write(errUrl, 2);
		}
		if (null != msg) {
			jceos.write(msg, 3);
		}
	}


}
