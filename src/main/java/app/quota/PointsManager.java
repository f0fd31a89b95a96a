/*
 * Singleton that runs reward-points operations by combining the current session, entries cached in
 * RewardConfigStore, item lists from ProductCache and requests through RemoteSyncClient, then
 * reports results as integer codes to callbacks. The account-bound methods read the default
 * SessionState; a positive sequence sends sequence, token and the rule id from getAccRuleId to the
 * remote client, otherwise they use local entries or report a failure code. doRedeem is the
 * central path: it finds the item, refuses exhausted ones using cached records and RuleGate, then
 * either uploads the record remotely or runs checkAndSync and settles locally. AppContext
 * components 1, 2 and 3 are the GoldListener, ProgressListener and TransferListener notified along
 * the way.
 */
package app.quota;

import app.callback2.GoldListener;
import app.callback2.ProgressListener;
import app.callback2.TransferListener;
import app.gold.callback.ChangeCallback;
import app.gold.callback.ItemsCallback;
import app.gold.callback.ScoreCallback;
import app.gold.model2.GoldSnapshot;
import app.gold.model2.ScoreRecord;
import app.service.state.SessionCallback;
import app.service.state.SessionState;
import app.service2.StringCallback;
import app.sync.remote.DataCallback;
import app.sync.remote.ItemCallback;
import app.sync.remote.RemoteSyncClient;
import app.sync.remote.SwitchCallback;

import com.tencent.qqpimsecure.goldcore.sdk.a.a.j_2;
import com.tencent.qqpimsecure.goldcore.sdk.a.a.o;
import com.tencent.qqpimsecure.goldcore.sdk.a.a.v;
import com.tencent.qqpimsecure.goldcore.sdk.a.a.w;

import tellelix.util.DateUtil;
import tellelix.util.RuleGate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class PointsManager
{
  /**
   * Only InstanceHolder creates the object.
   */
  private PointsManager() {}
  
  /**
   * Linear search returning the first item whose a equals the id; a null list or no match gives
   * null.
   */
  public static v findById(List<v> paramList, int paramInt)
  {
    if (paramList != null)
    {
      Iterator<v> localIterator = paramList.iterator();
      while (localIterator.hasNext())
      {
        v localv = localIterator.next();
        if (localv.a == paramInt) {
          return localv;
        }
      }
    }
    return null;
  }
  
  /**
   * The JVM initializes InstanceHolder once, on the first call here, which creates the single
   * instance.
   */
  public static PointsManager getInstance()
  {
    return InstanceHolder.instance;
  }
  
  /**
   * When DateUtil.daysBetween reports a positive gap between now and the cached updateTime, the
   * entry is recomputed. A nonzero paramLong selects the per-account calculator. A null cached
   * entry stays null. reportIfNeeded runs on whatever results.
   */
  private PointsEntry loadEntry(int paramInt, long paramLong)
  {
    PointsEntry localPointsEntry = RewardConfigStore.getInstance().loadRewardConfig(paramInt, paramLong, true);
    if ((localPointsEntry != null) && (DateUtil.daysBetween(System.currentTimeMillis(), localPointsEntry.updateTime) > 0L))
    {
      if (paramLong != 0L) {
        localPointsEntry = UserSettlementCalculator.computeSettlement(paramInt, null, paramLong);
      } else {
        localPointsEntry = SettlementCalculator.computeSettlement(paramInt, null);
      }
    }
    // reportIfNeeded returns on a null entry, so a missing cached entry produces no progress
    // report.
    reportIfNeeded(paramInt, localPointsEntry, paramLong);
    return localPointsEntry;
  }
  
  /**
   * refreshStatus passes a flag here and reads it back after acquire returns to choose its
   * no-session branch.
   */
  public static SessionState getAccount(AtomicBoolean paramAtomicBoolean)
  {
    return AppContext.getInstance().getSessionManager().acquire(paramAtomicBoolean);
  }
  
  /**
   * Forwards to the component-1 GoldListener when one is registered; otherwise nothing happens.
   * doRedeem calls it after a local settlement.
   */
  public static void updateScore(int paramInt1, int paramInt2)
  {
    GoldListener localGoldListener = (GoldListener)AppContext.getInstance().getComponent(1);
    if (localGoldListener != null) {
      localGoldListener.onTaskStatus(paramInt1, paramInt2);
    }
  }
  
  /**
   * Forwards to the component-3 TransferListener when registered; doRedeem calls it on each
   * successful redeem with the start time it captured.
   */
  private void recordLog(int paramInt1, int paramInt2, String paramString, boolean paramBoolean, long paramLong)
  {
    TransferListener localTransferListener = (TransferListener)AppContext.getInstance().getComponent(3);
    if (localTransferListener != null) {
      localTransferListener.onTransfer(paramInt1, paramInt2, paramString, paramBoolean, paramLong);
    }
  }
  
  /**
   * Notifies the ProgressListener only when switches are enabled and the entry is valid, has
   * positive points, a limit below 6 and isRecentlyTssood is false. Example: points 20, limit 3
   * and a stored entry with 8 points gives onProgress(id, 8, 20, 3). The time is stamped through
   * setLtssood before the listener is looked up, even if none is registered.
   */
  private void reportIfNeeded(int paramInt, PointsEntry paramPointsEntry, long paramLong)
  {
    if (!AppContext.getInstance().getSwitches().isEnabled()) {
      return;
    }
    if ((paramPointsEntry != null) && (paramPointsEntry.valid) && (paramPointsEntry.points > 0) && (paramPointsEntry.limit < 6) && (!RewardConfigStore.getInstance().isRecentlyTssood()))
    {
      RewardConfigStore.getInstance().setLtssood(System.currentTimeMillis());
      // Stays 0 when no stored entry exists, so the listener then sees 0 as the earlier points.
      int i = 0;
      PointsEntry localPointsEntry = RewardConfigStore.getInstance().loadRewardConfig(paramInt, paramLong, false);
      if (localPointsEntry != null) {
        i = localPointsEntry.points;
      }
      ProgressListener localProgressListener = (ProgressListener)AppContext.getInstance().getComponent(2);
      if (localProgressListener != null) {
        localProgressListener.onProgress(paramInt, i, paramPointsEntry.points, paramPointsEntry.limit);
      }
    }
  }
  
  /**
   * Sends the a field of every element to onIdList in list order; a null or empty list, or no
   * listener, sends nothing.
   */
  public static void submitIds(int paramInt, ArrayList<j_2> paramArrayList)
  {
    GoldListener localGoldListener = (GoldListener)AppContext.getInstance().getComponent(1);
    if ((localGoldListener != null) && (paramArrayList != null) && (!paramArrayList.isEmpty()))
    {
      List<Integer> localArrayList = new ArrayList<>();
      Iterator<j_2> localIterator = paramArrayList.iterator();
      while (localIterator.hasNext()) {
        localArrayList.add(Integer.valueOf(localIterator.next().a));
      }
      localGoldListener.onIdList(paramInt, localArrayList);
    }
  }
  
  /**
   * Passes a null flag, so callers get only the session and no flag result.
   */
  public static SessionState getDefaultAccount()
  {
    return getAccount(null);
  }
  
  /**
   * Keeps, in order, the items whose i field equals the given value; the result is never null, and
   * is empty for null or empty input.
   */
  private static List<v> filterByType(int paramInt, List<v> paramList)
  {
    List<v> localArrayList = new ArrayList<>();
    if ((paramList != null) && (paramList.size() > 0))
    {
      Iterator<v> localIterator = paramList.iterator();
      while (localIterator.hasNext())
      {
        v localv = localIterator.next();
        if (localv.i == paramInt) {
          localArrayList.add(localv);
        }
      }
    }
    return localArrayList;
  }
  
  /**
   * Asks the session manager to start a login with two prompt strings; when it completes, one of
   * two messages, chosen by success, goes to the string callback.
   */
  private void promptLoginReward()
  {
    AppContext.getInstance().getSessionManager().requestSession("登录领取积分", "积分永不丢失", new SessionCallback()
    {
      public void onComplete(boolean paramAnonymousBoolean)
      {
        StringCallback localStringCallback;
        if (paramAnonymousBoolean) {
          localStringCallback = AppContext.getInstance().getStringCallback();
        } else {
          localStringCallback = AppContext.getInstance().getStringCallback();
        }
        String message;
        if (paramAnonymousBoolean) {
          message = "登录成功";
        } else {
          message = "重新登录失败";
        }
        localStringCallback.onString(message);
      }
    });
  }
  
  /**
   * Returns without any request only when there is nothing to submit and no callback; with a
   * callback and a non-positive amount it still submits.
   */
  public void fetchPoints(int paramInt1, int paramInt2, SwitchCallback paramSwitchCallback)
  {
    if ((paramInt2 <= 0) && (paramSwitchCallback == null)) {
      return;
    }
    // localObject first holds the session and is then reused for its token.
    Object localObject = getDefaultAccount();
    long l;
    if (localObject != null)
    {
      l = ((SessionState)localObject).sequence;
      localObject = ((SessionState)localObject).token;
    }
    else
    {
      localObject = null;
      l = 0L;
    }
    long l2 = RewardConfigStore.getInstance().getAccRuleId(l);
    long l1 = l;
    // A missing or non-positive sequence means no account, reported as -1 with no request sent.
    if (l <= 0L)
    {
      if (paramSwitchCallback != null) {
        paramSwitchCallback.onStateChanged(-1, 0, false);
      }
      return;
    }
    // On success the callback gets 0 and the entry's code; on failure it gets the remote error
    // code and 0.
    new RemoteSyncClient().submitRecord(paramInt1, l1, (String)localObject, paramInt2, l2, new ItemCallback()
    {
      public void onItemLoaded(int paramAnonymousInt, PointsEntry paramAnonymousPointsEntry)
      {
        if (paramSwitchCallback == null) {
          return;
        }
        if (paramAnonymousInt == 0) {
          paramSwitchCallback.onStateChanged(0, paramAnonymousPointsEntry.code, false);
        } else {
          paramSwitchCallback.onStateChanged(paramAnonymousInt, 0, false);
        }
      }
    });
  }
  
  /**
   * The logged-in path answers asynchronously from fetchRecord; the logged-out path answers
   * synchronously from the cached device entry. In both cases the scheduler resume and optional
   * list fetch at the end run right after the request is started, not after it completes.
   */
  public void queryPoints(final int paramInt, final ResultCallback paramResultCallback, long paramLong)
  {
    SessionState localSessionState = getDefaultAccount();
    String token;
    long l;
    if (localSessionState != null)
    {
      l = localSessionState.sequence;
      token = localSessionState.token;
    }
    else
    {
      l = 0L;
      token = null;
    }
    if (l > 0L)
    {
      // Final copies so the anonymous callback can capture the rule id and sequence.
      final long l3 = RewardConfigStore.getInstance().getAccRuleId(l);
      final long l2 = l;
      new RemoteSyncClient().fetchRecord(paramInt, l, token, l3, new ItemCallback()
      {
        public void onItemLoaded(int paramAnonymousInt, PointsEntry paramAnonymousPointsEntry)
        {
          if (paramAnonymousInt == 0)
          {
            if (paramResultCallback != null)
            {
              List<v> localList = ProductCache.getItems(l3);
              // The remote entry becomes the snapshot's previous entry and the cached entry from
              // loadEntry its current one; items are filtered by the queried type.
              paramResultCallback.onResult(0, new PointsSnapshot(paramAnonymousPointsEntry, PointsManager.this.loadEntry(paramInt, l2), PointsManager.filterByType(paramInt, localList), l2));
            }
          }
          else
          {
            ResultCallback localResultCallback = paramResultCallback;
            if (localResultCallback != null)
            {
              // Only 3001 reaches the caller unchanged; any other failure, e.g. 5, becomes -1.
              if (paramAnonymousInt != 3001) {
                paramAnonymousInt = -1;
              }
              localResultCallback.onResult(paramAnonymousInt, null);
            }
          }
        }
      }, paramLong);
    }
    else
    {
      long l1 = RewardConfigStore.getInstance().getAccRuleId(0L);
      PointsEntry localPointsEntry1 = loadEntry(paramInt, 0L);
      PointsEntry localPointsEntry2 = localPointsEntry1;
      // A missing device entry is replaced by an empty one and saved, so the snapshot and later
      // reads see a non-null entry.
      if (localPointsEntry1 == null) {
        localPointsEntry2 = new PointsEntry();
      }
      RewardConfigStore.getInstance().saveRewardConfig(localPointsEntry2, 0L, true);
      if (paramResultCallback != null)
      {
        List<v> localList = ProductCache.getItems(l1);
        paramResultCallback.onResult(0, new PointsSnapshot(null, localPointsEntry2, filterByType(paramInt, localList), 0L));
      }
    }
    TaskScheduler.getInstance().resume();
    if (!RewardConfigStore.getInstance().isHurfnvSet())
    {
      // Uses the same sequence as above, which is 0 when logged out.
      long l1 = RewardConfigStore.getInstance().getAccRuleId(l);
      new RemoteSyncClient().fetchList(l1, null);
    }
  }
  
  /**
   * Unlike fetchPoints, any non-null session goes to the remote client without checking its
   * sequence; no session reports -3 with zero values.
   */
  public void queryTotal(int paramInt, ScoreCallback paramScoreCallback)
  {
    SessionState localSessionState = getDefaultAccount();
    if (localSessionState != null)
    {
      long l = localSessionState.sequence;
      String token = localSessionState.token;
      long l1 = RewardConfigStore.getInstance().getAccRuleId(l);
      new RemoteSyncClient().syncRecordAsync(paramInt, l, token, l1, paramScoreCallback);
    }
    else if (paramScoreCallback != null)
    {
      paramScoreCallback.onScore(-3, 0, 0);
    }
  }
  
  /**
   * Runs doRedeem without the flag forwarded to recordLog and with retry queueing allowed.
   */
  public void redeem(int paramInt, String paramString, SwitchCallback paramSwitchCallback, boolean paramBoolean)
  {
    doRedeem(paramInt, paramString, false, true, paramSwitchCallback, paramBoolean);
  }
  
  public void doRedeem(final int paramInt, final String paramString, final boolean paramBoolean1, final boolean paramBoolean2, final SwitchCallback paramSwitchCallback, boolean paramBoolean3)
  {
    // The count listener is notified before any check, so refused and failed redeems are counted
    // too.
    GoldListener localGoldListener = (GoldListener)AppContext.getInstance().getComponent(1);
    if (localGoldListener != null) {
      localGoldListener.onCount(paramInt);
    }
    long l1;
    String str;
    v localv;
    int i;
    long l2;
    try
    {
      SessionState localSessionState = getDefaultAccount();
      w localw = null;
      if (localSessionState != null)
      {
        l1 = localSessionState.sequence;
        str = localSessionState.token;
      }
      else
      {
        str = null;
        l1 = 0L;
      }
      l2 = RewardConfigStore.getInstance().getAccRuleId(l1);
      // The item must be in the cached list for the current rule id; otherwise the callback gets
      // -1.
      localv = findById(ProductCache.getItems(l2), paramInt);
      if (localv == null)
      {
        if (paramSwitchCallback != null) {
          paramSwitchCallback.onStateChanged(-1, 0, false);
        }
        return;
      }
      // The stored entry read directly here is compared with the one from loadEntry, which may be
      // recomputed and also triggers reportIfNeeded.
      PointsEntry localPointsEntry1 = RewardConfigStore.getInstance().loadRewardConfig(localv.i, l1, false);
      PointsEntry localPointsEntry2 = loadEntry(localv.i, l1);
      // The item's c field is passed to RuleGate together with the item id.
      i = localv.c;
      boolean bool;
      // Logged in, the stored entry decides first: bool is whether it is from today. If c is
      // positive, the record is absent or has b above 0, and the loadEntry result is from today,
      // that result's record replaces it. Example: stored record b=2, today's loadEntry record
      // b=0, so the later check sees b=0 and refuses.
      if (l1 > 0L)
      {
        if (localPointsEntry1 != null)
        {
          bool = DateUtil.isSameDay(localPointsEntry1.updateTime, System.currentTimeMillis());
          localw = PointsEntry.findRecord(paramInt, localPointsEntry1.records);
        }
        else
        {
          bool = false;
        }
        if ((i > 0) && ((localw == null) || (localw.b > 0)) && (localPointsEntry2 != null) && (DateUtil.isSameDay(localPointsEntry2.updateTime, System.currentTimeMillis())))
        {
          localw = PointsEntry.findRecord(paramInt, localPointsEntry2.records);
          bool = true;
        }
      }
      else if (localPointsEntry2 != null)
      {
        bool = DateUtil.isSameDay(localPointsEntry2.updateTime, System.currentTimeMillis());
        localw = PointsEntry.findRecord(paramInt, localPointsEntry2.records);
      }
      else
      {
        bool = false;
      }
      // When the rule is not reached, any record with b below 1 refuses with -2 whatever its date;
      // when reached, it refuses only if the record is from today, so a b=0 record from an earlier
      // day passes.
      if (!RuleGate.isRuleReached(i, paramInt))
      {
        if ((localw != null) && (localw.b < 1))
        {
          if (paramSwitchCallback != null) {
            paramSwitchCallback.onStateChanged(-2, 0, false);
          }
          return;
        }
      }
      else if ((bool) && (localw != null) && (localw.b < 1))
      {
        if (paramSwitchCallback != null) {
          paramSwitchCallback.onStateChanged(-2, 0, false);
        }
        return;
      }
    }
    catch (Throwable localThrowable)
    {
      // Any exception during lookup or checks is reported as -1 and stops the redeem.
      if (paramSwitchCallback != null) {
        paramSwitchCallback.onStateChanged(-1, 0, false);
      }
      return;
    }
    try
    {
      // Start time captured once and passed to recordLog on success.
      final long l3 = System.currentTimeMillis();
      // Logged-in accounts whose item a field the switches do not support go through uploadRecord;
      // every other case, including all logged-out calls, goes through checkAndSync and local
      // settlement.
      if ((l1 > 0L) && (!AppContext.getInstance().getSwitches().isSupported(localv.a)))
      {
        new RemoteSyncClient().uploadRecord(localv.i, l1, str, paramInt, l2, new ItemCallback()
        {
          public void onItemLoaded(int paramAnonymousInt, PointsEntry paramAnonymousPointsEntry)
          {
            if ((paramAnonymousInt == 0) && (paramAnonymousPointsEntry != null))
            {
              // Success logs the transfer, reports 0 with the entry code, then sends event 270552
              // with the item id, "0" and that code.
              PointsManager.this.recordLog(paramInt, paramAnonymousPointsEntry.code, paramString, paramBoolean1, l3);
              if (paramSwitchCallback != null) {
                paramSwitchCallback.onStateChanged(0, paramAnonymousPointsEntry.code, false);
              }
              ArrayList<String> localArrayList = new ArrayList<>();
              localArrayList.add(String.valueOf(paramInt));
              localArrayList.add(String.valueOf(0));
              localArrayList.add(String.valueOf(paramAnonymousPointsEntry.code));
              AppContext.getInstance().getReporter().reportString(270552, localArrayList);
            }
            else
            {
              int j = -3;
              // Errors -3 and 5 are queued in TaskScheduler for a later retry only when RuleGate
              // allows the rule and queueing was requested; 5 also shows a message and starts the
              // login prompt.
              if ((RuleGate.isRuleAllowed(i, paramInt)) && (paramBoolean2) && ((paramAnonymousInt == -3) || (paramAnonymousInt == 5)))
              {
                TaskScheduler.getInstance().enqueue(paramInt, l1);
                if (paramAnonymousInt == -3) {
                  AppContext.getInstance().getStringCallback().onString("当前网络不稳定，积分随后添加");
                } else if (paramAnonymousInt == 5) {
                  AppContext.getInstance().getStringCallback().onString("登录已过期，请重新登录");
                  PointsManager.this.promptLoginReward();
                }
              }
              if ((RuleGate.isRuleReached(i, paramInt)) && (paramAnonymousInt == -3)) {
                AppContext.getInstance().getStringCallback().onString("当前网络不稳定，请检查网络后重试");
              }
              if (paramSwitchCallback != null)
              {
                // The callback code is -3 for -3, -2 for -2, and the raw server code for anything
                // else, e.g. 5 stays 5.
                if (paramAnonymousInt != -3)
                {
                  j = -2;
                  if (paramAnonymousInt != -2)
                  {
                    paramSwitchCallback.onStateChanged(paramAnonymousInt, 0, false);
                    return;
                  }
                }
                paramSwitchCallback.onStateChanged(j, 0, false);
              }
            }
          }
        }, false);
      }
      else
      {
        new RemoteSyncClient().checkAndSync(paramInt, l2, new DataCallback()
        {
          public void onDataReceived(int paramAnonymousInt1, int paramAnonymousInt2, long paramAnonymousLong, byte[] paramAnonymousArrayOfByte)
          {
            if (paramAnonymousInt1 == 0)
            {
              GoldSnapshot localGoldSnapshot = new GoldSnapshot();
              localGoldSnapshot.pendingScore = paramInt;
              // The value received is scaled by 1000 before being stored, e.g. 86400 becomes
              // 86400000.
              localGoldSnapshot.expireTime = (paramAnonymousLong * 1000L);
              localGoldSnapshot.timestamp = System.currentTimeMillis();
              localGoldSnapshot.data = paramAnonymousArrayOfByte;
              localGoldSnapshot.version = i;
              localGoldSnapshot.updateTime = l1;
              localGoldSnapshot.syncTime = localv.i;
              PointsEntry localPointsEntry;
              // Same choice as in loadEntry: a positive sequence uses the per-account calculator,
              // otherwise the device one.
              if (l1 > 0L) {
                localPointsEntry = UserSettlementCalculator.computeSettlement(localv.i, localGoldSnapshot, l1);
              } else {
                localPointsEntry = SettlementCalculator.computeSettlement(localv.i, localGoldSnapshot);
              }
              PointsManager.this.recordLog(paramInt, localPointsEntry.code, paramString, paramBoolean1, l3);
              if (paramSwitchCallback != null) {
                // This local path is the only one reporting true as the third callback argument.
                paramSwitchCallback.onStateChanged(0, localPointsEntry.code, true);
              }
              ArrayList<String> localArrayList = new ArrayList<>();
              localArrayList.add(String.valueOf(paramInt));
              localArrayList.add(String.valueOf(0));
              // Unlike the upload path, the event carries the second server value rather than the
              // settlement code.
              localArrayList.add(String.valueOf(paramAnonymousInt2));
              AppContext.getInstance().getReporter().reportString(270552, localArrayList);
              PointsManager.updateScore(localv.i, paramInt);
              // The new settlement goes through reportIfNeeded like a loaded entry.
              PointsManager.this.reportIfNeeded(localv.i, localPointsEntry, l1);
            }
            else
            {
              int j = -3;
              // Only -3 is queued for retry here; 5 is not handled separately.
              if ((RuleGate.isRuleAllowed(i, paramInt)) && (paramBoolean2) && (paramAnonymousInt1 == -3))
              {
                TaskScheduler.getInstance().enqueue(paramInt, l1);
                AppContext.getInstance().getStringCallback().onString("当前网络不稳定，积分随后添加");
              }
              if (paramSwitchCallback != null)
              {
                // Here -3 and -2 pass through but every other failure becomes -1, unlike the
                // upload path.
                if (paramAnonymousInt1 != -3)
                {
                  j = -2;
                  if (paramAnonymousInt1 != -2)
                  {
                    paramSwitchCallback.onStateChanged(-1, 0, false);
                    return;
                  }
                }
                paramSwitchCallback.onStateChanged(j, 0, false);
              }
            }
          }
        });
      }
    }
    catch (Throwable localThrowable) {}
  }
  
  /**
   * Does nothing without a non-empty id list and a callback; with no session it answers -2 without
   * a request.
   */
  public void fetchDetails(ArrayList<Integer> paramArrayList, ItemsCallback paramItemsCallback)
  {
    if ((paramArrayList != null) && (paramArrayList.size() > 0) && (paramItemsCallback != null))
    {
      if (AppContext.getInstance().getSessionManager().acquire(null) == null) {
        paramItemsCallback.onItems(-2, 0L, null);
        return;
      }
      new RemoteSyncClient().queryDetails(new RemoteSyncClient.ListResultCallback()
      {
        public void onResult(int paramAnonymousInt, long paramAnonymousLong, List<o> paramAnonymousList)
        {
          if (paramAnonymousInt == 0)
          {
            ArrayList<ScoreRecord> localArrayList = new ArrayList<>();
            if (paramAnonymousList != null)
            {
              Iterator<o> localIterator = paramAnonymousList.iterator();
              while (localIterator.hasNext())
              {
                o localo = localIterator.next();
                ScoreRecord localScoreRecord = new ScoreRecord();
                // Each result element's a, d and c fields become the record's kind, time and
                // score.
                localScoreRecord.kind = localo.a;
                localScoreRecord.time = localo.d;
                localScoreRecord.score = localo.c;
                localArrayList.add(localScoreRecord);
              }
            }
            paramItemsCallback.onItems(0, paramAnonymousLong, localArrayList);
          }
          else
          {
            ItemsCallback localItemsCallback = paramItemsCallback;
            int i;
            // Remote -4 becomes -5; every other failure becomes -1.
            if (paramAnonymousInt == -4) {
              i = -5;
            } else {
              i = -1;
            }
            localItemsCallback.onItems(i, 0L, null);
          }
        }
      }, paramArrayList, AppContext.getInstance().getSessionManager().acquire(null));
    }
  }
  
  /**
   * With a session the remote result goes to onChange with a success flag, the two values and the
   * raw code; a null callback ignores the result.
   */
  public void refreshStatus(Set<Integer> paramSet, boolean paramBoolean, final ChangeCallback paramChangeCallback)
  {
    AtomicBoolean localAtomicBoolean = new AtomicBoolean(false);
    SessionState localSessionState = getAccount(localAtomicBoolean);
    if (localSessionState != null)
    {
      long l = localSessionState.sequence;
      String token = localSessionState.token;
      long l1 = RewardConfigStore.getInstance().getAccRuleId(l);
      new RemoteSyncClient().syncAllRecords(paramSet, l, token, l1, new ScoreCallback()
      {
        public void onScore(int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3)
        {
          if (paramAnonymousInt1 == 0)
          {
            if (paramChangeCallback == null) {
              return;
            }
            paramChangeCallback.onChange(true, paramAnonymousInt2, paramAnonymousInt3, paramAnonymousInt1);
          }
          else
          {
            if (paramChangeCallback == null) {
              return;
            }
            paramChangeCallback.onChange(false, paramAnonymousInt2, paramAnonymousInt3, paramAnonymousInt1);
          }
        }
      });
    }
    else if (localAtomicBoolean.get())
    {
      // Reached only when no session was returned and acquire set the flag.
      TaskRecordByAccountDao.hasRecords();
    }
  }
  
  private static class InstanceHolder
  {
    static PointsManager instance = new PointsManager();
  }
}
