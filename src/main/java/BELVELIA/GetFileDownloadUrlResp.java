/*
 * Response struct that returns a result code (tag 0) and a DownloadInfo list (tag 1). Both tags
 * are required on decode, and writeTo writes them back under the same tags.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetFileDownloadUrlResp extends JceStruct {

	static int cache_retcode;
	static ArrayList<DownloadInfo> cache_downloadList;

	public int retcode = 0;

	public ArrayList<DownloadInfo> downloadList = null;

	public GetFileDownloadUrlResp() {
	}

	public void readFrom(JceInputStream jceinputstream) {
		retcode = jceinputstream.read(retcode, 0, true);
		downloadList = (ArrayList) jceinputstream.read(cache_downloadList, 1, true);
	}

	public void writeTo(JceOutputStream jceoutputstream) {
		jceoutputstream.write(retcode, 0);
		jceoutputstream.write(downloadList, 1);
	}

	public GetFileDownloadUrlResp(int retcode, ArrayList<DownloadInfo> downloadList) {
		this.retcode = retcode;
		this.downloadList = downloadList;
	}

	static {
		// Holds one DownloadInfo only as an element-type example for decoding tag 1.
		cache_downloadList = new ArrayList<>();
		DownloadInfo downloadinfo = new DownloadInfo();
		cache_downloadList.add(downloadinfo);
	}
}
