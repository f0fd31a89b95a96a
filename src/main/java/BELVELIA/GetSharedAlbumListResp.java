/*
 * Response struct that returns a result code plus two lists: SharedAlbumID entries under tag 1 and
 * SharedAlbumInfo entries under tag 2. All three tags are required on read, and writeTo emits them
 * in tag order.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetSharedAlbumListResp extends JceStruct {

	static int cache_retCode;
	/**
	 * Element-type templates for the two lists, filled once in the static initializer.
	 */
	static ArrayList<SharedAlbumID> cache_sharedAlbumIDList;
	static ArrayList<SharedAlbumInfo> cache_sharedAlbumInfoList;

	public int retCode = 0;

	public ArrayList<SharedAlbumID> sharedAlbumIDList = null;

	public ArrayList<SharedAlbumInfo> sharedAlbumInfoList = null;

	public GetSharedAlbumListResp() {
	}

	public void readFrom(JceInputStream jceinputstream) {
		retCode = jceinputstream.read(retCode, 0, true);
		sharedAlbumIDList = (ArrayList) jceinputstream.read(cache_sharedAlbumIDList, 1, true);
		sharedAlbumInfoList = (ArrayList) jceinputstream.read(cache_sharedAlbumInfoList, 2, true);
	}

	public void writeTo(JceOutputStream jceoutputstream) {
		jceoutputstream.write(retCode, 0);
		jceoutputstream.write(sharedAlbumIDList, 1);
		jceoutputstream.write(sharedAlbumInfoList, 2);
	}

	public GetSharedAlbumListResp(int retcode, ArrayList<SharedAlbumID> sharedAlbumIDList,
			ArrayList<SharedAlbumInfo> sharedAlbumInfoList) {
		retCode = retcode;
		this.sharedAlbumIDList = sharedAlbumIDList;
		this.sharedAlbumInfoList = sharedAlbumInfoList;
	}

	static {
		// Each template list holds one default element so that read can decode that list's
		// elements; the two lists are decoded independently, and nothing here ties their lengths
		// together.
		cache_sharedAlbumIDList = new ArrayList<>();
		SharedAlbumID sharedalbumid = new SharedAlbumID();
		cache_sharedAlbumIDList.add(sharedalbumid);
		cache_sharedAlbumInfoList = new ArrayList<>();
		SharedAlbumInfo sharedalbuminfo = new SharedAlbumInfo();
		cache_sharedAlbumInfoList.add(sharedalbuminfo);
	}
}
