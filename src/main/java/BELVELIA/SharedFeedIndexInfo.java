/*
 * Holds a string key, a list of Integer ids, two long dates and an int count, all encoded as
 * required JCE tags 0 to 4. Besides readFrom and writeTo, which use the same tag order, it offers
 * getters and setters, field-by-field equality through JceUtil, two display formats and fixed
 * class names.
 */
package BELVELIA;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class SharedFeedIndexInfo extends JceStruct implements
		Cloneable {
	public SharedFeedIndexInfo() {
	}

	public SharedFeedIndexInfo(String bucketKey, ArrayList<Integer> feedIdList,
			long earlyDate, long latestDate, int recordCnts) {
		this.bucketKey = bucketKey;
		this.feedIdList = feedIdList;
		this.earlyDate = earlyDate;
		this.latestDate = latestDate;
		this.recordCnts = recordCnts;
	}

	/**
	 * A failed super.clone is swallowed and yields null.
	 */
	public Object clone() {
		Object copy = null;
		try {
			copy = super.clone();
		} catch (CloneNotSupportedException e) {
		}

		return copy;
	}

	/**
	 * display labels each field by name, while displaySimple below prints the values only.
	 */
	public void display(StringBuilder builder, int level) {
		JceDisplayer displayer = new JceDisplayer(builder,
				level);
		displayer.display(this.bucketKey, "bucketKey");
		displayer.display(this.feedIdList, "feedIdList");
		displayer.display(this.earlyDate, "earlyDate");
		displayer.display(this.latestDate, "latestDate");
		displayer.display(this.recordCnts, "recordCnts");
	}

	public void displaySimple(StringBuilder builder, int level) {
		JceDisplayer displayer = new JceDisplayer(builder,
				level);
		// Every field but the last passes true so that a separator follows it, and recordCnts
		// passes false, which ends the line without one.
		displayer.displaySimple(this.bucketKey, true);
		displayer.displaySimple(this.feedIdList, true);
		displayer.displaySimple(this.earlyDate, true);
		displayer.displaySimple(this.latestDate, true);
		displayer.displaySimple(this.recordCnts, false);
	}

	/**
	 * Null or any other type is unequal; otherwise all five fields must match, and && stops at the
	 * first mismatch.
	 */
	public boolean equals(Object other) {
		if (!(other instanceof SharedFeedIndexInfo)) {
			return false;
		}
		SharedFeedIndexInfo otherInfo = (SharedFeedIndexInfo) other;

		return ((JceUtil.equals(this.bucketKey, otherInfo.bucketKey)) &&
				(JceUtil.equals(this.feedIdList, otherInfo.feedIdList)) &&
				(JceUtil.equals(this.earlyDate, otherInfo.earlyDate)) &&
				(JceUtil.equals(this.latestDate, otherInfo.latestDate)) && (JceUtil.equals(this.recordCnts,
				otherInfo.recordCnts)));
	}

	public String getBucketKey() {
		return this.bucketKey;
	}

	public long getEarlyDate() {
		return this.earlyDate;
	}

	public ArrayList<Integer> getFeedIdList() {
		return this.feedIdList;
	}

	public long getLatestDate() {
		return this.latestDate;
	}

	public int getRecordCnts() {
		return this.recordCnts;
	}

	/**
	 * Prints a stack trace for a self-thrown exception and returns 0 on every call, so every
	 * instance hashes alike, which stays consistent with equals.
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
		// Tag 0 is required, so a stream without it makes the reader fail rather than keep the
		// default bucketKey.
		this.bucketKey = inputStream.readString(0, true);
		// The lone Integer element in cache_feedIdList tells the reader to decode tag 1 as a list
		// of Integer.
		this.feedIdList = ((ArrayList) inputStream.read(cache_feedIdList,
				1, true));
		// For primitive tags the current field value is passed as the default, but because these
		// tags are required, the decoded value replaces it or the read fails.
		this.earlyDate = inputStream.read(this.earlyDate, 2, true);
		this.latestDate = inputStream.read(this.latestDate, 3, true);
		this.recordCnts = inputStream.read(this.recordCnts, 4, true);
	}

	public void setBucketKey(String bucketKey) {
		this.bucketKey = bucketKey;
	}

	public void setEarlyDate(long earlyDate) {
		this.earlyDate = earlyDate;
	}

	public void setFeedIdList(ArrayList<Integer> feedIdList) {
		this.feedIdList = feedIdList;
	}

	public void setLatestDate(long latestDate) {
		this.latestDate = latestDate;
	}

	public void setRecordCnts(int recordCnts) {
		this.recordCnts = recordCnts;
	}

	public void writeTo(JceOutputStream outputStream) {
		outputStream.write(this.bucketKey, 0);
		outputStream.write(this.feedIdList, 1);
		outputStream.write(this.earlyDate, 2);
		outputStream.write(this.latestDate, 3);
		outputStream.write(this.recordCnts, 4);
	}

	public String className() {
		return "BELVELIA.SharedFeedIndexInfo";
	}

	public String fullClassName() {
		return "BELVELIA.SharedFeedIndexInfo";
	}

	public String bucketKey = "";
	public ArrayList<Integer> feedIdList = null;
	public long earlyDate = 0L;
	public long latestDate = 0L;
	public int recordCnts = 0;

	static ArrayList<Integer> cache_feedIdList = new ArrayList();

	static {
		Integer zero = Integer.valueOf(0);
		cache_feedIdList.add(zero);
	}
}
