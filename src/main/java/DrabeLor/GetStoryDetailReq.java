/*
 * Asks for the details of one story by storyId, sent along with the caller's MobileInfo, and
 * converts the request to and from the JCE tagged format. mobileInfo travels as tag 0 and storyId
 * as tag 1, and readFrom treats both as required. It decodes tag 0 using the static
 * cache_mobileInfo as its template.
 */
package DrabeLor;

import BELVELIA.MobileInfo;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class GetStoryDetailReq extends JceStruct implements Cloneable {

	public GetStoryDetailReq() {
	}

	public MobileInfo mobileInfo = null;
	public String storyId = "";

	@Override
	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(mobileInfo, "mobileInfo");
		_ds.display(storyId, "storyId");
	}

	@Override
	public void displaySimple(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.displaySimple(mobileInfo, true);
		// Only storyId, the last field, gets the false flag, which ends the one-line form.
		_ds.displaySimple(storyId, false);
	}

	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		GetStoryDetailReq t = (GetStoryDetailReq) o;
		// Equality is decided by mobileInfo and storyId alone, the same two fields that are
		// serialized.
		return (JceUtil.equals(mobileInfo, t.mobileInfo))
				&& (JceUtil.equals(storyId, t.storyId));
	}

	@Override
	public int hashCode() {
		try {
			throw new Exception("Need define key first!");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return 0;
	}

	@Override
	public void readFrom(JceInputStream _is) {
		this.mobileInfo = (MobileInfo) _is.read(cache_mobileInfo, 0, true);
		this.storyId = _is.readString(1, true);
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(mobileInfo, 0);
		_os.write(storyId, 1);
	}

	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException ex) {
		}
		return o;
	}

	/**
	 * Assigns both fields directly, so passing null leaves them null in place of the defaults of
	 * null and the empty string.
	 */
	public GetStoryDetailReq(MobileInfo mobileInfo, String storyId) {
		this.mobileInfo = mobileInfo;
		this.storyId = storyId;
	}
	public MobileInfo getMobileInfo() {
		return mobileInfo;
	}

	public void setMobileInfo(MobileInfo mobileInfo) {
		this.mobileInfo = mobileInfo;
	}

	public String getStoryId() {
		return storyId;
	}

	public void setStoryId(String storyId) {
		this.storyId = storyId;
	}

	public String className() {
		return "DrabeLor.GetStoryDetailReq";
	}

	public String fullClassName() {
		return "DrabeLor.GetStoryDetailReq";
	}

	static MobileInfo cache_mobileInfo = new MobileInfo();

}
