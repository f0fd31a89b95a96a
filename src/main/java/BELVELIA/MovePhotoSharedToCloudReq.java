/*
 * Request carrying a list of sha strings, a shared album id and a cloud album id, along with the
 * caller's MobileInfo and an optional AgentInfo. Tags 0 and 1 are required. Tags 2 to 4 are
 * optional, and agentInfo is the only field skipped on write when null. The two album ids are
 * always written, even as 0.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class MovePhotoSharedToCloudReq extends JceStruct {

	static MobileInfo cache_mobileInfo = new MobileInfo();
	/**
	 * The single empty-string element makes the decoder treat tag 1 as a list of strings.
	 */
	static ArrayList<String> cache_shaList;
	static {
		cache_shaList = new ArrayList<String>();
		cache_shaList.add("");
	}
	static AgentInfo cache_agentInfo = new AgentInfo();

	public MobileInfo mobileInfo = null;
	public ArrayList<String> shaList = null;
	public AgentInfo agentInfo = null;
	public int shareAlbumId = 0;
	public int cloudAlbumId = 0;

	public MovePhotoSharedToCloudReq() {
	}

	public void readFrom(JceInputStream jceInputStream) {
		mobileInfo = (MobileInfo) jceInputStream.read(cache_mobileInfo, 0, true);
		shaList = (ArrayList<String>) jceInputStream.read(cache_shaList, 1, true);
		// An absent tag 2 leaves agentInfo null, and writeTo then skips that tag.
		agentInfo = (AgentInfo) jceInputStream.read(cache_agentInfo, 2, false);
		// Absent optional album ids keep the value passed in, which is 0 on a new instance.
		shareAlbumId = jceInputStream.read(shareAlbumId, 3, false);
		cloudAlbumId = jceInputStream.read(cloudAlbumId, 4, false);
	}

	public void writeTo(JceOutputStream jceOutputStream) {
		jceOutputStream.write(mobileInfo, 0);
		jceOutputStream.write(shaList, 1);
		if (null != agentInfo) {
			jceOutputStream.write(agentInfo, 2);
		}

		jceOutputStream.write(shareAlbumId, 3);
		jceOutputStream.write(cloudAlbumId, 4);
	}

	public MovePhotoSharedToCloudReq(MobileInfo mobileInfo, ArrayList<String> shaList, AgentInfo agentInfo, int shareAlbumId, int cloudAlbumId) {
		this.mobileInfo = mobileInfo;
		this.shaList = shaList;
		this.agentInfo = agentInfo;
		this.shareAlbumId = shareAlbumId;
		this.cloudAlbumId = cloudAlbumId;
	}

}
