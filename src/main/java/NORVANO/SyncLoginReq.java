/*
 * Holds a login request with accountType at JCE tag 0, seven required strings at tags 1 to 7, and
 * two optional byte arrays and a short at tags 8 to 10. readFrom and writeTo walk the tags in the
 * same order, and the peer must agree on every tag number.
 */
package NORVANO;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SyncLoginReq extends JceStruct {

	static byte[] cache_a2;
	static int cache_accountType;
	static byte[] cache_vkey;

	public int accountType;
	public String account;
	public String guid;
	public String lc;
	public String imei;
	public String md5pwd;
	public String sid;
	public String verifycode;
	public byte[] a2;
	public byte[] vkey;
	public short language;

	public SyncLoginReq() {
		this.accountType = 0;
		this.account = "";
		this.guid = "";
		this.lc = "";
		this.imei = "";
		this.md5pwd = "";
		this.sid = "";
		this.verifycode = "";
		this.a2 = null;
		this.vkey = null;
		this.language = 0;
	}

	@Override
	public void readFrom(final JceInputStream jceInputStream) {
		this.accountType = jceInputStream.read(this.accountType, 0, true);
		this.account = jceInputStream.readString(1, true);
		this.guid = jceInputStream.readString(2, true);
		this.lc = jceInputStream.readString(3, true);
		this.imei = jceInputStream.readString(4, true);
		this.md5pwd = jceInputStream.readString(5, true);
		this.sid = jceInputStream.readString(6, true);
		this.verifycode = jceInputStream.readString(7, true);
		// The one-byte array only tells the stream to decode a byte array. It is built on the
		// first decode because the static block leaves it null, and once set it is shared by all
		// instances.
		if (SyncLoginReq.cache_a2 == null) {
			(SyncLoginReq.cache_a2 = new byte[1])[0] = 0;
		}
		// Tags 8 to 10 are optional, so a stream without them still decodes.
		this.a2 = jceInputStream.read(SyncLoginReq.cache_a2, 8, false);
		if (SyncLoginReq.cache_vkey == null) {
			(SyncLoginReq.cache_vkey = new byte[1])[0] = 0;
		}
		this.vkey = jceInputStream.read(SyncLoginReq.cache_vkey, 9, false);
		this.language = jceInputStream.read(this.language, 10, false);
	}

	@Override
	public void writeTo(final JceOutputStream jceOutputStream) {
		jceOutputStream.write(this.accountType, 0);
		jceOutputStream.write(this.account, 1);
		jceOutputStream.write(this.guid, 2);
		jceOutputStream.write(this.lc, 3);
		jceOutputStream.write(this.imei, 4);
		jceOutputStream.write(this.md5pwd, 5);
		jceOutputStream.write(this.sid, 6);
		jceOutputStream.write(this.verifycode, 7);
		// The byte arrays are written only when set, so a request built by the default constructor
		// carries no tag 8 or 9. The strings have no such check and are always written.
		if (this.a2 != null) {
			jceOutputStream.write(this.a2, 8);
		}
		if (this.vkey != null) {
			jceOutputStream.write(this.vkey, 9);
		}
		jceOutputStream.write(this.language, 10);
	}

	public SyncLoginReq(final int accountType, final String account, final String guid, final String lc, final String imei, final String md5pwd, final String sid, final String verifycode, final byte[] a2, final byte[] vkey, final short language) {
		this.accountType = 0;
		this.account = "";
		this.guid = "";
		this.lc = "";
		this.imei = "";
		this.md5pwd = "";
		this.sid = "";
		this.verifycode = "";
		this.a2 = null;
		this.vkey = null;
		this.language = 0;
		this.accountType = accountType;
		this.account = account;
		this.guid = guid;
		this.lc = lc;
		this.imei = imei;
		this.md5pwd = md5pwd;
		this.sid = sid;
		this.verifycode = verifycode;
		this.a2 = a2;
		this.vkey = vkey;
		this.language = language;
	}

	static {
		SyncLoginReq.cache_a2 = null;
		SyncLoginReq.cache_vkey = null;
	}
}
