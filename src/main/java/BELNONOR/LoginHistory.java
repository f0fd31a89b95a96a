/*
 * Groups a login-history key with a list of login-history entries as a JCE struct whose two tags
 * are both optional. The static prototypes, built once at class load, tell the stream what types
 * to decode into.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class LoginHistory extends JceStruct {

	static LoginHistoryKey cache_loginHistoryKey;

	static ArrayList<LoginHistoryEntry> cache_vecLoginHistoryEntry;

	public LoginHistoryKey loginHistoryKey = null;

	public ArrayList<LoginHistoryEntry> vecLoginHistoryEntry = null;

	public LoginHistory() {
	}

	public void readFrom(JceInputStream jceInputStream) {
		// Either field comes back null when its tag is absent, because the prototypes only guide
		// the decoding and are not returned as defaults.
		this.loginHistoryKey = (LoginHistoryKey) jceInputStream.read(cache_loginHistoryKey, 0, false);
		this.vecLoginHistoryEntry = (ArrayList<LoginHistoryEntry>) jceInputStream.read(cache_vecLoginHistoryEntry, 1, false);
	}

	/**
	 * Null fields are skipped rather than written, which matches the optional flags used in
	 * readFrom.
	 */
	public void writeTo(JceOutputStream jceOutputStream) {
		if (null != this.loginHistoryKey) {
			jceOutputStream.write(this.loginHistoryKey, 0);
		}
		if (null != this.vecLoginHistoryEntry) {
			jceOutputStream.write(this.vecLoginHistoryEntry, 1);
		}
	}

	public LoginHistory(LoginHistoryKey loginHistoryKey, ArrayList<LoginHistoryEntry> vecLoginHistoryEntry) {
		this.loginHistoryKey = null;
		this.vecLoginHistoryEntry = null;
		this.loginHistoryKey = loginHistoryKey;
		this.vecLoginHistoryEntry = vecLoginHistoryEntry;
	}

	static {
		cache_loginHistoryKey = new LoginHistoryKey();
		// The list holds one sample LoginHistoryEntry so the reader can learn the element type to
		// decode.
		cache_vecLoginHistoryEntry = new ArrayList<>();
		LoginHistoryEntry entry = new LoginHistoryEntry();
		cache_vecLoginHistoryEntry.add(entry);
	}
}
