/*
 * Sends an optional list of LoginHistoryKey entries at JCE tag 0. A message without the tag still
 * decodes, and a null list is simply not written.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetLoginHistoryReq extends JceStruct
{

	public ArrayList<LoginHistoryKey> vecLoginHistoryKey = null;

	public GetLoginHistoryReq()
	{
	}

	public void readFrom(JceInputStream jceinputstream)
	{
		vecLoginHistoryKey = (ArrayList) jceinputstream.read(cacheVecLoginHistoryKey, 0, false);
	}

	public void writeTo(JceOutputStream jceoutputstream)
	{
		if (vecLoginHistoryKey != null)
		{
			jceoutputstream.write(vecLoginHistoryKey, 0);
		}
	}

	static ArrayList<LoginHistoryKey> cacheVecLoginHistoryKey;

	static
	{
		// The prototype holds one sample key so the decoder knows which struct type to build for
		// each element of tag 0.
		cacheVecLoginHistoryKey = new ArrayList<LoginHistoryKey>();
		LoginHistoryKey loginhistorykey = new LoginHistoryKey();
		cacheVecLoginHistoryKey.add(loginhistorykey);
	}

	public GetLoginHistoryReq(ArrayList<LoginHistoryKey> vecLoginHistoryKey)
	{
		this.vecLoginHistoryKey = vecLoginHistoryKey;
	}
}
