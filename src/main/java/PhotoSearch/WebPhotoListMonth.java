/*
 * Groups a list of photo entries with a month string at required tags 0 and 1. The photo list
 * decodes against a static one-element template list, built on the first readFrom and shared by
 * all instances, which tells the decoder the element type.
 */
package PhotoSearch;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class WebPhotoListMonth extends JceStruct {

	static ArrayList<WebDownPhotoInfo> cache_photoList;

	public ArrayList<WebDownPhotoInfo> photoList = null;

	public String month = "";

	@Override
	public void readFrom(JceInputStream _os) {
		if (cache_photoList == null) {
			cache_photoList = new ArrayList<WebDownPhotoInfo>();
			WebDownPhotoInfo _tmp_cache_photoList = new WebDownPhotoInfo();
			cache_photoList.add(_tmp_cache_photoList);
		}
		photoList = (ArrayList) _os.read(cache_photoList, 0, true);
		month = _os.readString(1, true);
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(photoList, 0);
		_os.write(month, 1);
	}
}
