/*
 * Keeps the logged-in account's cloud photo data in step with the server and the UI through one
 * shared instance. syncCloudData loads the local shell cache, shows it, then runs a paged network
 * sync whose batches, progress and result reach the single registered ItemListener on the main
 * thread. On success that sync chains into an album sync. Most other public calls first fetch a
 * guid, build a one-shot worker for the current account, relay its callback and often post an
 * ImageEvent. The EventBus subscribers here answer some of those events by restarting
 * syncCloudData, startSync or startDataSync. The syncing, albumSyncing and deleting flags stop
 * runs of the same kind from overlapping.
 */
package com.tencent.gallerymanager.privacy.sync;

import static app.colorlog.ColorLogKt.debug;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.gallerymanager.util.NetworkUtils;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cloud.CosSignManager;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.clouddata.bean.UploadTask;
import com.tencent.gallerymanager.event2.ImageEvent;
import com.tencent.gallerymanager.event.IntPairEvent;
import com.tencent.gallerymanager.event2.ShareAlbumEvent;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.event2.ImageCountEvent;
import com.tencent.gallerymanager.net.http.GuidCallback;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;
import com.tencent.gallerymanager.item.CloudImageItem;
import com.tencent.gallerymanager.model.base.ItemInfo;
import com.tencent.gallerymanager.photobackup.sdk.object.ProfileHolder;
import com.tencent.gallerymanager.prefs.AccountPrefs;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.cache.database.CloudAlbumDatabase;
import com.tencent.gallerymanager.cache.database.CloudClassifyImageCache;
import com.tencent.gallerymanager.cache.database.CloudImageDao;
import com.tencent.gallerymanager.cloud.album.AlbumCreator;
import com.tencent.gallerymanager.cloud.album.AlbumDeleter;
import com.tencent.gallerymanager.cloud.album.AlbumListLoader;
import com.tencent.gallerymanager.cloud.album.AlbumModifier;
import com.tencent.gallerymanager.cloud.album.AlbumSyncer;
import com.tencent.gallerymanager.cloud.cache.BaseCloudPhotoSync;
import com.tencent.gallerymanager.cloud.cache.CloudDataRouter;
import com.tencent.gallerymanager.cloud.cache.CloudImageLoader;
import com.tencent.gallerymanager.cloud.cache.CloudPhotoCache;
import com.tencent.gallerymanager.cloud.cache.CloudTagIndex;
import com.tencent.gallerymanager.cloud.cache.ImageStateHelper;
import com.tencent.gallerymanager.cloud.cache.PhotoDeleter;
import com.tencent.gallerymanager.cloud.cache.PhotoMover;
import com.tencent.gallerymanager.cloud.cache.StorageInfoFetcher;
import com.tencent.gallerymanager.cloud.cache.TagUpdater;
import com.tencent.gallerymanager.cloud.core.cache.callback.BoolResultCallback;
import com.tencent.gallerymanager.cloud.core.cache.callback.ItemDeliverer;
import com.tencent.gallerymanager.cloud.core.cache.callback.ItemListener;
import com.tencent.gallerymanager.cloud.core.cache.callback.ListResultCallback;
import com.tencent.gallerymanager.cloud.core.cache.callback.ProgressCallback;
import com.tencent.gallerymanager.cloud.core.cache.callback.ShellListCallback;
import com.tencent.gallerymanager.imagecache.ImageCacheManager;
import com.tencent.gallerymanager.model2.ListResult;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.privacy.stat.EventStat;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.util.TwoKeyMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CloudImageManager {
  private static final String TAG = "x";
  /**
   * Held by startDelete, startDataSync and startImageSync around their check-and-set of deleting,
   * so only one of those three state jobs can begin at a time.
   */
  private final Object syncLock = new Object();
  /**
   * Guards resultListener so getListener and setListener see one consistent reference.
   */
  private final Object resultLock = new Object();
  /**
   * Guards only the syncing flag. The other busy flags are guarded by the instance monitor through
   * their synchronized accessors, so holding this lock does not exclude them.
   */
  private final Object stateLock = new Object();
  /**
   * Set just before CloudImageLoader.sync starts and cleared by handleRefreshEnd or
   * handleSyncResult. While it is set, syncCloudData only shows a wait message and returns.
   */
  private volatile boolean syncing = false;
  /**
   * Set before AlbumSyncer starts and cleared in its callback. While it is set, startSync answers
   * -4 without starting a second album sync.
   */
  private volatile boolean albumSyncing = false;
  /**
   * Set when a storage-info request starts and cleared in its callback, so at most one such
   * request is in flight.
   */
  private volatile boolean profileSyncing = false;
  /**
   * Built lazily by whichever position or temp-cache accessor runs first, using the account logged
   * in at that moment. It is only assigned while null, so later calls reuse that instance.
   */
  private ImageCacheManager<CloudImageInfo> imageCache;
  /**
   * Shared by startDelete, startDataSync and startImageSync. It stays true for each job's whole
   * run and is cleared in that job's completion path.
   */
  private volatile boolean deleting = false;
  /**
   * Holds the cached shells, keyed by album type and a string. It is created in the constructor,
   * and most readers return null or false while it reports isLoading.
   */
  private CloudPhotoCache cacheManager;
  /**
   * Tag index, created lazily by handleSyncBatch or getAlbumMap. Every sync batch is folded into
   * it.
   */
  private CloudTagIndex classifySync;
  /**
   * volatile so the double-checked read in getInstance never sees a partly built instance.
   */
  private static volatile CloudImageManager INSTANCE;
  /**
   * Bound to the main looper; all listener updates that start off the main thread are posted
   * through it.
   */
  private Handler mainHandler;
  private ItemListener<CloudImageItem> resultListener;
  /**
   * Set with syncCount when the network sync begins. startSync reads both for the cost report once
   * the following album sync ends.
   */
  private long syncStartTime;
  private int syncCount;

  /**
   * Registers with EventBus only if not already registered, so a repeated registration cannot
   * throw.
   */
  private CloudImageManager() {
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }

    if (cacheManager == null) {
      cacheManager = new CloudPhotoCache();
    }
    mainHandler = new Handler(Looper.getMainLooper());
  }

  //region ===== 同步回调处理函数 =====

  private void handleSyncBatch(final long seqID, Context appContext,
                               String accountId, ImageStateHelper stateManager,
                               ArrayList<CloudImageInfo> batch,
                               int doneCount, int totalCount) {
    // Runs for each page the loader delivers: it counts the page, stores the photo states, folds
    // the page into the tag index, then reports progress. With totalCount 5 and doneCount 2, the
    // big-data message shows 2 of 5. A sync of one or two pages uses the small-data message
    // instead.
    debug(TAG,
        "syncData() syncOnProcessData account:" + accountId
            + " photos.size:" + batch.size()
            + " doneCount:" + doneCount
            + " totalCount:" + totalCount
            + " seq:" + seqID);

    // Accumulated across all batches of this run; startSync reports it as the synced count.
    syncCount += batch.size();
    // One ImageStateHelper is shared by every batch of a run; it is created in
    // startSyncAfterCache.
    stateManager.syncStates(appContext, batch);

    if (classifySync == null) {
      classifySync = new CloudTagIndex();
    }
    long t = System.currentTimeMillis();
    classifySync.update(appContext, accountId, batch);
    debug(TAG, "syncData() syncOnProcessData syncIncrementClassifyRelation use_time:"
        + (System.currentTimeMillis() - t));

    if (getListener() != null) {
      if (totalCount > 2) {
        showLoading(true, R.string.sync_big_data_wait, doneCount, totalCount);
      } else {
        showLoading(true, R.string.sync_small_data_wait, doneCount, totalCount);
      }
      debug(TAG,
          "syncData() syncOnProcessData show loading account:" + accountId
              + " photos.size:" + batch.size()
              + " doneCount:" + doneCount
              + " totalCount:" + totalCount
              + " seq:" + seqID);
    }

    // The list is emptied in place after the state store and the tag index have used it, so the
    // caller's list is empty when onItems returns.
    batch.clear();
  }

  /**
   * Called from the loader's onFinish with the cache-load code. That code is always 0 here,
   * because startSyncAfterCache is reached only when the cache load returned 0. The flag is
   * cleared at once on the calling thread and again on the main thread before the listener hides
   * the loading UI.
   */
  private void handleRefreshEnd(final long seqID, final int retCode) {
    setSyncing(false);
    getHandler().post(new Runnable() {
      @Override
      public void run() {
        setSyncing(false);

        if (getListener() != null) {
          getListener().onStatus(false, 0, 0, 0);
          getListener().onStep(retCode);
        }
      }
    });
    debug(TAG, "syncData() syncOnRefreshData dismiss loading =end= seqID:" + seqID);
  }

  /**
   * Handles the loader's final code. It reports the code, snapshots the shells on the calling
   * thread and then branches on the main thread. A shells snapshot taken while the cache is
   * loading is null, and the listener's filter receives that null.
   */
  private void handleSyncResult(final long seqID, final int retCode) {

    BeaconReporter.reportCloudSync(retCode);
    final ArrayList<CloudImageItem> shellList = getShellItems();

    getHandler().postDelayed(new Runnable() {
      @Override
      public void run() {
        // Code 0 starts the album sync with isFromTask true, so the cost report uses this run's
        // syncCount and syncStartTime. It then hides the loading UI, passes the code and the
        // shells to the listener, and posts event 12.
        if (0 == retCode) {
          startSync(null, true);
          setSyncing(false);
          if (getListener() != null) {
            getListener().onStatus(false, 0, 0, 0);
            debug(TAG, "syncData() syncOnResult dismiss loading seqID:" + seqID);
            getListener().onStep(retCode);
            debug(TAG, "syncData() syncOnResult dismiss loading seqID:" + seqID);
            getListener().filter(shellList);
            debug(TAG, "syncData() syncOnResult onDisplayData shells seqID:" + seqID);
          }

          ImageEvent.postEvent(12, retCode);
          debug(TAG, "syncData() syncOnResult SEND_REFRESH_EVENT =end= seqID:" + seqID);
        } else if (-3 == retCode) {
          setSyncing(false);
          if (getListener() != null) {
            getListener().onStatus(false, 0, 0, 0);
            getListener().filter(shellList);
            debug(TAG, "syncData() syncOnResult RET_NO_UPDATE dismiss loading =end= seqID:"
                + seqID);
          }
        } else {
          setSyncing(false);
          if (getListener() != null) {
            getListener().onStatus(false, 0, 0, 0);
            getListener().onStep(retCode);
          }
          debug(TAG, "syncData() syncOnResult dismiss loading Other error =end="
              + retCode + "=end= seqID:" + seqID);
        }
      }

    }, 0L);
  }

  /**
   * Called from the loader's onProgress with the page total. A percentage wait message is shown
   * only when there are more than two pages. Smaller runs get their message from handleSyncBatch
   * instead.
   */
  private void handleSyncStart(final long seqID, int totalCount, final long... args) {
    debug(TAG, "syncData() syncOnStart totalPage:" + totalCount + " seq:" + seqID);
    if (args != null && args.length > 0) {
      long startTime = args[0];

    }

    if (getListener() != null && totalCount > 2) {
      showLoading(true, R.string.sync_big_data_wait, 0, totalCount);
      debug(TAG, "syncData() syncOnStart totalPage > 2 show loading percent seq:" + seqID);
    }
  }

  //endregion

  private ArrayList<CloudImageItem> getShellItems() {
    // Returns null while the shell cache is loading. Otherwise it collects the shells of album
    // type 9000002, the same value fetchPageDefault uses as its target and onEvent uses to filter
    // case 1.
    ArrayList<CloudImageItem> result = null;
    if (cacheManager != null && !cacheManager.isLoading()) {
      result = cacheManager.collectShells(9000002);
    }
    return result;
  }

  /**
   * Double-checked locking: the unsynchronized check keeps later calls lock-free, and the second
   * check stops two threads that both saw null from building two instances.
   */
  public static CloudImageManager getInstance() {
    if (INSTANCE == null) {
      synchronized (CloudImageManager.class) {
        if (INSTANCE == null) {
          INSTANCE = new CloudImageManager();
        }
      }
    }
    return INSTANCE;
  }

  /**
   * Completion of startDelete. The caller's callback runs before the flag is cleared, then event
   * 26 is posted with -1. startImageSync posts 1 and startDataSync posts 0, so the code tells
   * listeners which job finished.
   */
  private void finishDelete(ImageStateHelper.CompletionCallback callback) {
    if (callback != null) {
      callback.onComplete();
    }
    setDeleting(false);
    ImageEvent.postEvent(26, -1);
  }

  /**
   * Completion of startImageSync. It follows the same order as finishDelete but posts event 26
   * with 1.
   */
  private void finishMarkLocal(ImageStateHelper.CompletionCallback callback) {
    if (callback != null) {
      callback.onComplete();
    }
    setDeleting(false);
    ImageEvent.postEvent(26, 1);
  }

  // Loads the cached shells and reports whether a new cache was built
  private void loadCacheWith(final CloudPhotoCache.LoadCallback callback) {
    // The caller's callback runs first, then event 15 for a freshly built cache or 18 for an
    // existing one. onEvent answers 15 by starting startDataSync, so every new cache is followed
    // by an album-state refresh.
    cacheManager.loadCache(new CloudPhotoCache.LoadCallback() {
      @Override
      public void onFailure() {
        if (callback != null) {
          callback.onFailure();
        }
      }

      @Override
      public void onLoaded(int result,
                           TwoKeyMap<Integer, String, CloudImageItem> shellMap, boolean isNewCache) {
        if (callback != null) {
          callback.onLoaded(result, shellMap, isNewCache);
        }
        if (isNewCache) {
          ImageEvent.postEvent(15, result);
        } else {
          ImageEvent.postEvent(18, result);
        }
      }
    });
  }

  /**
   * Tears down the shared instance. It unregisters from EventBus, empties the shell and tag
   * caches, drops pending main-thread posts and shuts the worker down. It then resets the related
   * database and signing singletons and nulls INSTANCE under the class lock, so the next
   * getInstance builds a fresh manager.
   */
  public static void release() {
    if (EventBus.getDefault().isRegistered(INSTANCE)) {
      EventBus.getDefault().unregister(INSTANCE);
    }

    if (INSTANCE != null) {
      if (INSTANCE.cacheManager != null) {
        INSTANCE.cacheManager.clearStore();
      }
      if (INSTANCE.classifySync != null) {
        INSTANCE.classifySync.clear();
      }
      if (INSTANCE.mainHandler != null) {
        // A null token removes every pending runnable, including queued listener updates from a
        // sync in progress.
        INSTANCE.mainHandler.removeCallbacksAndMessages(null);
      }
      // After shutdown, a ThreadPoolExecutor with its default policy rejects further execute
      // calls, so the old instance can no longer run syncBackupState.
      INSTANCE.taskExecutor.shutdown();
    }

    CloudClassifyImageCache.clearInstance();
    CloudImageDao.clearInstance();
    CloudAlbumDatabase.resetInstance();
    CosSignManager.destroy();
    synchronized (CloudImageManager.class) {
      INSTANCE = null;
    }
  }

  /**
   * On the main thread the listener is called directly. Otherwise the call is posted, and the
   * runnable reads the listener again when it runs, so a listener set in the meantime receives the
   * update.
   */
  private void showLoading(boolean isShow, int resId, int progress, int totalPage) {
    if (AppManager.getInstance().isMainThread()) {
      if (getListener() != null) {
        getListener().onStatus(isShow, resId, progress, totalPage);
      }
    } else {
      getHandler().post(new Runnable() {
        @Override
        public void run() {
          if (getListener() != null) {
            getListener().onStatus(isShow, resId, progress, totalPage);
          }
        }
      });
    }
  }

  /**
   * Fetches a guid, then asks CloudDataRouter to query shells by the given names for the current
   * account. Any result that is not an ArrayList, including null, reaches the listener as null
   * together with the code.
   */
  public void fetchImagesByIds(ShellListCallback<CloudImageItem> listener, String... ids) {
    SharkNetworkManager.getInstance().fetchGuid(new GuidCallback() {
      @Override
      public void onGuid(String guid) {
        Application appContext = AppManager.getInstance().application;
        String accountId = AccountInfoManager.getInstance().getLoginAccount();

        CloudDataRouter loader = new CloudDataRouter(new CloudDataRouter.ResultListener() {
          @Override
          public void onResult(int result, Object data) {
            if (listener != null) {
              if (data != null && data instanceof ArrayList) {
                listener.onResult(result, (ArrayList<CloudImageItem>) data);
              } else {
                listener.onResult(result, null);
              }
            }
          }
        }, PhotoStatus.NORMAL);
        loader.queryByNames(appContext, accountId, ids);
      }
    });
  }

  //region ===== 同步相关 =====

  public void syncCloudData() {
    // Returns without any loading UI when nobody is logged in.
    if (!AccountInfoManager.getInstance().isLoggedIn()) {
      return;
    }
    // The account's storage profile (used and total space) is part of the cloud data.
    startProfileSync();

    // The timestamp only tags this run's log lines; no logic depends on it.
    final long seqId = System.currentTimeMillis();
    debug(TAG, "syncData() ==start== seqID:" + seqId);
    // A request made while a sync runs is not queued. It shows the wait message with progress 1
    // and returns.
    if (isSyncing()) {
      showLoading(true, R.string.sync_data_wait, 1, 0);
      debug(TAG, "syncData() is syncing data ==end== seqID:" + seqId);
      return;
    }
    final String accountId = AccountInfoManager.getInstance().getLoginAccount();

    // A per-account preference that defaults to true when absent. While it is true, the cache
    // state is not checked and onLoaded does not push the cached shells to the UI.
    final boolean hachimeSyncing = PrefStore.getInstance()
        .getBoolean("C_HCSF_F_" + accountId, true);
    if (hachimeSyncing) {
      showLoading(true, R.string.sync_data_wait2, 2, 0);
      debug(TAG, "syncData() is hachime syncing data, show loading seqID:" + seqId);
    } else {
      // Cache state 1, which is also returned when there is no cache manager, shows a message and
      // goes on. State 2 shows a message and stops here. Any other state goes on without a
      // message. The progress values 2, 3 and 4 tell these branches apart for the listener.
      if (getCacheState() == 1) {
        showLoading(true, R.string.sync_data_wait2, 3, 0);
        debug(TAG, "syncData() ready to cache show loading seqID:" + seqId);
      } else if (getCacheState() == 2) {
        showLoading(true, R.string.sync_data_wait2, 4, 0);
        debug(TAG, "syncData() is caching show loading and =end= seqID:" + seqId);
        return;
      }
    }

    debug(TAG, "syncData() start cache db data seq:" + seqId);
    // After the cache loads, onLoaded may mark local images, then shows the cached shells and
    // finally starts the network sync.
    loadCacheWith(new CloudPhotoCache.LoadCallback() {

      // Step 1010 is the signal sent when there is no network.
      private void notifyStep() {
        if (getListener() != null) {
          getListener().onStep(1010);
        }
      }

      // Builds a loader whose four callbacks route to the handlers above with this run's seqId.
      // finalRetCode is the cache-load code, which is 0 on this path.
      private void startSyncAfterCache(long seqId, int finalRetCode, String guid) {
        final Context appContext = AppManager.getInstance().application;
        final String accountId = AccountInfoManager.getInstance().getLoginAccount();
        final ImageStateHelper stateManager = new ImageStateHelper();
        BaseCloudPhotoSync<CloudImageInfo, CloudImageItem> loader =
            new CloudImageLoader(new ProgressCallback<CloudImageInfo>() {
              @Override
              public void onItems(ArrayList<CloudImageInfo> batch,
                                  int doneCount, int totalCount) {
                handleSyncBatch(seqId, appContext, accountId, stateManager, batch, doneCount,
                    totalCount);
              }

              @Override
              public void onProgress(int totalCount, long... args) {
                handleSyncStart(seqId, totalCount, args);
              }

              @Override
              public void onFinish() {
                handleRefreshEnd(seqId, finalRetCode);
              }

              @Override
              public void onResult(int finalRetCode) {
                handleSyncResult(seqId, finalRetCode);
              }
            });

        // Checked again because the cache load and the guid fetch are asynchronous, so another run
        // may have set the flag since the check at the top of syncCloudData.
        if (!isSyncing()) {
          debug(TAG, "syncData() onResult: success start Sync data seq:" + seqId);
          setSyncing(true);
          // Event 11 marks the start of the network sync. The timer and counter are reset here so
          // the cost report covers only this run.
          ImageEvent.postEvent(11, 0);

          syncStartTime = System.currentTimeMillis();
          syncCount = 0;

          loader.sync(appContext, accountId, guid);
        } else {
          debug(TAG,
              "syncData() onResult: is syncing after db cache complete =end= seq:" + seqId);
        }
      }

      @Override
      public void onLoaded(int result,
                           TwoKeyMap<Integer, String, CloudImageItem> shellMap, boolean isNewCache) {
        // A freshly built cache triggers marking of all local images. startImageSync skips this
        // when another state job already holds the deleting flag.
        if (isNewCache) {
          startImageSync(ImageManager.getInstance()
              .getLocalImages("xx_media_type_all"), null);
        }
        // Cached shells are shown only when the cache returned a map and hachimeSyncing is false.
        // The UI update itself happens only for result 0 with a listener attached.
        if (shellMap != null && !hachimeSyncing) {
          debug(TAG, "syncData() cache db data done, retCode:" + result
              + " cache_size:" + shellMap.size()
              + " isNewCache:" + isNewCache
              + " seq:" + seqId);

          if (result == 0 && getListener() != null) {
            final ArrayList<CloudImageItem> shellList = getShellItems();
            getHandler().post(new Runnable() {
              @Override
              public void run() {
                if (getListener() != null) {
                  getListener().onStatus(false, 0, 0, 0);
                  getListener().filter(shellList);
                  debug(TAG, "syncData() onDisplayData after cache db data seq:" + seqId);
                }
              }
            });
          }
        }

        // The network is checked after the cached shells are shown, so cached data still appears
        // offline. The run then ends with onStep(1010).
        if (!NetworkUtils.isNetworkAvailable(AppManager.getInstance().application)) {
          getHandler().post(this::notifyStep);
          debug(TAG,
              "syncData() onSyncResult: no network =end= seq:" + seqId);
          return;
        }
        // Only result 0 goes on to the network sync. Any other code goes straight to
        // handleSyncResult; for example, -3 hides the loading UI and refreshes the shells without
        // starting an album sync.
        if (result == 0) {
          SharkNetworkManager.getInstance().fetchGuid(
              guid -> startSyncAfterCache(seqId, result, guid));
        } else {
          handleSyncResult(seqId, result);
        }
      }

      // Only logs. The listener gets no status or step call on this path.
      @Override
      public void onFailure() {
        debug(TAG, "syncData() onSkip caching db data =end= seq:" + seqId);
      }
    });
  }

  //endregion

  public int getCacheState() {
    // Returns 1 when there is no cache manager, which syncCloudData treats as the state that shows
    // a message and continues.
    if (cacheManager != null) {
      return cacheManager.getState();
    }
    return 1;
  }

  /**
   * Tries the in-memory data cache first and falls back to getImageFromDb for the same position
   * when it misses.
   */
  public CloudImageInfo getCloudImage(int position) {
    if (imageCache == null) {
      Application appContext = AppManager.getInstance().application;
      String accountId = AccountInfoManager.getInstance().getLoginAccount();
      imageCache = new ImageCacheManager<>(PhotoStatus.NORMAL, appContext, accountId);
    }
    CloudImageInfo temp = imageCache.getFromDataCache(position);
    if (temp == null) {
      return getImageFromDb(position);
    }
    return temp;
  }

  /**
   * Forwards the range request to the lazily built cache, which reports through the given
   * listener.
   */
  public void queryImageRange(int start, int size,
                              ImageCacheManager.OnDataLoadedListener<CloudImageInfo> listener) {
    if (imageCache == null) {
      Application appContext = AppManager.getInstance().application;
      String accountId = AccountInfoManager.getInstance().getLoginAccount();
      imageCache = new ImageCacheManager<>(PhotoStatus.NORMAL, appContext, accountId);
    }
    imageCache.requestData(start, size, listener);
  }

  /**
   * Reads only the in-memory data cache, so it returns null on a miss instead of falling back to
   * the database.
   */
  public CloudImageInfo getCachedImage(int position) {
    if (imageCache == null) {
      Application appContext = AppManager.getInstance().application;
      String accountId = AccountInfoManager.getInstance().getLoginAccount();
      imageCache = new ImageCacheManager<>(PhotoStatus.NORMAL, appContext, accountId);
    }
    return imageCache.getFromDataCache(position);
  }

  /**
   * Reads the position through the cache's getData, with no data-cache lookup first.
   */
  public CloudImageInfo getImageFromDb(int position) {
    if (imageCache == null) {
      Application appContext = AppManager.getInstance().application;
      String accountId = AccountInfoManager.getInstance().getLoginAccount();
      imageCache = new ImageCacheManager<>(PhotoStatus.NORMAL, appContext, accountId);
    }
    return imageCache.getData(position);
  }

  /**
   * Fetches the account's used and total storage. A result is applied only if the user is still
   * logged in and the returned accountId equals the current token. The busy flag is cleared
   * whether or not the result was applied.
   */
  public void startProfileSync() {
    if (isProfileSyncing()) {
      return;
    }
    setProfileSyncing(true);
    SharkNetworkManager.getInstance().fetchGuid(new GuidCallback() {
      @Override
      public void onGuid(String guid) {
        new StorageInfoFetcher((result, accountId, usedSize, totalSize, profile) -> {
          if (AccountInfoManager.getInstance().isLoggedIn() && !TextUtils.isEmpty(accountId)
              && accountId.equals(AccountInfoManager.getInstance().getCurrentToken())) {
            ProfileHolder holder = new ProfileHolder();
            holder.totalSize = totalSize;
            holder.usedSize = usedSize;
            holder.profile = profile;

            // The total size is stored in account prefs before event 10 carries the full holder to
            // subscribers.
            AccountPrefs.getInstance().putLong("S_U_I", totalSize);
            EventBus.getDefault().post(new ImageEvent(10, result, holder));
          }
          setProfileSyncing(false);
        }).requestStorageInfo(guid);
      }
    });
  }

  /**
   * A null path returns null without building the cache. Otherwise the image is looked up in the
   * temp cache.
   */
  public CloudImageInfo getImageByQuery(ItemInfo path) {
    if (path != null) {
      if (imageCache == null) {
        Application appContext = AppManager.getInstance().application;
        String accountId = AccountInfoManager.getInstance().getLoginAccount();
        imageCache = new ImageCacheManager<>(PhotoStatus.NORMAL, appContext, accountId);
      }
      return imageCache.getFromTempCache(path);
    }
    return null;
  }

  /**
   * Fetches a guid, then has CloudDataRouter run removeImage for this image under the current
   * account. An ArrayList result is relayed to the callback as CloudImageInfo items; anything else
   * arrives as null.
   */
  public void fetchImageDetail(CloudImageInfo pi, ListResultCallback<CloudImageInfo> callback) {
    SharkNetworkManager.getInstance().fetchGuid(new GuidCallback() {
      @Override
      public void onGuid(String guid) {
        Application appContext = AppManager.getInstance().application;
        String accountId = AccountInfoManager.getInstance().getLoginAccount();
        CloudDataRouter loader = new CloudDataRouter(new CloudDataRouter.ResultListener() {
          @Override
          public void onResult(int result, Object data) {
            if (callback != null) {
              if (data != null && data instanceof ArrayList) {
                callback.onResult(result, (ArrayList<CloudImageInfo>) data);
              } else {
                callback.onResult(result, null);
              }
            }
          }
        }, PhotoStatus.NORMAL);
        loader.removeImage(appContext, accountId, pi);
      }
    });
  }

  /**
   * May return null at any time, so callers test it again before each use.
   */
  public ItemListener<CloudImageItem> getListener() {
    synchronized (resultLock) {
      return resultListener;
    }
  }

  /**
   * Fetches a guid, then hands the list to TagUpdater.syncTagsAsync for the current account; the
   * callback receives the outcome.
   */
  public void uploadImages(ArrayList<CloudImageInfo> data, TagUpdater.TagUpdateCallback callback) {
    SharkNetworkManager.getInstance().fetchGuid(new GuidCallback() {
      @Override
      public void onGuid(String guid) {
        Application appContext = AppManager.getInstance().application;
        String accountId = AccountInfoManager.getInstance().getLoginAccount();
        TagUpdater executor = new TagUpdater(callback);
        executor.syncTagsAsync(appContext, accountId, guid, data);
      }
    });
  }

  /**
   * Returns null while the shell cache is loading, and otherwise the shell stored for this album
   * type and key.
   */
  public CloudImageItem getAlbumItem(int albumType, String params) {
    CloudImageItem item = null;
    if (cacheManager != null && !cacheManager.isLoading()) {
      item = cacheManager.getShell(albumType, params);
    }
    return item;
  }

  /**
   * Returns cacheManager.updateShell's result for the image, or false when there is no cache
   * manager.
   */
  public boolean containsImage(CloudImageInfo image) {
    if (cacheManager != null) {
      return cacheManager.updateShell(image);
    }
    return false;
  }

  public Handler getHandler() {
    return mainHandler;
  }

  /**
   * A single thread, so tasks run one at a time in the order they were submitted. release shuts it
   * down.
   */
  private final java.util.concurrent.ExecutorService taskExecutor =
      java.util.concurrent.Executors.newSingleThreadExecutor();

  /** Runs the task on this manager's worker thread, after the tasks queued before it. */
  public void execute(Runnable task) {
    taskExecutor.execute(task);
  }

  /**
   * A null or empty key returns false without touching the cache; any other key returns
   * hasValidShell's answer.
   */
  public boolean removeCacheKey(String key) {
    if(!TextUtils.isEmpty(key)) {
      return cacheManager.hasValidShell(key);
    }
    return false;
  }

  /**
   * Marks the given local images that already have a cloud copy (looked up by display name, as
   * removeCacheKey is) as backed up, on this manager's worker thread, then runs onDone there.
   */
  public void syncBackupState(final ArrayList<ImageInfo> images, final Runnable onDone) {
    execute(new Runnable() {
      @Override
      public void run() {
        // A null list is skipped, but onDone still runs, on the worker thread.
        if (images != null) {
          for (ImageInfo image : images) {
            if (image != null && removeCacheKey(image.displayName)) {
              // Status 1 is set only for images that have a valid cloud shell; the other images
              // keep their status.
              image.status = 1;
            }
          }
        }
        if (onDone != null) {
          onDone.run();
        }
      }
    });
  }

  /**
   * Uses the instance monitor, not stateLock, so it is not ordered against isSyncing.
   */
  public synchronized boolean isAlbumSyncing() {
    return albumSyncing;
  }

  public boolean isSyncing() {
    synchronized (stateLock) {
      return syncing;
    }
  }

  public synchronized boolean isDeleting() {
    return deleting;
  }

  public synchronized boolean isProfileSyncing() {
    return profileSyncing;
  }

  public void cacheImage(CloudImageInfo image) {
    if (image != null) {
      if (imageCache == null) {
        Application appContext = AppManager.getInstance().application;
        String accountId = AccountInfoManager.getInstance().getLoginAccount();
        imageCache = new ImageCacheManager<>(PhotoStatus.NORMAL, appContext, accountId);
      }
      imageCache.addToTempCache(image);
    }
  }

  public CloudImageItem getShellFor(CloudImageInfo image) {
    if (cacheManager != null) {
      return cacheManager.addOrUpdateShell(image);
    }
    return null;
  }

  public void startDelete(ImageStateHelper.CompletionCallback callBack) {
    // The first check skips the lock when a job is already running. The second check inside
    // syncLock catches a job started between that check and taking the lock.
    if (isDeleting()) {
      return;
    }
    synchronized (syncLock) {
      if (isDeleting()) {
        return;
      }
      setDeleting(true);

      Application appContext = AppManager.getInstance().application;
      ImageStateHelper stateManager = new ImageStateHelper();
      // The flag stays set until resetStates finishes and finishDelete clears it.
      stateManager.resetStates(appContext, () -> finishDelete(callBack));
    }
  }

  /**
   * Fetches a guid, then moves the photos from albumType to targetAlbumType through PhotoMover. On
   * success it posts event 14 with the caller's original list, and onEvent answers that with
   * syncCloudData.
   */
  public void fetchPage(int albumType, int targetAlbumType,
                        ArrayList<CloudImageInfo> photos, PhotoMover.MoveCallback listener) {
    SharkNetworkManager.getInstance().fetchGuid(new GuidCallback() {
      @Override
      public void onGuid(String guid) {
        Application appContext = AppManager.getInstance().application;
        String accountId = AccountInfoManager.getInstance().getLoginAccount();
        PhotoMover mover = new PhotoMover(new PhotoMover.MoveCallback() {
          @Override
          public void onResult(int result, boolean success, ArrayList<CloudImageInfo> images) {
            if (listener != null) {
              listener.onResult(result, success, images);
            }

            if (success) {
              ImageEvent.postCloudImages(14, result, photos);
            }
          }
        });
        mover.move(appContext, accountId, guid, albumType, targetAlbumType, photos,
            PhotoStatus.NORMAL);
      }
    });
  }

  /**
   * Empties the shell store; the manager and its other caches stay in place.
   */
  public void clearCache() {
    if (cacheManager != null) {
      cacheManager.clearStore();
    }
  }

  /**
   * Same move as fetchPage with the target album type fixed at 9000002.
   */
  public void fetchPageDefault(int albumType, ArrayList<CloudImageInfo> photos,
                               PhotoMover.MoveCallback listener) {
    fetchPage(albumType, 9000002, photos, listener);
  }

  /**
   * Fetches a guid and creates the album through AlbumCreator. Event 25 is posted with the result
   * code whether the creation succeeded or not.
   */
  public void queryAlbum(CloudAlbum album, AlbumCreator.AlbumCreateCallback listener) {
    SharkNetworkManager.getInstance().fetchGuid(guid -> {
      Application appContext = AppManager.getInstance().application;
      String accountId = AccountInfoManager.getInstance().getLoginAccount();
      AlbumCreator creator = new AlbumCreator((result, album1) -> {
        if (listener != null) {
          listener.onResult(result, album1);
        }
        ImageEvent.postEventWithData(25, result, album1);
      });
      creator.createAlbum(appContext, accountId, guid, album);
    });
  }

  /**
   * Changes a cached shell through renameShell and returns its answer, or false while the cache is
   * loading.
   */
  public boolean updateCacheEntry(int albumType, String params, String state,
                                  String albumId) {
    if (cacheManager != null && !cacheManager.isLoading()) {
      return cacheManager.renameShell(albumType, params, state, albumId);
    }
    return false;
  }

  /**
   * Fetches a guid and deletes the album through AlbumDeleter. Album type 6 is announced with
   * ShareAlbumEvent, any other type with ImageEvent, both with id 23. An ImageEvent 23 with code 0
   * makes onEvent start an album sync.
   */
  public void queryAlbumDetail(CloudAlbum pi, AlbumDeleter.AlbumDeleteCallback callback) {
    SharkNetworkManager.getInstance().fetchGuid(new GuidCallback() {
      @Override
      public void onGuid(String guid) {
        Application appContext = AppManager.getInstance().application;
        String accountId = AccountInfoManager.getInstance().getLoginAccount();

        AlbumDeleter deleter = new AlbumDeleter((result, album1) -> {
          if (callback != null) {
            callback.onResult(result, album1);
          }

          if (album1.getAlbumType() == 6) {
            ShareAlbumEvent.postShareAlbumWithData(23, result, album1);
          } else {
            ImageEvent.postEventWithData(23, result, album1);
          }
        });
        deleter.deleteAlbum(appContext, accountId, guid, pi);
      }
    });
  }

  /**
   * Removes the image from the temp cache that getImageByQuery and cacheImage use.
   */
  public void updateImageInfo(CloudImageInfo image) {
    if (image != null) {
      if (imageCache == null) {
        Application appContext = AppManager.getInstance().application;
        String accountId = AccountInfoManager.getInstance().getLoginAccount();
        imageCache = new ImageCacheManager<>(PhotoStatus.NORMAL, appContext, accountId);
      }
      imageCache.removeFromTempCache(image);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(ImageEvent photoEvent) {
    // Runs on the main thread. Case 1 caches only ready images of album type 9000002. Codes 4, 13
    // and 14 rerun the photo sync on success, and 15 follows a new shell cache with an album-state
    // refresh. Code 23 starts an album sync that is not from a task, so no cost report is sent.
    // Every event is recorded afterwards.
    switch (photoEvent.eventId) {
      case 1:
        if (photoEvent.isSuccess()) {
          Object data = photoEvent.data;
          if (data != null && data instanceof CloudImageInfo) {
            CloudImageInfo image = (CloudImageInfo) data;
            if (image.isReady() && image.albumType == 9000002) {
              cacheImage(image);
            }
          }
        }
        break;
      case 4:
      case 13:
      case 14:
        if (photoEvent.retCode == 0) {
          syncCloudData();
        }
        break;
      case 15:
        startDataSync(null);
        break;
      case 23:
        if (photoEvent.retCode == 0) {
          startSync(null, false);
        }
        break;
      default:
        break;
    }
    EventStat.record(photoEvent.retCode, photoEvent.eventId);
  }

  /**
   * Fetches a guid and deletes the photos through PhotoDeleter as a common-cloud source. On
   * success it posts event 13, which onEvent answers with syncCloudData.
   */
  public void uploadCloudImages(ArrayList<CloudImageInfo> photos,
                                PhotoDeleter.DeleteCallback callback) {
    SharkNetworkManager.getInstance().fetchGuid(new GuidCallback() {
      @Override
      public void onGuid(String guid) {
        Application appContext = AppManager.getInstance().application;
        String accountId = AccountInfoManager.getInstance().getLoginAccount();
        PhotoDeleter deleter = new PhotoDeleter((result, success, list) -> {
          if (callback != null) {
            callback.onResult(result, success, list);
          }
          if (success) {
            ImageEvent.postCloudImages(13, result, photos);
          }
        });

        // The enum is written with its full name because the imported PhotoDeleter is a different
        // class.
        deleter
            .delete(appContext, com.tencent.gallerymanager.ui.main.controller.PhotoDeleter.PhotoSource.COMMON_CLOUD,
                accountId, guid, photos, null, PhotoStatus.NORMAL);
      }
    });
  }

  /**
   * Removes the image's shell from the cache and returns removeShell's answer, or false when there
   * is no cache manager.
   */
  public boolean deleteImage(CloudImageInfo image) {
    if (cacheManager != null) {
      return cacheManager.removeShell(image);
    }
    return false;
  }

  /**
   * Fetches a guid and updates the album through AlbumModifier. Event 24 goes through
   * ShareAlbumEvent for album type 6 and through ImageEvent otherwise. onEvent takes no action on
   * 24.
   */
  public void modifyAlbum(CloudAlbum pi, AlbumModifier.AlbumModifyCallback callback) {
    SharkNetworkManager.getInstance().fetchGuid(new GuidCallback() {
      @Override
      public void onGuid(String guid) {
        Application appContext = AppManager.getInstance().application;
        String accountId = AccountInfoManager.getInstance().getLoginAccount();

        AlbumModifier modifier = new AlbumModifier((result, album1) -> {
          if (callback != null) {
            callback.onResult(result, album1);
          }
          if (album1.getAlbumType() == 6) {
            ShareAlbumEvent.postShareAlbumWithData(24, result, album1);
          } else {
            ImageEvent.postEventWithData(24, result, album1);
          }
        });
        modifier.modifyAlbum(appContext, accountId, guid, pi);
      }
    });
  }

  /**
   * Needs no guid. It silently does nothing when no account is logged in; otherwise
   * AlbumListLoader.loadAlbum reports to the callback.
   */
  public void refreshAlbums(AlbumListLoader.AlbumListCallback callBack) {
    Application appContext = AppManager.getInstance().application;
    String accountId = AccountInfoManager.getInstance().getLoginAccount();
    if (!TextUtils.isEmpty(accountId)) {
      AlbumListLoader loader = new AlbumListLoader(callBack);
      loader.loadAlbum(appContext, accountId);
    }
  }

  /**
   * Replaces any earlier listener; passing null detaches the UI so later updates are dropped.
   */
  public void setListener(ItemListener<CloudImageItem> listener) {
    synchronized (resultLock) {
      if (resultListener != null) {
        resultListener = null;
      }
      this.resultListener = listener;
    }
  }

  /**
   * Fetches a guid, then queries every shell of the current account through
   * CloudDataRouter.queryAll. A result that is not an ArrayList arrives as null.
   */
  public void fetchAllImages(ShellListCallback<CloudImageItem> listener) {
    SharkNetworkManager.getInstance().fetchGuid(new GuidCallback() {
      @Override
      public void onGuid(String guid) {
        Application appContext = AppManager.getInstance().application;
        String accountId = AccountInfoManager.getInstance().getLoginAccount();

        CloudDataRouter loader = new CloudDataRouter(
            new CloudDataRouter.ResultListener() {
              @Override
              public void onResult(int result, Object data) {
                if (listener != null) {
                  if (data != null && data instanceof ArrayList) {
                    listener.onResult(result, (ArrayList<CloudImageItem>) data);
                  } else {
                    listener.onResult(result, null);
                  }
                }
              }
            }, PhotoStatus.NORMAL);
        loader.queryAll(appContext, accountId);
      }
    });
  }

  public synchronized void setAlbumSyncing(boolean isSyncing) {
    this.albumSyncing = isSyncing;
  }

  /**
   * Builds the tag index on first use and returns its map for the account logged in now.
   */
  public HashMap<String, UploadTask> getAlbumMap() {
    if (classifySync == null) {
      classifySync = new CloudTagIndex();
    }

    Application appContext = AppManager.getInstance().application;
    String accountId = AccountInfoManager.getInstance().getLoginAccount();
    return classifySync.getIndex(appContext, accountId);
  }

  public void setSyncing(boolean syncing) {
    synchronized (stateLock) {
      this.syncing = syncing;
    }
  }

  /**
   * Returns null while the cache is loading, and otherwise the store held by the cache manager.
   */
  public TwoKeyMap<Integer, String, CloudImageItem> getCacheResult() {
    TwoKeyMap<Integer, String, CloudImageItem> result = null;
    if (cacheManager != null && !cacheManager.isLoading()) {
      result = cacheManager.getStore();
    }
    return result;
  }

  public synchronized void setDeleting(boolean deleting) {
    this.deleting = deleting;
  }

  /**
   * Like refreshAlbums, but calls loadAlbums on the loader instead of loadAlbum.
   */
  public void reloadAlbums(AlbumListLoader.AlbumListCallback callBack) {
    Application appContext = AppManager.getInstance().application;
    String accountId = AccountInfoManager.getInstance().getLoginAccount();
    if (!TextUtils.isEmpty(accountId)) {
      AlbumListLoader loader = new AlbumListLoader(callBack);
      loader.loadAlbums(appContext, accountId);
    }
  }

  public synchronized void setProfileSyncing(boolean syncing) {
    this.profileSyncing = syncing;
  }

  /**
   * Fetches a guid, then queries images by key asynchronously; an ArrayList result is relayed as
   * CloudImageInfo items.
   */
  public void fetchImageByKey(String key, ListResultCallback<CloudImageInfo> listener) {
    SharkNetworkManager.getInstance().fetchGuid(new GuidCallback() {
      @Override
      public void onGuid(String guid) {
        Application appContext = AppManager.getInstance().application;
        String accountId = AccountInfoManager.getInstance().getLoginAccount();
        CloudDataRouter loader = new CloudDataRouter(
            new CloudDataRouter.ResultListener() {
              @Override
              public void onResult(int result, Object data) {
                if (listener != null) {
                  if (data != null && data instanceof ArrayList) {
                    listener.onResult(result, (ArrayList<CloudImageInfo>) data);
                  } else {
                    listener.onResult(result, null);
                  }
                }
              }
            }, PhotoStatus.NORMAL);
        loader.queryItemsByKeyAsync(appContext, accountId, key);
      }
    });
  }

  /**
   * Runs the key query on the caller's thread, with no guid and no listener, and returns the
   * router's list directly.
   */
  public ArrayList<CloudImageInfo> loadImagesFor(String key) {
    Application appContext = AppManager.getInstance().application;
    String accountId = AccountInfoManager.getInstance().getLoginAccount();

    CloudDataRouter loader = new CloudDataRouter(null, PhotoStatus.NORMAL);
    return loader.queryImagesByKey(appContext, accountId, key);
  }

  public void startDataSync(ImageStateHelper.CompletionCallback callBack) {
    // Uses the same double-checked deleting guard as startDelete.
    if (isDeleting()) {
      return;
    }
    synchronized (syncLock) {
      if (isDeleting()) {
        return;
      }
      setDeleting(true);

      Application appContext = AppManager.getInstance().application;
      final String accountId = AccountInfoManager.getInstance().getLoginAccount();
      // Album states are refreshed only with a logged-in, non-empty account. On completion the
      // callback runs, the flag is cleared, and event 26 is posted with 0.
      if (AccountInfoManager.getInstance().isLoggedIn() && !TextUtils.isEmpty(accountId)) {
        new ImageStateHelper().refreshAlbumStates(appContext, accountId,
            new ImageStateHelper.CompletionCallback() {
              @Override
              public void onComplete() {
                if (callBack != null) {
                  callBack.onComplete();
                }
                setDeleting(false);
                ImageEvent.postEvent(26, 0);
              }
            });
      } else {
        // Cleared at once when nobody is logged in, so later state jobs are not blocked.
        setDeleting(false);
      }
    }
  }

  /**
   * Fetches a guid and runs a paged query over the keys with perPage items per page. Only
   * ListResult data reaches the deliverer as a list; anything else arrives as null.
   */
  public void queryWithProgress(ItemDeliverer<CloudImageInfo> deliverer,
                                final int perPage, final String... keys) {
    SharkNetworkManager.getInstance().fetchGuid(new GuidCallback() {
      @Override
      public void onGuid(String guid) {
        Application appContext = AppManager.getInstance().application;
        String accountId = AccountInfoManager.getInstance().getLoginAccount();

        CloudDataRouter loader = new CloudDataRouter(
            new CloudDataRouter.ResultListener() {
              @Override
              public void onResult(int result, Object data) {
                if (deliverer != null) {
                  if (data != null && data instanceof ListResult) {
                    deliverer.deliver(result, (ListResult<CloudImageInfo>) data);
                  } else {
                    deliverer.deliver(result, null);
                  }
                }
              }
            }, PhotoStatus.NORMAL);
        loader.queryPaged(appContext, accountId, perPage, keys);
      }
    });
  }

  /**
   * Marks the given local images against the cloud under the deleting guard, then finishes through
   * finishMarkLocal. When nobody is logged in, the flag is cleared at once and the callback never
   * runs.
   */
  public void startImageSync(List<ImageInfo> infos, ImageStateHelper.CompletionCallback callBack) {
    if (isDeleting()) {
      return;
    }
    synchronized (syncLock) {
      if (isDeleting()) {
        return;
      }
      setDeleting(true);

      if (AccountInfoManager.getInstance().isLoggedIn()) {
        final ImageStateHelper stateManager = new ImageStateHelper();
        stateManager.markLocal(infos, () -> finishMarkLocal(callBack));
      } else {
        setDeleting(false);
      }
    }
  }

  /**
   * Fetches a guid and queries shells by album name through CloudDataRouter.queryAlbumsByName.
   */
  public void fetchImagesByTag(String key, ShellListCallback<CloudImageItem> listener) {
    SharkNetworkManager.getInstance().fetchGuid(new GuidCallback() {
      @Override
      public void onGuid(String guid) {
        Application appContext = AppManager.getInstance().application;
        String accountId = AccountInfoManager.getInstance().getLoginAccount();
        CloudDataRouter loader = new CloudDataRouter(
            new CloudDataRouter.ResultListener() {
              @Override
              public void onResult(int result, Object data) {
                if (listener != null) {
                  if (data != null && data instanceof ArrayList) {
                    listener.onResult(result, (ArrayList<CloudImageItem>) data);
                  } else {
                    listener.onResult(result, null);
                  }
                }
              }
            }, PhotoStatus.NORMAL);
        loader.queryAlbumsByName(appContext, accountId, key);
      }
    });
  }

  //启动同步
  public void startSync(BoolResultCallback callBack, boolean isFromTask) {
    // While an album sync runs, the callback gets -4 and false and no new sync starts.
    if (isAlbumSyncing()) {
      if (callBack != null) {
        callBack.onResult(-4, false);
      }
      return;
    }
    SharkNetworkManager.getInstance().fetchGuid(new GuidCallback() {
      @Override
      public void onGuid(String guid) {
        Application appContext = AppManager.getInstance().application;
        String accountId = AccountInfoManager.getInstance().getLoginAccount();

        AlbumSyncer syncer = new AlbumSyncer(
            (result, hasNewUpdate, allCnt) -> {
              if (callBack != null) {
                callBack.onResult(result, hasNewUpdate);
              }

              // The cost report is sent only when the sync came from the success path of
              // handleSyncResult. There syncCount and syncStartTime still describe the photo sync
              // that just finished, and allCnt is the album count.
              if (isFromTask) {
                BeaconReporter.reportCloudDataCost(syncCount, allCnt,
                    System.currentTimeMillis() - syncStartTime);
              }

              // Cleared after the caller's callback, so a startSync made inside that callback is
              // still refused with -4.
              setAlbumSyncing(false);

              // Event 22 is posted only when the syncer found changes.
              if (hasNewUpdate) {
                ImageEvent.postEvent(22, result);
              }
              debug(TAG, "syncCloudAlbumData() ==end== ALBUM_SYNC_REFRESH_UI"
                  + " albumSize: " + allCnt + ", hasChange = " + hasNewUpdate);
            });

        // The flag and event 21 are set only once the guid has arrived, just before the syncer
        // starts.
        setAlbumSyncing(true);
        ImageEvent.postEvent(21, 0);
        syncer.startSync(appContext, accountId, guid);
      }
    });
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(ImageCountEvent event) {
    int what = event.eventId;
    // Codes 29 or 30 with image type 0 start a photo sync. Every event of this type is recorded,
    // whether or not it starts a sync.
    if ((what == 29 || what == 30) && event.imageType == 0) {
      syncCloudData();
    }
    EventStat.record(event.imageType, event.eventId);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(IntPairEvent event) {
    // Same trigger codes as the ImageCountEvent handler, here with value 0, but these events are
    // not recorded.
    if ((event.code == 29 || event.code == 30) && event.value == 0) {
      syncCloudData();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(ShareAlbumEvent event) {
    // Event 7 with code 0 starts a photo sync; other share-album events are ignored here.
    if (event.eventId == 7 && event.retCode == 0) {
      syncCloudData();
    }
  }

}
