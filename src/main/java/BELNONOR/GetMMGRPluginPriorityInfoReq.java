/*
 * Carries a Comm header, a festival name and a local photo count as required JCE tags 0, 1 and 2.
 * readFrom and writeTo handle them in the same tag order.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetMMGRPluginPriorityInfoReq extends JceStruct
{

	public Comm comm = null;
	public String festivalName = "";
	public int localPhotoNum = 0;

	public GetMMGRPluginPriorityInfoReq()
	{
	}

	public void readFrom(JceInputStream jceinputstream)
	{
		// Tag 0 must be present; cacheComm serves only as the decoder's type prototype for the
		// Comm struct.
		comm = (Comm) jceinputstream.read(cacheComm, 0, true);
		festivalName = jceinputstream.readString(1, true);
		localPhotoNum = jceinputstream.read(localPhotoNum, 2, true);
	}

	public void writeTo(JceOutputStream jceoutputstream)
	{
		jceoutputstream.write(comm, 0);
		jceoutputstream.write(festivalName, 1);
		jceoutputstream.write(localPhotoNum, 2);
	}

	static Comm cacheComm;

	static
	{
		cacheComm = new Comm();
	}

	public GetMMGRPluginPriorityInfoReq(Comm comm, String festivalName, int localPhotoNum)
	{
		this.comm = comm;
		this.festivalName = festivalName;
		this.localPhotoNum = localPhotoNum;
	}
}
