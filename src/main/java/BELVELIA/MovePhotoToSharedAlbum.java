/*
 * Request carrying a list of sha strings, an int source photo-set type and a destination album id,
 * along with the caller's MobileInfo and an optional AgentInfo. Tags 0 to 2 are required on
 * decode. agentInfo at tag 3 and dstAlbumId at tag 4 are optional. writeTo omits agentInfo when
 * null but always writes dstAlbumId, even as 0.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class MovePhotoToSharedAlbum extends JceStruct {

	static MobileInfo cache_mobileInfo = new MobileInfo();
	/**
	 * Its one empty-string element marks tag 1 as a list of strings for the decoder.
	 */
	static ArrayList<String> cache_shaList;
	static {
		cache_shaList = new ArrayList<String>();
		cache_shaList.add("");
	}
	static AgentInfo cache_agentInfo = new AgentInfo();

	public MobileInfo mobileInfo = null;
	public ArrayList<String> shaList = null;
	public int srcPhotoSetType = 0;
	public AgentInfo agentInfo = null;
	public int dstAlbumId = 0;

	public MovePhotoToSharedAlbum() {
	}

	public void readFrom(JceInputStream jceInputStream) {
		mobileInfo = (MobileInfo) jceInputStream.read(cache_mobileInfo, 0, true);
		shaList = (ArrayList<String>) jceInputStream.read(cache_shaList, 1, true);
		srcPhotoSetType = jceInputStream.read(srcPhotoSetType, 2, true);
		// An absent tag 3 leaves agentInfo null, and writeTo then skips that tag.
		agentInfo = (AgentInfo) jceInputStream.read(cache_agentInfo, 3, false);
		// An absent tag 4 keeps the current dstAlbumId, which is 0 on a new instance.
		dstAlbumId = jceInputStream.read(dstAlbumId, 4, false);
	}

	public void writeTo(JceOutputStream jceOutputStream) {
		jceOutputStream.write(mobileInfo, 0);
		jceOutputStream.write(shaList, 1);
		jceOutputStream.write(srcPhotoSetType, 2);
		if (null != agentInfo) {
			jceOutputStream.write(agentInfo, 3);
		}

		jceOutputStream.write(dstAlbumId, 4);
	}

	public MovePhotoToSharedAlbum(MobileInfo mobileInfo, ArrayList<String> shaList, int srcPhotoSetType, AgentInfo agentInfo, int dstAlbumId) {
		this.mobileInfo = mobileInfo;
		this.shaList = shaList;
		this.srcPhotoSetType = srcPhotoSetType;
		this.agentInfo = agentInfo;
		this.dstAlbumId = dstAlbumId;
	}

}
