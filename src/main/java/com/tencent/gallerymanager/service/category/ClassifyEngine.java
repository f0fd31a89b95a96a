/*
 * Runs on-device category classification for local images and keeps the results in memory.
 * Qualifying images are handed in chunks to a remote classify service. Its per-path results become
 * tag ids, which are persisted on the images and recorded as image/category keys in
 * classifyResults; category lists, summaries, progress and reports are all read from that list.
 * Callbacks post Messages to a main-looper Handler, which reposts the work through postTask to a
 * single-thread executor, so queued steps run one at a time in order. A result that reports zero
 * remaining tasks ends the run. It sets the state, stores a preference flag, sends timing and
 * memory reports and posts a finish ClassifyEvent, while EventBus image events add, refresh or
 * drop results.
 */
package com.tencent.gallerymanager.service.category;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import common.foundation.platform.app.base.context.AppContextHolder;

import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.business.sceneclassify.SceneAndIdClassifyRes;
import com.tencent.gallerymanager.business.sceneclassify.SceneEngineLoader;
import com.tencent.gallerymanager.business.sceneclassify.SceneLabelMapper;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.cloud.CoordinatorManager;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.database.ImageDao;
import com.tencent.gallerymanager.database.ImageTagRepository;
import com.tencent.gallerymanager.event2.ClassifyEvent;
import com.tencent.gallerymanager.event2.CloudImagesEvent;
import com.tencent.gallerymanager.event2.ImageListEvent;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.FeatureInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.service.report.ReportData;
import com.tencent.gallerymanager.service.report.ReportFileStore;
import com.tencent.gallerymanager.service.classification.obj.ClassifyGroup;
import com.tencent.gallerymanager.service.classification.obj.ClassifySummary;
import com.tencent.gallerymanager.service.classification.obj.ImageBucket;
import com.tencent.gallerymanager.service.classification.obj.ImageIndexes;
import com.tencent.gallerymanager.service.classification.obj.ImageKey;
import com.tencent.gallerymanager.service.remotecore.ChunkIterator;
import com.tencent.gallerymanager.service.remotecore.RemoteServiceManager;
import com.tencent.gallerymanager.ui.main.classification.ClassifyReporter;
import com.tencent.gallerymanager.util.cache.ThreadFactories;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The constructor registers each instance with the default EventBus, so the bus keeps a reference
 * to it and delivers ImageListEvent and CloudImagesEvent to it from then on.
 */
public class ClassifyEngine {
    /**
     * Run states: IDLE from construction until startNormalClassify2 first submits a batch, NORMAL
     * while a batch is out, FINISHED once a run ends or startClassify finds nothing to do.
     */
    public static short STATE_IDLE = 0;
    public static short STATE_NORMAL = 1;
    public static short STATE_FINISHED = 2;
    /**
     * Guards the handler null check and the send in sendMessageWithArg and sendMessage.
     */
    private final Object lock = new Object();
    /**
     * Number of classification results handled in the current run; only handleClassifyResult
     * increments it, and it is reported with the elapsed time and reset to zero when a run
     * finishes.
     */
    private int handledCount;
    /**
     * True from startNormalClassify2 until a zero-remaining result arrives; resetClassify reads it
     * so an ongoing run keeps its original memory baseline.
     */
    private boolean running;
    private short state;
    /**
     * Images submitted to the remote service and not yet answered. They are added only after every
     * chunk is sent, and removed as results arrive. Removal relies on ImageInfo equality, and
     * handlePathResult removes using a new ImageInfo that carries only the path.
     */
    private HashSet<AbsImageInfo> pendingImages;
    /**
     * One ImageKey per image/category pair. It is rebuilt from stored tags at the start of each
     * run and extended as results arrive; every category query and report reads from it.
     */
    private ArrayList<ImageKey> classifyResults;
    /**
     * Set once a full classification has been started, so initClassify does not start a second
     * full pass.
     */
    private boolean initialized;
    /**
     * Separate single worker, created in initState, that runs ClassifyTask so re-tagging does not
     * block the postTask queue.
     */
    private ExecutorService executor;
    /**
     * Images that already carry flags 16, 32 and 64, collected for re-tagging from stored
     * features. After being handed to a ClassifyTask the field is set to null, and the null checks
     * in startClassify then skip collection on later runs.
     */
    private ArrayList<ImageInfo> skippedImages;
    /**
     * Timeline cutoffs in milliseconds. Each is consumed at most once, when a result arrives for
     * an image taken before it.
     */
    private ArrayList<Long> timestamps;
    /**
     * Start of the current run in milliseconds; zero means no run is being timed.
     */
    private long startTime;
    /**
     * Runs every postTask job in submission order, so the shared collections are changed by one
     * thread at a time through this path.
     */
    private ExecutorService singleExecutor;
    /**
     * Images sent one by one through requestClassify. When their result arrives, the timeline
     * event for them is suppressed.
     */
    private HashSet<ImageInfo> requestedImages;
    /**
     * Set true in the constructor, which makes postTask queue work on singleExecutor; when false,
     * tasks run inline on the caller.
     */
    private boolean useHandler;
    /**
     * Size of the most recent batch given to startNormalClassify2; it is the denominator in
     * getClassifyProgress.
     */
    private int totalCount;
    private Handler handler;

    public ClassifyEngine() {
        this.useHandler = true;
        this.totalCount = 0;
        this.state = ClassifyEngine.STATE_IDLE;
        this.startTime = 0;
        this.running = false;
        this.requestedImages = new HashSet<ImageInfo>();
        // Results arrive on the main looper and are handed over to the worker executor.
        this.handler = new Handler(Looper.getMainLooper()) {
            // Each case copies the message and defers the work to the worker. arg1 always carries
            // the remaining task count reported with the result.
            @Override
            public void handleMessage(Message msg) {
                // The Looper recycles the original Message once handleMessage returns, but the
                // Runnable runs later; copying keeps obj and arg1 valid until the copy is recycled
                // inside the task.
                final Message copy = Message.obtain();
                copy.copyFrom(msg);
                switch (copy.what) {
                    // what 0: a classified image with its tag ids, sent by classifyWithResult.
                    case 0: {
                        postTask(new Runnable() {
                            public void run() {
                                handleClassifyResult((ImageIndexes) copy.obj, 0, copy.arg1);
                                copy.recycle();
                            }
                        });
                        break;
                    }
                    // what 2: sent by ClassifyTask after it saved re-derived tags, to rebuild
                    // classifyResults from them.
                    case 2: {
                        postTask(new Runnable() {
                            public void run() {
                                loadAndClassifyAll();
                                copy.recycle();
                            }
                        });
                        break;
                    }
                    // what 3: a path that needs no further handling, for example a file that no
                    // longer exists. arg1 carries the remaining task count.
                    case 3: {
                        postTask(new Runnable() {
                            public void run() {
                                handlePathResult((String) copy.obj, 3, copy.arg1);
                                copy.recycle();
                            }
                        });
                        break;
                    }
                }
            }
        };
        // initState is queued first on the same single-thread executor, so the collections it
        // creates exist before any later postTask job runs.
        this.handledCount = 0;
        this.singleExecutor = Executors.newSingleThreadExecutor();
        this.postTask(() -> initState());
        // EventBus.register throws if the subscriber is already registered, so the check avoids a
        // second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Applies a result directly to the stored database row for the path; it does nothing if the
     * file is gone or no row exists. Scene scores set flags 16 and 64, and extra scores set flag
     * 32. New labels are merged into tagIds by set union, which drops duplicates and does not keep
     * order: for example [3,5] plus {5,7} becomes 3, 5 and 7 in hash order.
     */
    public static void saveSceneResult(String path, SceneAndIdClassifyRes result) {
        File file = new File(path);
        if (file.exists()) {
            AbsImageInfo info = ImageDao.getInstance(AppContextHolder.context).queryByPath
                    (path);
            if (info != null) {
                if (result.engineUsed && result.sceneScores != null) {
                    ImageInfoUtils.setFlag(info, 16, true);
                    ImageInfoUtils.setFlag(info, 64, true);
                    HashSet<Integer> tags = SceneLabelMapper.labelsFromScores(result
                            .sceneScores);
                    if (tags != null && tags.size() > 0) {
                        HashSet<Integer> cur = new HashSet<Integer>(info.tagIds);
                        cur.addAll(tags);
                        info.tagIds = new ArrayList<Integer>(cur);
                    }
                    // Scores are stored under the upper-cased path; findSceneInfo later matches
                    // feature names without regard to case.
                    ImageTagManager.saveTagScores(path.toUpperCase(), result.sceneScores);
                }
                if (result.hasExtraScores && result.extraScores != null) {
                    ImageInfoUtils.setFlag(info, 32, true);
                    ArrayList<Integer> tags = SceneLabelMapper.labelsForTwoScores(result
                            .extraScores);
                    if (tags != null && tags.size() > 0) {
                        HashSet<Integer> cur = new HashSet<Integer>(info.tagIds);
                        cur.addAll(tags);
                        info.tagIds = new ArrayList<Integer>(cur);
                    }
                }
                ImageManager.getInstance().persistImage(info);
            }
        }
    }

    /**
     * Handles a result by building a fresh ImageInfo from the file's metadata rather than using
     * the stored image. It sets all three flags, merges tags, then keeps only the ids that pass
     * isSecretType and posts event 30 with the first kept id, or 0 if none pass. Unlike
     * classifyWithResult, it neither persists the image nor adds keys to classifyResults. When the
     * file is missing, it takes the what 3 path.
     */
    public void handleWxResult(String path, SceneAndIdClassifyRes classifyResult, int
            handledTaskLength) {
        String pathMsg = "callBackIdAndSceneClassifyWXResult path:" + path;
        new ImageInfo();
        File file = new File(path);
        if (file.exists()) {
            ImageInfo newInfo = new ImageInfo();
            newInfo.path = path;
            ImageInfoUtils.loadMetadata(newInfo, true);
            if (classifyResult.engineUsed && classifyResult.sceneScores != null) {
                ImageInfoUtils.setFlag(newInfo, 16, true);
                ImageInfoUtils.setFlag(newInfo, 64, true);
                ImageInfoUtils.setFlag(newInfo, 32, true);
                HashSet<Integer> cur = SceneLabelMapper.labelsFromScores(classifyResult
                        .sceneScores);
                if (cur != null && cur.size() > 0) {
                    HashSet<Integer> total = new HashSet<Integer>(newInfo.tagIds);
                    total.addAll(cur);
                    newInfo.tagIds = new ArrayList<Integer>(total);
                }
                ImageTagManager.saveTagScores(path.toUpperCase(), classifyResult
                        .sceneScores);
            }
            String idMsg = "hasIdClassify=" + classifyResult.hasExtraScores;
            if (classifyResult.hasExtraScores && classifyResult.extraScores != null) {
                ImageInfoUtils.setFlag(newInfo, 32, true);
                ArrayList<Integer> tags = SceneLabelMapper.labelsForTwoScores
                        (classifyResult.extraScores);
                if (tags != null && tags.size() > 0) {
                    HashSet<Integer> cur2 = new HashSet<Integer>(newInfo.tagIds);
                    cur2.addAll(tags);
                    newInfo.tagIds = new ArrayList<Integer>(cur2);
                }
            }
            // Uses ImageInfo equality to drop the image from the pending set; the null check
            // covers calls that arrive before initState has run.
            if (this.pendingImages != null) {
                this.pendingImages.remove(newInfo);
            }
            ArrayList<Integer> classForIds = newInfo.tagIds;
            ArrayList<Integer> classIds = new ArrayList<Integer>();
            // When tagIds is null, no event is posted at all, and that includes the finish event
            // for a zero remaining count.
            if (classForIds != null) {
                for (final Integer classForId : classForIds) {
                    int classId = classForId;
                    String idLog = "classifyid=" + classId;
                    if (ImageListUtils.isSecretType(classId)) {
                        classIds.add(classId);
                    }
                }
                newInfo.tagIds = classIds;
                int firstId = 0;
                if (!classIds.isEmpty()) {
                    firstId = classIds.get(0);
                }
                ImageBucket bucket = new ImageBucket(firstId, newInfo);
                ClassifyEvent event = new ClassifyEvent(30, bucket, this
                        .getClassifyProgress());
                EventBus.getDefault().post(event);
                // Zero remaining tasks means this was the last result, so the finish report,
                // preference flag and finish event follow. This path does not change state or
                // running.
                if (handledTaskLength == 0) {
                    this.reportFinish();
                    PrefStore.getInstance().putBoolean("T_I_C_F", true);
                    EventBus.getDefault().post(new ClassifyEvent(1, null));
                }
                String sendMsg = "Send EventBus msg:" + path;
            }
            return;
        }
        this.sendMessageWithArg(3, handledTaskLength, path);
    }

    /**
     * Applies a remote result to the cached image for the path. If the image is not cached but the
     * file exists, it is created from metadata and registered first; if the file is missing, the
     * path goes to what 3. After tags are merged and the image persisted, the full tag list is
     * sent as what 0, so handleClassifyResult updates classifyResults on the worker.
     */
    public void classifyWithResult(String path, SceneAndIdClassifyRes result, int handledTaskLength) {
        ImageInfo info = ImageManager.getInstance().getImageByPath(path);
        if (info == null) {
            File file = new File(path);
            if (!file.exists()) {
                this.sendMessageWithArg(3, handledTaskLength, path);
                return;
            }
            info = new ImageInfo();
            info.path = path;
            ImageInfoUtils.loadMetadata(info, true);
            ImageManager.getInstance().addOrUpdateImage(info);
        }
        // All three flags are set together here. startClassify treats an image with 16, 32 and 64
        // as done and does not resubmit it.
        if (result.engineUsed && result.sceneScores != null) {
            ImageInfoUtils.setFlag(info, 16, true);
            ImageInfoUtils.setFlag(info, 64, true);
            ImageInfoUtils.setFlag(info, 32, true);
            HashSet<Integer> cur = SceneLabelMapper.labelsFromScores(result.sceneScores);
            if (cur != null && cur.size() > 0) {
                HashSet<Integer> total = new HashSet<Integer>(info.tagIds);
                total.addAll(cur);
                info.tagIds = new ArrayList<Integer>(total);
            }
            ImageTagManager.saveTagScores(path.toUpperCase(), result.sceneScores);
        }
        if (result.hasExtraScores && result.extraScores != null) {
            ImageInfoUtils.setFlag(info, 32, true);
            ArrayList<Integer> tags = SceneLabelMapper.labelsForTwoScores(result
                    .extraScores);
            if (tags != null && tags.size() > 0) {
                HashSet<Integer> cur2 = new HashSet<Integer>(info.tagIds);
                cur2.addAll(tags);
                info.tagIds = new ArrayList<Integer>(cur2);
            }
        }
        ImageManager.getInstance().persistImage(info);
        this.sendMessageWithArg(0, handledTaskLength, new ImageIndexes(info,
                info.tagIds));
    }

    /**
     * Marks a path as processed without any tags. Setting all three flags stops startClassify from
     * resubmitting it; the path then goes through what 3 to clear the pending entry and count
     * down.
     */
    public void classifyPath(String path, int handledTaskLength) {
        ImageInfo info = ImageManager.getInstance().getImageByPath(path);
        if (info == null) {
            File file = new File(path);
            if (!file.exists()) {
                this.sendMessageWithArg(3, handledTaskLength, path);
                return;
            }
            info = new ImageInfo();
            info.path = path;
            ImageInfoUtils.loadMetadata(info, true);
            ImageManager.getInstance().addOrUpdateImage(info);
        }
        ImageInfoUtils.setFlag(info, 16, true);
        ImageInfoUtils.setFlag(info, 64, true);
        ImageInfoUtils.setFlag(info, 32, true);
        ImageManager.getInstance().persistImage(info);
        this.sendMessageWithArg(3, handledTaskLength, path);
    }

    /**
     * Forwards arg unchanged as the remaining task count, so an arg of 0 ends the run in
     * handlePathResult.
     */
    public void markPathInvalid(String path, int arg) {
        this.sendMessageWithArg(3, arg, path);
    }

    /**
     * Every handler call passes type 3. The path is removed from pendingImages, and a remaining
     * count of zero finishes the run. The reported elapsed time is now minus startTime: a start of
     * 1000 and a finish of 4500 report 3500 ms, along with handledCount, which this path never
     * increments.
     */
    private void handlePathResult(String path, int type, int handledTaskLength) {
        AbsImageInfo info = new ImageInfo();
        info.path = path;
        if (type == 3) {
            this.pendingImages.remove(info);
            if (handledTaskLength == 0) {
                this.running = false;
                this.state = ClassifyEngine.STATE_FINISHED;
                this.reportFinish();
                PrefStore.getInstance().putBoolean("T_I_C_F", true);
                EventBus.getDefault().post(new ClassifyEvent(1, null));
                final long finishTime = System.currentTimeMillis();
                final String log = "and _classify finish....... handlecount=" + this
                        .handledCount + " time=" + (finishTime - this.startTime);
                ReportFacade.addParamValues(80494, ReportKeys.buildLongKey(this.handledCount,
                        finishTime - this.startTime));
                BeaconReporter.reportYoutuTime(this.handledCount, finishTime - this.startTime);
                this.handledCount = 0;
                this.startTime = 0L;
            }
        }
    }

    // Rebuilds the in-memory classify results from the tags stored on local images.
    private void loadAndClassifyAll() {
        // The filter string is passed to ImageManager as is. An empty result leaves
        // classifyResults and the finish state untouched.
        ArrayList<ImageInfo> allImages = new ArrayList<ImageInfo>();
        allImages.addAll(ImageManager.getInstance().getLocalImages(
                "xx_media_type_timeline_no_screenshot"));
        if (allImages.size() > 0) {
            this.classifyResults.clear();
            for (AbsImageInfo info : allImages) {
                ArrayList<Integer> tagIds = info.tagIds;
                if (tagIds != null && tagIds.size() > 0) {
                    for (int i = 0; i < info.tagIds.size(); ++i) {
                        final int classifyId = info.tagIds.get(i);
                        // Negative ids and the two excluded ids are never made into keys;
                        // startClassify applies the same filter.
                        if (classifyId >= 0 && classifyId != 10000 && classifyId != 10001) {
                            final ImageKey key = new ImageKey(info, (int) info.tagIds.get(i));
                            this.classifyResults.add(key);
                        }
                    }
                }
            }
            // running is cleared but state is not changed here, and handledCount and startTime are
            // not reset.
            this.running = false;
            this.reportFinish();
            PrefStore.getInstance().putBoolean("T_I_C_F", true);
            EventBus.getDefault().post(new ClassifyEvent(1, null));
        }
    }

    /**
     * Starts a run from a full image list. It first rebuilds classifyResults from each image's
     * stored tags. Then it selects local images that pass needsClassify, lack at least one of
     * flags 16, 32 and 64, and are not pending. Fully flagged images are collected for re-tagging
     * only when the reward-video check reported an update. Example: an image with flags 16 and 64
     * but not 32 is submitted again.
     */
    private void startClassify(ArrayList<ImageInfo> imageInfos) {
        boolean waitClassifyRV = StringListParser.isRewardVideoUpdated();
        // markRewardVideoSeen is called straight away, so only this run sees the update and
        // collects skipped images.
        if (waitClassifyRV) {
            StringListParser.markRewardVideoSeen();
        }
        if (this.classifyResults != null) {
            this.classifyResults.clear();
        }
        if (this.skippedImages != null) {
            this.skippedImages.clear();
        }
        ArrayList<ImageInfo> tempForClassifyList = new ArrayList<ImageInfo>();
        if (imageInfos != null && imageInfos.size() > 0) {
            for (ImageInfo info : imageInfos) {
                ArrayList<Integer> tagIds = info.tagIds;
                if (tagIds != null && tagIds.size() > 0) {
                    for (int i = 0; i < info.tagIds.size(); ++i) {
                        final int classifyId = info.tagIds.get(i);
                        if (classifyId >= 0 && classifyId != 10000 && classifyId != 10001) {
                            if (this.classifyResults != null) {
                                final ImageKey key = new ImageKey(info, (int) info.tagIds
                                        .get(i));
                                this.classifyResults.add(key);
                            }
                        }
                    }
                }
                if (info.isLocal() && this.needsClassify(info)) {
                    if (ImageInfoUtils.hasFlag(info, 16) && ImageInfoUtils.hasFlag(info,
                            32) && ImageInfoUtils.hasFlag(info, 64)) {
                        if (waitClassifyRV && this.skippedImages != null) {
                            this.skippedImages.add(info);
                        }
                    } else if (!this.pendingImages.contains(info)) {
                        tempForClassifyList.add(info);
                    }
                }
            }
        }
        String msg = "tempForClassifyList.size()=" + tempForClassifyList.size();
        // With nothing new to submit and nothing pending, the run finishes at once, without timing
        // reports and without touching running.
        if (tempForClassifyList.size() <= 0 && this.pendingImages.size() <= 0) {
            this.reportFinish();
            EventBus.getDefault().post(new ClassifyEvent(1, null));
            this.state = ClassifyEngine.STATE_FINISHED;
        }
        // Re-tagging runs on the separate executor, and the field is then cleared so the same list
        // is not reused.
        if (this.skippedImages != null && this.skippedImages.size() > 0) {
            final ClassifyTask task = new ClassifyTask(this.skippedImages);
            this.executor.execute(task);
            this.skippedImages = null;
        }
        // Submission happens only on API 21 and above; below that the selected images are neither
        // sent nor marked pending.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.startNormalClassify2(tempForClassifyList);
        }
    }


    /**
     * Returns the percentage done, 0 to 100, for the current batch. Remaining work comes from the
     * remote getCount: with totalCount 200 and 50 remaining, (200-50)/200*100 gives 75. If the
     * service is not connected, remaining stays 0 and the result is 100. A remaining count above
     * totalCount goes negative and is clamped to 0, and the result is 0 while totalCount is 0.
     */
    private int getClassifyProgress() {
        int progress = 0;
        if (this.totalCount > 0) {
            int reamain = 0;
            try {
                if (RemoteServiceManager.getInstance().isConnected()) {
                    final IRemoteClassifyService iRemoteClassifyService =
                            RemoteServiceManager.getInstance().getClassifyEngine();
                    if (iRemoteClassifyService != null) {
                        reamain = iRemoteClassifyService.getCount();
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            reamain = (int) (((float) (this.totalCount - reamain) / this.totalCount) * 100);
            progress = ((reamain >= 0) ? reamain : 0);
            progress = ((progress <= 100) ? progress : 100);
        }
        return progress;
    }

    /**
     * True when any of the given ids has no key in classifyResults yet. handleClassifyResult calls
     * it before adding the result's keys; calling it afterward would always return false.
     */
    private boolean hasNewClassIds(final ArrayList<Integer> pendingClassIds) {
        boolean hasNewId = false;
        final HashSet<Integer> originalClassIds = new HashSet<Integer>();
        if (this.classifyResults != null && this.classifyResults.size() > 0) {
            for (final ImageKey key : this.classifyResults) {
                originalClassIds.add(key.classifyId);
            }
        }
        for (final int id : pendingClassIds) {
            if (!originalClassIds.contains(id)) {
                hasNewId = true;
                break;
            }
        }
        return hasNewId;
    }

    /**
     * Folds one classification result into classifyResults; the handler passes type 0. Keys are
     * added only when they are not already present. Each key whose category passes isSecretType
     * posts event 0 with the current progress, and event 9 is posted at most once per result, when
     * it brought a category not seen before. A zero remaining count then ends the run and sends
     * timing and free-memory reports.
     */
    private void handleClassifyResult(final ImageIndexes result, final int type, final int
            handledTaskLength) {
        if (result != null && result.image != null) {
            ++this.handledCount;
            if (type == 0) {
                this.pendingImages.remove(result.image);
            }
            if (result.indexes != null && result.indexes.size() > 0) {
                boolean hasNewCategory = this.hasNewClassIds(result.indexes);
                for (int i = 0; i < result.indexes.size(); ++i) {
                    final ImageKey key = new ImageKey(result.image, (int) result.indexes.get(i));
                    if (!ImageListUtils.containsClassify(this.classifyResults, key)) {
                        this.classifyResults.add(key);
                    }
                    if (ImageListUtils.isSecretType(key.classifyId)) {
                        final ImageBucket bucket = new ImageBucket(key.classifyId, key.image);
                        final ClassifyEvent event = new ClassifyEvent(0, bucket, this
                                .getClassifyProgress());
                        EventBus.getDefault().post(event);
                    }
                    if (hasNewCategory) {
                        EventBus.getDefault().post(new ClassifyEvent(9, null));
                        hasNewCategory = false;
                    }
                }
            }
            // Timeline check: the first cutoff later than the image's taken date posts event 13
            // and is removed, unless the image came through requestClassify. Example: a single
            // cutoff T and an image taken before T fire once, and later images find the list
            // empty.
            if (type == 0) {
                final boolean imageInRequestList = this.requestedImages.remove(result.image);
                if (this.timestamps != null && this.timestamps.size() > 0) {
                    final Iterator<Long> iterator = this.timestamps.iterator();
                    while (iterator.hasNext()) {
                        final long timestamp = iterator.next();
                        if (timestamp <= ImageInfoUtils.getTakenDate(result.image)) {
                            continue;
                        }
                        if (imageInRequestList) {
                            continue;
                        }
                        final ClassifyEvent event2 = new ClassifyEvent(13, timestamp);
                        EventBus.getDefault().post(event2);
                        final String msg = "send new EVENT_CLASSIFY_NEW_CLASSIFY ! TIMELINE : " +
                                timestamp;
                        iterator.remove();
                        break;
                    }
                }
                // The finish branch sits inside type 0, so only results from what 0 can end the
                // run here.
                if (handledTaskLength == 0) {
                    this.running = false;
                    this.state = ClassifyEngine.STATE_FINISHED;
                    this.reportFinish();
                    PrefStore.getInstance().putBoolean("T_I_C_F", true);
                    EventBus.getDefault().post(new ClassifyEvent(1, null));
                    final long finishTime = System.currentTimeMillis();
                    final String log = "and _classify finish....... handlecount=" + this
                            .handledCount + " time=" + (finishTime - this.startTime);
                    ReportFacade.addParamValues(80494, ReportKeys.buildLongKey(this.handledCount,
                            finishTime - this.startTime));
                    BeaconReporter.reportYoutuTime(this.handledCount, finishTime - this.startTime);
                    this.handledCount = 0;
                    this.startTime = 0L;
                    ReportFacade.addParamValues(80289, ReportKeys.buildTimedKey(3, Runtime
                            .getRuntime().freeMemory()));
                    BeaconReporter.reportSceneMemory(1, BeaconReporter
                            .getStartTime(), Runtime.getRuntime().freeMemory());
                }
            }
        }
    }

    /**
     * A key is valid when its category matches. Category 14 is excluded for images that also carry
     * tag 2000: a key for 14 on an image tagged [14, 2000] returns false.
     */
    private boolean isValidResult(final ImageKey key, final int classifyId) {
        if (key != null && key.classifyId == classifyId) {
            if (key.image != null) {
                final ArrayList<Integer> tags = key.image.tagIds;
                if (tags != null && classifyId == 14 && tags.contains(2000)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Drops every key whose image key matches a given image, ignoring case, and also removes the
     * image from pendingImages. Removed images are grouped by category, and event 3 is posted for
     * each category that passes isSecretType. Stored tag info for the whole input list is then
     * deleted, including images that had no keys. Null entries are skipped.
     */
    private void removeClassifyResults(final ArrayList<AbsImageInfo> images) {
        if (images != null && images.size() > 0) {
            final HashMap<Integer, ArrayList<AbsImageInfo>> categoryImages = new HashMap<Integer,
                    ArrayList<AbsImageInfo>>();
            for (final AbsImageInfo imageInfo : images) {
                if (imageInfo == null) {
                    continue;
                }
                this.pendingImages.remove(imageInfo);
                // Removing through the iterator avoids ConcurrentModificationException while
                // scanning classifyResults.
                final Iterator<ImageKey> iterator = this.classifyResults.iterator();
                while (iterator.hasNext()) {
                    final ImageKey key = iterator.next();
                    if (key.image == null || !key.image.getKey().equalsIgnoreCase(imageInfo
                            .getKey())) {
                        continue;
                    }
                    iterator.remove();
                    final Integer categoryId = new Integer(key.classifyId);
                    ArrayList<AbsImageInfo> imageList = categoryImages.get(categoryId);
                    if (imageList == null) {
                        imageList = new ArrayList<AbsImageInfo>();
                        categoryImages.put(categoryId, imageList);
                    }
                    imageList.add(key.image);
                }
            }
            for (final Map.Entry<Integer, ArrayList<AbsImageInfo>> entry : categoryImages
                    .entrySet()) {
                final int id = entry.getKey();
                final ArrayList<AbsImageInfo> imageList = entry.getValue();
                if (ImageListUtils.isSecretType(id)) {
                    final ImageBucket bucket = new ImageBucket(id, imageList);
                    EventBus.getDefault().post(new ClassifyEvent(3, bucket));
                }
            }
            ImageTagManager.deleteTagInfos(images);
        }
    }

    /**
     * Linear search matching the feature name to the image key without regard to case; returns
     * null when nothing matches. ClassifyTask calls it once per image, so its cost is images times
     * features.
     */
    private FeatureInfo findSceneInfo(final ArrayList<FeatureInfo> all, final AbsImageInfo
            image) {
        for (final FeatureInfo info : all) {
            final String featurePath = image.getKey();
            if (info.name != null && featurePath != null && info.name.equalsIgnoreCase
                    (featurePath)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Returns the coordinator's own list for the key, not a copy, so changes made by a caller
     * reach the shared map. It returns null for an empty key, an empty map or an unknown key.
     */
    public ArrayList<AbsImageInfo> getImagesByKey(final String key) {
        if (!TextUtils.isEmpty(key)) {
            final HashMap<String, ArrayList<AbsImageInfo>> map = CoordinatorManager.getInstance
                    ().getClassifiedImages();
            if (map != null && map.size() > 0) {
                return map.get(key);
            }
        }
        return null;
    }

    public void initClassifyAsync() {
        this.postTask(() -> initClassify());
    }

    /**
     * False when the service is disconnected, unavailable, or throws RemoteException.
     */
    private boolean isRemoteRunning() {
        boolean running = false;
        try {
            if (RemoteServiceManager.getInstance().isConnected()) {
                final IRemoteClassifyService iRemoteClassifyService = RemoteServiceManager
                        .getInstance().getClassifyEngine();
                if (iRemoteClassifyService != null) {
                    running = iRemoteClassifyService.isRunning();
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return running;
    }

    /**
     * After construction, state is only ever set to NORMAL or FINISHED. Once any run has started,
     * the result depends only on the remote running flag.
     */
    public boolean isClassifying() {
        return this.isRemoteRunning() && this.state != ClassifyEngine.STATE_IDLE;
    }

    /**
     * Only static images whose path is not a screenshot qualify; null gives false.
     */
    private boolean isEligibleForAdd(AbsImageInfo imageInfo) {
        if (imageInfo != null && ImageInfoUtils.isStaticImage(imageInfo) &&
                !ImageInfoUtils.isScreenshotByPath(imageInfo)) {
            return true;
        }
        return false;
    }

    public void updateResultsAsync(final ArrayList<ImageInfo> images) {
        this.postTask(() -> updateClassifyResults(images));
    }

    /**
     * Fills summaries for the given groups from classifyResults. Each valid key increments its
     * category summary's position, which is used here as a count, and moves the cover to the
     * latest taken image. Example: two valid keys for one category taken at 100 and 300 add 2 and
     * make the 300 image the cover. It iterates over a copy because the worker may change the list
     * meanwhile.
     */
    public void countSummaries(final ArrayList<ClassifyGroup> groups) {
        if (groups != null && groups.size() > 0) {
            HashMap<Integer, ClassifySummary> map = ClassifySummaryBuilder.buildSummaryMap
                    (groups);
            if (map != null) {
                if (this.classifyResults != null && this.classifyResults.size() > 0) {
                    final ArrayList<ImageKey> keys = new ArrayList<ImageKey>(this
                            .classifyResults);
                    for (final ImageKey key : keys) {
                        if (key != null && key.image != null) {
                            final ClassifySummary summary = map.get(key.classifyId);
                            if (summary != null && this.isValidResult(key, key.classifyId)) {
                                final ClassifySummary classifySummary = summary;
                                ++classifySummary.position;
                                if (summary.cover == null) {
                                    summary.cover = key.image;
                                } else if (ImageInfoUtils.getTakenDate(key.image) - ImageInfoUtils
                                        .getTakenDate(summary.cover) > 0L) {
                                    summary.cover = key.image;
                                }
                            }
                        }
                    }
                }
                map.clear();
            }
        }
    }

    public void resetAsync() {
        this.postTask(() -> resetClassifyIfReady());
    }

    /**
     * Loads the scene engine and stops if it is not loaded. On the first call with a non-empty
     * library, it marks the engine initialized and starts a full run; with an empty library,
     * initialized stays false, so a later call retries. Once initialized and with nothing pending,
     * it stores the finish flag and posts the finish event. The first time the T_I_C_F_R_I
     * preference is not set, it also runs one full reset.
     */
    private void initClassify() {
        SceneEngineLoader.getInstance().load();
        if (SceneEngineLoader.getInstance().isLoaded()) {
            final String msg = "initClassify() mIsInitClassify=" + this.initialized;
            if (!this.initialized) {
                final ArrayList<ImageInfo> allImages = ImageManager.getInstance().getLocalImages
                        ("xx_media_type_timeline_no_screenshot");
                if (allImages.size() > 0) {
                    final String allImageListSize = "initClassify imageInfos.size = " +
                            allImages.size();
                    ReportFacade.addParamValues(80289, ReportKeys.buildTimedKey(2, Runtime
                            .getRuntime().freeMemory()));
                    BeaconReporter.setStartTime(Runtime.getRuntime().freeMemory());
                    this.initialized = true;
                    this.startClassify(allImages);
                }
            } else if (this.pendingImages.size() <= 0) {
                PrefStore.getInstance().putBoolean("T_I_C_F", true);
                EventBus.getDefault().post(new ClassifyEvent(1, null));
                final boolean isReset = PrefStore.getInstance().getBoolean("T_I_C_F_R_I", false);
                if (!isReset) {
                    PrefStore.getInstance().putBoolean("T_I_C_F_R_I", true);
                    this.resetClassify();
                }
            }
        }
    }

    /**
     * An image needs classifying only when it is not a video, screenshot, small image, GIF or
     * favorite, its file exists, and both sides are at least 180 px; a 200x150 image is rejected.
     * The argument must be an ImageInfo, since the cast for isSmallImage would otherwise throw
     * ClassCastException.
     */
    private boolean needsClassify(AbsImageInfo image) {
        if (!ImageInfoUtils.isVideo(image)) {
            if (!ImageInfoUtils.isScreenshotByPath(image)) {
                if (!ImageInfoUtils.isSmallImage((ImageInfo) image)) {
                    if (!ImageInfoUtils.isGif(image)) {
                        if (!image.favorite) {
                            final File file = new File(image.path);
                            if (file.exists() && image.width >= 180 && image.height >= 180) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Only events with count 2 are acted on; the removal itself runs on the worker through
     * postTask.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final CloudImagesEvent event) {
        if (event.count == 2) {
            this.postTask(new Runnable() {
                @Override
                public void run() {
                    removeClassifyResults((ArrayList) event.images);
                }
            });
        }
    }

    public void removeImageResultsAsync(final ArrayList<AbsImageInfo> images) {
        this.postTask(new Runnable() {
            @Override
            public void run() {
                removeClassifyResults(images);
            }
        });
    }

    /**
     * Reports images whose data changed without altering classifyResults. Each image's keys are
     * found by a case-insensitive match on the key and grouped by category, and event 5 is posted
     * for each category that passes isSecretType.
     */
    private void updateClassifyResults(final ArrayList<ImageInfo> images) {
        if (images != null && images.size() > 0) {
            final Map<Integer, ArrayList<AbsImageInfo>> map = new HashMap<Integer,
                    ArrayList<AbsImageInfo>>();
            for (int i = 0; i < images.size(); ++i) {
                final ImageInfo imageInfo = images.get(i);
                if (imageInfo != null) {
                    for (final ImageKey key : this.classifyResults) {
                        if (key.image.getKey().equalsIgnoreCase(imageInfo.getKey())) {
                            final Integer classifyId = key.classifyId;
                            ArrayList<AbsImageInfo> imageList = map.get(classifyId);
                            if (imageList == null) {
                                imageList = new ArrayList<AbsImageInfo>();
                                map.put(classifyId, imageList);
                            }
                            imageList.add(key.image);
                        }
                    }
                }
            }
            for (final Map.Entry<Integer, ArrayList<AbsImageInfo>> entry : map.entrySet()) {
                final int category = entry.getKey();
                final ArrayList<AbsImageInfo> imageList = entry.getValue();
                if (ImageListUtils.isSecretType(category)) {
                    final ImageBucket bucket = new ImageBucket(category, imageList);
                    EventBus.getDefault().post(new ClassifyEvent(5, bucket));
                }
            }
        }
    }

    /**
     * Refreshes changed images: the first result image matching each one through isSameImage is
     * collected, its results are removed, and the new images are re-added. Removal must come
     * first, since addClassifySyncList skips images already in classifyResults or pendingImages.
     */
    public void updateImagesAsync(final ArrayList<ImageInfo> images) {
        this.postTask(new Runnable() {
            @Override
            public void run() {
                if (images != null && images.size() > 0) {
                    final ArrayList<AbsImageInfo> oldImages = new ArrayList<AbsImageInfo>();
                    for (int i = 0; i < images.size(); ++i) {
                        final ImageInfo imageInfo = images.get(i);
                        if (imageInfo != null) {
                            for (final ImageKey key : classifyResults) {
                                if (imageInfo.isSameImage(key.image)) {
                                    oldImages.add(key.image);
                                    break;
                                }
                            }
                        }
                    }
                    removeClassifyResults(oldImages);
                    addClassifySyncList(images);
                }
            }
        });
    }

    /**
     * Creates the re-tagging executor and all result collections, and seeds one timeline cutoff.
     * Every other method on the worker assumes these fields exist, which is why the constructor
     * queues this call first.
     */
    private void initState() {
        this.executor = Executors.newSingleThreadExecutor(ThreadFactories.newNamedFactory
                ("ClassifyEngine", 19));
        SceneEngineLoader.getInstance().load();
        this.pendingImages = new HashSet<AbsImageInfo>();
        this.skippedImages = new ArrayList<ImageInfo>();
        this.classifyResults = new ArrayList<ImageKey>();
        this.timestamps = new ArrayList<Long>();
        this.initialized = false;
        this.timestamps.add(1514735999000L);
    }

    private void addClassifySync(final ArrayList<ImageInfo> images) {
        this.addClassifySyncList(images);
    }

    public void addClassifyAsync(final ArrayList<ImageInfo> images) {
        this.postTask(() -> addClassifySync(images));
    }

    /**
     * Flattens every category list from the coordinator and sorts the result by time. An image
     * listed under several categories appears once per list, and the method returns null when the
     * map is empty.
     */
    public ArrayList<AbsImageInfo> getAllImages() {
        final HashMap<String, ArrayList<AbsImageInfo>> map = CoordinatorManager.getInstance()
                .getClassifiedImages();
        ArrayList<AbsImageInfo> rstImages = null;
        if (map != null && map.size() > 0) {
            final Collection<ArrayList<AbsImageInfo>> collection = map.values();
            if (collection != null) {
                rstImages = new ArrayList<AbsImageInfo>();
                for (final ArrayList<AbsImageInfo> images : collection) {
                    rstImages.addAll(images);
                }
            }
        }
        if (rstImages != null) {
            Collections.sort(rstImages, new ImageListUtils.ImageTimeComparator());
        }
        return rstImages;
    }

    /**
     * Never returns null: it filters a snapshot of classifyResults with isValidResult and sorts by
     * time. Example: classifyId 14 leaves out images tagged 2000.
     */
    public ArrayList<AbsImageInfo> getClassifyList(final int classifyId) {
        final ArrayList<AbsImageInfo> images = new ArrayList<AbsImageInfo>();
        final ArrayList<ImageKey> list = new ArrayList<ImageKey>();
        if (this.classifyResults != null) {
            list.addAll(this.classifyResults);
        }
        for (final ImageKey key : list) {
            if (this.isValidResult(key, classifyId)) {
                images.add(key.image);
            }
        }
        list.clear();
        final String msg = "getClassifyList classifyId = " + classifyId + " size = " + images
                .size();
        Collections.sort(images, new ImageListUtils.ImageTimeComparator());
        return images;
    }

    /**
     * Dispatches image list events to the worker: 0 full reset, 2 add, 3 refresh results, 4
     * remove, 7 replace. Other ids are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageListEvent event) {
        switch (event.getEventId()) {
            case 0: {
                this.postTask(new Runnable() {
                    @Override
                    public void run() {
                        resetClassify();
                    }
                });
                break;
            }
            case 3: {
                this.updateResultsAsync(event.imageList);
                break;
            }
            case 2: {
                this.addClassifyAsync(event.imageList);
                break;
            }
            case 7: {
                this.updateImagesAsync(event.imageList);
                break;
            }
            case 4: {
                this.removeImageResultsAsync((ArrayList) event.imageList);
                break;
            }
        }
    }

    /**
     * Builds a group from the existing groups and fills it from the coordinator's classified image
     * map, then stores its counts through reportGroupCounts. The elapsed time only goes into a
     * local string.
     */
    public void insertPlaceGroups(final ArrayList<ClassifyGroup> existGroupList) {
        final long startTime = System.currentTimeMillis();
        final HashMap<String, ArrayList<AbsImageInfo>> imageMap = CoordinatorManager.getInstance
                ().getClassifiedImages();
        final ClassifyGroup group = ClassifySummaryBuilder.getInstance().buildGroup
                (existGroupList);
        ClassifySummaryBuilder.getInstance().fillGroup(group, imageMap);
        this.reportGroupCounts(group);
        long time = System.currentTimeMillis() - startTime;
        String msg = "insertPlaceClassifyGroupByLocalImgMap time = " + time;
    }

    private void resetClassifyIfReady() {
        SceneEngineLoader.getInstance().load();
        if (SceneEngineLoader.getInstance().isLoaded()) {
            this.resetClassify();
        }
    }

    /**
     * postTask and executeSingle are the only route onto singleExecutor, so work queued through
     * them keeps its order.
     */
    private void postTask(Runnable task) {
        if (this.useHandler) {
            this.executeSingle(task);
        } else {
            task.run();
        }
    }

    /**
     * Restarts classification over all local images. The memory baseline is recorded only when no
     * run is active, so an ongoing run keeps the one it started with. A null list is accepted,
     * because startClassify checks for it.
     */
    private void resetClassify() {
        final ArrayList<ImageInfo> imageList = ImageManager.getInstance().getLocalImages
                ("xx_media_type_timeline_no_screenshot");
        if (!this.running) {
            ReportFacade.addParamValues(80289, ReportKeys.buildTimedKey(2, Runtime.getRuntime()
                    .freeMemory()));
            BeaconReporter.setStartTime(Runtime.getRuntime().freeMemory());
        }
        this.initialized = true;
        if (imageList != null) {
            final String count = "initClassify resetClassify imageInfos.size = " + imageList.size
                    ();
        }
        this.startClassify(imageList);
    }

    /**
     * Tags images with classifyId on the worker. Images that already have this key are skipped
     * entirely. For a new key, the tag is appended and the image persisted if it was missing. For
     * a local image, every cloud copy sharing its displayName is tagged and queued for upload; a
     * cloud image is queued itself. Images for which isCloud is true must be CloudImageInfo
     * instances, or the cast throws.
     */
    public void addClassifyIds(final List<AbsImageInfo> images, final int classifyId) {
        this.postTask(new Runnable() {
            @Override
            public void run() {
                if (images != null && images.size() > 0) {
                    final ArrayList<AbsImageInfo> tagAddedImages = new ArrayList<AbsImageInfo>();
                    final ArrayList<CloudImageInfo> updateList = new ArrayList<CloudImageInfo>();
                    for (final AbsImageInfo image : (List<AbsImageInfo>) images) {
                        final ImageKey imageKey = new ImageKey(image, classifyId);
                        if (!ImageListUtils.containsClassify(classifyResults, imageKey)) {
                            classifyResults.add(imageKey);
                            tagAddedImages.add(image);
                            if (!image.tagIds.contains(classifyId)) {
                                image.tagIds.add(classifyId);
                                ImageManager.getInstance().persistImage(image);
                                if (!image.isCloud()) {
                                    final ArrayList<CloudImageInfo> cloudImages = CloudImageManager
                                            .getInstance().loadImagesFor(image
                                                    .displayName);
                                    if (cloudImages != null) {
                                        for (final CloudImageInfo cloudImageInfo : cloudImages) {
                                            if (!cloudImageInfo.tagIds.contains(classifyId)) {
                                                cloudImageInfo.tagIds.add(classifyId);
                                                ImageManager.getInstance().persistImage
                                                        (cloudImageInfo);
                                                updateList.add(cloudImageInfo);
                                            }
                                        }
                                    }
                                } else {
                                    updateList.add((CloudImageInfo) image);
                                }
                            }
                        }
                    }
                    ImageTagManager.addTagToImages(tagAddedImages, classifyId);
                    // Event 2 is posted only for categories that pass isSecretType, carrying every
                    // image that got a new key.
                    if (tagAddedImages.size() > 0 && ImageListUtils.isSecretType(classifyId) &&
                            tagAddedImages.size() > 0) {
                        final ImageBucket bucket = new ImageBucket(classifyId, tagAddedImages);
                        EventBus.getDefault().post(new ClassifyEvent(2, bucket));
                    }
                    if (updateList.size() > 0) {
                        CloudImageManager.getInstance().uploadImages(updateList, null);
                    }
                }
            }
        });
    }

    /**
     * Mirror of addClassifyIds: only images whose key removeClassify actually removed are
     * processed. The tag is taken off the image and its cloud copies, changed cloud entries are
     * uploaded, and event 3 is posted for categories that pass isSecretType.
     */
    public void removeClassifyIds(final List<AbsImageInfo> images, final int classifyId) {
        this.postTask(new Runnable() {
            @Override
            public void run() {
                if (images != null && images.size() > 0) {
                    final ArrayList<AbsImageInfo> tagRemovedImages = new ArrayList<AbsImageInfo>();
                    final ArrayList<CloudImageInfo> updateList = new ArrayList<CloudImageInfo>();
                    for (final AbsImageInfo image : (List<AbsImageInfo>) images) {
                        final ImageKey imageKey = new ImageKey(image, classifyId);
                        if (ImageListUtils.removeClassify(classifyResults, imageKey)) {
                            tagRemovedImages.add(image);
                            final Integer categoryId = new Integer(classifyId);
                            // Boxing to Integer makes this List.remove(Object), which removes the
                            // value; an int would instead remove by index.
                            if (image.tagIds.remove(categoryId)) {
                                ImageManager.getInstance().persistImage(image);
                                if (!image.isCloud()) {
                                    final ArrayList<CloudImageInfo> cloudImages = CloudImageManager
                                            .getInstance().loadImagesFor(image
                                                    .displayName);
                                    if (cloudImages != null) {
                                        for (final CloudImageInfo cloudImageInfo : cloudImages) {
                                            if (cloudImageInfo.tagIds.remove(categoryId)) {
                                                ImageManager.getInstance().persistImage
                                                        (cloudImageInfo);
                                                updateList.add(cloudImageInfo);
                                            }
                                        }
                                    }
                                } else {
                                    updateList.add((CloudImageInfo) image);
                                }
                            }
                        }
                    }
                    ImageTagManager.excludeTagFromImages(tagRemovedImages, classifyId);
                    if (tagRemovedImages.size() > 0 && ImageListUtils.isSecretType(classifyId) &&
                            tagRemovedImages.size() > 0) {
                        final ImageBucket bucket = new ImageBucket(classifyId, tagRemovedImages);
                        EventBus.getDefault().post(new ClassifyEvent(3, bucket));
                    }
                    if (updateList.size() > 0) {
                        CloudImageManager.getInstance().uploadImages(updateList, null);
                    }
                }
            }
        });
    }

    /**
     * synchronized so concurrent callers neither create two executors when the field is null nor
     * race on it.
     */
    private synchronized void executeSingle(final Runnable task) {
        if (this.singleExecutor == null) {
            this.singleExecutor = Executors.newSingleThreadExecutor();
        }
        this.singleExecutor.execute(task);
    }

    /**
     * arg is stored in arg1, which the handler reads as the remaining task count; Message.obtain
     * reuses pooled messages.
     */
    private void sendMessageWithArg(final int what, final int arg, final Object obj) {
        synchronized (this.lock) {
            if (this.handler != null) {
                final Message msg = Message.obtain();
                msg.arg1 = arg;
                msg.obj = obj;
                msg.what = what;
                this.handler.sendMessage(msg);
            }
        }
    }

    /**
     * Sends without arg1, so the handler sees a remaining count of 0.
     */
    private void sendMessage(final int what, final Object obj) {
        synchronized (this.lock) {
            if (this.handler != null) {
                final Message msg = Message.obtain();
                msg.obj = obj;
                msg.what = what;
                this.handler.sendMessage(msg);
            }
        }
    }

    /**
     * Submits one image when needsClassify passes and records it in requestedImages so its result
     * skips the timeline event. It returns true whenever no RemoteException is thrown; when the
     * service is unavailable, nothing is recorded.
     */
    public boolean requestClassify(final ImageInfo image) {
        if (this.needsClassify(image)) {
            final ArrayList<ImageInfo> singleImage = new ArrayList<ImageInfo>(2);
            singleImage.add(image);
            try {
                final IRemoteClassifyService iRemoteClassifyService = RemoteServiceManager
                        .getInstance().getClassifyEngine();
                if (iRemoteClassifyService != null) {
                    iRemoteClassifyService.addImages(2, singleImage);
                    this.requestedImages.add(image);
                }
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Submits a batch in chunks through ChunkIterator once the engine is loaded and the list is
     * not empty. It sets state NORMAL, running and totalCount; startTime is kept if a run is
     * already being timed. If the service disappears mid-way or throws, the method stops before
     * marking the batch pending, while state and running stay set.
     */
    private void startNormalClassify2(final ArrayList<ImageInfo> imageInfos) {
        SceneEngineLoader.getInstance().load();
        if (imageInfos.size() > 0 && SceneEngineLoader.getInstance().isLoaded()) {
            final String msg = "startNormalClassify() " + imageInfos.size();
            this.state = ClassifyEngine.STATE_NORMAL;
            this.running = true;
            this.totalCount = imageInfos.size();
            if (this.startTime == 0L) {
                this.startTime = System.currentTimeMillis();
            }
            try {
                ChunkIterator<ImageInfo> iterator = new ChunkIterator<ImageInfo>(imageInfos);
                while (iterator.hasNext()) {
                    final IRemoteClassifyService classifyService = RemoteServiceManager
                            .getInstance().getClassifyEngine();
                    if (classifyService != null) {
                        classifyService.replaceImages(2, iterator.next());
                        final String msg2 = "startNormalClassify addDataList() " + imageInfos.size
                                ();
                    } else {
                        return;
                    }
                }
                this.pendingImages.addAll(imageInfos);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds new images to classification. Each image must be eligible, not already in
     * classifyResults, accepted by needsClassify and not pending. Submission happens only on API
     * 21 and above, like startClassify.
     */
    private void addClassifySyncList(final ArrayList<ImageInfo> imageInfos) {
        if (imageInfos != null && imageInfos.size() > 0) {
            final String size = "addImageInfoClassifySync size=" + imageInfos.size();
            final ArrayList<ImageInfo> tempImageInfos = new ArrayList<ImageInfo>();
            for (final ImageInfo image : imageInfos) {
                if (this.isEligibleForAdd(image) && !ImageListUtils.containsImage(this
                        .classifyResults, image) && this.needsClassify(image) && !this
                        .pendingImages.contains(image)) {
                    tempImageInfos.add(image);
                }
            }
            final String s1 = " data addImageInfoClassifySync size=" + tempImageInfos.size();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final String sizeString = "startNormalClassify size=" + tempImageInfos.size();
                this.startNormalClassify2(tempImageInfos);
            }
        }
    }

    public short getState() {
        return this.state;
    }

    /**
     * Stores the number of summaries and the sum of their position counts; positions 3 and 4 store
     * 2 and 7. A null group writes nothing.
     */
    private void reportGroupCounts(final ClassifyGroup placeGroup) {
        if (placeGroup != null) {
            int summarySize = 0;
            int summaryCount = 0;
            if (placeGroup.summaries != null && placeGroup.summaries.size() > 0) {
                summarySize = placeGroup.summaries.size();
                for (final ClassifySummary summary : placeGroup.summaries) {
                    summaryCount += summary.position;
                }
            }
            PrefStore.getInstance().putInt("C_P_C", summarySize);
            PrefStore.getInstance().putInt("C_P_C_P_C", summaryCount);
        }
    }

    /**
     * Counts keys on the caller's thread from a snapshot, one addToReportData call per key that
     * passes isSecretType. Saving and committing then run on the shared common pool.
     */
    private void reportFinish() {
        final ReportData report = new ReportData();
        if (this.classifyResults != null && this.classifyResults.size() > 0) {
            final ArrayList<ImageKey> copyList = new ArrayList<ImageKey>();
            copyList.addAll(this.classifyResults);
            for (final ImageKey key : copyList) {
                if (ImageListUtils.isSecretType(key.classifyId)) {
                    report.addToReportData(key.classifyId, 1);
                }
            }
        }
        ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
            @Override
            public void run() {
                ReportFileStore.saveReportList(report, true);
                ClassifyReporter.reportAll();
                ReportFacade.commit();
            }
        });
    }

    /**
     * Re-derives tags for already classified images from their stored feature records. Images
     * without a record are left unchanged.
     */
    private class ClassifyTask implements Runnable {
        private ArrayList<ImageInfo> imageList;

        private ClassifyTask(ArrayList<ImageInfo> imageInfos) {
            this.imageList = imageInfos;
        }

        @Override
        public void run() {
            try {
                // A short pause before reading the repository; any exception, interruption
                // included, is ignored.
                Thread.sleep(20L);
            } catch (Exception ex) {
            }
            if (this.imageList != null && this.imageList.size() > 0) {
                boolean changed = false;
                final ArrayList<FeatureInfo> features = ImageTagRepository.getInstance(
                        AppContextHolder.context).getAll();
                if (features != null && features.size() > 0) {
                    for (final AbsImageInfo info : this.imageList) {
                        final FeatureInfo scene = findSceneInfo(features, info);
                        if (scene != null) {
                            // These tags are kept across the re-derived tag list.
                            final ArrayList<Integer> keptTags = new ArrayList<Integer>();
                            if (info.tagIds.contains(2000)) {
                                keptTags.add(2000);
                            }
                            if (info.tagIds.contains(2001)) {
                                keptTags.add(2001);
                            }
                            if (info.tagIds.contains(2002)) {
                                keptTags.add(2002);
                            }
                            final ArrayList<Integer> tags = TagClassifier.getInstance()
                                    .classify(scene);
                            // Face ids from the record are removed from the classifier output and
                            // the record's own ids are appended; the kept tags are added after
                            // this step, so face-id removal cannot drop them.
                            this.applyTagChanges(tags, scene);
                            info.tagIds = tags;
                            // tags is the same list now held by info.tagIds, so the kept tags end
                            // up on the image.
                            tags.addAll(keptTags);
                            changed = true;
                        }
                    }
                    // The list is saved only if at least one image changed. The what 2 message
                    // then makes the worker rebuild classifyResults from the saved tags.
                    if (changed) {
                        ImageManager.getInstance().saveImageList(this.imageList);
                        sendMessage(2, null);
                    }
                }
            }
        }

        /**
         * Both loops box through Integer, so remove takes out the first equal value rather than an
         * index. Ids are appended without a duplicate check.
         */
        private void applyTagChanges(final ArrayList<Integer> tagList, final FeatureInfo scene) {
            if (tagList != null && scene != null) {
                if (scene.faceIds != null) {
                    for (final Integer id : scene.faceIds) {
                        tagList.remove(id);
                    }
                }
                if (scene.ids != null) {
                    for (final Integer id : scene.ids) {
                        tagList.add(id);
                    }
                }
            }
        }
    }
}
