/*
 * Wraps a single Comm struct as required JCE tag 0; the static cacheComm acts as the decoder's
 * type prototype for that tag.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetGMVipConfigReq extends JceStruct
{

	public Comm comm = null;

	public GetGMVipConfigReq()
	{
	}

	public void readFrom(JceInputStream jceinputstream)
	{
		comm = (Comm) jceinputstream.read(cacheComm, 0, true);
	}

	public void writeTo(JceOutputStream jceoutputstream)
	{
		jceoutputstream.write(comm, 0);
	}

	static Comm cacheComm;

	static
	{
		cacheComm = new Comm();
	}

	public GetGMVipConfigReq(Comm comm)
	{
		this.comm = comm;
	}
}
