/*
 * Returns a result code at tag 0 and a list of RedeCodeItem entries at tag 1; both are always
 * written and both are required on decode.
 */
package Protocol.MMGR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class RecordByUserResp extends JceStruct
{
	/**
	 * Holds one blank RedeCodeItem, added in the static block, so the stream can tell the element
	 * type when decoding tag 1; all instances share it as a template.
	 */
	static ArrayList<RedeCodeItem> cache_list = new ArrayList<RedeCodeItem>();

	public int ret;
	public ArrayList<RedeCodeItem> list;

	public RecordByUserResp()
	{
		this.ret = 0;
		this.list = null;
	}

	public void readFrom(JceInputStream inputStream)
	{
		this.ret = inputStream.read(this.ret, 0, true);
		this.list = ((ArrayList)inputStream.read(cache_list, 1, true));
	}

	public void writeTo(JceOutputStream outputStream)
	{
		outputStream.write(this.ret, 0);
		outputStream.write(this.list, 1);
	}

	static {
		cache_list.add(new RedeCodeItem());
	}

	public RecordByUserResp(int ret, ArrayList<RedeCodeItem> list)
	{
		this.ret = ret;
		this.list = list;
	}
}
