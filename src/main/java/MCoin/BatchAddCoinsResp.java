/*
 * Holds the reply to a batch credit. It is laid out like AddCoinResp, with a retry flag added at
 * tag 3. Every field is written, and only ret is required on read.
 */
package MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class BatchAddCoinsResp extends JceStruct
{
	public int ret = 0; // 返回值

	public int total = 0; // 当前积分总额

	public int added = 0; // 新增的积分

	public int retry = 0; // 是否需要重试,不为0表示需要重试

	public BatchAddCoinsResp()
	{
	}

	public void readFrom(JceInputStream _is)
	{
		this.ret = _is.read(this.ret, 0, true);
		this.total = _is.read(this.total, 1, false);
		this.added = _is.read(this.added, 2, false);
		// A reply without tag 3 leaves retry at its current value, which is 0 on a new object, and
		// the field's own comment reads 0 as no retry.
		this.retry = _is.read(this.retry, 3, false);
	}

	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.ret, 0);
		_os.write(this.total, 1);
		_os.write(this.added, 2);
		_os.write(this.retry, 3);
	}

	public BatchAddCoinsResp(int ret, int total, int added, int retry)
	{
		this.ret = ret;
		this.total = total;
		this.added = added;
		this.retry = retry;
	}

}
