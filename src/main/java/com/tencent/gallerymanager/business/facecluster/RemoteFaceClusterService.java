/*
 * Turns lists of images and videos into stored face features and cluster labels, and separately
 * re-tags the stored baby-face entries. Binder calls only enqueue work and post messages to one
 * handler thread. Messages 2 and 3 start a single ClusterThread worker, which drains featureQueue
 * ahead of frameQueue, detects faces per frame, saves features and reclusters all stored faces
 * after every 50 groups and once more before it exits. Message 4 runs clusterFacePhotos on a pool
 * thread, and requests that arrive during a pass are counted in pendingMessages and replayed. The
 * clustering flag, read and written under the frameQueue lock, keeps at most one worker alive and
 * drives isIdle.
 */
package com.tencent.gallerymanager.business.facecluster;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import app.lib.crash.report.CrashReporter;
import face.detection.FaceManager;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyFaceDbItem;
import com.tencent.gallerymanager.cloud.FaceClusterHelper;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.database.BabyFaceDao;
import com.tencent.gallerymanager.database.FaceCoverDao;
import com.tencent.gallerymanager.database.ImageExtStore;
import com.tencent.gallerymanager.facedetect.OpenCvLoader;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.permission.PermissionManager;
import com.tencent.gallerymanager.prefs.OnlineDependLoader;
import com.tencent.gallerymanager.service.remotecore.RemoteTaskBase;
import com.tencent.gallerymanager.service.remotecore.queue.DedupPriorityQueue;
import com.tencent.gallerymanager.service.remotecore.queue.LoadingSlot;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.mnn.MnnLoader;
import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Pair;

/**
 * 人脸聚类引擎.
 */
public class RemoteFaceClusterService extends RemoteTaskBase {

  /**
   * Loads frames for an image; frameQueue uses it, and processFeatureImage also calls it directly
   * for re-extraction.
   */
  private final FaceImageProcessor featureExtractor = new FaceImageProcessor();
  /**
   * Besides holding loaded frame lists, this object is the lock that guards the clustering flag,
   * worker start and worker exit.
   */
  private final LoadingSlot<List<Pair<Long, Bitmap>>> frameQueue = new LoadingSlot<>(featureExtractor);
  /**
   * Set before the pass is submitted, so a message 4 that arrives before the pool task begins is
   * queued, not started twice.
   */
  private AtomicBoolean running = new AtomicBoolean(false); // 是否正在执行聚类
  /**
   * Holds one placeholder per start request that arrived during a pass; only whether it is empty
   * matters.
   */
  private ConcurrentLinkedQueue<Object> pendingMessages = new ConcurrentLinkedQueue<>();
  private Handler handler;
  private DedupPriorityQueue<ImageInfo> featureQueue = new DedupPriorityQueue<>(new ImageManager.AbsImageInfoDateComparator());
  /**
   * True from worker start until its final exit step; isIdle reads it without the lock, hence
   * volatile.
   */
  private volatile boolean clustering = false;

  public RemoteFaceClusterService(Context context, IdleCallback idleCallback) {
    super(context, idleCallback);

    HandlerThread handlerThread = ThreadPoolManager.getInstance().createHandlerThread("FaceCluster_HandlerThread", 19);
    handlerThread.start();
    // All messages run in order on this one looper thread, so the case 4 check-then-start never
    // races with itself.
    handler = new Handler(handlerThread.getLooper(), msg -> handleClusterMessage(msg));
  }

  private void startClustering() {
    running.set(true);
    ThreadPoolManager.getInstance().execute(() -> drainPendingClusters(), "clusterFacePhoto");
  }

  private void clusterFacePhotos() {
    BabyFaceDao dao = BabyFaceDao.getInstance(AppContextHolder.CONTEXT);
    ArrayList<BabyFaceDbItem> babyFaceList = dao.queryAll(); // 所有baby
    int babyFaceSize = babyFaceList == null ? 0 : babyFaceList.size();
    String count = "clusterFacePhotos size=" + babyFaceSize;
    if (null == babyFaceList || babyFaceList.isEmpty()) {
      return;
    }

    // 遍历人脸库，只处理 age 为 0 的条目
    for (BabyFaceDbItem mBabyFaceItem : babyFaceList) {
      if (mBabyFaceItem.rectIndex != 0) {
        continue;
      }
      // A non-negative sourceType is used as a cluster label whose cover face is cropped; a
      // negative one means imageKey is an image path and clusterId is the face index within it.
      if (mBabyFaceItem.sourceType >= 0) {
        // 1. 按聚类标签取封面人脸
        ClusterItem clusterItem = FaceCoverDao.getInstance(AppContextHolder.CONTEXT).getFace(mBabyFaceItem.sourceType);
        if (null == clusterItem) {
          continue; // not exist
        }

        String path = "path=" + clusterItem.path;

        // 构造image
        ImageInfo imageInfo = new ImageInfo();
        imageInfo.path = clusterItem.path;
        ImageInfoUtils.loadMetadata(imageInfo, false);

        Bitmap bitmap = ClusterImageUtil.cropFaceBitmap(imageInfo, clusterItem.faceRect);
        boolean isUpdate = false;
        int[] info = null;
        if (bitmap != null) {
          info = FaceManager.tagBitmap(bitmap);
          // A tag result counts only with exactly two values and a first value other than -1; the
          // log line names them age and gender.
          if (info != null && info.length == 2 && info[0] != -1) {
            // Only for a first value of 0 or 1, and only when the entry's imageKey is the
            // cluster's cover path and that file is gone, is the cover image rebuilt.
            if (info[0] >= 0 && info[0] < 2) {
              if (!TextUtils.isEmpty(mBabyFaceItem.imageKey) && mBabyFaceItem.imageKey.equalsIgnoreCase(clusterItem.coverPath)) {
                File file = new File(mBabyFaceItem.imageKey);
                if (!file.exists()) {
                  // 重新生成头像
                  ClusterImageUtil.saveCoverBitmap(clusterItem, imageInfo);
                }
              }
            }

            isUpdate = BabyFaceDao.getInstance(AppContextHolder.CONTEXT).markJudgedByLabel(mBabyFaceItem.sourceType, info[0], info[1]);
          }
          // The cropped bitmap is recycled whether or not tagging succeeded.
          if (!bitmap.isRecycled()) {
            bitmap.recycle();
          }
          if (info != null && info.length == 2) {
            String retInfo =
                "age=" + info[0] + " gender=" + info[1] + " update=" + isUpdate + " label=" + mBabyFaceItem.sourceType + " path=" + imageInfo.path;
          }
        }
      } else {
        // 2. 按图片路径取人脸数据
        FaceClusterData faceCluster = ImageExtStore.getInstance(AppContextHolder.CONTEXT).getFace(mBabyFaceItem.imageKey.toUpperCase(), false);
        if (faceCluster == null) {
          String path = "path=" + mBabyFaceItem.imageKey;
          continue;
        }

        if (faceCluster.faceRects != null) {
          try {
            int faceIndex = mBabyFaceItem.clusterId;
            // faceRects is flat with four floats per face, so face n uses indices 4n to 4n+3;
            // clusterId 2 reads indices 8 to 11. An index past the end throws and the catch skips
            // the entry.
            RectF rectF = new RectF(faceCluster.faceRects[4 * faceIndex], faceCluster.faceRects[4 * faceIndex + 1],
                faceCluster.faceRects[4 * faceIndex + 2], faceCluster.faceRects[4 * faceIndex + 3]);

            // 构造image
            ImageInfo imageInfo = new ImageInfo();
            imageInfo.path = mBabyFaceItem.imageKey;
            ImageInfoUtils.loadMetadata(imageInfo, false);

            Bitmap bitmap = ClusterImageUtil.cropFaceBitmap(imageInfo, rectF);
            if (bitmap != null) {
              int info[] = FaceManager.tagBitmap(bitmap);
              boolean iSupdate = false;
              if (info != null && info.length == 2 && info[0] != -1) {
                String coverFilePath = "";
                if (info[0] >= 0 && info[0] < 2) {
                  // For any other first value coverFilePath stays empty and is still passed to
                  // markJudged.
                  coverFilePath = ClusterImageUtil.saveRectBitmap(imageInfo, rectF, faceIndex);
                }
                iSupdate = BabyFaceDao.getInstance(AppContextHolder.CONTEXT).markJudged(mBabyFaceItem.faceId, coverFilePath, info[0], info[1]);
              }
              if (!bitmap.isRecycled()) {
                bitmap.recycle();
              }
              String filterInfo =
                  "age=" + info[0] + " gender=" + info[1] + " update=" + iSupdate + " label=" + mBabyFaceItem.sourceType + " path=" + imageInfo.path;
            }
          } catch (Exception ignored) {
          }
        }
      }
    }
  }

  private boolean canRunCluster() {
    // The checks run in order and stop at the first failure; initOpenCv is called here, not only
    // tested.
    if (!PermissionManager.hasCommonPermissions(AppContextHolder.CONTEXT, Manifest.permission.READ_PHONE_STATE)) {
      return false;
    }
    if (!OpenCvLoader.initOpenCv()) {
      return false;
    }
    if (!OnlineDependLoader.isReady()) {
      return false;
    }
    if (!MnnLoader.isAvailable()) {
      return false;
    }

    return true;
  }

  /**
   * Runs one full pass, then one more per pending placeholder, polling one per loop; the first
   * poll may find nothing. If MNN is missing it clears running and leaves placeholders queued.
   */
  private void drainPendingClusters() {
    if (!MnnLoader.isAvailable()) {
      running.set(false);
      return;
    }

    if (pendingMessages != null) {
      do {
        running.set(true); // 校正标志位
        pendingMessages.poll();
        try {
          clusterFacePhotos();
        } catch (RuntimeException e) {
          e.printStackTrace();
        }
      } while (!pendingMessages.isEmpty());
    }

    // The tagger is released once, after all passes, before running is cleared and onFinish is
    // sent.
    FaceManager.releaseTagger();
    running.set(false);
    // The field is read once into a local so the null check and the call use the same reference.
    FaceClusterCallback callback = callback2;
    if (callback != null) {
      try {
        callback.onFinish();
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * 4 comes from startClustering, 2 from updateImages/addImages, and 3 from removeImages with a
   * List<ImageInfo> queued for re-extraction.
   */
  private boolean handleClusterMessage(Message msg) {
    switch (msg.what) {
      case 4:
        // While a pass runs, the request becomes a placeholder that drainPendingClusters replays
        // after the current pass.
        if (pendingMessages != null && running.get()) {
          pendingMessages.add(new Object());
        } else {
          try {
            startClustering();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        break;
      case 2:
        synchronized (frameQueue) {
          String info = "handleMessage MSG_CLUSTER " + frameQueue.size() + " " + clustering;
          // Check and set happen under the lock the worker holds when it clears the flag, so work
          // enqueued after a worker's exit is followed by a message that finds the flag false and
          // starts a new worker.
          if (frameQueue.size() > 0 && !clustering) {
            clustering = true;
            ClusterThread thread = new ClusterThread();
            thread.setName("FaceThread");
            thread.start();
            String infoStart = "MSG_CLUSTER FaceClusterClusterEngineThread start " + frameQueue.size() + " " + clustering;
          }
        }
        break;
      case 3:
        // save feature
        synchronized (frameQueue) {
          // The list from removeImages goes to featureQueue, which deduplicates entries and orders
          // them by image date.
          List<ImageInfo> info = (List<ImageInfo>) msg.obj;
          featureQueue.addAll(info);
          String infoStart = "handleMessage MSG_FEATURE_UPDATE " + featureQueue.size() + " " + clustering;
          if (featureQueue.size() > 0 && !clustering) {
            clustering = true;
            ClusterThread thread = new ClusterThread();
            thread.setName("FaceThread");
            thread.start();
            String facethread = "MSG_FEATURE_UPDATE FaceClusterClusterEngineThread start" + frameQueue.size() + " " + clustering;
          }
        }
        break;
    }
    // Returning false lets the Handler's own handleMessage run too.
    return false;
  }

  private void releaseNativeEngine() {
    FaceManager.releaseDetector();
  }

  @Override
  public IBinder onBind() {
    return binder;
  }

  private FaceClusterService.Stub binder = new FaceClusterService.Stub() {
    @Override
    public void updateImages(List<ImageInfo> images) {
      synchronized (frameQueue) {
        // Each image is enqueued as its own one-element list, whereas addImages enqueues the whole
        // list in one call.
        for (ImageInfo image : images) {
          frameQueue.enqueue(java.util.Collections.singletonList(image));
        }
      }
      RemoteFaceClusterService.this.handler.sendEmptyMessage(2);
    }

    @Override
    public void addImages(List<ImageInfo> images) {
      synchronized (frameQueue) {
        frameQueue.enqueue(images);
      }
      RemoteFaceClusterService.this.handler.sendEmptyMessage(2);
    }

    @Override
    public void removeImages(List<ImageInfo> images) {
      // No lock is taken here; the list is handed to the handler thread as message 3.
      RemoteFaceClusterService.this.handler.sendMessage(Message.obtain(RemoteFaceClusterService.this.handler, 3, images));
    }

    @Override
    public void registerCallback(FaceClusterCallback callback) {
      RemoteFaceClusterService.this.setCallback(callback);
    }

    @Override
    public void startClustering() {
      RemoteFaceClusterService.this.handler.sendEmptyMessage(4);
    }
  };

  /**
   * The only registered callback; a later registerCallback replaces it, and it stays null until
   * one is registered.
   */
  FaceClusterCallback callback2;

  private void setCallback(FaceClusterCallback callback) {
    callback2 = callback;
  }

  @Override
  public boolean isIdle() {
    return !clustering;
  }

  private class ClusterThread extends Thread {

    /**
     * Filled only by fast-mode clustering and cleared when the worker finishes, and then only if a
     * callback is registered.
     */
    ArrayList<OneFaceClusterInfo> clusteredFaces = new ArrayList<>();
    int clusterCount = 0;

    /**
     * Reclusters every stored face except labels -10 and -2, and calls the native clusterer only
     * when some face has label -9. Results are applied only if one label comes back per face. A
     * changed label is saved as is, except a new -2, which is saved as -10 so later passes drop
     * it. With input labels {3, -9} and result {3, 5}, only the second face is saved, with 5.
     */
    private void doCluster(boolean fastMode) {
      long t = System.currentTimeMillis();

      ArrayList<OneFaceClusterInfo> faceClusterData = FaceClusterHelper.getAllClusterInfos();
      ArrayList<OneFaceClusterInfo> faceInfoList = new ArrayList<>();

      int[] labels = null;
      int labelsSize = -1;
      int faceNum = faceClusterData.size();
      for (int i = 0; i < faceNum; i++) {
        int label = faceClusterData.get(i).clusterId; // 原有label
        if (label == -10 || label == -2) {
          continue;
        }
        faceInfoList.add(faceClusterData.get(i));
      }
      labelsSize = faceInfoList.size();
      labels = new int[labelsSize];
      boolean needCluster = false;
      for (int i = 0; i < faceInfoList.size(); i++) {
        labels[i] = faceInfoList.get(i).clusterId;
        if (labels[i] == -9) { // 存在标签为 -9 的人脸时才聚类
          needCluster = true;
        }
      }
      if (!needCluster) {
        return;
      }

      int[] labelRet = FaceManager.clusterFaces(faceInfoList, labels);
      if (labelRet.length == labelsSize) {
        ArrayList<OneFaceClusterInfo> updateData = new ArrayList<>();

        for (int i = 0; i < labelRet.length; i++) {
          OneFaceClusterInfo info = faceInfoList.get(i);

          // update label
          if (labelRet[i] != labels[i]) {
            if (labelRet[i] != -2) {
              info.clusterId = labelRet[i];
            } else {
              info.clusterId = -10; // 改为无效
            }
            updateData.add(info);
          }

          // Fast mode also records faces whose new label is -1 or more, counting those with a
          // non-zero createTime.
          if (fastMode && labelRet[i] >= -1) {
            clusteredFaces.add(info);
            if (info.createTime != 0) {
              clusterCount++;
            }
          }

          // Vectors are dropped after each face to free memory, after saving has no further use
          // for them.
          info.vector = null;
        }

        // Saved even when empty; onStart fires only when at least one label changed.
        FaceClusterHelper.saveClusterResults(updateData);
        if (updateData.size() > 0) {
          try {
            if (callback2 != null) {
              callback2.onStart();
            }
          } catch (RemoteException e) {
            e.printStackTrace();
          }
        }
        String costStr = "doCluster all time:" + (System.currentTimeMillis() - t);
      }
    }

    /**
     * 提取人脸并存储
     */
    private void extractFaceFeatures(Pair<ImageInfo, List<Pair<Long, Bitmap>>> imageFrames) {
      try {
        ImageInfo imageInfo = imageFrames.getFirst();
        List<Pair<Long, Bitmap>> frameList = imageFrames.getSecond();

        if (CollectionUtils.isCollectionEmpty(frameList)) {
          return;
        }

        List<FaceManager.FaceResult> faces = new ArrayList<>();

        long now = System.currentTimeMillis();

        for (Pair<Long, Bitmap> frame : frameList) {
          long ts = frame.getFirst();
          Bitmap bitmap = frame.getSecond();

          FaceManager.FaceResult[] faceInfoList = FaceManager.detectFaces(bitmap);

          if (faceInfoList != null && faceInfoList.length > 0) {
            for (FaceManager.FaceResult faceResult : faceInfoList) {
              // faceShapes holds x,y pairs, divided by frame width and height; a point at 320,240
              // in a 640x480 frame becomes 0.5,0.5.
              for (int i = 0; i < faceResult.faceShapes.length; i += 2) {
                faceResult.faceShapes[i] /= (float) bitmap.getWidth();
                faceResult.faceShapes[i + 1] /= (float) bitmap.getHeight();
              }

              // A timestamp of 0 leaves the face without a frame time.
              if (ts != 0) {
                faceResult.setFrame(ts);
              }

              faces.add(faceResult);
            }
          }

          if (!bitmap.isRecycled()) {
            // Each frame goes back to Glide's pool after detection, so the frame list must not be
            // used after this method.
            Glide.get(AppContextHolder.CONTEXT).getBitmapPool().put(bitmap);
          }
        }

        long total = System.currentTimeMillis() - now;

        FaceManager.FaceResult[] faceSet = faces.toArray(new FaceManager.FaceResult[0]);
        saveFaceInfo(imageInfo, faceSet);
        String info = "getFaceInfo face num:" + ((faceSet != null) ? faceSet.length : 0) + " run time: " + total;
      } catch (Exception e) {
        saveFaceInfo(imageFrames.getFirst(), null);
        e.printStackTrace();
        CrashReporter.report(Thread.currentThread(), e, null, null);
      }
    }

    /**
     * 存储特征数据
     */
    private void saveFaceInfo(ImageInfo image, FaceManager.FaceResult[] faceInfoList) {
      FaceClusterHelper.saveFaceFeatures(image.getKey(), faceInfoList);
    }

    private void processFeatureImage(ImageInfo image) {
      // Loads synchronously on the worker thread, outside the frameQueue slot.
      List<Pair<Long, Bitmap>> data = featureExtractor.load(image); // 提取帧
      Pair<ImageInfo, List<Pair<Long, Bitmap>>> pair = new Pair<>(image, data);
      extractFaceFeatures(pair);
    }

    @Override
    public void run() {
      android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND); // -10~19 大的是低优先级
      // If a precondition fails the worker exits with its queues untouched; the next message 2 or
      // 3 starts a new one.
      synchronized (frameQueue) {
        clustering = true;

        if (!canRunCluster()) {
          clustering = false;
          return;
        }
      }

      System.currentTimeMillis();

      Pair<ImageInfo, List<Pair<Long, Bitmap>>> mImageBitmap;
      int groupNum = 0;
      int processingInfo = 0;

      while (true) {
        try {
          // Every iteration sleeps 100 ms, and each one handles at most one feature image or one
          // frame group.
          Thread.sleep(100L);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }

        // Re-extraction has priority: one featureQueue image is handled per iteration before
        // frameQueue is looked at.
        if (featureQueue.size() > 0) {
          ImageInfo image = featureQueue.poll();
          if (image != null) {
            String filePath = image.path;
            File file = new File(filePath);
            String info = "FaceClusterClusterEngineThread updateFeature path=" + filePath;
            if (file.exists()) {
              processFeatureImage(image);
            }
          }
          continue;
        }

        synchronized (frameQueue) {
          mImageBitmap = frameQueue.takeNext();
          // A null frame group ends the worker only if featureQueue is also empty, checked under
          // the same lock that message 3 uses to add to it.
          if (mImageBitmap == null && featureQueue.size() > 0) {
            continue;
          }
          if (mImageBitmap == null) {
            // 队列已空：收尾后退出
            if (processingInfo != 0) {
              doCluster(true);
            }

            try {
              if (callback2 != null) {
                clusteredFaces.clear();
                clusterCount = 0;
                callback2.onProgress();
              }
            } catch (RemoteException e) {
              e.printStackTrace();
            }

            releaseNativeEngine();
            callback.onIdle();

            // Cleared last, still under the lock, so a later message sees false and can start a
            // fresh worker.
            clustering = false;
            return;
          }
        }

        String processStr = "FaceClusterClusterEngineThread process path=" + mImageBitmap.getFirst().path;

        // A null frame list is skipped and not counted toward the 50.
        if (mImageBitmap.getSecond() != null) {

          extractFaceFeatures(mImageBitmap);

          groupNum++;

          // 每处理 50 组做一次聚类
          if (groupNum >= 50) {
            if (processingInfo != 0) {
              doCluster(false);
              processingInfo = 0;
            }
            groupNum = 0;
            continue;
          }

          processingInfo = 1;
        }
      }
    }
  }
}
