/*
 * Holds one feed record made of two ints, a long UIN, a message string, a list of strings and
 * three long dates, encoded under JCE tags 0 to 7. Tags 0 to 6 are required when read, and
 * customDate at tag 7 is optional.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class SharedFeedInfoStore extends JceStruct {
	public int feedId = 0;
	public int feedStatus = 0;
	public long UIN = 0L;
	public String message = "";
	public ArrayList<String> shaList = null;
	public long createDate = 0L;
	public long modifyDate = 0L;
	public long customDate = 0L;

	public SharedFeedInfoStore() {
	}

	public void readFrom(JceInputStream inputStream) {
		this.feedId = inputStream.read(this.feedId, 0, true);
		this.feedStatus = inputStream.read(this.feedStatus, 1, true);
		this.UIN = inputStream.read(this.UIN, 2, true);
		this.message = inputStream.readString(3, true);
		// The single String sample in cache_shaList makes the reader decode tag 4 as a list of
		// strings.
		this.shaList = ((ArrayList) inputStream.read(cache_shaList, 4,
				true));
		this.createDate = inputStream.read(this.createDate, 5, true);
		this.modifyDate = inputStream.read(this.modifyDate, 6, true);
		// When tag 7 is absent, customDate keeps its current value, which is 0 on a freshly built
		// instance.
		this.customDate = inputStream.read(this.customDate, 7, false);
	}

	public void writeTo(JceOutputStream outputStream) {
		outputStream.write(this.feedId, 0);
		outputStream.write(this.feedStatus, 1);
		outputStream.write(this.UIN, 2);
		outputStream.write(this.message, 3);
		outputStream.write(this.shaList, 4);
		outputStream.write(this.createDate, 5);
		outputStream.write(this.modifyDate, 6);
		// writeTo always includes tag 7, so data written here carries customDate back when read.
		outputStream.write(this.customDate, 7);
	}

	public SharedFeedInfoStore(int feedId, int feedStatus, long uin,
			String message, ArrayList<String> shaList, long createDate,
			long modifyDate, long customDate) {
		this.feedId = feedId;
		this.feedStatus = feedStatus;
		this.UIN = uin;
		this.message = message;
		this.shaList = shaList;
		this.createDate = createDate;
		this.modifyDate = modifyDate;
		this.customDate = customDate;
	}

	static int cache_feedStatus;
	static ArrayList<String> cache_shaList = new ArrayList();

	static {
		cache_shaList.add("");
	}
}
