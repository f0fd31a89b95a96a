/*
 * Carries only the int result code of a search report, at required tag 0, read and written
 * symmetrically.
 */
package PhotoSearch;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SearchReportResp extends JceStruct {

	public int ret = 0;

	@Override
	public void readFrom(JceInputStream _os) {
		ret = _os.read(ret, 0, true);
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(ret, 0);
	}
}
