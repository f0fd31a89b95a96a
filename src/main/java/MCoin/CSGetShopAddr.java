/*
 * Holds an account id and a login key, encoded as a JCE struct in which tag 0 is required and tag
 * 1 is optional.
 */
package MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CSGetShopAddr extends JceStruct
{
	public long accountId = 0L;

	public String loginkey = "";

	public CSGetShopAddr()
	{
	}

	public void readFrom(JceInputStream _is)
	{
		this.accountId = _is.read(this.accountId, 0, true);
		this.loginkey = _is.readString(1, false);
	}

	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.accountId, 0);
		// A null key writes nothing for tag 1.
		if (this.loginkey != null)
		{
			_os.write(this.loginkey, 1);
		}
	}

	public CSGetShopAddr(long accountId, String loginkey)
	{
		this.accountId = accountId;
		this.loginkey = loginkey;
	}

}
