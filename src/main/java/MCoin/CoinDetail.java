/*
 * Holds one coin entry encoded under JCE tags 0 to 4, with only num required. It resembles CoinRec
 * but has no id or description, and it puts type and param under different tag numbers, so the two
 * structs cannot be decoded as each other.
 */
package MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CoinDetail extends JceStruct
{
	public int num = 0;

	public long ts = 0L; // 零钱时间

	public String type = ""; // 零钱类型

	public String param = "";

	public short state = 0;

	public CoinDetail()
	{
	}

	public void readFrom(JceInputStream _is)
	{
		this.num = _is.read(this.num, 0, true);
		this.ts = _is.read(this.ts, 1, false);
		this.type = _is.readString(2, false);
		this.param = _is.readString(3, false);
		this.state = _is.read(this.state, 4, false);
	}

	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.num, 0);
		_os.write(this.ts, 1);
		if (this.type != null)
		{
			_os.write(this.type, 2);
		}
		if (this.param != null)
		{
			_os.write(this.param, 3);
		}
		_os.write(this.state, 4);
	}

	public CoinDetail(int num, long ts, String type, String param, short state)
	{
		this.num = num;
		this.ts = ts;
		this.type = type;
		this.param = param;
		this.state = state;
	}

}
