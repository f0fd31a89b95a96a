/*
 * Holds one page of a feed response and converts it to and from the JCE tagged binary format.
 * writeTo emits retcode, feedList, curPage, totalPage and updateTime under tags 0 to 4, and
 * readFrom reads them back under the same tags, each marked required. The two methods must
 * therefore stay in step whenever a field is added or renumbered. When the class loads, the static
 * cache_feedList is filled with one FeedItem, and the reader uses that list as its template for
 * decoding tag 1. display and displaySimple render the same five fields in the same order.
 */
package DrabeLor;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class GetSquareResp extends JceStruct implements Cloneable {

	public GetSquareResp() {

	}

	public int retcode = 0;
	/**
	 * Starts null and is set by readFrom, by the five-argument constructor or by setFeedList;
	 * writeTo passes the reference to the stream as it is.
	 */
	public ArrayList<FeedItem> feedList = null;
	public int curPage = 0;
	public int totalPage = 0;
	public long updateTime = 0;

	@Override
	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(retcode, "retcode");
		_ds.display(feedList, "feedList");
		_ds.display(curPage, "curPage");
		_ds.display(totalPage, "totalPage");
		_ds.display(updateTime, "updateTime");
	}

	@Override
	public void displaySimple(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.displaySimple(retcode, true);
		_ds.displaySimple(feedList, true);
		_ds.displaySimple(curPage, true);
		_ds.displaySimple(totalPage, true);
		// The flag is true for every field but the last, so the final value in the one-line form
		// is written without a trailing separator.
		_ds.displaySimple(updateTime, false);
	}

	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		GetSquareResp t = (GetSquareResp) o;
		// Compares the five fields pairwise through JceUtil, in the same order as their wire tags.
		return (JceUtil.equals(retcode, t.retcode))
				&& (JceUtil.equals(feedList, t.feedList))
				&& (JceUtil.equals(curPage, t.curPage))
				&& (JceUtil.equals(totalPage, t.totalPage))
				&& (JceUtil.equals(updateTime, t.updateTime));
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
		// The read for tag 1 is given cache_feedList as its template, and the result is cast back
		// to a FeedItem list that replaces whatever feedList held before.
		this.feedList = (ArrayList<FeedItem>) _is.read(cache_feedList, 1, true);
		this.curPage = _is.read(curPage, 2, true);
		this.totalPage = _is.read(totalPage, 3, true);
		this.updateTime = _is.read(updateTime, 4, true);
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(retcode, 0);
		_os.write(feedList, 1);
		_os.write(curPage, 2);
		_os.write(totalPage, 3);
		_os.write(updateTime, 4);
	}

	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException ex) {
		}
		return o;
	}

	public GetSquareResp(int retcode, ArrayList<FeedItem> feedList,
			int curPage, int totalPage, long updateTime) {
		this.retcode = retcode;
		this.feedList = feedList;
		this.curPage = curPage;
		this.totalPage = totalPage;
		this.updateTime = updateTime;
	}
	public int getRetcode() {
		return retcode;
	}

	public void setRetcode(int retcode) {
		this.retcode = retcode;
	}

	public ArrayList<FeedItem> getFeedList() {
		return feedList;
	}

	public void setFeedList(ArrayList<FeedItem> feedList) {
		this.feedList = feedList;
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

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public String className() {
		return "DrabeLor.GetSquareResp";
	}

	public String fullClassName() {
		return "DrabeLor.GetSquareResp";
	}

	static int cache_retcode = 0;

	/**
	 * Built once per class and shared by every readFrom call; its single FeedItem gives the reader
	 * an element to model the list entries on.
	 */
	static ArrayList<FeedItem> cache_feedList = new ArrayList<FeedItem>();
	static {
		FeedItem temp = new FeedItem();
		cache_feedList.add(temp);
	}

}
