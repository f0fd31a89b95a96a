/*
 * Converts a task-and-coin query for one account to the JCE tagged format and back. readFrom and
 * writeTo walk tags 0 to 4 in the same order, and only the account id must be present on read.
 */
package MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CSGetTaskAndCoin extends JceStruct
{
	public long accountId = 0L;

	public String loginkey = "";

	public long rule_id = 0L; // 任务规则id

	public short ver = 0; // 数据版本

	public int coinType = 0; // 币种 默认为0

	public CSGetTaskAndCoin()
	{
	}

	public void readFrom(JceInputStream _is)
	{
		this.accountId = _is.read(this.accountId, 0, true);
		this.loginkey = _is.readString(1, false);
		this.rule_id = _is.read(this.rule_id, 2, false);
		this.ver = _is.read(this.ver, 3, false);
		this.coinType = _is.read(this.coinType, 4, false);
	}

	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.accountId, 0);
		// Only loginkey can be skipped on write. The numeric fields below it are emitted even when
		// zero.
		if (this.loginkey != null)
		{
			_os.write(this.loginkey, 1);
		}
		_os.write(this.rule_id, 2);
		_os.write(this.ver, 3);
		_os.write(this.coinType, 4);
	}

	public CSGetTaskAndCoin(long accountId, String loginkey, long rule_id, short ver, int coinType)
	{
		this.accountId = accountId;
		this.loginkey = loginkey;
		this.rule_id = rule_id;
		this.ver = ver;
		this.coinType = coinType;
	}

}
