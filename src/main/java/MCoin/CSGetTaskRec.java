/*
 * Converts a request for one task's record for an account, with its login key, to the JCE tagged
 * format. Tags run from 0 to 2, and only the account id is required on read.
 */
package MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CSGetTaskRec extends JceStruct
{
	public long accountId = 0L;

	public String loginkey = "";

	public int task_id = 0; // 任务id

	public CSGetTaskRec()
	{
	}

	public void readFrom(JceInputStream _is)
	{
		this.accountId = _is.read(this.accountId, 0, true);
		this.loginkey = _is.readString(1, false);
		this.task_id = _is.read(this.task_id, 2, false);
	}

	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.accountId, 0);
		if (this.loginkey != null)
		{
			_os.write(this.loginkey, 1);
		}
		// task_id is written even when 0, so a reader always sees tag 2 from this writer.
		_os.write(this.task_id, 2);
	}

	public CSGetTaskRec(long accountId, String loginkey, int task_id)
	{
		this.accountId = accountId;
		this.loginkey = loginkey;
		this.task_id = task_id;
	}

}
