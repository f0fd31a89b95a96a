/*
 * Returns a return code at tag 0 and an optional list of LoginHistory records at tag 1. Either tag
 * may be missing when decoding, and the list is written only when it is non-null.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetLoginHistoryResp extends JceStruct
{

	public int retCode = 0;
	public ArrayList<LoginHistory> vecLoginHistory = null;

	public GetLoginHistoryResp()
	{
	}

	public void readFrom(JceInputStream jceinputstream)
	{
		retCode = jceinputstream.read(retCode, 0, false);
		vecLoginHistory = (ArrayList) jceinputstream.read(cacheVecLoginHistory, 1, false);
	}

	public void writeTo(JceOutputStream jceoutputstream)
	{
		jceoutputstream.write(retCode, 0);
		if (vecLoginHistory != null)
		{
			jceoutputstream.write(vecLoginHistory, 1);
		}
	}

	static ArrayList<LoginHistory> cacheVecLoginHistory;

	static
	{
		// One sample LoginHistory in the prototype tells the decoder the element type for tag 1;
		// writeTo never sends this prototype.
		cacheVecLoginHistory = new ArrayList<LoginHistory>();
		LoginHistory loginhistory = new LoginHistory();
		cacheVecLoginHistory.add(loginhistory);
	}

	public GetLoginHistoryResp(int retCode, ArrayList<LoginHistory> vecLoginHistory)
	{
		this.retCode = retCode;
		this.vecLoginHistory = vecLoginHistory;
	}
}
