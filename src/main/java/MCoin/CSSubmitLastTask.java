/*
 * Converts a task submission for an account, tagged with a rule id and data version, to the JCE
 * format and back. Its fields and tag numbers match CSSubmitTask exactly, so the encoded bytes
 * alone cannot tell the two apart.
 */
package MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CSSubmitLastTask extends JceStruct
{
	public long accountId = 0L;

	public String loginkey = "";

	public int task_id = 0; // 任务id

	public long rule_id = 0L; // 任务规则id

	public short ver = 0; // 数据版本

	public CSSubmitLastTask()
	{
	}

	public void readFrom(JceInputStream _is)
	{
		// Only accountId is required; tags 1 to 4 are optional on read.
		this.accountId = _is.read(this.accountId, 0, true);
		this.loginkey = _is.readString(1, false);
		this.task_id = _is.read(this.task_id, 2, false);
		this.rule_id = _is.read(this.rule_id, 3, false);
		this.ver = _is.read(this.ver, 4, false);
	}

	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.accountId, 0);
		if (this.loginkey != null)
		{
			_os.write(this.loginkey, 1);
		}
		_os.write(this.task_id, 2);
		_os.write(this.rule_id, 3);
		_os.write(this.ver, 4);
	}

	public CSSubmitLastTask(long accountId, String loginkey, int task_id, long rule_id, short ver)
	{
		this.accountId = accountId;
		this.loginkey = loginkey;
		this.task_id = task_id;
		this.rule_id = rule_id;
		this.ver = ver;
	}

}
