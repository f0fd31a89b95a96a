/*
 * Login context: an account and a login key at required tags 0 and 1, plus an app flag at optional
 * tag 2 that writeTo emits only when true; if tag 2 is absent, readFrom keeps the flag's current
 * value.
 */
package PhotoSearch;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class WebAuthCtx extends JceStruct {

	public String account = "";

	public String loginkey = "";

	public boolean isApp = false;

	@Override
	public void readFrom(JceInputStream _os) {
		account = _os.readString(0, true);
		loginkey = _os.readString(1, true);
		isApp = _os.read(isApp, 2, false);
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(account, 0);
		_os.write(loginkey, 1);
		if (isApp) {
			_os.write(isApp, 2);
		}
	}
}
