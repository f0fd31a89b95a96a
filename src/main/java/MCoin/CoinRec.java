/*
 * Holds one coin record, the element that the add and batch-add requests carry, encoded under JCE
 * tags 0 to 6 with only num required. String fields are written only when they are non-null, so a
 * record can omit any of its four strings, while the numeric fields are always present.
 */
package MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CoinRec extends JceStruct
{
	public int num = 0;

	public long ts = 0L; // 零钱时间

	public String id = ""; // 零钱ID

	public String type = ""; // 零钱类型

	public short state = 0;

	public String param = "";

	public String desc = ""; // 零钱描述

	public CoinRec()
	{
	}

	public void readFrom(JceInputStream _is)
	{
		this.num = _is.read(this.num, 0, true);
		this.ts = _is.read(this.ts, 1, false);
		this.id = _is.readString(2, false);
		this.type = _is.readString(3, false);
		this.state = _is.read(this.state, 4, false);
		this.param = _is.readString(5, false);
		this.desc = _is.readString(6, false);
	}

	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.num, 0);
		_os.write(this.ts, 1);
		if (this.id != null)
		{
			_os.write(this.id, 2);
		}
		if (this.type != null)
		{
			_os.write(this.type, 3);
		}
		// state sits at tag 4 between the strings, keeping writes in the same ascending tag order
		// that readFrom uses.
		_os.write(this.state, 4);
		if (this.param != null)
		{
			_os.write(this.param, 5);
		}
		if (this.desc != null)
		{
			_os.write(this.desc, 6);
		}
	}

	public CoinRec(int num, long ts, String id, String type, short state, String param, String desc)
	{
		this.num = num;
		this.ts = ts;
		this.id = id;
		this.type = type;
		this.state = state;
		this.param = param;
		this.desc = desc;
	}

}
