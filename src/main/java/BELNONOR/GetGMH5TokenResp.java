/*
 * Returns a token string at tag 1 and a return code at tag 0. Both tags are required when
 * decoding, so a reply missing either one fails to parse.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetGMH5TokenResp extends JceStruct
{

	public int retcode = 0;
	public String h5Token = "";

	public GetGMH5TokenResp()
	{
	}

	public void readFrom(JceInputStream jceinputstream)
	{
		retcode = jceinputstream.read(retcode, 0, true);
		h5Token = jceinputstream.readString(1, true);
	}

	public void writeTo(JceOutputStream jceoutputstream)
	{
		jceoutputstream.write(retcode, 0);
		jceoutputstream.write(h5Token, 1);
	}

	static int cacheRetcode;

	public GetGMH5TokenResp(int retcode, String h5Token)
	{
		this.retcode = retcode;
		this.h5Token = h5Token;
	}
}
