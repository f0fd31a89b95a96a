/*
 * Wraps the reply to a story-detail request, which is a result code and one StoryDetailItem, and
 * converts it to and from the JCE tagged format. retcode goes out as tag 0 and detail as tag 1.
 * readFrom reads both back as required fields and decodes detail against the static cache_detail
 * template.
 */
package DrabeLor;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class GetStoryDetailResp extends JceStruct implements Cloneable {

	public GetStoryDetailResp() {

	}

	public int retcode = 0;
	/**
	 * Stays null after the no-argument constructor until readFrom, the two-argument constructor or
	 * setDetail fills it.
	 */
	public StoryDetailItem detail = null;

	@Override
	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(retcode, "retcode");
		_ds.display(detail, "detail");
	}

	@Override
	public void displaySimple(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.displaySimple(retcode, true);
		_ds.displaySimple(detail, false);
	}

	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		GetStoryDetailResp t = (GetStoryDetailResp) o;
		return (JceUtil.equals(retcode, t.retcode))
				&& (JceUtil.equals(detail, t.detail));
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
		this.retcode = _is.read(retcode, 0, true);
		// Tag 1 is decoded with cache_detail as the template and cast back to StoryDetailItem.
		this.detail = (StoryDetailItem) _is.read(cache_detail, 1, true);
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(retcode, 0);
		_os.write(detail, 1);
	}

	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException ex) {
		}
		return o;
	}

	public GetStoryDetailResp(int retcode, StoryDetailItem detail) {
		this.retcode = retcode;
		this.detail = detail;
	}
	public int getRetcode() {
		return retcode;
	}

	public void setRetcode(int retcode) {
		this.retcode = retcode;
	}

	public StoryDetailItem getDetail() {
		return detail;
	}

	public void setDetail(StoryDetailItem detail) {
		this.detail = detail;
	}

	public String className() {
		return "DrabeLor.GetStoryDetailResp";
	}

	public String fullClassName() {
		return "DrabeLor.GetStoryDetailResp";
	}

	static int cache_retcode = 0;

	/**
	 * One shared instance made when the class loads; in the shown code it serves only as the
	 * decoding template in readFrom.
	 */
	static StoryDetailItem cache_detail = new StoryDetailItem();

}
