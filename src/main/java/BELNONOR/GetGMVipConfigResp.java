/*
 * Returns a list of GMVipConfigItem entries as the only JCE tag, tag 0, which is required when
 * decoding.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetGMVipConfigResp extends JceStruct
{

	public ArrayList<GMVipConfigItem> list = null;

	public GetGMVipConfigResp()
	{
	}

	public void readFrom(JceInputStream jceinputstream)
	{
		list = (ArrayList) jceinputstream.read(cacheList, 0, true);
	}

	public void writeTo(JceOutputStream jceoutputstream)
	{
		jceoutputstream.write(list, 0);
	}

	static ArrayList<GMVipConfigItem> cacheList;

	static
	{
		// The prototype list carries one sample item so the decoder knows to build GMVipConfigItem
		// elements for tag 0.
		cacheList = new ArrayList<GMVipConfigItem>();
		GMVipConfigItem gmvipconfigitem = new GMVipConfigItem();
		cacheList.add(gmvipconfigitem);
	}

	public GetGMVipConfigResp(ArrayList<GMVipConfigItem> list)
	{
		this.list = list;
	}
}
