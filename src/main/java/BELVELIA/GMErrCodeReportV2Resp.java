/*
 * Holds a single integer ret as required JCE tag 0; unlike the sibling responses, it has no static
 * cache field and no value constructor.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GMErrCodeReportV2Resp extends JceStruct
{

	public GMErrCodeReportV2Resp()
	{
		ret = 0;
	}

	public void writeTo(JceOutputStream _os)
	{
		_os.write(ret, 0);
	}

	public void readFrom(JceInputStream _is)
	{
		ret = _is.read(ret, 0, true);
	}

	public int ret;
}
