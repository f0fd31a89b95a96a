/*
 * Holds a task check request: a task id plus a rule id and data version, encoded under JCE tags 0
 * to 2. Only task_id is required on read.
 */
package MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CSCheckTask extends JceStruct
{
	public int task_id = 0; // 任务id

	public long rule_id = 0L; // 任务规则id

	public short ver = 0; // 数据版本

	public CSCheckTask()
	{
	}

	public void readFrom(JceInputStream _is)
	{
		this.task_id = _is.read(this.task_id, 0, true);
		this.rule_id = _is.read(this.rule_id, 1, false);
		this.ver = _is.read(this.ver, 2, false);
	}

	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.task_id, 0);
		// Primitive fields are always written, even when zero, so a reader always finds all three
		// tags from this writer.
		_os.write(this.rule_id, 1);
		_os.write(this.ver, 2);
	}

	public CSCheckTask(int task_id, long rule_id, short ver)
	{
		this.task_id = task_id;
		this.rule_id = rule_id;
		this.ver = ver;
	}

}
