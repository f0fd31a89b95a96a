/*
 * Plain copy of a CoinItem's five fields, for use without the CoinItem type.
 */
package app.gold.model2;

import com.tencent.qqpimsecure.goldcore.sdk.data.bean.CoinItem;

/**
 * 积分明细
 */
public class GoldItem {
	public int id;
	public int status;
	public int score;
	public int expireTime;
	public int type;
	
	public GoldItem() {
	}
	
	public GoldItem(CoinItem item) {
		// A null CoinItem leaves every field at 0.
		if(item == null){
			return;
		}
		this.id = item.id;
		this.status = item.status;
		this.score = item.score;
		this.expireTime = item.expireTime;
		this.type = item.type;
	}
}
