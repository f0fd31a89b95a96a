/*
 * Holds one page of comments returned for a story, with a result code and the current and total
 * page numbers, and converts it to and from the JCE tagged format. writeTo sends retcode,
 * commentList, curPage and totalPage as tags 0 to 3, and readFrom reads the same tags back in the
 * same order, each required. Any new field therefore needs a matching tag in both methods. The
 * static cache_commentList is seeded with one CommentItem at class load, and the reader uses it as
 * the template for tag 1.
 */
package DrabeLor;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class GetStoryCommentListResp extends JceStruct implements
		Cloneable {

	public GetStoryCommentListResp() {

	}

	public int retcode = 0;
	/**
	 * Null until readFrom, the four-argument constructor or setCommentList assigns it;
	 * getCommentList returns the stored reference itself, so a caller's changes to that list show
	 * up here.
	 */
	public ArrayList<CommentItem> commentList = null;
	public int curPage = 0;
	public int totalPage = 0;

	@Override
	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(retcode, "retcode");
		_ds.display(commentList, "commentList");
		_ds.display(curPage, "curPage");
		_ds.display(totalPage, "totalPage");
	}

	@Override
	public void displaySimple(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.displaySimple(retcode, true);
		_ds.displaySimple(commentList, true);
		_ds.displaySimple(curPage, true);
		_ds.displaySimple(totalPage, false);
	}

	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		GetStoryCommentListResp t = (GetStoryCommentListResp) o;
		// Two responses are equal only when all four fields match under JceUtil.equals.
		return (JceUtil.equals(retcode, t.retcode))
				&& (JceUtil.equals(commentList, t.commentList))
				&& (JceUtil.equals(curPage, t.curPage))
				&& (JceUtil.equals(totalPage, t.totalPage));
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
		// Tag 1 is decoded with cache_commentList as its template, and the result is cast back to
		// a CommentItem list that replaces the previous reference.
		this.commentList = (ArrayList<CommentItem>) _is.read(cache_commentList,
				1, true);
		this.curPage = _is.read(curPage, 2, true);
		this.totalPage = _is.read(totalPage, 3, true);
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(retcode, 0);
		_os.write(commentList, 1);
		_os.write(curPage, 2);
		_os.write(totalPage, 3);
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
	 * Stores the given list reference directly, without copying it.
	 */
	public GetStoryCommentListResp(int retcode,
			ArrayList<CommentItem> commentList, int curPage, int totalPage) {
		this.retcode = retcode;
		this.commentList = commentList;
		this.curPage = curPage;
		this.totalPage = totalPage;
	}

	public int getRetcode() {
		return retcode;
	}

	public void setRetcode(int retcode) {
		this.retcode = retcode;
	}

	public ArrayList<CommentItem> getCommentList() {
		return commentList;
	}

	public void setCommentList(ArrayList<CommentItem> commentList) {
		this.commentList = commentList;
	}

	public int getCurPage() {
		return curPage;
	}

	public void setCurPage(int curPage) {
		this.curPage = curPage;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public String className() {
		return "DrabeLor.GetStoryCommentListResp";
	}

	public String fullClassName() {
		return "DrabeLor.GetStoryCommentListResp";
	}

	static int cache_retcode = 0;

	static ArrayList<CommentItem> cache_commentList = new ArrayList<CommentItem>();
	static {
		CommentItem temp = new CommentItem();
		cache_commentList.add(temp);
	}

}
