/*
 * Serves welfare groups per view id from a static in-memory cache that stays fresh for five
 * minutes. Past that, it fetches them through VipCouponRequester and blocks the caller until the
 * answer arrives or eight seconds pass. getBonusList owns the cache, and writes listCache and
 * timeCache together only after it gets a non-null result. parseBonusJson turns the response into
 * groups: it first indexes every bonus by id, then fills each section from its list of ids.
 */
package vip.pay;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import app.welfare.WelfareGroup;
import app.welfare.WelfareItemModel;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BonusCache{
	private final static String TAG = "VIP-"+BonusCache.class.getSimpleName();
	/**
	 * Both maps are shared by all callers and keyed by view id; an id has an entry in both or in
	 * neither.
	 */
	private static Map<Integer, List<WelfareGroup> > listCache = new HashMap<Integer, List<WelfareGroup> >();
	private static Map<Integer,Long> timeCache = new HashMap<Integer,Long>();
	
	public static List<WelfareGroup> getBonusList(int viewId){
		long currentTime = System.currentTimeMillis();
		
		long oldTime = 0L;
		
		// With no stored time, oldTime stays 0, so the elapsed time spans the whole epoch and the
		// freshness check below fails, forcing a request.
		if(timeCache.containsKey(viewId)){
			oldTime = timeCache.get(viewId);
		}
		
		List<WelfareGroup> bonus = null;
		if(listCache.containsKey(viewId)){
			bonus = listCache.get(viewId);
		}
		else{
			bonus = new ArrayList<WelfareGroup>();
		}
		
		// 5分钟有效
		int DEFAULT_TIME_VALID = 5 * 60 * 1000;
		
		// abs makes a clock set backwards count as elapsed time too. Example: stored at T, a call
		// at T+299999 ms returns the cached list, while a call at T+300000 ms refetches.
		long timelen = Math.abs(currentTime - oldTime);
		
		if(timelen < DEFAULT_TIME_VALID && bonus != null){
			return bonus;
		}
		
		final CountDownLatch ok = new CountDownLatch(1);
		final AtomicReference<List<WelfareGroup> > result = new AtomicReference<List<WelfareGroup>>();
		
		// 请求红包配置，最多等待8秒
		VipCouponRequester net = new VipCouponRequester();
		net.requestCoupon(new VipCouponRequester.ResultCallback(){

            @Override
            public void onResult(int code, String data) {
                if(code == 0){
                	// 解析获取的数据
                	List<WelfareGroup> groupItems = parseBonusJson(data);
                	
                	result.set(groupItems);
                }
                
                ok.countDown();
            }
		}, viewId);
		
		try {
			// Blocks the calling thread for up to 8 seconds; on timeout result stays null, and a
			// callback that lands later is ignored by this call.
			ok.await(8, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so callers can still see the interruption.
			Thread.currentThread().interrupt();
			e.printStackTrace();
		}
		
		List<WelfareGroup> bonusList = result.get();
		// A timeout or a non-zero code yields an empty list that is not cached, so the next call
		// asks again; a parsed list, even an empty one, is cached.
		if(bonusList == null){
			bonusList = new ArrayList<WelfareGroup>();
		}else{
			timeCache.put(viewId, System.currentTimeMillis());
			listCache.put(viewId, bonusList);
		}
		

		return bonusList;
		
	}
	
	private static List<WelfareGroup> parseBonusJson(String json){
		List<WelfareGroup> groups = new ArrayList<WelfareGroup>();
		
		if(TextUtils.isEmpty(json)){
			return groups;
		}
		WelfareItemModel item = null;
		WelfareGroup group = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONArray bonusList = jsonObject.getJSONArray("bonus");
			Map<Integer,WelfareItemModel> items = new HashMap<Integer,WelfareItemModel>();
			// A later bonus with a repeated id replaces the earlier one, and a bonus without an id
			// is stored under 0.
			for(int i = 0; i < bonusList.length(); i++){
				JSONObject bonus = bonusList.getJSONObject(i);
				
				item = new WelfareItemModel();
				
				item.iconUrl = bonus.optString("s_logo");
				
				item.id = bonus.optInt("id");
				
				try{
					if(bonus.has("view_id")){
						item.viewId = bonus.optInt("view_id");
					}
				}catch (Throwable t){
					t.printStackTrace();
				}
				item.jumpUrl = bonus.optString("jump_link");
				
				item.couponUrl = bonus.optString("coupon_link");
				
				item.title = bonus.optString("title");
				
				item.subTitle = bonus.optString("desc");
				try{
					if(bonus.has("price")){
						item.price = bonus.optInt("price");
					}
				}catch (Throwable t){
					t.printStackTrace();
				}
				
				items.put(item.id, item);
			}
			
			JSONArray sections = jsonObject.getJSONArray("sections");
			
			for(int i = 0; i < sections.length(); i++){
				JSONObject section = sections.getJSONObject(i);
				group = new WelfareGroup();
				int groupId = section.getInt("id");
				group.groupName = section.getString("name");
				group.items = new ArrayList<WelfareItemModel>();
				
				JSONArray list = section.getJSONArray("bonusIds");
				
				// Ids with no matching bonus are skipped, so a group can end up with no items.
				for(int j = 0; j < list.length(); j++){
					int id = list.getInt(j);
					
					if(items.get(id) != null){
						group.items.add(items.get(id));
					}
				}
				
				groups.add(group);
			}
			
		}catch(JSONException e){
			// A missing required key ends parsing here, and the groups built so far are still
			// returned.
			e.printStackTrace();
		}
		
		
		return groups;
	}
}
