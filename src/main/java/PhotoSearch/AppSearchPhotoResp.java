/*
 * Decodes and encodes the app photo search response: a return code, five required lists (tag ids,
 * date ranges, locations, head ids, cloud photos) and an optional tips list at tag 6. Each list
 * decodes against a static one-element template list, created on the first read and shared by all
 * instances, so the decoder knows the element type. Tags 0 to 5 are required on read and always
 * written, so a stream missing any of them fails to decode.
 */
package PhotoSearch;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class AppSearchPhotoResp extends JceStruct {

	public int retcode = 0;

	static ArrayList<Integer> cache_tagIdList;

	public ArrayList<Integer> tagIdList = null;

	static ArrayList<PhotoSearchDate> cache_dateList;

	public ArrayList<PhotoSearchDate> dateList = null;

	static ArrayList<String> cache_locationList;

	public ArrayList<String> locationList = null;

	static ArrayList<Integer> cache_headIdList;

	public ArrayList<Integer> headIdList = null;

	static ArrayList<CloudPhotoInfo> cache_cloudPhotoList;

	public ArrayList<CloudPhotoInfo> cloudPhotoList = null;

	static ArrayList<String> cache_tips;

	public ArrayList<String> tips = null;

	@Override
	public void readFrom(JceInputStream _os) {
		// A primitive read returns the passed-in current value when a tag is absent; required true
		// makes absence an error instead.
		retcode = _os.read(retcode, 0, true);

		// The boxed 0 only marks the element type as Integer; its value is not part of the decoded
		// data.
		if (cache_tagIdList == null) {
			cache_tagIdList = new ArrayList<Integer>();
			int _tmp_cache_tagIdList = 0;
			cache_tagIdList.add(_tmp_cache_tagIdList);
		}
		tagIdList = (ArrayList) _os.read(cache_tagIdList, 1, true);

		if (cache_dateList == null) {
			cache_dateList = new ArrayList<PhotoSearchDate>();
			PhotoSearchDate _tmp_cache_dateList = new PhotoSearchDate();
			cache_dateList.add(_tmp_cache_dateList);
		}
		dateList = (ArrayList) _os.read(cache_dateList, 2, true);

		if (cache_locationList == null) {
			cache_locationList = new ArrayList<String>();
			String _tmp_cache_locationList = "";
			cache_locationList.add(_tmp_cache_locationList);
		}
		locationList = (ArrayList) _os.read(cache_locationList, 3, true);

		if (cache_headIdList == null) {
			cache_headIdList = new ArrayList<Integer>();
			int _tmp_cache_headIdList = 0;
			cache_headIdList.add(_tmp_cache_headIdList);
		}
		headIdList = (ArrayList) _os.read(cache_headIdList, 4, true);

		if (cache_cloudPhotoList == null) {
			cache_cloudPhotoList = new ArrayList<CloudPhotoInfo>();
			CloudPhotoInfo _tmp_cache_cloudPhotoList = new CloudPhotoInfo();
			cache_cloudPhotoList.add(_tmp_cache_cloudPhotoList);
		}
		cloudPhotoList = (ArrayList) _os.read(cache_cloudPhotoList, 5, true);

		if (cache_tips == null) {
			cache_tips = new ArrayList<String>();
			String _tmp_cache_tips = "";
			cache_tips.add(_tmp_cache_tips);
		}
		// Tag 6 is optional: writeTo omits it when tips is null, and a stream without it still
		// decodes.
		tips = (ArrayList) _os.read(cache_tips, 6, false);
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(retcode, 0);
		_os.write(tagIdList, 1);
		_os.write(dateList, 2);
		_os.write(locationList, 3);
		_os.write(headIdList, 4);
		_os.write(cloudPhotoList, 5);
		if (null != tips) {
			_os.write(tips, 6);
		}
	}
}
