/*
 * Request to move a list of photos from the album srcAlbumId to dstAlbumId, sent with the caller's
 * MobileInfo. All four tags, 0 to 3, are required on decode. writeTo writes all of them without
 * null checks, photoList included.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * 照片移动 
 */

public final class MovePhotoReq extends JceStruct {

	static MobileInfo cache_mobileInfo = new MobileInfo();
	/**
	 * One-element prototype list. Only the type of its element matters: it tells the decoder that
	 * tag 3 is a list of strings.
	 */
	static ArrayList<String> cache_photoList;
	static {
		cache_photoList = new ArrayList<String>();
		cache_photoList.add("");
	}

	/**
	 * 基础信息
	 */
	public MobileInfo mobileInfo = null;

	/**
	 * 原相册id
	 */
	public int srcAlbumId = 0;

	/**
	 * 目标相册id
	 */
	public int dstAlbumId = 0;

	/**
	 * 照片列表
	 */
	public ArrayList<String> photoList = null;

	public MovePhotoReq() {
	}

	public void readFrom(JceInputStream jceInputStream) {
		mobileInfo = (MobileInfo) jceInputStream.read(cache_mobileInfo, 0, true);
		srcAlbumId = jceInputStream.read(srcAlbumId, 1, true);
		dstAlbumId = jceInputStream.read(dstAlbumId, 2, true);
		// The cast is unchecked. The decoder builds the list using the prototype's element type.
		photoList = (ArrayList<String>) jceInputStream.read(cache_photoList, 3, true);
	}

	public void writeTo(JceOutputStream jceOutputStream) {
		jceOutputStream.write(mobileInfo, 0);
		jceOutputStream.write(srcAlbumId, 1);
		jceOutputStream.write(dstAlbumId, 2);
		jceOutputStream.write(photoList, 3);
	}

	public MovePhotoReq(MobileInfo mobileInfo, int srcAlbumId, int dstAlbumId, ArrayList<String> photoList) {
		this.mobileInfo = mobileInfo;
		this.srcAlbumId = srcAlbumId;
		this.dstAlbumId = dstAlbumId;
		this.photoList = photoList;
	}

}
