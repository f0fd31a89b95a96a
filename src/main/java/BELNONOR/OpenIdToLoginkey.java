/*
 * Links a UIN to a loginkey, an accessToken and a refreshToken, plus an optional list of
 * LoginkeyStore entries, as a JCE struct with four required tags and one optional tag. A static
 * one-element list built at class load serves as the type prototype for decoding that list.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class OpenIdToLoginkey extends JceStruct {

	static ArrayList<LoginkeyStore> cache_loginkeyList;

	public long UIN;

	public String loginkey;

	public String accessToken;

	public String refreshToken;

	public ArrayList<LoginkeyStore> loginkeyList;

	public OpenIdToLoginkey() {
		this.UIN = 0L;
		this.loginkey = "";
		this.accessToken = "";
		this.refreshToken = "";
		this.loginkeyList = null;
	}

	public void readFrom(JceInputStream jceInputStream) {
		this.UIN = jceInputStream.read(this.UIN, 0, true);
		this.loginkey = jceInputStream.readString(1, true);
		this.accessToken = jceInputStream.readString(2, true);
		this.refreshToken = jceInputStream.readString(3, true);
		// The prototype's sample LoginkeyStore makes each decoded element a LoginkeyStore, whose
		// readFrom requires its loginkey and expireTime; loginkeyList stays null when tag 4 is
		// absent.
		this.loginkeyList = (ArrayList<LoginkeyStore>) jceInputStream.read(cache_loginkeyList, 4, false);
	}

	public void writeTo(JceOutputStream jceOutputStream) {
		jceOutputStream.write(this.UIN, 0);
		jceOutputStream.write(this.loginkey, 1);
		jceOutputStream.write(this.accessToken, 2);
		jceOutputStream.write(this.refreshToken, 3);
		// Only the list is guarded, because it is the only optional tag.
		if (null != this.loginkeyList) {
			jceOutputStream.write(this.loginkeyList, 4);
		}

	}

	public OpenIdToLoginkey(long UIN, String loginkey, String accessToken, String refreshToken, ArrayList<LoginkeyStore> loginkeyList) {
		this.UIN = 0L;
		this.loginkey = "";
		this.accessToken = "";
		this.refreshToken = "";
		this.loginkeyList = null;
		this.UIN = UIN;
		this.loginkey = loginkey;
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
		this.loginkeyList = loginkeyList;
	}

	static {
		cache_loginkeyList = new ArrayList<>();
		LoginkeyStore store = new LoginkeyStore();
		cache_loginkeyList.add(store);
	}
}
