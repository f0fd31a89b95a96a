/*
 * Carries a request for one page of comments on a story, identified by storyId, together with the
 * caller's MobileInfo, and converts it to and from the JCE tagged format. writeTo puts mobileInfo,
 * storyId and page under tags 0, 1 and 2, and readFrom takes them back with the same numbering,
 * each marked required. Decoding mobileInfo relies on the static cache_mobileInfo instance as its
 * template.
 */
package DrabeLor;

import BELVELIA.MobileInfo;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class GetStoryCommentListReq extends JceStruct implements
		Cloneable {

	public GetStoryCommentListReq() {
	}

	public MobileInfo mobileInfo = null;
	/**
	 * Defaults to the empty string, while mobileInfo defaults to null until a setter, the
	 * three-argument constructor or readFrom assigns it.
	 */
	public String storyId = "";
	public int page = 0;

	@Override
	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(mobileInfo, "mobileInfo");
		_ds.display(storyId, "storyId");
		_ds.display(page, "page");
	}

	@Override
	public void displaySimple(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.displaySimple(mobileInfo, true);
		_ds.displaySimple(storyId, true);
		_ds.displaySimple(page, false);
	}

	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		GetStoryCommentListReq t = (GetStoryCommentListReq) o;
		return (JceUtil.equals(mobileInfo, t.mobileInfo))
				&& (JceUtil.equals(storyId, t.storyId))
				&& (JceUtil.equals(page, t.page));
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
		// Strings are read with readString by tag alone, with no template, unlike the struct at
		// tag 0.
		this.storyId = _is.readString(1, true);
		this.page = _is.read(page, 2, true);
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(mobileInfo, 0);
		_os.write(storyId, 1);
		_os.write(page, 2);
	}

	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException ex) {
		}
		return o;
	}

	public GetStoryCommentListReq(MobileInfo mobileInfo, String storyId,
			int page) {
		this.mobileInfo = mobileInfo;
		this.storyId = storyId;
		this.page = page;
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

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public String className() {
		return "DrabeLor.GetStoryCommentListReq";
	}

	public String fullClassName() {
		return "DrabeLor.GetStoryCommentListReq";
	}

	/**
	 * Created once when the class loads and passed to every readFrom call as the shape to decode
	 * tag 0 into.
	 */
	static MobileInfo cache_mobileInfo = new MobileInfo();

}
