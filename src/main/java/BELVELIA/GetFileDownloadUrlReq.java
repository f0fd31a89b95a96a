/*
 * Request struct that pairs the device info (tag 0) with a list of DownloadInfo entries (tag 1).
 * Both tags are required when decoding, and writeTo emits them in the same order.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetFileDownloadUrlReq extends JceStruct {

	static MobileInfo cache_mobileInfo = new MobileInfo();
	static ArrayList<DownloadInfo> cache_downloadList;

	public MobileInfo mobileInfo = null;

	public ArrayList<DownloadInfo> downloadList = null;

	public GetFileDownloadUrlReq() {
	}

	public void readFrom(JceInputStream jceinputstream) {
		mobileInfo = (MobileInfo) jceinputstream.read(cache_mobileInfo, 0, true);
		downloadList = (ArrayList) jceinputstream.read(cache_downloadList, 1, true);
	}

	public void writeTo(JceOutputStream jceoutputstream) {
		jceoutputstream.write(mobileInfo, 0);
		jceoutputstream.write(downloadList, 1);
	}

	public GetFileDownloadUrlReq(MobileInfo mobileinfo, ArrayList<DownloadInfo> downloadlist) {
		mobileInfo = mobileinfo;
		downloadList = downloadlist;
	}

	static {
		// The template list holds one element so that read learns tag 1 holds DownloadInfo
		// elements; an empty list would give it no element type.
		cache_downloadList = new ArrayList<>();
		DownloadInfo downloadinfo = new DownloadInfo();
		cache_downloadList.add(downloadinfo);
	}
}
