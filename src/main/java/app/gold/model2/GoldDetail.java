/*
 * Mutable result of GoldFacade.queryDetail holding point totals and item lists.
 */
package app.gold.model2;

import java.util.ArrayList;
import java.util.List;

/**
 * 金币详情
 */
public class GoldDetail {

	/**
	 * 总的可用积分
	 */
	public int totalScore;

	/**
	 * 总的待同步积分
	 */
	public int totalScoreWaitForSync;

	/**
	 * 用户金币列表
	 */
	public List<GoldItem> goldItems;
	
	/**
	 * 新增的金币列表
	 */
	public List<GoldItem> earnedItems;
	
	/**
	 * 减少的金币列表
	 */
	public List<GoldItem> spentItems;

	/**
	 * 默认为最大
	 */
	public int outofdate = Integer.MAX_VALUE;

	public GoldDetail() {
		// Allocating empty lists here means a freshly built detail has no null lists.
		goldItems = new ArrayList<GoldItem>();
		earnedItems = new ArrayList<GoldItem>();
		spentItems = new ArrayList<GoldItem>();
	}

	@Override
	public String toString() {
		// Prints goldItems but leaves out earnedItems and spentItems.
		return "GoldDetail{" + "totalScore=" + totalScore + ", totalScoreWaitForSync=" + totalScoreWaitForSync + ", outofdate=" + outofdate + ", goldItems=" + goldItems + '}';
	}
}
