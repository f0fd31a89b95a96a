/*
 * Wraps one int as a JCE struct at tag 0; writeTo skips a zero value, and readFrom treats the tag
 * as optional and keeps 0 when it is absent.
 */
package vip.pay;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class IntStruct extends JceStruct {
	public int value = 0;

	public JceStruct newInit() {
		return new IntStruct();
	}

	public void readFrom(JceInputStream _is) {
		this.value = _is.read(this.value, 0, false);
	}

	public void writeTo(JceOutputStream _os) {
		if (0 != this.value)
			_os.write(this.value, 0);		
	}

}
