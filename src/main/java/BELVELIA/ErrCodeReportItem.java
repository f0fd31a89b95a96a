/*
 * One report entry of four integer codes (error, scene, function, file type), written and read as
 * required JCE tags 0 to 3. It has only a no-argument constructor, so callers assign the fields
 * directly.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ErrCodeReportItem extends JceStruct
{
	public ErrCodeReportItem()
	{
		errCode = 0;
		scene = 0;
		func = 0;
		fileType = 0;
	}

	public void writeTo(JceOutputStream _os)
	{
		_os.write(errCode, 0);
		_os.write(scene, 1);
		_os.write(func, 2);
		_os.write(fileType, 3);
	}

	public void readFrom(JceInputStream _is)
	{
		errCode = _is.read(errCode, 0, true);
		scene = _is.read(scene, 1, true);
		func = _is.read(func, 2, true);
		fileType = _is.read(fileType, 3, true);
	}

	public int errCode;
	public int scene;
	public int func;
	public int fileType;
}
