/*
 * Sends reward and record requests through AppContext's network layer and turns each JceStruct
 * reply into a small integer status for the caller's callback. Most reply handlers follow one
 * pattern. They check the transport result, branch on the reply's a field and save reward data
 * through RewardConfigStore. When the reply names a rule id for which CoinRuleDao holds no rows,
 * they call fetchList and hold back the caller's callback until that list arrives. checkAndSync,
 * submitRecord and fetchRecord resume TaskScheduler after any parsed reply, and several methods
 * send a string list to the reporter. The static inFlight map is the only shared state, and
 * syncRecords uses it to run at most one record sync per coin type at a time.
 */
package app.sync.remote;

import app.quota.AppContext;
import app.quota.CoinRuleDao;
import app.quota.PointsEntry;
import app.quota.PointsManager;
import app.quota.RewardConfigStore;
import app.quota.TaskRecordByAccountDao;
import app.quota.TaskRecordDao;
import app.quota.TaskScheduler;
import app.quota.UserSettlementCalculator;
import app.callback2.GoldListener;
import app.gold.callback.ScoreCallback;
import app.gold.model2.GoldSnapshot;
import app.gold.model2.GoldText;
import app.service.jce.JceCallback;
import app.service.state.SessionState;

import com.qq.taf.jce.JceStruct;
import com.tencent.qqpimsecure.goldcore.sdk.a.a.a;
import com.tencent.qqpimsecure.goldcore.sdk.a.a.b_2;
import com.tencent.qqpimsecure.goldcore.sdk.a.a.c_2;
import com.tencent.qqpimsecure.goldcore.sdk.a.a.d_2;
import com.tencent.qqpimsecure.goldcore.sdk.a.a.e_2;
import com.tencent.qqpimsecure.goldcore.sdk.a.a.f_2;
import com.tencent.qqpimsecure.goldcore.sdk.a.a.g_2;
import com.tencent.qqpimsecure.goldcore.sdk.a.a.h_2;
import com.tencent.qqpimsecure.goldcore.sdk.a.a.k_2;
import com.tencent.qqpimsecure.goldcore.sdk.a.a.l;
import com.tencent.qqpimsecure.goldcore.sdk.a.a.m;
import com.tencent.qqpimsecure.goldcore.sdk.a.a.n;
import com.tencent.qqpimsecure.goldcore.sdk.a.a.o;
import com.tencent.qqpimsecure.goldcore.sdk.a.a.p;
import com.tencent.qqpimsecure.goldcore.sdk.a.a.q;
import com.tencent.qqpimsecure.goldcore.sdk.a.a.r;
import com.tencent.qqpimsecure.goldcore.sdk.a.a.s;
import com.tencent.qqpimsecure.goldcore.sdk.a.a.t;
import com.tencent.qqpimsecure.goldcore.sdk.a.a.v;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RemoteSyncClient {

    // Coin types whose record sync request is currently running
    private static Map<Integer, Boolean> inFlight = Collections.synchronizedMap(new HashMap<>());

    /**
     * Static method that sends keys through invokeOneway with 4151. The caller gets status 0 plus
     * the reply's b map when the reply's a field is 0, and -1 with null otherwise. Every outcome
     * is reported under 1040145 as the keys followed by one extra string: the reply's a on a
     * parsed reply, or the transport ret when the call failed or returned nothing. For example,
     * keys [x, y] with ret 2 are reported as [x, y, 2].
     */
    public static void queryStatus(ArrayList<String> keys, MapResultCallback callback) {
        b_2 request = new b_2();
        request.a = keys;
        AppContext.getInstance().getNetwork().invokeOneway(4151, request, new m(), 0, new JceCallback() {
            @Override
            public void onFinish(int requestId, int subId, int ret, int retryCount, JceStruct result) {
                ArrayList<String> ids;
                if (ret == 0 && result != null) {
                    m parsed = (m) result;
                    if (parsed.a == 0) {
                        if (callback != null) {
                            callback.onResult(0, parsed.b);
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(-1, null);
                        }
                    }
                    ids = new ArrayList<>();
                    ids.addAll(keys);
                    ids.add(String.valueOf(parsed.a));
                } else {
                    if (callback != null) {
                        callback.onResult(-1, null);
                    }
                    ids = new ArrayList<>();
                    ids.addAll(keys);
                    ids.add(String.valueOf(ret));
                }
                AppContext.getInstance().getReporter().reportString(1040145, ids);
            }
        });
    }

    /**
     * Receives status 0 with the reply's map, or -1 with null, so implementations must allow for a
     * null map.
     */
    public interface MapResultCallback {
        void onResult(int status, Map<String, String> data);
    }

    /**
     * Checks coinType against ruleId, with the account's version code narrowed to short. Statuses
     * are: -1 when the account does not support coinType, and then no request is sent; 0 with the
     * reply's b, c and d when a is 0; -2 when a is 7; -1 for any other a; and -3 when the
     * transport fails or returns nothing.
     */
    public void checkAndSync(final int coinType, final long ruleId, DataCallback callback) {
        if (!AppContext.getInstance().getAccountInfo().isSupported(coinType)) {
            if (callback != null) {
                callback.onDataReceived(-1, 0, 0L, null);
            }
            return;
        }
        a request = new a();
        request.a = coinType;
        request.b = ruleId;
        request.c = (short) AppContext.getInstance().getAccountInfo().getVersionCode();
        AppContext.getInstance().getNetwork().invokeOneway(4114, request, new l(), 0, new JceCallback() {
            @Override
            public void onFinish(int requestId, int subId, int ret, int retryCount, JceStruct result) {
                if (ret == 0 && result != null) {
                    l parsed = (l) result;
                    // Set when the success callback is handed over to fetchList, so the plain
                    // success call below is skipped and the caller hears back exactly once.
                    boolean followUpFetched = false;
                    if (parsed.a == 0) {
                        // When the reply's e differs from ruleId and CoinRuleDao already holds
                        // rows for e, only the stored rule id is updated. If it holds none, the
                        // list is fetched first, and success is reported only after it is stored,
                        // or -1 if the fetch fails.
                        if (parsed.e != ruleId) {
                            List<v> list = new CoinRuleDao().queryByRuleId(parsed.e);
                            if (list == null || list.size() <= 0) {
                                followUpFetched = true;
                                fetchList(parsed.e, new ListCallback() {
                                    @Override
                                    public void onListLoaded(int status, List<v> rules) {
                                        if (status == 0 && rules != null) {
                                            RewardConfigStore.getInstance().setAccRuleId(0L, parsed.e);
                                            if (callback != null) {
                                                callback.onDataReceived(0, parsed.b, parsed.c, parsed.d);
                                            }
                                        } else {
                                            if (callback != null) {
                                                callback.onDataReceived(-1, 0, 0L, null);
                                            }
                                        }
                                    }
                                });
                            } else {
                                RewardConfigStore.getInstance().setAccRuleId(0L, parsed.e);
                            }
                        }
                        if (!followUpFetched && callback != null) {
                            callback.onDataReceived(0, parsed.b, parsed.c, parsed.d);
                        }
                    } else if (parsed.a == 7) {
                        if (callback != null) {
                            callback.onDataReceived(-2, 0, 0L, null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onDataReceived(-1, 0, 0L, null);
                        }
                    }
                    // Runs after every parsed reply, success or not, but not after a transport
                    // failure.
                    TaskScheduler.getInstance().resume();
                } else {
                    if (callback != null) {
                        callback.onDataReceived(-3, 0, 0L, null);
                    }
                }
            }
        });
    }

    /**
     * Submits score for ruleId and coinType, and returns -1 at once when ruleId is zero or below.
     * On a parsed reply, an a of 0 gives status 0 with a PointsEntry built from b, c and d. An a
     * of 7 gives -2, 5 gives -4, 3001 passes through as 3001, and anything else gives -1. A
     * transport failure gives -3.
     */
    public void submitRecord(final int coinType, final long ruleId, String guid, final int score, final long tokens, final ItemCallback callback) {
        if (ruleId <= 0) {
            if (callback != null) {
                callback.onItemLoaded(-1, null);
            }
            return;
        }
        f_2 request = new f_2();
        request.a = ruleId;
        request.b = guid;
        request.d = tokens;
        request.c = score;
        request.e = (short) AppContext.getInstance().getAccountInfo().getVersionCode();
        AppContext.getInstance().getNetwork().invoke(4140, request, new r(), 0, new JceCallback() {
            @Override
            public void onFinish(int requestId, int subId, int ret, int retryCount, JceStruct result) {
                PointsEntry reward;
                ArrayList<String> parts;
                if (ret == 0 && result != null) {
                    r parsed = (r) result;
                    final int serverCode = parsed.a;
                    if (serverCode == 0) {
                        reward = new PointsEntry();
                        reward.code = parsed.b;
                        reward.points = parsed.c;
                        reward.records = parsed.d;
                        reward.level = coinType;
                        // Saved before any callback runs, so a caller reading RewardConfigStore
                        // from its callback sees this reward.
                        RewardConfigStore.getInstance().saveRewardConfig(reward, ruleId, false);
                        // The score is pushed to PointsManager only when the reply's b is
                        // positive; a b of 0 still counts as success.
                        if (reward.code > 0) {
                            PointsManager.updateScore(coinType, score);
                        }
                        // Ids in the reply's f list, when there are any, are handed to
                        // PointsManager for this coinType.
                        if (parsed.f != null && parsed.f.size() > 0) {
                            PointsManager.submitIds(coinType, parsed.f);
                        }
                        final PointsEntry entry = reward;
                        // When the reply's e differs from tokens, the same stored-or-fetch rule
                        // handling as in checkAndSync follows, with ruleId as the first argument
                        // to setAccRuleId.
                        if (parsed.e != tokens) {
                            List<v> list = new CoinRuleDao().queryByRuleId(parsed.e);
                            if (list == null || list.size() <= 0) {
                                fetchList(parsed.e, new ListCallback() {
                                    @Override
                                    public void onListLoaded(int status, List<v> rules) {
                                        if (status == 0 && rules != null) {
                                            RewardConfigStore.getInstance().setAccRuleId(ruleId, parsed.e);
                                            if (callback != null) {
                                                callback.onItemLoaded(0, entry);
                                            }
                                        } else {
                                            if (callback != null) {
                                                callback.onItemLoaded(-1, null);
                                            }
                                        }
                                    }
                                });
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
                    } else if (serverCode == 7) {
                        if (callback != null) {
                            callback.onItemLoaded(-2, null);
                        }
                    } else if (serverCode == 5) {
                        if (callback != null) {
                            callback.onItemLoaded(-4, null);
                        }
                    } else if (serverCode == 3001) {
                        if (callback != null) {
                            callback.onItemLoaded(3001, null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onItemLoaded(-1, null);
                        }
                    }
                    // Resumed after every parsed reply, whatever a holds.
                    TaskScheduler.getInstance().resume();
                    // Report 1040146 carries the score and the reply's a, or only the score after
                    // a transport failure.
                    parts = new ArrayList<>();
                    parts.add(String.valueOf(score));
                    parts.add(String.valueOf(parsed.a));
                } else {
                    if (callback != null) {
                        callback.onItemLoaded(-3, null);
                    }
                    parts = new ArrayList<>();
                    parts.add(String.valueOf(score));
                }
                AppContext.getInstance().getReporter().reportString(1040146, parts);
            }
        }, 0L);
    }

    /**
     * Unlike submitRecord, a ruleId of zero or below yields -4 here. A task the switches settle on
     * the device (doRedeem sends the others here) yields -1. UploadResponseHandler handles the response.
     */
    public void uploadRecord(final int syncMode, final long ruleId, String guid, final int coinType, final long tokens, final ItemCallback callback, final boolean suppressNotify) {
        if (ruleId <= 0) {
            if (callback != null) {
                callback.onItemLoaded(-4, null);
            }
            return;
        }
        if (AppContext.getInstance().getAccountInfo().isSupported(coinType)) {
            if (callback != null) {
                callback.onItemLoaded(-1, null);
            }
            return;
        }
        // The request carries ruleId, guid, coinType, tokens and the short version code. All reply
        // handling, including any rule list fetch, lives in UploadResponseHandler, which receives
        // syncMode, ruleId, coinType, tokens, callback and suppressNotify.
        g_2 request = new g_2();
        request.a = ruleId;
        request.b = guid;
        request.d = tokens;
        request.c = coinType;
        request.e = (short) AppContext.getInstance().getAccountInfo().getVersionCode();
        AppContext.getInstance().getNetwork().invoke(4113, request, new s(), 0, new UploadResponseHandler(this, syncMode, ruleId, coinType, tokens, callback, suppressNotify), 0L);
    }

    /**
     * Fetches the record for ruleId and coinType, passing timeout as the last invoke argument; a
     * ruleId of zero or below yields -4 with no request. After a reply, status is 0 with a
     * PointsEntry from b and c, or -5 when a needed rule list cannot be fetched. It is 3001 when a
     * is 3001, and -1 for other a values and also for a transport failure.
     */
    public void fetchRecord(final int coinType, final long ruleId, String ruleGuid, final long tokens, final ItemCallback callback, final long timeout) {
        if (ruleId <= 0) {
            if (callback != null) {
                callback.onItemLoaded(-4, null);
            }
            return;
        }
        // Pending TaskRecordDao rows first start a syncRecords call with suppressNotify true and
        // no callback. That sync runs on its own, and this method does not wait for it before
        // sending its request.
        if (TaskRecordDao.countRecords() > 0) {
            syncRecords(coinType, ruleId, ruleGuid, tokens, true, null);
        }
        c_2 request = new c_2();
        request.a = ruleId;
        request.b = ruleGuid;
        request.c = tokens;
        request.e = coinType;
        request.d = (short) AppContext.getInstance().getAccountInfo().getVersionCode();
        AppContext.getInstance().getNetwork().invoke(4112, request, new n(), 0, new JceCallback() {
            @Override
            public void onFinish(int requestId, int subId, int ret, int retryCount, JceStruct result) {
                ArrayList<String> parts;
                if (ret == 0 && result != null) {
                    n parsed = (n) result;
                    // The reply's e, when present, is copied field by field into a GoldText. That
                    // value, or null when e is absent, is saved for ruleId whatever a holds.
                    k_2 s = parsed.e;
                    GoldText categoryInfo = null;
                    if (s != null) {
                        categoryInfo = new GoldText();
                        categoryInfo.first = s.a;
                        categoryInfo.second = s.b;
                        categoryInfo.third = s.c;
                    }
                    RewardConfigStore.getInstance().saveCategoryInfo(ruleId, categoryInfo);
                    if (parsed.a == 0) {
                        PointsEntry reward = new PointsEntry();
                        reward.points = parsed.b;
                        reward.records = parsed.c;
                        reward.level = coinType;
                        RewardConfigStore.getInstance().saveRewardConfig(reward, ruleId, false);
                        // Cleared when the success callback moves into the fetchList callback, so
                        // the caller is called only once.
                        boolean queued = true;
                        final PointsEntry entry = reward;
                        // In this reply it is d that is checked against tokens as the rule id.
                        if (parsed.d != tokens) {
                            List<v> list = new CoinRuleDao().queryByRuleId(parsed.d);
                            if (list == null || list.size() <= 0) {
                                queued = false;
                                fetchList(parsed.d, new ListCallback() {
                                    @Override
                                    public void onListLoaded(int status, List<v> rules) {
                                        if (status == 0 && rules != null) {
                                            RewardConfigStore.getInstance().setAccRuleId(ruleId, parsed.d);
                                            if (callback != null) {
                                                callback.onItemLoaded(0, entry);
                                            }
                                        } else {
                                            if (callback != null) {
                                                callback.onItemLoaded(-5, null);
                                            }
                                        }
                                    }
                                });
                            } else {
                                RewardConfigStore.getInstance().setAccRuleId(ruleId, parsed.d);
                            }
                        }
                        if (queued) {
                            if (callback != null) {
                                callback.onItemLoaded(0, reward);
                            }
                        }
                    } else {
                        if (callback != null) {
                            if (parsed.a == 3001) {
                                callback.onItemLoaded(3001, null);
                            } else {
                                callback.onItemLoaded(-1, null);
                            }
                        }
                    }
                    TaskScheduler.getInstance().resume();
                    parts = new ArrayList<>();
                    parts.add(String.valueOf(parsed.a));
                } else {
                    if (callback != null) {
                        callback.onItemLoaded(-1, null);
                    }
                    parts = new ArrayList<>();
                }
                // Report 1040144 holds the reply's a, or is empty after a transport failure.
                AppContext.getInstance().getReporter().reportString(1040144, parts);
            }
        }, timeout);
    }

    /**
     * Same as syncRecords with suppressNotify true, so pending records are read for ruleId from
     * TaskRecordByAccountDao.
     */
    public void syncRecordAsync(final int coinType, final long ruleId, String guid, final long tokens, final ScoreCallback callback) {
        syncRecords(coinType, ruleId, guid, tokens, true, callback);
    }

    /**
     * Uploads stored snapshots of one coinType and deletes them once the reply accepts them.
     * Statuses are: -3 for a negative ruleId; -2 when the store returns no records; 0 on success;
     * -6 when a needed rule list cannot be fetched; -4, -7, -8 and -9 for an a of 5, 7, 10 and 8;
     * 3001 passed through; and -1 for other a values or a transport failure. A call for a coin
     * type already in flight returns at once without calling the callback.
     */
    public void syncRecords(final int coinType, long ruleId, String guid, final long tokens, final boolean suppressNotify, final ScoreCallback callback) {
        // Check and set happen in one block synchronized on the map, so two threads cannot both
        // see the flag clear and both start a sync. Every later exit path must put false back, or
        // this coin type stays blocked.
        synchronized (inFlight) {
            if (inFlight.get(Integer.valueOf(coinType)) != null && inFlight.get(Integer.valueOf(coinType)).booleanValue()) {
                return;
            }
            inFlight.put(coinType, true);
        }
        if (ruleId < 0) {
            if (callback != null) {
                callback.onScore(-3, 0, 0);
            }
            inFlight.put(coinType, false);
            return;
        }
        final List<GoldSnapshot> records;
        // suppressNotify picks the store: TaskRecordByAccountDao rows for ruleId, or all
        // TaskRecordDao rows. The same choice decides which store deletes the synced ids below.
        if (suppressNotify) {
            records = TaskRecordByAccountDao.queryByAccount(true, ruleId);
        } else {
            records = TaskRecordDao.queryAll(true);
        }
        if (records != null && records.size() != 0) {
            final List<Integer> ids = new ArrayList<>();
            ArrayList<byte[]> recordList = new ArrayList<>();
            // Only snapshots whose syncTime equals coinType are sent. Each one's data bytes go
            // into the request, and its score value goes into ids, which later selects the rows to
            // delete. If none match, the request still goes out with an empty list.
            for (GoldSnapshot r : records) {
                if (r.syncTime == coinType) {
                    recordList.add(r.data);
                    ids.add(r.score);
                }
            }
            h_2 request = new h_2();
            request.a = ruleId;
            request.b = guid;
            request.c = tokens;
            request.d = recordList;
            request.e = (short) AppContext.getInstance().getAccountInfo().getVersionCode();
            request.f = coinType;
            // The flag stays set through the whole network round trip and is released only in this
            // callback.
            AppContext.getInstance().getNetwork().invokeOneway(4115, request, new t(), 0, new JceCallback() {
                @Override
                public void onFinish(int requestId, int subId, int ret, int retryCount, JceStruct result) {
                    boolean followUpFetched = false;
                    if (ret == 0 && result != null) {
                        t parsed = (t) result;
                        // For an a of 0, 7, 8 or 10, the sent rows are deleted and the cached
                        // reward config for coinType is cleared. The GoldListener from
                        // getComponent(1), if any, is told the score is now 0. Of these values,
                        // only 0 then counts as success.
                        if (parsed.a == 0 || parsed.a == 8 || parsed.a == 10 || parsed.a == 7) {
                            if (suppressNotify) {
                                TaskRecordByAccountDao.deleteByIds(ids);
                                // In the per-account mode, the settlement for coinType is
                                // recomputed right after its rows are removed.
                                UserSettlementCalculator.computeSettlement(coinType, null, ruleId);
                            } else {
                                TaskRecordDao.deleteByIds(ids);
                            }
                            RewardConfigStore.getInstance().clearRewardConfig(coinType, true);
                            GoldListener listener = (GoldListener) AppContext.getInstance().getComponent(1);
                            if (listener != null) {
                                listener.onScoreChanged(coinType, 0);
                            }
                        }
                        if (parsed.a == 0) {
                            PointsEntry reward = new PointsEntry();
                            reward.code = 0;
                            reward.points = parsed.b;
                            reward.records = parsed.c;
                            reward.level = coinType;
                            RewardConfigStore.getInstance().saveRewardConfig(reward, ruleId, false);
                            // On success the PointsManager score for coinType is reset to 0, in
                            // line with the listener call above.
                            PointsManager.updateScore(coinType, 0);
                            // Same rule id check as the other handlers, here comparing the reply's
                            // d with tokens.
                            if (parsed.d != tokens) {
                                List<v> list = new CoinRuleDao().queryByRuleId(parsed.d);
                                if (list == null || list.size() <= 0) {
                                    followUpFetched = true;
                                    fetchList(parsed.d, new ListCallback() {
                                        @Override
                                        public void onListLoaded(int status, List<v> rules) {
                                            if (status == 0 && rules != null) {
                                                RewardConfigStore.getInstance().setAccRuleId(ruleId, parsed.d);
                                                if (callback != null) {
                                                    callback.onScore(0, parsed.e, parsed.b);
                                                }
                                            } else {
                                                if (callback != null) {
                                                    callback.onScore(-6, parsed.e, parsed.b);
                                                }
                                            }
                                            inFlight.put(coinType, false);
                                        }
                                    });
                                } else {
                                    RewardConfigStore.getInstance().setAccRuleId(ruleId, parsed.d);
                                }
                            }
                            // the rule list callback releases the in-flight flag
                            if (followUpFetched) {
                                return;
                            }
                            if (callback != null) {
                                callback.onScore(0, parsed.e, parsed.b);
                            }
                        } else {
                            if (callback != null) {
                                if (parsed.a == 5) {
                                    callback.onScore(-4, parsed.e, parsed.b);
                                } else if (parsed.a == 7) {
                                    callback.onScore(-7, parsed.e, parsed.b);
                                } else if (parsed.a == 10) {
                                    callback.onScore(-8, parsed.e, parsed.b);
                                } else if (parsed.a == 8) {
                                    callback.onScore(-9, parsed.e, parsed.b);
                                } else if (parsed.a == 3001) {
                                    callback.onScore(3001, parsed.e, parsed.b);
                                } else {
                                    callback.onScore(-1, parsed.e, parsed.b);
                                }
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onScore(-1, 0, 0);
                        }
                    }
                    // Reached by every reply path except the deferred fetchList one, which
                    // returned early above.
                    inFlight.put(coinType, false);
                }
            });
        } else {
            // There is nothing to send, so the status is -2 and the flag is released at once.
            if (callback != null) {
                callback.onScore(-2, 0, 0);
            }
            inFlight.put(coinType, false);
        }
    }

    /**
     * Downloads the rule list for ruleId. On a reply with an a of 0 and a non-null c list, the
     * rows are replaced in CoinRuleDao under the reply's b, and the callback gets 0 with that
     * list. In every other case it gets -1 with null. The callers in this class hold back their
     * own result until this callback runs, and syncRecords also holds back releasing its in-flight
     * flag until then.
     */
    public void fetchList(long ruleId, ListCallback callback) {
        d_2 request = new d_2();
        request.a = ruleId;
        request.b = (short) AppContext.getInstance().getAccountInfo().getVersionCode();
        AppContext.getInstance().getNetwork().invokeOneway(4111, request, new p(), 0, new JceCallback() {
            @Override
            public void onFinish(int requestId, int subId, int ret, int retryCount, JceStruct result) {
                if (ret == 0 && result != null) {
                    p parsed = (p) result;
                    if (parsed.a == 0 && parsed != null && parsed.c != null) {
                        CoinRuleDao dao = new CoinRuleDao();
                        for (v rule : parsed.c) {
                        }
                        dao.replaceRules(parsed.b, parsed.c);
                        // When the list came back under a different id than the one requested,
                        // that id is stored for the default account's sequence, or for 0 when
                        // there is no default account.
                        if (parsed.b != ruleId) {
                            SessionState s = PointsManager.getDefaultAccount();
                            long token = 0;
                            if (s != null) {
                                token = s.sequence;
                            }
                            RewardConfigStore.getInstance().setAccRuleId(token, parsed.b);
                        }
                        // Called only on the success path, after the rows and the rule id are
                        // stored.
                        RewardConfigStore.getInstance().markHurfnvSet();
                        if (callback != null) {
                            callback.onListLoaded(0, parsed.c);
                        }
                        return;
                    } else {
                        if (callback != null) {
                            callback.onListLoaded(-1, null);
                            return;
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onListLoaded(-1, null);
                    }
                }
            }
        });
    }

    /**
     * Looks up entries for ids using the session's sequence and token. With a null callback
     * nothing happens, and an empty or null id list then gives -1. A null session after that sends
     * nothing and never calls back. An a of 0 or 2000 gives 0 with the reply's c and b, 5 gives -4
     * and any other a gives -1. A transport failure hands the raw ret through, so the caller can
     * see codes outside this mapping.
     */
    public void queryDetails(ListResultCallback callback, ArrayList<Integer> ids, SessionState session) {
        if (callback == null) {
            return;
        }
        if (ids == null || ids.size() <= 0) {
            callback.onResult(-1, 0, null);
            return;
        }
        if (session != null) {
            long ruleId = session.sequence;
            String token = session.token;
            e_2 request = new e_2();
            request.a = ruleId;
            request.b = token;
            request.c = ids;
            // 8000L fills the last invoke argument, the slot fetchRecord fills with its timeout.
            AppContext.getInstance().getNetwork().invoke(4139, request, new q(), 0, new JceCallback() {
                @Override
                public void onFinish(int requestId, int subId, int ret, int retryCount, JceStruct result) {
                    ArrayList<String> parts;
                    if (ret == 0 && result != null) {
                        q parsed = (q) result;
                        if (parsed.a == 0 || parsed.a == 2000) {
                            ArrayList<o> details = parsed.b;
                            if (details != null) {
                                details.isEmpty();
                            }
                            callback.onResult(0, parsed.c, parsed.b);
                        } else if (parsed.a == 5) {
                            callback.onResult(-4, 0, null);
                        } else {
                            callback.onResult(-1, 0, null);
                        }
                        parts = new ArrayList<>();
                        parts.add(String.valueOf(parsed.a));
                    } else {
                        callback.onResult(ret, 0, null);
                        parts = new ArrayList<>();
                    }
                    // Report 1040147 holds the reply's a, or is empty after a transport failure.
                    AppContext.getInstance().getReporter().reportString(1040147, parts);
                }
            }, 8000L);
        }
    }

    /**
     * status follows the queryDetails mapping, while ruleId and list carry the reply's c and b
     * only when status is 0.
     */
    public interface ListResultCallback {
        void onResult(int status, long ruleId, List<o> list);
    }

    /**
     * Runs syncRecords with suppressNotify false for each coin type, so each call reads all
     * TaskRecordDao rows and keeps only its own type. The same callback may fire once per coin
     * type, and coin types already syncing are skipped without a call.
     */
    public void syncAllRecords(Set<Integer> coins, long ruleId, String guid, long tokens, ScoreCallback callback) {
        for (int coinType : coins) {
            syncRecords(coinType, ruleId, guid, tokens, false, callback);
        }
    }
}
