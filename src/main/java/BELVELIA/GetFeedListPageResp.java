/*
 * Response struct that carries one page of feed data as a raw byte array, together with paging and
 * update fields. readFrom requires all six tags, 0 to 5, so a message missing any of them does not
 * decode. writeTo writes the fields back under the same tags in the same order.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetFeedListPageResp extends JceStruct {

	static int cache_retCode;
	/**
	 * One-byte template that tells read to decode tag 1 as a byte array.
	 */
	static byte cache_feedData[];

	public int retCode = 0;

	public byte feedData[] = null;

	public long updateTime = 0L;

	public long totalFeedNum = 0L;

	public boolean isFinish = false;

	public boolean needToCleanLocalData = false;

	public GetFeedListPageResp() {
	}

	public void readFrom(JceInputStream jceinputstream) {
		retCode = jceinputstream.read(retCode, 0, true);
		feedData = (byte[]) jceinputstream.read(cache_feedData, 1, true);
		updateTime = jceinputstream.read(updateTime, 2, true);
		totalFeedNum = jceinputstream.read(totalFeedNum, 3, true);
		isFinish = jceinputstream.read(isFinish, 4, true);
		needToCleanLocalData = jceinputstream.read(needToCleanLocalData, 5, true);
	}

	public void writeTo(JceOutputStream jceoutputstream) {
		jceoutputstream.write(retCode, 0);
		jceoutputstream.write(feedData, 1);
		jceoutputstream.write(updateTime, 2);
		jceoutputstream.write(totalFeedNum, 3);
		jceoutputstream.write(isFinish, 4);
		jceoutputstream.write(needToCleanLocalData, 5);
	}

	public GetFeedListPageResp(int retcode, byte feeddata[], long updateTime, long totalFeedNum,
			boolean isFinish, boolean needToCleanLocalData) {
		this.retCode = retcode;
		this.feedData = feeddata;
		this.updateTime = updateTime;
		this.totalFeedNum = totalFeedNum;
		this.isFinish = isFinish;
		this.needToCleanLocalData = needToCleanLocalData;
	}

	static {
		// Filled once at class load, before any readFrom can use it; only its type matters, not
		// its length or content.
		cache_feedData = (new byte[1]);
		cache_feedData[0] = 0;
	}
}
