/*
 * Search response holding a return code, a required list of photo entries and an encrypt key at
 * tags 0 to 2, followed by optional paging, search info and filter lists at tags 3 to 9. Lists
 * decode against static one-element templates, created on the first read and shared by all
 * instances. writeTo mirrors readFrom tag by tag and leaves out optional fields that are null or
 * zero.
 */
package PhotoSearch;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class SearchPhotoResp extends JceStruct {

	public int ret = 0;

	static ArrayList<WebDownPhotoInfo> cache_photoList;

	public ArrayList<WebDownPhotoInfo> photoList = null;

	public String encryptKey = "";

	public String Uin = "";

	public int totalPageNum = 0;

	public int pageNum = 0;

	public String searchInfo = "";

	static ArrayList<Integer> cache_tagIdList;

	public ArrayList<Integer> tagIdList = null;

	static ArrayList<PhotoSearchDate> cache_dateList;

	public ArrayList<PhotoSearchDate> dateList = null;

	static ArrayList<String> cache_locationList;

	public ArrayList<String> locationList = null;

	@Override
	public void readFrom(JceInputStream _os) {
		ret = _os.read(ret, 0, true);
		if (cache_photoList == null) {
			cache_photoList = new ArrayList<WebDownPhotoInfo>();
			WebDownPhotoInfo _tmp_cache_photoList = new WebDownPhotoInfo();
			cache_photoList.add(_tmp_cache_photoList);
		}
		photoList = (ArrayList) _os.read(cache_photoList, 1, true);
		encryptKey = _os.readString(2, true);
		Uin = _os.readString(3, false);
		// When tags 4 and 5 are absent, the read returns the value passed in, so the fields keep
		// whatever they held before readFrom.
		totalPageNum = _os.read(totalPageNum, 4, false);
		pageNum = _os.read(pageNum, 5, false);
		searchInfo = _os.readString(6, false);

		if (cache_tagIdList == null) {
			cache_tagIdList = new ArrayList<Integer>();
			int _tmp_cache_tagIdList = 0;
			cache_tagIdList.add(_tmp_cache_tagIdList);
		}
		tagIdList = (ArrayList) _os.read(cache_tagIdList, 7, false);

		if (cache_dateList == null) {
			cache_dateList = new ArrayList<PhotoSearchDate>();
			PhotoSearchDate _tmp_cache_dateList = new PhotoSearchDate();
			cache_dateList.add(_tmp_cache_dateList);
		}
		dateList = (ArrayList) _os.read(cache_dateList, 8, false);

		if (cache_locationList == null) {
			cache_locationList = new ArrayList<String>();
			String _tmp_cache_locationList = "";
			cache_locationList.add(_tmp_cache_locationList);
		}
		locationList = (ArrayList) _os.read(cache_locationList, 9, false);
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(ret, 0);
		_os.write(photoList, 1);
		_os.write(encryptKey, 2);
		if (null != Uin) {
			_os.write(Uin, 3);
		}
		// Zero page counts are not written; the decoder then falls back to its own current value,
		// 0 on a fresh instance, so the round trip still yields 0.
		if (totalPageNum != 0) {
			_os.write(totalPageNum, 4);
		}
		if (pageNum != 0) {
			_os.write(pageNum, 5);
		}
		if (null != searchInfo) {
			_os.write(searchInfo, 6);
		}
		if (null != tagIdList) {
			_os.write(tagIdList, 7);
		}
		if (null != dateList) {
			_os.write(dateList, 8);
		}
		if (null != locationList) {
			_os.write(locationList, 9);
		}
	}
}
