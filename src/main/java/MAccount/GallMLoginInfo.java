/*
 * Encodes login details as five JCE tags, every one required on read and always written: an int
 * type, three strings and a long.
 */
package MAccount;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GallMLoginInfo extends JceStruct {

	static int cachedType;
	public int type = 0;

	public String account = "";

	public String loginkey = "";
	
	public String imei = "";
	
	public long uin = 0;

	public GallMLoginInfo() {
	}
	@Override
	public void readFrom(JceInputStream jceis) {
		type = jceis.read(type, 0, true);
		account = jceis.readString(1, true);
		loginkey = jceis.readString(2, true);
		imei = jceis.readString(3, true);
		// Reading a long also accepts the narrower integer encodings, since the writer shrinks a
		// long to the smallest width its value fits.
		uin = jceis.read(uin, 4, true);
	}

	@Override
	public void writeTo(JceOutputStream jceos) {
		jceos.write(type, 0);
		jceos.write(account, 1);
		jceos.write(loginkey, 2);
		jceos.write(imei, 3);
		jceos.write(uin, 4);
	}

	/**
	 * Argument order matches tag order 0 to 4.
	 */
	public GallMLoginInfo(int type, String account, String loginkey, String imei, long uin) {
		this.type = type;
		this.account = account;
		this.loginkey = loginkey;
		this.imei = imei;
		this.uin = uin;
	}
}
