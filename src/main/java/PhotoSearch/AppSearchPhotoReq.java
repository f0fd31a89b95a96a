/*
 * Carries an app photo search request: device info at tag 0, a query string at tag 1 and a list of
 * relation items at tag 2, all required on read. readFrom and writeTo must use the same tags.
 * Static cache objects give the decoder a template for the nested struct and for the list's
 * element type.
 */
package PhotoSearch;

import BELVELIA.MobileInfo;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class AppSearchPhotoReq extends JceStruct {

	static MobileInfo cache_mobileInfo;

	public MobileInfo mobileInfo = null;

	public String query = "";

	static ArrayList<PhotoSearchRelationItem> cache_relationList;

	public ArrayList<PhotoSearchRelationItem> relationList = null;

	@Override
	public void readFrom(JceInputStream _os) {
		// Built lazily once and shared by every instance; it serves only as a type template for
		// decoding tag 0.
		if (cache_mobileInfo == null) {
			cache_mobileInfo = new MobileInfo();
		}
		mobileInfo = (MobileInfo) _os.read(cache_mobileInfo, 0, true);
		query = _os.readString(1, true);

		if (cache_relationList == null) {
			cache_relationList = new ArrayList<PhotoSearchRelationItem>();
			PhotoSearchRelationItem _tmp_cache_relationList = new PhotoSearchRelationItem();
			cache_relationList.add(_tmp_cache_relationList);
		}
		relationList = (ArrayList) _os.read(cache_relationList, 2, true);
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(mobileInfo, 0);
		_os.write(query, 1);
		_os.write(relationList, 2);
	}
}
