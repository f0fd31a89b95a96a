/*
 * Singleton front end for share-album data. A task cache holds per-image share items, and a lazily
 * built page cache serves the share list for the login account that is current when the cache is
 * first used. Delete, move-to-group and add-to-album requests each fetch a guid asynchronously
 * first, then run a helper. The helper's callback notifies the caller and, only on success, posts
 * a ShareAlbumEvent with code 5, 6 or 7 and the original list.
 */
package com.tencent.gallerymanager.privacy.sync;

import BELVELIA.AgentInfo;

import android.os.Handler;
import android.os.Looper;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.clouddata.bean.CloudShareImageInfo;
import com.tencent.gallerymanager.item.CloudShareItem;
import com.tencent.gallerymanager.model.base.ItemInfo;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.imagecache.ImageCacheManager;
import com.tencent.gallerymanager.cloud.cache.MovePhotoHelper;
import com.tencent.gallerymanager.cloud.cache.ShareImageCache;
import com.tencent.gallerymanager.cloud.cache.CloudDataRouter;
import com.tencent.gallerymanager.cloud.cache.PhotoDeleter;
import com.tencent.gallerymanager.cloud.core.cache.callback.IntResultCallback;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.event2.ShareAlbumEvent;

import java.util.ArrayList;

@Deprecated
public class ShareManager {

  /**
   * Volatile so that the double-checked locking in getInstance never hands another thread a partly
   * built object.
   */
  private static volatile ShareManager instance;

  private ShareImageCache taskManager;

  private ImageCacheManager<CloudShareImageInfo> cache;

  private Handler handler;

  public ShareManager() {
    if (taskManager == null) {
      taskManager = new ShareImageCache();
    }
    // Bound to the main looper whatever thread builds this object, so runnables posted through
    // getHandler run on the UI thread.
    handler = new Handler(Looper.getMainLooper());
  }

  /**
   * The cache is created on the first call and then reused; it keeps the account that was logged
   * in at that moment.
   */
  private ImageCacheManager<CloudShareImageInfo> getCache() {
    if (cache == null) {
      cache = new ImageCacheManager<>(PhotoStatus.SHARE, AppManager.getInstance().application,
          AccountInfoManager.getInstance().getLoginAccount());
    }
    return cache;
  }

  public static ShareManager getInstance() {
    if (instance == null) {
      synchronized(ShareManager.class) {
        if (instance == null) {
          instance = new ShareManager();
        }
      }
    }
    return instance;
  }

  /**
   * Returns the item that addOrUpdate produces for this image; null only when there is no task
   * cache.
   */
  public CloudShareItem findTask(CloudShareImageInfo image) {
    if (taskManager != null) {
      return taskManager.addOrUpdate(image);
    }
    return null;
  }

  public void cancelAll() {
    if (taskManager != null) {
      taskManager.clearCache();
    }
  }

  public void shareImages(final ArrayList<CloudImageInfo> paths, final AgentInfo agentInfo,
      final PhotoDeleter.DeleteCallback callback) {
    // The real work happens inside the guid callback, so this method returns before any deletion
    // starts.
    SharkNetworkManager.getInstance().fetchGuid(guid -> {
      PhotoDeleter deleter = new PhotoDeleter((action, success, obj) -> {
        if (callback != null) {
          callback.onResult(action, success, obj);
        }
        // Runs after the caller's callback, so listeners of the event see it after the caller has
        // been told.
        if (success) {
          ShareAlbumEvent.postShareAlbumWithData(5, action, paths);
        }
      });

      // The PhotoSource type is written out in full because the imported PhotoDeleter is a
      // different class from the one that declares it.
      deleter.delete(AppManager.getInstance().application,
          com.tencent.gallerymanager.ui.main.controller.PhotoDeleter.PhotoSource.SHARE, AccountInfoManager.getInstance().getLoginAccount(),
          guid, paths, agentInfo, PhotoStatus.SHARE);
    });
  }

  public void queryState(final IntResultCallback callback) {
    // Turns the router result into a count. Action 0 with Integer data passes the number through,
    // for example 12 gives 12. Any other action, or non-Integer data, gives 0. With a null
    // callback the count still runs but the result is dropped.
    CloudDataRouter test = new CloudDataRouter((action, data) -> {
      if (callback != null) {
        if (action == 0) {
          if (data instanceof Integer) {
            callback.onResult((Integer) data);
          } else {
            callback.onResult(0);
          }
        } else {
          callback.onResult(0);
        }
      }
    }, PhotoStatus.SHARE);
    test.countItems(AppManager.getInstance().application,
        AccountInfoManager.getInstance().getLoginAccount());
  }

  public void loadShareList(int curPosition, int pageSize,
      ImageCacheManager.OnDataLoadedListener<CloudShareImageInfo> listener) {
    // Paging is delegated as is: curPosition and pageSize go straight to the cache, and the
    // listener receives the loaded page.
    getCache().requestData(curPosition, pageSize, listener);
  }

  public CloudShareImageInfo getItem(int index) {
    return getCache().getFromDataCache(index);
  }

  /**
   * A null key returns null without touching the cache.
   */
  public CloudShareImageInfo getItemByKey(ItemInfo key) {
    if (key != null) {
      return getCache().getFromTempCache(key);
    }
    return null;
  }

  public CloudShareItem findTaskByKey(String key, String groupId) {
    // While the task cache reports busy this returns null even for known keys, so callers must
    // handle null.
    if (taskManager != null && !taskManager.isBusy()) {
      return taskManager.getImage(key, groupId);
    }
    return null;
  }

  public Handler getHandler() {
    return handler;
  }

  public void shareToGroup(final PhotoStatus status, final AgentInfo agentInfo, final int type,
      final ArrayList<CloudImageInfo> paths, final MovePhotoHelper.MoveCallback callback) {
    SharkNetworkManager.getInstance().fetchGuid(guid -> {
      MovePhotoHelper moveHelper = new MovePhotoHelper((action, success, obj) -> {
        if (callback != null) {
          callback.onResult(action, success, obj);
        }
        if (success) {
          // Code 6 marks a move into a group, as opposed to 5 for delete and 7 for add.
          ShareAlbumEvent.postShareAlbumWithData(6, action, paths);
        }
      });
      moveHelper.moveToAlbum(AppManager.getInstance().application, status, agentInfo, guid,
          type, paths);
    });
  }

  public void addImages(final int tAlbumId, final int mainCode, final AgentInfo agentInfo,
      final ArrayList<CloudImageInfo> paths, final MovePhotoHelper.MoveCallback callback) {
    SharkNetworkManager.getInstance().fetchGuid(guid -> {
      MovePhotoHelper moveHelper = new MovePhotoHelper((action, success, obj) -> {
        if (callback != null) {
          callback.onResult(action, success, obj);
        }
        if (success) {
          ShareAlbumEvent.postShareAlbumWithData(7, action, paths);
        }
      });
      moveHelper.moveToCloud(AppManager.getInstance().application, tAlbumId, mainCode,
          agentInfo, guid, paths);
    });
  }

  public void updateItem(CloudShareImageInfo image) {
    if (image != null) {
      // Evicts the image from the temp cache, so the next getItemByKey for it no longer finds it
      // there.
      getCache().removeFromTempCache(image);
    }
  }

  public boolean isUploaded(CloudShareImageInfo image) {
    if (taskManager != null) {
      // Result is whatever updateImage reports; false when no task cache exists.
      return taskManager.updateImage(image);
    }
    return false;
  }

  public boolean isFavorite(CloudShareImageInfo image) {
    if (taskManager != null) {
      // Result is whatever removeImage reports; false when no task cache exists.
      return taskManager.removeImage(image);
    }
    return false;
  }

}
