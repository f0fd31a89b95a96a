/*
 * Converts a request naming several task ids for one account, with its login key, to the JCE
 * tagged format under tags 0 to 2. Every field except the account id may be absent.
 */
package MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class CSGetTasksRec extends JceStruct
{
	public long accountId = 0L;

	public String loginkey = "";

	public ArrayList<Integer> task_ids = null; // 任务id

	public CSGetTasksRec()
	{
	}

	public void readFrom(JceInputStream _is)
	{
		this.accountId = _is.read(this.accountId, 0, true);
		this.loginkey = _is.readString(1, false);
		this.task_ids = (ArrayList<Integer>) _is.read(cache_taskIds, 2, false);
	}

	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.accountId, 0);
		if (this.loginkey != null)
		{
			_os.write(this.loginkey, 1);
		}
		if (this.task_ids != null)
		{
			_os.write(this.task_ids, 2);
		}
	}

	static ArrayList<Integer> cache_taskIds;
	static
	{
		// The template holds one Integer so the reader can learn the list's element type, which
		// generics erase. Its value of zero plays no part.
		cache_taskIds = new ArrayList<Integer>();
		int zero = 0;
		cache_taskIds.add(zero);
	}

	public CSGetTasksRec(long accountId, String loginkey, ArrayList<Integer> task_ids)
	{
		this.accountId = accountId;
		this.loginkey = loginkey;
		this.task_ids = task_ids;
	}

}
