/*
 * Loads the coin shop on a worker thread and hands results to a callback on the handler's thread.
 * fetchShopData first replays the last saved server string and then requests fresh data, so a
 * logged-in caller can receive onLoaded twice: cached, then network. parseGambleData turns the
 * server string into a TaskBundle holding two reward lists and a sorted item list. It also saves
 * the raw string so loadCachedGambleData and getShopItems can rebuild the bundle later. After a
 * successful fetch, saveNearestGoal stores the name of the costliest item that the stored coin
 * balance exceeds.
 */
package app.gold.task;

import MCoin.CSGetShopData;
import MCoin.SCGetShopData;

import android.os.Handler;
import android.text.TextUtils;

import app.gold.model.TaskBundle;
import app.gold.model.TaskDetail;
import app.gold.model.TaskReward;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.backup.request.SharkSender;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopDataLoader {
    private static final String TAG = "x";

    /**
     * Every callback is posted to this handler, so callbacks run on the handler's looper thread
     * rather than the worker thread.
     */
    private Handler handler;

    public ShopDataLoader(Handler handler) {
        this.handler = handler;
    }

    /**
     * Builds a fixed local item not taken from server data: count 800, status 1000, plus a bundled
     * name and icon.
     */
    public TaskDetail createOfflineItem() {
        TaskDetail offlineDetail = new TaskDetail();
        offlineDetail.setCount(800);
        offlineDetail.setStatus(1000);
        offlineDetail.setName(GalleryActionUtils.getStringRes(R.string.jifen_offline_text_6));
        offlineDetail.setIconRes(R.mipmap.ic_tcsp_item);

        return offlineDetail;
    }

    public interface Callback2 {
        void onOffline();

        void onLoaded(TaskBundle info);

        void onFail();
    }

    /**
     * 从网络获取商店内容
     */
    public void fetchShopData(final Callback2 callback, final long accountId) {
        // All network and parsing work runs on the shared thread pool, under the task name given
        // last.
        ThreadPoolManager.getInstance().submitCommon(new Runnable() {
            @Override
            public void run() {

                // Without a login or a positive accountId, no request is sent and onLoaded
                // receives null, so callers must handle a null bundle.
                if (AccountInfoManager.getInstance().isLoggedIn() && accountId > 0) {
                    // 先读缓存
                    final TaskBundle cache = loadCachedGambleData();
                    // The cache is delivered before the request is sent; if nothing has been saved
                    // yet, only the network result or failure arrives.
                    if (cache != null) {
                        handler.post(() -> {
                            if (null != callback) {
                                callback.onLoaded(cache);
                            }
                        });
                    }

                    // 再读网络
                    long nStartSend = System.currentTimeMillis();


                    final CSGetShopData req = new CSGetShopData();
                    req.stamp = System.currentTimeMillis();
                    req.pid = 30;
                    req.accountId = accountId;
                    // Blocks this worker thread until a reply or null comes back; the time elapsed
                    // since nStartSend is reported with the result code.
                    final SCGetShopData resp = (SCGetShopData) SharkSender.sendData(4117, req, new SCGetShopData());
                    if (resp != null) {
                        BeaconReporter.reportCommonResult("feature_common_jifen", "enum_common_op_shop_item_retcode", resp.ret, String.valueOf(System.currentTimeMillis() - nStartSend));
                        // A nonzero ret is reported and then delivered as onFail.
                        if (resp.ret == 0) {
                            // parseGambleData returns null when resource is empty, and that null
                            // still goes to saveNearestGoal, which then clears the saved name, and
                            // to onLoaded.
                            final TaskBundle finalGambleBundle = parseGambleData(resp.resource);

                            // 保存与当前金币最接近的商品名称
                            saveNearestGoal(finalGambleBundle);

                            // 通知用户回调
                            handler.post(() -> {
                                if (null != callback) {
                                    callback.onLoaded(finalGambleBundle);
                                }
                            });
                        } else {
                            handler.post(() -> {
                                if (null != callback) {
                                    callback.onFail();
                                }
                            });
                        }
                    } else {
                        // A null reply is reported with result code 1 and delivered as onFail.
                        BeaconReporter.reportCommonResult("feature_common_jifen", "enum_common_op_shop_item_retcode", 1, String.valueOf(System.currentTimeMillis() - nStartSend));
                        handler.post(() -> {
                            if (null != callback) {
                                callback.onFail();
                            }
                        });
                    }

                } else {
                    handler.post(() -> {
                        if (null != callback) {
                            callback.onLoaded(null);
                        }
                    });
                }

            }
        }, "getShopDataItems");
    }

    /**
     * Returns null only for an empty string; otherwise a bundle is returned even when parsing
     * fails, holding whatever fields were filled before the failure.
     */
    private TaskBundle parseGambleData(String gambleString) {
        if (TextUtils.isEmpty(gambleString)) {
            return null;
        }

        TaskBundle gambleBundle = new TaskBundle();

        String showAllUrl = null;
        JSONObject jsonBody = null;
        try {
            // On invalid JSON jsonBody stays null, both blocks below end in their catch, and the
            // returned bundle has no reward lists or details.
            jsonBody = new JSONObject(gambleString);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // The get calls on fields that are never stored still throw when a field is missing, and
        // any throw ends this whole block: a bad entry in onlineList also skips readyList, though
        // entries already added are kept.
        try {
            JSONObject jsonGambleData = jsonBody.getJSONObject("gambleData");
            gambleBundle.allUrl = jsonGambleData.getString("all_url");

            List<TaskReward> rewardList = new ArrayList<TaskReward>();
            gambleBundle.rewards = rewardList;
            List<TaskReward> offlineRewardList = new ArrayList<TaskReward>();
            gambleBundle.bonusRewards = offlineRewardList;

            // onlineList entries go to bonusRewards with rewardType 1; readyList entries go to
            // rewards with rewardType 2; in both, rewardDesc takes the link field.
            JSONArray jsonOfflineList = jsonGambleData.getJSONArray("onlineList");
            if (jsonOfflineList != null && jsonOfflineList.length() > 0) {
                for (int i = 0; i < jsonOfflineList.length(); i++) {
                    JSONObject jsonItem = jsonOfflineList.getJSONObject(i);
                    TaskReward taskReward = new TaskReward();
                    // 其余字段只读取不使用
                    jsonItem.getInt("id");
                    taskReward.rewardName = jsonItem.getString("title");
                    if (jsonItem.has("image1")) {
                        jsonItem.getString("image1");
                    }
                    if (jsonItem.has("image2")) {
                        jsonItem.getString("image2");
                    }
                    jsonItem.getInt("status");
                    jsonItem.getString("desc");
                    taskReward.rewardAmount = jsonItem.getInt("value");
                    jsonItem.getString("icon");
                    jsonItem.getInt("platforms");
                    taskReward.rewardIcon = jsonItem.getString("big_img");
                    jsonItem.getString("start_time");
                    jsonItem.getString("end_time");
                    jsonItem.getInt("lottery_delay_hour");
                    taskReward.rewardDesc = jsonItem.getString("link");
                    taskReward.rewardType = 1;
                    gambleBundle.bonusRewards.add(taskReward);
                }
            }

            JSONArray jsonReadyList = jsonGambleData.getJSONArray("readyList");
            if (jsonReadyList != null && jsonReadyList.length() > 0) {
                for (int i = 0; i < jsonReadyList.length(); i++) {
                    JSONObject jsonItem = jsonReadyList.getJSONObject(i);
                    TaskReward taskReward = new TaskReward();
                    // 其余字段只读取不使用
                    jsonItem.getInt("id");
                    taskReward.rewardName = jsonItem.getString("title");
                    if (jsonItem.has("image1")) {
                        jsonItem.getString("image1");
                    }
                    if (jsonItem.has("image2")) {
                        jsonItem.getString("image2");
                    }
                    jsonItem.getInt("status");
                    jsonItem.getString("desc");
                    taskReward.rewardAmount = jsonItem.getInt("value");
                    jsonItem.getString("icon");
                    jsonItem.getInt("platforms");
                    taskReward.rewardIcon = jsonItem.getString("big_img");
                    jsonItem.getString("start_time");
                    jsonItem.getString("end_time");
                    jsonItem.getInt("lottery_delay_hour");
                    taskReward.rewardDesc = jsonItem.getString("link");
                    taskReward.rewardType = 2;
                    gambleBundle.rewards.add(taskReward);
                }
            }


        } catch (Throwable e) {
            e.printStackTrace();
        }

        // 解析金币商城列表
        try {
            List<TaskDetail> itemDetailList = new ArrayList<TaskDetail>();

            // Uses opt calls, so missing fields give 0 or empty strings instead of throwing; items
            // from every mall_goods group are merged into one list, and showAllUrl keeps the last
            // group's value.
            JSONArray jsonMail = jsonBody.optJSONArray("mall_goods");
            if (jsonMail != null) {
                for (int i = 0; i < jsonMail.length(); i++) {
                    JSONObject jMall_Goods = jsonMail.optJSONObject(i);
                    showAllUrl = jMall_Goods.optString("show_all_url");
                    JSONArray jData = jMall_Goods.optJSONArray("data");
                    if (jData != null) {
                        for (int j = 0; j < jData.length(); j++) {
                            TaskDetail itemDetail = new TaskDetail();
                            JSONObject jItem = jData.optJSONObject(j);
                            itemDetail.setDetailId(jItem.optInt("id"));
                            itemDetail.setName(jItem.optString("name"));
                            itemDetail.setSortOrder(jItem.optInt("rank"));
                            itemDetail.setDescription(jItem.optString("icon_url"));
                            itemDetail.setUrl(jItem.optString("jump_link"));
                            itemDetail.setCount(jItem.optInt("coin_cost"));
                            // Status holds original_price and count holds coin_cost; sortByPrice
                            // orders by the first, and saveNearestGoal compares the second.
                            itemDetail.setStatus(jItem.optInt("original_price"));
                            itemDetailList.add(itemDetail);
                        }
                    }
                }
            }

            // The raw string is saved here, after the item loop, whether or not the reward lists
            // parsed; reparsing cached data writes the same string back.
            PrefStore.getInstance().putString("CALKGSS", gambleString);

            sortByPrice(itemDetailList);
            gambleBundle.setDetails(itemDetailList);
            gambleBundle.setMessage(showAllUrl);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return gambleBundle;
    }

    private void saveNearestGoal(TaskBundle gamballBundle) {
        // Example: with CTSS_S at 1000 and items costing 800, 950 and 1200, the differences are
        // 200, 50 and -200; only positive ones count, so the name of the 950 item is saved. An
        // item costing exactly the balance gives 0 and is skipped.
        int ctssCoin = PrefStore.getInstance().getInt("CTSS_S", 0);
        if (ctssCoin > 0 && gamballBundle != null && gamballBundle.getDetails() != null && gamballBundle.getDetails().size() > 0) {
            int leastCoinDiff = Integer.MAX_VALUE;
            String itemName = null;
            for (TaskDetail item : gamballBundle.getDetails()) {
                int diff = ctssCoin - item.getCount();
                if (diff > 0) {
                    if (diff < leastCoinDiff) {
                        itemName = item.getName();
                        leastCoinDiff = diff;
                    }
                }
            }
            // If no item is cheaper than the balance, the previously saved name stays; only a
            // non-positive balance, a null bundle or an empty list clears it.
            if (!TextUtils.isEmpty(itemName)) {
                PrefStore.getInstance().putString("C_C_G_S_IN", itemName);
            }
        } else {
            PrefStore.getInstance().putString("C_C_G_S_IN", "");
        }
    }

    /**
     * Sorts in place, ascending by getStatus, which the parser fills from original_price; equal
     * values compare as 0, and Collections.sort is stable, so such items keep their order.
     */
    private void sortByPrice(List<TaskDetail> itemDetailList) {
        Collections.sort(itemDetailList, new Comparator<TaskDetail>() {
            public int compare(final TaskDetail object1, final TaskDetail object2) {
                if (object1.getStatus() > object2.getStatus()) {
                    return +1;
                } else if (object1.getStatus() < object2.getStatus()) {
                    return -1;
                }
                return 0;
            }
        });
    }


    /**
     * Rebuilds a bundle from the saved string, returning null when nothing is saved.
     */
    private TaskBundle loadCachedGambleData() {
        String gambleString = PrefStore.getInstance().getString("CALKGSS", "");
        if (!TextUtils.isEmpty(gambleString)) {
            return parseGambleData(gambleString);
        }
        return null;
    }

    /**
     * Parses the saved string on every call, once for the check and once for the result; returns
     * null when nothing is saved.
     */
    public List<TaskDetail> getShopItems() {
        if (loadCachedGambleData() != null) {
            return loadCachedGambleData().getDetails();
        }
        return null;
    }
}
