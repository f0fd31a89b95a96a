/*
 * Holds a result code, shared-info and member structs, album and sign-key configs, and several
 * numeric fields, and moves them to and from JCE encoding under tags 0 to 8. Tags 0 to 7 are
 * required when read, and only photoNumber at tag 8 is optional.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class SharedAlbumInfo extends JceStruct {
	public int retCode = 0;
	public SharedInfoCommon sharedInfoCommon = null;
	public ArrayList<SharedMemberInfo> sharedMemberInfoList = null;
	public AlbumInfo albumInfo = null;
	public CosSignKeyConfig config = null;
	public long feedModifyDate = 0L;
	public int vipType = 0;
	public long visableSpace = 0L;
	public int photoNumber = 0;

	public SharedAlbumInfo() {
	}

	public void readFrom(JceInputStream inputStream) {
		this.retCode = inputStream.read(this.retCode, 0, true);
		this.sharedInfoCommon = ((SharedInfoCommon) inputStream.read(
				cache_sharedInfoCommon, 1, true));
		// The raw ArrayList cast is unchecked, so the element type comes from
		// cache_sharedMemberInfoList, whose single sample element tells the reader to decode
		// SharedMemberInfo items.
		this.sharedMemberInfoList = ((ArrayList) inputStream.read(
				cache_sharedMemberInfoList, 2, true));
		this.albumInfo = ((AlbumInfo) inputStream.read(cache_albumInfo,
				3, true));
		this.config = ((CosSignKeyConfig) inputStream.read(cache_config,
				4, true));
		this.feedModifyDate = inputStream.read(this.feedModifyDate, 5,
				true);
		this.vipType = inputStream.read(this.vipType, 6, true);
		this.visableSpace = inputStream.read(this.visableSpace, 7, true);
		// If tag 8 is missing, photoNumber keeps its current value, 0 for a newly built instance,
		// because that value is passed as the default.
		this.photoNumber = inputStream.read(this.photoNumber, 8, false);
	}

	public void writeTo(JceOutputStream outputStream) {
		outputStream.write(this.retCode, 0);
		outputStream.write(this.sharedInfoCommon, 1);
		outputStream.write(this.sharedMemberInfoList, 2);
		outputStream.write(this.albumInfo, 3);
		outputStream.write(this.config, 4);
		outputStream.write(this.feedModifyDate, 5);
		outputStream.write(this.vipType, 6);
		outputStream.write(this.visableSpace, 7);
		// writeTo always emits tag 8, so output written here restores photoNumber when it is read
		// back.
		outputStream.write(this.photoNumber, 8);
	}

	public SharedAlbumInfo(int retCode, SharedInfoCommon sharedInfoCommon,
			ArrayList<SharedMemberInfo> sharedMemberInfoList, AlbumInfo albumInfo,
			CosSignKeyConfig config, long feedModifyDate, int vipType,
			long visableSpace, int photoNumber) {
		this.retCode = retCode;
		this.sharedInfoCommon = sharedInfoCommon;
		this.sharedMemberInfoList = sharedMemberInfoList;
		this.albumInfo = albumInfo;
		this.config = config;
		this.feedModifyDate = feedModifyDate;
		this.vipType = vipType;
		this.visableSpace = visableSpace;
		this.photoNumber = photoNumber;
	}

	static int cache_retCode;
	static SharedInfoCommon cache_sharedInfoCommon = new SharedInfoCommon();
	static ArrayList<SharedMemberInfo> cache_sharedMemberInfoList = new ArrayList();
	static AlbumInfo cache_albumInfo;
	static CosSignKeyConfig cache_config;

	static {
		// These static templates are built once when the class loads and are shared by every
		// readFrom call on this type.
		SharedMemberInfo memberInfo = new SharedMemberInfo();
		cache_sharedMemberInfoList.add(memberInfo);

		cache_albumInfo = new AlbumInfo();

		cache_config = new CosSignKeyConfig();
	}
}
