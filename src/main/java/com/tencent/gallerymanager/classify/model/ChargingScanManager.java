/*
 * Scans chat images and videos in the background and builds stories from them. startScan reuses
 * the cached item maps when the stored scan time is under a day old; otherwise it walks the disk,
 * saves both lists through ClsCenter and records per-type counts of new items. Progress reaches
 * the main thread as ScanStateEvent 0 to 3. On 3, WxScannerManager calls scheduleStory, which
 * classifies imageList and then starts the story tasks chosen by collectStoryTasks.
 */
package com.tencent.gallerymanager.classify.model;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.tencent.gallerymanager.business.wechatmedia.model.WxMediaFileInfo;
import com.tencent.gallerymanager.business.wechatmedia.model.WxMediaItem;
import com.tencent.gallerymanager.classify.ClassifyManager;
import com.tencent.gallerymanager.settings.impl.SettingsManager;
import com.tencent.gallerymanager.feature.chatfile.storage.ClsCenter;
import com.tencent.gallerymanager.feature.chatfile.storage.ClsListener;
import com.tencent.gallerymanager.storage.local.group.WechatMediaDao;
import com.tencent.gallerymanager.classify.task.ChargingTask;
import com.tencent.gallerymanager.classify.task.ImageClassifyTask;
import com.tencent.gallerymanager.classify.task.StoryBuilder;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pelmelix.common.sdcardscanner.BaseSdcardScanner;
import pelmelix.common.tcc.QFile;

public class ChargingScanManager {
  WxImageScanner imageScanner = new WxImageScanner();
  WxVideoScanner videoScanner = new WxVideoScanner();
  ImageClassifyTask storyScanner;
  StoryBuilder wxStoryScanner;

  ArrayList<WxMediaItem> imageList = new ArrayList<>();
  ArrayList<WxMediaItem> videoList = new ArrayList<>();
  final List<ChargingTask> pendingTasks = Collections.synchronizedList(new ArrayList<ChargingTask>());

  /**
   * When true, runPendingTasks does nothing and scanMedia skips saving the scan time and stats.
   */
  boolean stopped = false;
  boolean scanned = false;
  /**
   * Guards startScan against a second run while the worker is busy; the worker clears it when it
   * ends.
   */
  boolean scanning = false;
  private final Handler handler = new Handler(Looper.getMainLooper());

  public ChargingScanManager() {
    ClassifyManager.getInstance().initClassifier();
  }

  /**
   * True when the stored scan time is less than one day (86,400,000 ms) from now in either
   * direction. With nothing stored, the default 0 gives a span equal to the whole current time, so
   * the result is false. A stored time an hour ahead of the clock still counts as recent.
   */
  private boolean isChargingScanDue() {
    final long now = System.currentTimeMillis();
    final long lastScanTime = SettingsManager.getInstance().getLong("last_charging_scan_time", 0);
    final long timeSpan = Math.abs(now - lastScanTime);
    return timeSpan < 86400000L;
  }

  /**
   * Synchronized so only one task is ever built; later calls reuse it with the current imageList.
   * Its result callback runs the pending story work on a separate pool thread instead of on the
   * callback's own thread.
   */
  private synchronized void runStoryScan() {
    if (null == storyScanner) {
      storyScanner = new ImageClassifyTask(new ClsListener<Boolean>() {
        @Override
        public void onResult(Boolean result) {
          ThreadPoolManager.getInstance().submitDirect(new Runnable() {
            @Override
            public void run() {
              runPendingTasks();
            }
          }, "doTaskAfterScan");
        }
      });
    }
    storyScanner.setModelList(imageList);
    storyScanner.startTask();
  }

  /**
   * Shares the lock with runStoryScan. Starts each collected task in list order, then posts story
   * state 1 even when no task was due.
   */
  private synchronized void runPendingTasks() {
    if (stopped) {
      return;
    }
    final ArrayList<ChargingTask> list = new ArrayList<>();
    collectStoryTasks(list);

    for (ChargingTask task : list) {
      task.startTask();
    }

    postStoryState(1);
  }

  /**
   * Cache path: the stored items become the lists unchanged, with the same image (1) and video (2)
   * events that a disk scan posts.
   */
  private void useCachedResults(Map<String, WxMediaItem> imageCacheMap, Map<String, WxMediaItem> videoCacheMap) {
    imageList.addAll(imageCacheMap.values());
    postScanState(1);
    videoList.addAll(videoCacheMap.values());
    postScanState(2);
  }

  /**
   * Disk path: a found file whose path is in the cache map reuses that item unchanged. Any other
   * file has its size and time read and is dropped when its size is 0 or less. Images are
   * collected, saved and announced before videos start.
   */
  private void scanMedia(final Map<String, WxMediaItem> imageCacheMap, final Map<String, WxMediaItem> videoCacheMap) {
    imageScanner.setListener(new BaseSdcardScanner.onFoundListener() {
      @Override
      public void onFound(int type, QFile file) {
        WxMediaItem item = imageCacheMap.get(file.filePath);
        if (null == item) {
          file.fillExtraInfo();
          if (file.size <= 0) {
            return;
          }

          item = new WxMediaItem();
          item.setType(1);
          item.setTimestamp(file.modifyTime);
          item.setFilePath(file.filePath);
          item.setFileSize(file.size);
          item.remark = "聊天图片";
        }
        imageList.add(item);
      }
    });
    imageScanner.runScan();

    final ClsCenter center = ClsCenter.getInstance();
    center.getPrimary().replaceImages(imageList);
    postScanState(1);

    videoScanner.setListener(new BaseSdcardScanner.onFoundListener() {
      @Override
      public void onFound(int type, QFile file) {
        WxMediaItem item = videoCacheMap.get(file.filePath);
        if (null == item) {
          file.fillExtraInfo();
          if (file.size <= 0) {
            return;
          }

          item = new WxMediaItem();
          item.setType(2);
          item.setTimestamp(file.modifyTime);
          item.setFilePath(file.filePath);
          item.setFileSize(file.size);
          item.remark = "聊天视频";
        }
        videoList.add(item);
      }
    });
    videoScanner.runScan();
    center.getSecondary().replaceVideos(videoList);
    postScanState(2);
    // Checked under the manager lock. A stopped manager keeps the list updates but records neither
    // the scan time nor the stats.
    synchronized (this) {
      if (stopped) {
        return;
      }
    }
    // This stored time is what makes isChargingScanDue choose the cached path for the next day.
    SettingsManager.getInstance().putLong("last_charging_scan_time", System.currentTimeMillis());
    HashMap<String, WxMediaFileInfo> map = WechatMediaDao.getInstance().loadAll();
    // The labels are the record keys; false replaces each stored count with this run's count.
    updateStats("图片", imageList, map, false);
    updateStats("视频", videoList, map, false);
  }

  /**
   * 0 is start, 1 images ready, 2 videos ready and 3 done; only 3 triggers story work.
   */
  private void postScanState(final int state) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        EventBus.getDefault().post(new ScanStateEvent(state));
      }
    });
  }

  private void postStoryState(final int state) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        EventBus.getDefault().post(new IntBox(state));
      }
    });
  }

  /**
   * Counts items newer than info.total (last seen time) and keeps the largest modify time seen. With lastTime
   * 100, a stored latestTime of 120 and items at 90, 150 and 200, count is 2 and latestTime is
   * 200. A record is written only when count > 0 (count in type, latest time in position), and total itself is not changed.
   */
  public static void updateStats(String name, ArrayList<WxMediaItem> wxMediaList, HashMap<String, WxMediaFileInfo> last_map, boolean accumulate) {
    WxMediaFileInfo info = last_map.get(name);
    if (null == info) {
      info = new WxMediaFileInfo();
      info.path = name;
    }

    int count = 0;
    long latestTime = info.position;
    for (WxMediaItem item : wxMediaList) {
      if (item.timestamp > info.total) {
        count++;
      }
      if (item.timestamp > latestTime) {
        latestTime = item.timestamp;
      }
    }
    if (count > 0) {
      // accumulate adds the new count to the stored one; scanMedia passes false, so each scan
      // overwrites it.
      if (accumulate) {
        info.type += count;
      } else {
        info.type = count;
      }
      info.position = latestTime;
      WechatMediaDao.getInstance().replaceRecord(info);
    }
  }

  /**
   * Below API level JELLY_BEAN_MR1 nothing is added. Otherwise, when the interval has passed or
   * the test flag is set, the single StoryBuilder gets every cached image and video, is added to
   * tasks, and the time is stored.
   */
  void collectStoryTasks(ArrayList<ChargingTask> tasks) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
      return;
    }
    long last_wx_story_scan_time = SettingsManager.getInstance().getLong("last_charging_wx_story_scan_time", 0);
    long now_time = System.currentTimeMillis();
    // stories are rebuilt at most every three and a half days unless the test flag is set
    if (now_time - last_wx_story_scan_time >= 302400000L
            || StoryBuilder.testWxScanEnabled) {
      if (null == wxStoryScanner) {
        wxStoryScanner = new StoryBuilder();
      }
      ArrayList<WxMediaItem> list = new ArrayList<>();
      ClsCenter center = ClsCenter.getInstance();
      Map<String, WxMediaItem> imageCacheMap = center.getPrimary().loadImages();
      Map<String, WxMediaItem> videoCacheMap = center.getSecondary().loadVideos();
      if (null != imageCacheMap) {
        list.addAll(imageCacheMap.values());
      }
      if (null != videoCacheMap) {
        list.addAll(videoCacheMap.values());
      }
      wxStoryScanner.setModelList(list);
      tasks.add(wxStoryScanner);
      SettingsManager.getInstance().putLong("last_charging_wx_story_scan_time", now_time);
    } else if (now_time < last_wx_story_scan_time) {
      SettingsManager.getInstance().putLong("last_charging_wx_story_scan_time", now_time);
    } else {
      String info = "距离上次扫描不满3天半 或者缺失test_wx_scan测试文件(需kill)，上次扫描的时间为:" + last_wx_story_scan_time;
    }
  }

  public void scheduleStory() {
    postStoryState(0);
    ThreadPoolManager.getInstance().submitDirect(new Runnable() {
      @Override
      public void run() {
        runStoryScan();
      }
    }, "createStory");
  }

  /**
   * False until startScan has been called once; after that, true only while the last recorded scan
   * is under a day old.
   */
  public boolean shouldScan() {
    return scanned && isChargingScanDue();
  }

  /**
   * Ignored while a run is active. Flags and list clearing happen on the caller's thread before
   * the worker is queued, so each run starts from empty lists.
   */
  public void startScan() {
    if (scanning) {
      return;
    }
    scanning = true;
    scanned = true;
    imageList.clear();
    videoList.clear();
    postScanState(0);

    ThreadPoolManager.getInstance().submitDirect(new Runnable() {
      @Override
      public void run() {
        final ClsCenter center = ClsCenter.getInstance();
        Map<String, WxMediaItem> imageCacheMap = center.getPrimary().loadImages();
        Map<String, WxMediaItem> videoCacheMap = center.getSecondary().loadVideos();
        if (null != imageCacheMap) {
          String info = "imageCacheMap size：" + imageCacheMap.size();
        }
        if (null != videoCacheMap) {
          String info = "videoCacheMap size：" + videoCacheMap.size();
        }

        if (isChargingScanDue()) {
          useCachedResults(imageCacheMap, videoCacheMap);
        } else {
          scanMedia(imageCacheMap, videoCacheMap);
        }
        // Cleared before event 3 is posted, so a listener reacting to it can start a new scan.
        scanning = false;
        scanned = true;
        postScanState(3);
      }
    }, "ChargingScanner");
  }
}
