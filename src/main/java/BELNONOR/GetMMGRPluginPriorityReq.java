/*
 * Wraps one Comm header as required JCE tag 0. The static cacheComm is built once and only tells
 * the decoder which struct type to create.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetMMGRPluginPriorityReq extends JceStruct
{

	public Comm comm = null;

	public GetMMGRPluginPriorityReq()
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

	public GetMMGRPluginPriorityReq(Comm comm)
	{
		this.comm = comm;
	}
}
