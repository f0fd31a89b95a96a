/*
 * Wraps a list of SharedFeedInfoStore records as required JCE tag 0 and adds the usual JCE extras:
 * getters and setters, list-based equality, text display and fixed class names.
 */
package BELVELIA;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class SharedFeedBucketInfo extends JceStruct implements
		Cloneable {
	public SharedFeedBucketInfo() {
	}

	public SharedFeedBucketInfo(ArrayList<SharedFeedInfoStore> feedList) {
		this.feedList = feedList;
	}

	/**
	 * The catch swallows CloneNotSupportedException, and in that case null is returned.
	 */
	public Object clone() {
		Object copy = null;
		try {
			copy = super.clone();
		}

		catch (CloneNotSupportedException e) {
		}

		return copy;
	}

	public void display(StringBuilder builder, int level) {
		JceDisplayer displayer = new JceDisplayer(builder,
				level);
		displayer.display(this.feedList, "feedList");
	}

	public void displaySimple(StringBuilder builder, int level) {
		JceDisplayer displayer = new JceDisplayer(builder,
				level);
		// Passing false means no separator follows the single field.
		displayer.displaySimple(this.feedList, false);
	}

	/**
	 * Two instances are equal when their lists match under JceUtil.equals, and any other type,
	 * including null, is unequal.
	 */
	public boolean equals(Object other) {
		if (!(other instanceof SharedFeedBucketInfo)) {
			return false;
		}
		SharedFeedBucketInfo otherInfo = (SharedFeedBucketInfo) other;

		return JceUtil.equals(this.feedList, otherInfo.feedList);
	}

	public ArrayList<SharedFeedInfoStore> getFeedList() {
		return this.feedList;
	}

	/**
	 * Every call prints a stack trace for an exception it throws and catches itself, then returns
	 * 0, so all instances share one hash value.
	 */
	public int hashCode() {
		try {
			throw new Exception("Need define key first!");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	public void readFrom(JceInputStream inputStream) {
		this.feedList = ((ArrayList) inputStream.read(cache_feedList, 0,
				true));
	}

	public void setFeedList(ArrayList<SharedFeedInfoStore> feedList) {
		this.feedList = feedList;
	}

	public void writeTo(JceOutputStream outputStream) {
		outputStream.write(this.feedList, 0);
	}

	public String className() {
		return "BELVELIA.SharedFeedBucketInfo";
	}

	public String fullClassName() {
		return "BELVELIA.SharedFeedBucketInfo";
	}

	public ArrayList<SharedFeedInfoStore> feedList = null;

	static ArrayList<SharedFeedInfoStore> cache_feedList = new ArrayList();

	static {
		// The single sample element tells readFrom to decode list items as SharedFeedInfoStore.
		SharedFeedInfoStore feedInfoStore = new SharedFeedInfoStore();
		cache_feedList.add(feedInfoStore);
	}
}
