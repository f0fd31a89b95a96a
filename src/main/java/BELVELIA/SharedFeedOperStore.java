/*
 * Pairs a long modifyDate with an int feedOpType as required JCE tags 0 and 1, and adds getters,
 * setters, JceUtil equality, display text and fixed class names for the struct.
 */
package BELVELIA;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class SharedFeedOperStore extends JceStruct implements
		Cloneable {
	public SharedFeedOperStore() {
	}

	public SharedFeedOperStore(long modifyDate, int feedOpType) {
		this.modifyDate = modifyDate;
		this.feedOpType = feedOpType;
	}

	/**
	 * Null is returned only when super.clone throws and the exception is swallowed.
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
		displayer.display(this.modifyDate, "modifyDate");
		displayer.display(this.feedOpType, "feedOpType");
	}

	public void displaySimple(StringBuilder builder, int level) {
		JceDisplayer displayer = new JceDisplayer(builder,
				level);
		// modifyDate passes true so that a separator follows it, and feedOpType, the last field,
		// passes false.
		displayer.displaySimple(this.modifyDate, true);
		displayer.displaySimple(this.feedOpType, false);
	}

	/**
	 * Equality needs both modifyDate and feedOpType to match under JceUtil.equals.
	 */
	public boolean equals(Object other) {
		if (other == null) {
			return false;
		}
		SharedFeedOperStore otherStore = (SharedFeedOperStore) other;

		return ((JceUtil.equals(this.modifyDate, otherStore.modifyDate)) &&
				(JceUtil.equals(this.feedOpType, otherStore.feedOpType)));
	}

	public int getFeedOpType() {
		return this.feedOpType;
	}

	public long getModifyDate() {
		return this.modifyDate;
	}

	/**
	 * Prints a stack trace and returns 0 on every call, so all instances hash the same, which
	 * stays consistent with equals.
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
		// The field values passed in act as defaults, but because both tags are required, the
		// decoded values replace them or the read fails.
		this.modifyDate = inputStream.read(this.modifyDate, 0, true);
		this.feedOpType = inputStream.read(this.feedOpType, 1, true);
	}

	public void setFeedOpType(int feedOpType) {
		this.feedOpType = feedOpType;
	}

	public void setModifyDate(long modifyDate) {
		this.modifyDate = modifyDate;
	}

	public void writeTo(JceOutputStream outputStream) {
		outputStream.write(this.modifyDate, 0);
		outputStream.write(this.feedOpType, 1);
	}

	public String className() {
		return "BELVELIA.SharedFeedOperStore";
	}

	public String fullClassName() {
		return "BELVELIA.SharedFeedOperStore";
	}

	public long modifyDate = 0L;
	public int feedOpType = 0;

	static int cache_feedOpType = 0;
}
