/*
 * Plain data holder for one points record returned by GoldFacade.listGoldItems.
 */
package app.gold.model2;

/**
 * 金币
 */
public class GoldSnapshot {

	public int version;

	/**
	 * 金币数
	 */
	public int score;

	/**
	 * 待同步到服务器端的积分
	 */
	public int pendingScore;

	public long updateTime;

	public long syncTime;

	public byte[] data;

	public long expireTime;

	public long timestamp;
}
