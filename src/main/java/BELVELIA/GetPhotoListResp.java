/*
 * Response struct for a photo page: a result code, a total count, an offset and length, a
 * DownloadPhotoInfo list and an int update time, under tags 0 to 5. Tags 0 to 4 are required on
 * read; tag 5 is optional.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetPhotoListResp extends JceStruct {

	static int cache_retcode;
	static ArrayList<DownloadPhotoInfo> cache_photoList;
	public int retcode = 0;
	public int totalNum = 0;
	public int pageOffset = 0;
	public int pageLength = 0;
	public ArrayList<DownloadPhotoInfo> photoList = null;
	public int updateTime = 0;

	public GetPhotoListResp() {
	}

	public void readFrom(JceInputStream jceinputstream) {
		retcode = jceinputstream.read(retcode, 0, true);
		totalNum = jceinputstream.read(totalNum, 1, true);
		pageOffset = jceinputstream.read(pageOffset, 2, true);
		pageLength = jceinputstream.read(pageLength, 3, true);
		photoList = (ArrayList) jceinputstream.read(cache_photoList, 4, true);
		// If tag 5 is absent, updateTime keeps its prior value, which is 0 on a fresh instance.
		updateTime = jceinputstream.read(updateTime, 5, false);
	}

	public void writeTo(JceOutputStream jceoutputstream) {
		jceoutputstream.write(retcode, 0);
		jceoutputstream.write(totalNum, 1);
		jceoutputstream.write(pageOffset, 2);
		jceoutputstream.write(pageLength, 3);
		jceoutputstream.write(photoList, 4);
		jceoutputstream.write(updateTime, 5);
	}

	public GetPhotoListResp(int retcode, int totalNum, int pageOffset, int pageLength,
			ArrayList<DownloadPhotoInfo> photoList, int updateTime) {
		this.retcode = retcode;
		this.totalNum = totalNum;
		this.pageOffset = pageOffset;
		this.pageLength = pageLength;
		this.photoList = photoList;
		this.updateTime = updateTime;
	}

	static {
		// One template element lets read decode tag 4 as a list of DownloadPhotoInfo.
		cache_photoList = new ArrayList<>();
		DownloadPhotoInfo downloadphotoinfo = new DownloadPhotoInfo();
		cache_photoList.add(downloadphotoinfo);
	}
}
