/*
 * Carries a single integer retcode as JCE tag 0, initialised to 0 and read as required, like the
 * other one-field responses here.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GMErrCodeReportResp extends JceStruct
{

	public GMErrCodeReportResp()
	{
		retcode = 0;
	}

	public GMErrCodeReportResp(int retcode)
	{
		this.retcode = retcode;
	}

	public void writeTo(JceOutputStream _os)
	{
		_os.write(retcode, 0);
	}

	public void readFrom(JceInputStream _is)
	{
		retcode = _is.read(retcode, 0, true);
	}

	public int retcode;
	static int cache_retcode;
}
