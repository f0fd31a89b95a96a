/*
 * Carries account credentials and a device id as all-required JCE tags 0 to 4. These are an
 * account type, the account id, login key and IMEI strings, and a 64-bit UIN.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;


public final class GetGMH5TokenReq extends JceStruct
{

	public int accountType = 0;
	public String accountId = "";
	public String loginkey = "";
	public String imei = "";
	public long UIN = 0L;

	public GetGMH5TokenReq()
	{
	}

	public void readFrom(JceInputStream jceinputstream)
	{
		accountType = jceinputstream.read(accountType, 0, true);
		accountId = jceinputstream.readString(1, true);
		loginkey = jceinputstream.readString(2, true);
		imei = jceinputstream.readString(3, true);
		UIN = jceinputstream.read(UIN, 4, true);
	}

	public void writeTo(JceOutputStream jceoutputstream)
	{
		jceoutputstream.write(accountType, 0);
		jceoutputstream.write(accountId, 1);
		jceoutputstream.write(loginkey, 2);
		jceoutputstream.write(imei, 3);
		// writeTo mirrors readFrom tag for tag; changing a tag number on one side alone makes the
		// peer misread or reject the message.
		jceoutputstream.write(UIN, 4);
	}

	static int cacheAccountType;

	public GetGMH5TokenReq(int accountType, String accountId, String loginkey, String imei, long uin)
	{
		this.accountType = accountType;
		this.accountId = accountId;
		this.loginkey = loginkey;
		this.imei = imei;
		UIN = uin;
	}
}
