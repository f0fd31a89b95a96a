/*
 * Identifies one album by id, carrying MobileInfo, album id and type, an encode-sign flag and
 * optional agent info as JCE tags 0 to 4. Only tags 0 and 1 are required on read, and agentInfo is
 * written only when non-null.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetAlbumInfoReq extends JceStruct
{
	public GetAlbumInfoReq()
	{
		mobileInfo = null;
		albumId = 0;
		albumType = 0;
		// isEncodeSign starts true. Since tag 3 is optional with the current value as fallback, a
		// request lacking it leaves the flag true on a fresh instance.
		isEncodeSign = true;
		agentInfo = null;
	}

	public GetAlbumInfoReq(MobileInfo mobileInfo, int albumId, int albumType, boolean isEncodeSign, AgentInfo agentInfo)
	{
		this.mobileInfo = mobileInfo;
		this.albumId = albumId;
		this.albumType = albumType;
		this.isEncodeSign = isEncodeSign;
		this.agentInfo = agentInfo;
	}

	public void writeTo(JceOutputStream _os)
	{
		_os.write(mobileInfo, 0);
		_os.write(albumId, 1);
		_os.write(albumType, 2);
		_os.write(isEncodeSign, 3);
		if(agentInfo != null)
			_os.write(agentInfo, 4);
	}

	public void readFrom(JceInputStream _is)
	{
		mobileInfo = (MobileInfo)_is.read(cache_mobileInfo, 0, true);
		albumId = _is.read(albumId, 1, true);
		albumType = _is.read(albumType, 2, false);
		isEncodeSign = _is.read(isEncodeSign, 3, false);
		agentInfo = (AgentInfo)_is.read(cache_agentInfo, 4, false);
	}

	public MobileInfo mobileInfo;
	public int albumId;
	public int albumType;
	public boolean isEncodeSign;
	public AgentInfo agentInfo;
	static MobileInfo cache_mobileInfo = new MobileInfo();
	static int cache_albumType = 0;
	static AgentInfo cache_agentInfo = new AgentInfo();

}
