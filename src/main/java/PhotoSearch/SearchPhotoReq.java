/*
 * Search request carrying a long user number and a search word as required tags 0 and 1, plus an
 * optional auth context and display flag at tags 2 and 3.
 */
package PhotoSearch;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SearchPhotoReq extends JceStruct {

	public long UIN = 0;

	public String word = "";

	static WebAuthCtx cache_authCtx;

	public WebAuthCtx authCtx = null;

	public boolean isShowSearchInfo = false;

	@Override
	public void readFrom(JceInputStream _os) {
		UIN = _os.read(UIN, 0, true);
		word = _os.readString(1, true);
		if (cache_authCtx == null) {
			cache_authCtx = new WebAuthCtx();
		}
		authCtx = (WebAuthCtx) _os.read(cache_authCtx, 2, false);
		isShowSearchInfo = _os.read(isShowSearchInfo, 3, false);
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(UIN, 0);
		_os.write(word, 1);
		// Optional tags are skipped when unset; the flag is written only when true, so on a fresh
		// instance a false flag and an absent flag decode to the same value.
		if (null != authCtx) {
			_os.write(authCtx, 2);
		}
		if (isShowSearchInfo) {
			_os.write(isShowSearchInfo, 3);
		}
	}
}
