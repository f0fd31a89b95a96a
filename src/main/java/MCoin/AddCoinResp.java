/*
 * Holds the reply to a single coin credit, written and read under tags 0, 1 and 2: a result code,
 * the balance and the amount added.
 */
package MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AddCoinResp extends JceStruct
{
	public int ret = 0; // 返回值

	public int total = 0; // 当前积分总额

	public int added = 0; // 新增的积分

	public AddCoinResp()
	{
	}

	public void readFrom(JceInputStream _is)
	{
		// Only ret is required. A reply without tag 1 or 2 leaves those fields at their current
		// values, 0 on a new object.
		this.ret = _is.read(this.ret, 0, true);
		this.total = _is.read(this.total, 1, false);
		this.added = _is.read(this.added, 2, false);
	}

	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.ret, 0);
		_os.write(this.total, 1);
		_os.write(this.added, 2);
	}

	public AddCoinResp(int ret, int total, int added)
	{
		this.ret = ret;
		this.total = total;
		this.added = added;
	}

}
