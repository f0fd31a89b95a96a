/*
 * Finishes uploadRecord's request when the reply arrives, holding the values that call was made
 * with. A parsed reply with an a of 0 saves a PointsEntry from b, c and d and updates
 * PointsManager. It then compares the reply's e with tokens, and an e with no stored rules is
 * fetched through the client's fetchList. That fetch hands SyncFollowUpCallback this handler, so
 * it can read ruleId, notify and callback. Other a values map to -2, -4, 3001 or -1 and a
 * transport failure maps to -3; every reply is reported under 1040143 with coinType first.
 */
package app.sync.remote;

import app.quota.AppContext;
import app.quota.CoinRuleDao;
import app.quota.PointsEntry;
import app.quota.PointsManager;
import app.quota.RewardConfigStore;
import app.quota.TaskScheduler;
import app.service.jce.JceCallback;

import com.qq.taf.jce.JceStruct;
import com.tencent.qqpimsecure.goldcore.sdk.a.a.s;
import com.tencent.qqpimsecure.goldcore.sdk.a.a.v;

import java.util.ArrayList;
import java.util.List;

class UploadResponseHandler implements JceCallback {
    /**
     * Holds uploadRecord's syncMode, which this handler uses as the reward level and as the first
     * argument of its PointsManager calls.
     */
    final int type;
    final RemoteSyncClient client;
    final long ruleId;
    final long tokens;
    final int coinType;
    final ItemCallback callback;
    /**
     * Holds uploadRecord's suppressNotify. When it is set, success on the rule fetch path waits
     * for the list and is reported through SyncFollowUpCallback.
     */
    final boolean notify;

    UploadResponseHandler(RemoteSyncClient client, int type, long ruleId, int coinType, long tokens, ItemCallback callback, boolean notify) {
        this.client = client;
        this.type = type;
        this.ruleId = ruleId;
        this.coinType = coinType;
        this.tokens = tokens;
        this.callback = callback;
        this.notify = notify;
    }

    @Override
    public void onFinish(int requestId, int subId, int ret, int retryCount, JceStruct result) {
        ArrayList<String> parts;
        PointsEntry reward = null;
        if (ret == 0 && result != null) {
            s parsed = (s) result;
            if (parsed.a == 0) {
                reward = new PointsEntry();
                reward.code = parsed.b;
                reward.points = parsed.c;
                reward.records = parsed.d;
                reward.level = type;
                RewardConfigStore.getInstance().saveRewardConfig(reward, ruleId, false);
                // The score update runs only when the reply's b is positive; a b of 0 is still
                // reported as success.
                if (reward.code > 0) {
                    PointsManager.updateScore(type, coinType);
                }
                if (parsed.f != null && parsed.f.size() > 0) {
                    PointsManager.submitIds(type, parsed.f);
                }
                final PointsEntry entry = reward;
                // When e matches tokens or rows for e are stored, success is reported here at
                // once, with no fetch.
                if (parsed.e != tokens) {
                    List<v> list = new CoinRuleDao().queryByRuleId(parsed.e);
                    if (list == null || list.size() <= 0) {
                        // without notify the result is reported now, otherwise after the rule list arrives
                        if (!notify && callback != null) {
                            callback.onItemLoaded(0, entry);
                        }
                        client.fetchList(parsed.e, new SyncFollowUpCallback(this, parsed, entry));
                    } else {
                        RewardConfigStore.getInstance().setAccRuleId(ruleId, parsed.e);
                        if (callback != null) {
                            callback.onItemLoaded(0, reward);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onItemLoaded(0, reward);
                    }
                }
            } else if (parsed.a == 7) {
                if (callback != null) {
                    callback.onItemLoaded(-2, null);
                }
            } else if (parsed.a == 5) {
                if (callback != null) {
                    callback.onItemLoaded(-4, null);
                }
            } else if (parsed.a == 3001) {
                if (callback != null) {
                    callback.onItemLoaded(3001, null);
                }
            } else {
                if (callback != null) {
                    callback.onItemLoaded(-1, null);
                }
            }
            // Resumed after every parsed reply, whatever a holds, but not after a transport
            // failure.
            TaskScheduler.getInstance().resume();
            // Report 1040143 lists coinType and the reply's a, or only coinType after a transport
            // failure.
            parts = new ArrayList<>();
            parts.add(String.valueOf(coinType));
            parts.add(String.valueOf(parsed.a));
        } else {
            if (callback != null) {
                callback.onItemLoaded(-3, null);
            }
            parts = new ArrayList<>();
            parts.add(String.valueOf(coinType));
        }
        AppContext.getInstance().getReporter().reportString(1040143, parts);
    }
}
