/*
 * Carries one integer result code, written and read as JCE tag 0, which the read marks required so
 * input without it is rejected.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class DeleteAlbumResp extends JceStruct
{

	public DeleteAlbumResp()
	{
	}

	public DeleteAlbumResp(int retcode)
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
