/*
 * Holds a stamp, a pid and an account id under JCE tags 0 to 2. Unlike the account requests beside
 * it, the account id here is optional and the stamp is the required tag.
 */
package MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CSGetShopData extends JceStruct
{
	public long stamp = 0L;

	public int pid = 0;

	public long accountId = 0L;

	public CSGetShopData()
	{
	}

	public void readFrom(JceInputStream _is)
	{
		this.stamp = _is.read(this.stamp, 0, true);
		this.pid = _is.read(this.pid, 1, false);
		this.accountId = _is.read(this.accountId, 2, false);
	}

	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.stamp, 0);
		_os.write(this.pid, 1);
		_os.write(this.accountId, 2);
	}

	public CSGetShopData(long stamp, int pid, long accountId)
	{
		this.stamp = stamp;
		this.pid = pid;
		this.accountId = accountId;
	}

}
