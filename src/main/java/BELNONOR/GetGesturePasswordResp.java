/*
 * Returns a return code at tag 0 and a digest string at tag 1. Both tags are optional when
 * decoding, so a missing code leaves retCode at its current value, which is 0 on a fresh object.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetGesturePasswordResp extends JceStruct
{

	public int retCode = 0;
	public String gesturePasswordMd5 = "";

	public GetGesturePasswordResp()
	{
	}

	public void readFrom(JceInputStream jceinputstream)
	{
		retCode = jceinputstream.read(retCode, 0, false);
		gesturePasswordMd5 = jceinputstream.readString(1, false);
	}

	public void writeTo(JceOutputStream jceoutputstream)
	{
		jceoutputstream.write(retCode, 0);
		// The digest is written only when it is non-null, so tag 1 stays absent rather than
		// encoding null.
		if (gesturePasswordMd5 != null)
		{
			jceoutputstream.write(gesturePasswordMd5, 1);
		}
	}

	public GetGesturePasswordResp(int retCode, String gesturePasswordMd5)
	{
		this.retCode = retCode;
		this.gesturePasswordMd5 = gesturePasswordMd5;
	}
}
