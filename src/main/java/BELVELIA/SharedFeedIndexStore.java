/*
 * Holds a list of SharedFeedIndexInfo records, a map from string keys to Integer lists, and two
 * long dates, all encoded as required JCE tags 0 to 3. readFrom and writeTo walk the tags in the
 * same order, and the static block builds a sample list and map that tell the reader which
 * element, key and value types to decode.
 */
package BELVELIA;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class SharedFeedIndexStore extends JceStruct implements
		Cloneable {
	public SharedFeedIndexStore() {
	}

	public SharedFeedIndexStore(ArrayList<SharedFeedIndexInfo> feedIndexInfoList,
			Map<String, ArrayList<Integer>> sha2feedList, long modifyDate,
			long arrangeData) {
		this.feedIndexInfoList = feedIndexInfoList;
		this.sha2feedList = sha2feedList;
		this.modifyDate = modifyDate;
		this.arrangeData = arrangeData;
	}

	/**
	 * The swallowed CloneNotSupportedException leaves the result as null.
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
		displayer.display(this.feedIndexInfoList, "feedIndexInfoList");
		displayer.display(this.sha2feedList, "sha2feedList");
		displayer.display(this.modifyDate, "modifyDate");
		displayer.display(this.arrangeData, "arrangeData");
	}

	public void displaySimple(StringBuilder builder, int level) {
		JceDisplayer displayer = new JceDisplayer(builder,
				level);
		// The first three fields pass true to get a trailing separator, and arrangeData passes
		// false because it is the last.
		displayer.displaySimple(this.feedIndexInfoList, true);
		displayer.displaySimple(this.sha2feedList, true);
		displayer.displaySimple(this.modifyDate, true);
		displayer.displaySimple(this.arrangeData, false);
	}

	/**
	 * Equality needs all four fields to match under JceUtil.equals, and they are checked in
	 * declaration order.
	 */
	public boolean equals(Object other) {
		if (other == null) {
			return false;
		}
		SharedFeedIndexStore otherStore = (SharedFeedIndexStore) other;

		return ((JceUtil.equals(this.feedIndexInfoList,
				otherStore.feedIndexInfoList)) &&
				(JceUtil.equals(this.sha2feedList, otherStore.sha2feedList)) &&
				(JceUtil.equals(this.modifyDate, otherStore.modifyDate)) && (JceUtil.equals(this.arrangeData,
				otherStore.arrangeData)));
	}

	public long getArrangeData() {
		return this.arrangeData;
	}

	public ArrayList<SharedFeedIndexInfo> getFeedIndexInfoList() {
		return this.feedIndexInfoList;
	}

	public long getModifyDate() {
		return this.modifyDate;
	}

	public Map<String, ArrayList<Integer>> getSha2feedList() {
		return this.sha2feedList;
	}

	/**
	 * Returns 0 for every instance after printing a stack trace for an exception it throws and
	 * catches itself.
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
		// The reader builds SharedFeedIndexInfo items because cache_feedIndexInfoList holds one
		// such sample element.
		this.feedIndexInfoList = ((ArrayList) inputStream.read(
				cache_feedIndexInfoList, 0, true));

		// The sample entry in cache_sha2feedList gives String keys and ArrayList<Integer> values,
		// and the reader applies these types to every entry of the map at tag 1.
		this.sha2feedList = ((Map) inputStream.read(cache_sha2feedList,
				1, true));

		// Both long tags are required, so the current values passed as defaults are replaced by
		// the decoded ones.
		this.modifyDate = inputStream.read(this.modifyDate, 2, true);
		this.arrangeData = inputStream.read(this.arrangeData, 3, true);
	}

	public void setArrangeData(long arrangeData) {
		this.arrangeData = arrangeData;
	}

	public void setFeedIndexInfoList(
			ArrayList<SharedFeedIndexInfo> feedIndexInfoList) {
		this.feedIndexInfoList = feedIndexInfoList;
	}

	public void setModifyDate(long modifyDate) {
		this.modifyDate = modifyDate;
	}

	public void setSha2feedList(Map<String, ArrayList<Integer>> sha2feedList) {
		this.sha2feedList = sha2feedList;
	}

	public void writeTo(JceOutputStream outputStream) {
		outputStream.write(this.feedIndexInfoList, 0);
		outputStream.write(this.sha2feedList, 1);
		outputStream.write(this.modifyDate, 2);
		outputStream.write(this.arrangeData, 3);
	}

	public String className() {
		return "BELVELIA.SharedFeedIndexStore";
	}

	public String fullClassName() {
		return "BELVELIA.SharedFeedIndexStore";
	}

	public ArrayList<SharedFeedIndexInfo> feedIndexInfoList = null;
	public Map<String, ArrayList<Integer>> sha2feedList = null;
	public long modifyDate = 0L;
	public long arrangeData = 0L;

	static ArrayList<SharedFeedIndexInfo> cache_feedIndexInfoList = new ArrayList();
	static Map<String, ArrayList<Integer>> cache_sha2feedList;

	static {
		// These templates are built once when the class loads and are shared by every readFrom
		// call on this type.
		SharedFeedIndexInfo indexInfo = new SharedFeedIndexInfo();
		cache_feedIndexInfoList.add(indexInfo);

		// The map's single entry pairs a String key with a one-item Integer list, which gives the
		// reader both generic types.
		cache_sha2feedList = new HashMap();
		ArrayList<Integer> feedIds = new ArrayList();
		Integer zero = Integer.valueOf(0);
		feedIds.add(zero);
		cache_sha2feedList.put("", feedIds);
	}
}
