/*
 * Report message describing a finished search: account, guid, search word, its return code, the
 * number of photos returned and a list of int op codes at tags 0 to 5. Every tag is required on
 * read and written with no null checks, in the same order on both sides.
 */
package PhotoSearch;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class SearchReportReq extends JceStruct {

	public String account = "";

	public String guid = "";

	public String searchWord = "";

	public int retcode = 0;

	public int resPhotoListNum = 0;

	static ArrayList<Integer> cache_opList;

	public ArrayList<Integer> opList = null;

	@Override
	public void readFrom(JceInputStream _os) {
		account = _os.readString(0, true);
		guid = _os.readString(1, true);
		searchWord = _os.readString(2, true);
		retcode = _os.read(retcode, 3, true);
		resPhotoListNum = _os.read(resPhotoListNum, 4, true);

		// The int 0 in the template only marks the list's element type.
		if (cache_opList == null) {
			cache_opList = new ArrayList<Integer>();
			int _tmp_cache_opList = 0;
			cache_opList.add(_tmp_cache_opList);
		}
		opList = (ArrayList) _os.read(cache_opList, 5, true);
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(account, 0);
		_os.write(guid, 1);
		_os.write(searchWord, 2);
		_os.write(retcode, 3);
		_os.write(resPhotoListNum, 4);
		_os.write(opList, 5);
	}
}
