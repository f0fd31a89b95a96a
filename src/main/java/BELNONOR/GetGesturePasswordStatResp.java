/*
 * Reports a return code at tag 0 and an initialized flag at tag 1. Both are optional when decoding
 * and always written when encoding.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetGesturePasswordStatResp extends JceStruct
{

	public int retCode = 0;
	/**
	 * The default is true, so a fresh object that decodes a message without tag 1 reports true,
	 * not false.
	 */
	public boolean ifGesturePasswordInitalized = true;

	public GetGesturePasswordStatResp()
	{
	}

	public void readFrom(JceInputStream jceinputstream)
	{
		retCode = jceinputstream.read(retCode, 0, false);
		ifGesturePasswordInitalized = jceinputstream.read(ifGesturePasswordInitalized, 1, false);
	}

	public void writeTo(JceOutputStream jceoutputstream)
	{
		jceoutputstream.write(retCode, 0);
		jceoutputstream.write(ifGesturePasswordInitalized, 1);
	}

	public GetGesturePasswordStatResp(int retCode, boolean ifGesturePasswordInitalized)
	{
		this.retCode = retCode;
		this.ifGesturePasswordInitalized = ifGesturePasswordInitalized;
	}
}
