/*
 * Converts an upload of task context byte blobs for an account, with rule id, data version and
 * coin type, to the JCE tagged format. Fields are read and written in tag order 0 to 5, so
 * context_list at tag 3 comes before ver and coinType even though it is declared after them.
 */
package MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class CSUploadTask extends JceStruct
{
	public long accountId = 0L;

	public String loginkey = "";

	public long rule_id = 0L; // 任务规则id

	public short ver = 0; // 数据版本

	public int coinType = 0; // 币种 默认为0

	public ArrayList<byte[]> context_list = null;

	public CSUploadTask()
	{
	}

	public void readFrom(JceInputStream _is)
	{
		this.accountId = _is.read(this.accountId, 0, true);
		this.loginkey = _is.readString(1, false);
		this.rule_id = _is.read(this.rule_id, 2, false);
		this.context_list = (ArrayList<byte[]>) _is.read(cache_contextList, 3, false);
		this.ver = _is.read(this.ver, 4, false);
		this.coinType = _is.read(this.coinType, 5, false);
	}

	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.accountId, 0);
		if (this.loginkey != null)
		{
			_os.write(this.loginkey, 1);
		}
		_os.write(this.rule_id, 2);
		// A null list drops tag 3 entirely, while an empty list is still written, with a size of
		// zero.
		if (this.context_list != null)
		{
			_os.write(this.context_list, 3);
		}
		_os.write(this.ver, 4);
		_os.write(this.coinType, 5);
	}

	static ArrayList<byte[]> cache_contextList;
	static
	{
		// The single one-byte array in the template gives the reader the element type for tag 3.
		// Its value plays no part.
		cache_contextList = new ArrayList<byte[]>();
		byte zero;
		zero = 0;

		cache_contextList.add(new byte[] { zero });
	}

	public CSUploadTask(long accountId, String loginkey, long rule_id, ArrayList<byte[]> context_list, short ver,
			int coinType)
	{
		this.accountId = accountId;
		this.loginkey = loginkey;
		this.rule_id = rule_id;
		this.context_list = context_list;
		this.ver = ver;
		this.coinType = coinType;
	}

}
