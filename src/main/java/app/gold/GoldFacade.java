/*
 * Static entry points for points features: each method forwards to PointsManager, a record DAO or
 * RemoteSyncClient and relays the outcome through a callback from app.gold.callback, except
 * listGoldItems, which returns its list directly. queryDetail is the only method that reshapes
 * data, turning a PointsSnapshot into a GoldDetail of GoldItem copies. removeIds also resumes the
 * shared TaskScheduler after handing off its ids.
 */
package app.gold;

import app.gold.callback.ChangeCallback;
import app.gold.callback.DetailCallback;
import app.gold.callback.ItemsCallback;
import app.gold.callback.MapCallback;
import app.gold.callback.ScoreCallback;
import app.gold.callback.StatusCallback;
import app.gold.model2.GoldDetail;
import app.gold.model2.GoldItem;
import app.gold.model2.GoldSnapshot;
import app.quota.PointsManager;
import app.quota.PointsSnapshot;
import app.quota.ResultCallback;
import app.sync.remote.SwitchCallback;
import app.quota.TaskRecordByAccountDao;
import app.quota.TaskRecordDao;
import app.quota.TaskScheduler;
import app.sync.remote.RemoteSyncClient;
import com.tencent.qqpimsecure.goldcore.sdk.data.bean.CoinItem;
import tellelix.init.TelleLixInit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static entry points; most of them report -1 to their callback when TelleLixInit.initialized is
 * false.
 */
public class GoldFacade  {
	
	/**
	 * 向服务器端请求兑换
	 */
	public static void requestPush(int code, String prizecode, final StatusCallback callback){
		// Checked before any PointsManager call; the callback still gets -1 with amount 0 and
		// isFinish false.
		if(!TelleLixInit.initialized){
			if(callback != null){
				callback.onResult(-1, 0, false);
			}
			return;
		}
		// The relay passes the three values through unchanged and drops them if callback is null.
		PointsManager.getInstance().redeem(code, prizecode, new SwitchCallback() {

			@Override
			public void onStateChanged(int errCode, int amount, boolean isFinish) {
				if(callback != null){
					callback.onResult(errCode, amount, isFinish);
				}
			}
		}, true);
	}
	
	/**
	 * 同步金币到服务器端
	 */
	public static void requestSync(int versionCode, int score, final StatusCallback callback){
		// No init check here, so fetchPoints is called whatever the init state.
		PointsManager.getInstance().fetchPoints(versionCode, score, new SwitchCallback() {
			
			@Override
			public void onStateChanged(int status, int versionCode, boolean success) {
				if(callback != null){
					callback.onResult(status, versionCode, success);
				}
			}
		});
	}
	
	/**
	 * 获取最新的金币列表
	 */
	public static List<GoldSnapshot> listGoldItems(int type, long accountId){
		// Uninitialized calls return this empty list, never null.
		List<GoldSnapshot> goldItems = new ArrayList<GoldSnapshot>();
		if (!TelleLixInit.initialized) {
			return goldItems;
		}
		// Only a positive accountId scopes the query to an account; 0 or a negative id, e.g. -1,
		// uses TaskRecordDao instead.
		if (accountId > 0) {
			goldItems = TaskRecordByAccountDao.queryByCoinTypeAndAccount(type, false, accountId);
		} else {
			goldItems = TaskRecordDao.queryByCoinType(type, false);
		}
		return goldItems;
	}
	
	/**
	 * 按给定的包名向服务器端查询信息
	 */
	public static void queryStrings(ArrayList<String> pkgNames, final MapCallback callback){
		// MapCallback implementations must accept a null map, which is sent with -1 here.
		if(!TelleLixInit.initialized){
			if(callback != null){
				callback.onMapResult(-1, null);
			}
			return;
		}
		RemoteSyncClient.queryStatus(pkgNames, new RemoteSyncClient.MapResultCallback() {
			
			@Override
			public void onResult(int status, Map<String, String> maps) {
				if (callback != null) {
					callback.onMapResult(status, maps);
				}
			}
		});
	}
	
	/**
	 *  用户积分状态查询
	 * @param versionCode 版本号
	 */
	public static void queryDetail(int versionCode, final DetailCallback callback, long accountId) {
		// A null callback returns before the init check, so no points query is made at all.
		if (callback == null) {
			return;
		}
		if (!TelleLixInit.initialized) {
			callback.onDetail(-1, null);
			return;
		}
		PointsManager.getInstance().queryPoints(versionCode, new ResultCallback() {
			
			@Override
			public void onResult(int errCode, PointsSnapshot snapshot) {
				// Anything other than errCode 0 plus a snapshot goes to the else branch, so
				// errCode 0 with a null snapshot reaches the caller as (0, null).
				if (errCode == 0 && null != snapshot) {
					GoldDetail detail = new GoldDetail();
					// totalScore comes from previousPoints, not points; limit replaces the
					// MAX_VALUE default of outofdate.
					detail.totalScore = snapshot.previousPoints;
					detail.totalScoreWaitForSync = snapshot.points;
					detail.outofdate = snapshot.limit;
					detail.goldItems = new ArrayList<GoldItem>();
					detail.earnedItems = new ArrayList<GoldItem>();
					detail.spentItems = new ArrayList<GoldItem>();
					// A null added or removed list leaves the matching GoldItem list empty.
					if (null != snapshot.getAddedItems()) {
						for (CoinItem item : snapshot.getAddedItems()) {
							detail.earnedItems.add(new GoldItem(item));
						}
					}
					if (null != snapshot.getRemovedItems()) {
						for (CoinItem item : snapshot.getRemovedItems()) {
							detail.spentItems.add(new GoldItem(item));
						}
					}
					// Earned entries come first, then spent: two added and one removed item give
					// three entries with the removed one last.
					detail.goldItems.addAll(detail.earnedItems);
					detail.goldItems.addAll(detail.spentItems);
					callback.onDetail(0, detail);
				} else {
					callback.onDetail(errCode, null);
				}
			}
		}, accountId);
	}

	/**
	 * 删除用户积分清单里的任务
	 */
	public static void removeIds(Set<Integer> ids, boolean isSucc, final ChangeCallback callback) {
		// Uninitialized calls return without ever invoking the ChangeCallback, so a caller waiting
		// on onChange hears nothing.
		if (!TelleLixInit.initialized) {
			return;
		}
		// The scheduler resume below runs once refreshStatus returns, not from within the
		// callback.
		PointsManager.getInstance().refreshStatus(ids, isSucc, callback);
		//重启下任务调度器
		TaskScheduler.getInstance().resume();
	}
	
	/**
	 * No init check; the ids go straight to fetchDetails.
	 */
	public static void submitIds(ArrayList<Integer> ids, ItemsCallback callback){
		PointsManager.getInstance().fetchDetails(ids, callback);
	}
	
	/**
	 * 查询
	 * @param versionCode 版本号
	 */
	public static void queryScore(int versionCode, ScoreCallback callback){
		// Uninitialized calls report -1 with both point counts 0.
		if(!TelleLixInit.initialized){
			if(callback != null){
				callback.onScore(-1, 0, 0);
			}
			return;
		}
		PointsManager.getInstance().queryTotal(versionCode, callback);
	}
}
