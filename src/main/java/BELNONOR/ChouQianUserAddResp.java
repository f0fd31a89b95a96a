/*
 * Holds the int result of an add-user request at JCE tag 0; the tag is required on read.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ChouQianUserAddResp extends JceStruct {

	static int cache_result;

	public int result = 0;

	public ChouQianUserAddResp() {

	}

	public void readFrom(JceInputStream jceinputstream) {

		result = jceinputstream.read(result, 0, true);
	}

	public void writeTo(JceOutputStream jceoutputstream) {

		jceoutputstream.write(result, 0);
	}

	/**
	 * Stores the given result; the no-argument constructor leaves it at 0.
	 */
	public ChouQianUserAddResp(int res) {
		result = 0;
		result = res;
	}
}
