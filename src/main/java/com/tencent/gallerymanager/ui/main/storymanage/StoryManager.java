/*
 * Keeps an in-memory cache of stories grouped by a string key (a month from the server, or
 * "latest") and refreshes it through a remote classify service. The request sends the local images
 * and the current stories. All heavy work runs on one low-priority HandlerThread: public request
 * methods and EventBus subscribers post message codes, and the handler callback dispatches them to
 * loading, reloading, saving, deleting, push checking or image removal. A successful fetch writes
 * new stories and their image keys to the database, then queues a reload that rebuilds storyMap
 * from the database. Readers get data only after dbLoaded is true; dbLoaded, isLoading and
 * isRequesting are the flags shared across threads.
 */
package com.tencent.gallerymanager.ui.main.storymanage;

import BELVELIA.ClassifyAlbumInfo;
import BELVELIA.MemoryList;
import BELVELIA.StoryGalleryList;
import BELVELIA.StoryVideoTemplate;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.backup.classify.ClassifyService;
import com.tencent.gallerymanager.backup.convert.BackupConverter;
import com.tencent.gallerymanager.business.facecluster.FaceClusterFacade;
import com.tencent.gallerymanager.database.StoryDbHelper;
import com.tencent.gallerymanager.database.StoryDetailDao;
import com.tencent.gallerymanager.database.StoryVideoDao;
import com.tencent.gallerymanager.event2.BabyInfoChangedEvent;
import com.tencent.gallerymanager.event2.ClassifyEvent;
import com.tencent.gallerymanager.event2.ImageListEvent;
import com.tencent.gallerymanager.event2.MediaEvent;
import com.tencent.gallerymanager.event2.ResultEvent;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.classify.ClassifyManager;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.notification.CleanNotiTask;
import com.tencent.gallerymanager.notification.ShortcutNotifier;
import com.tencent.gallerymanager.module.push.StoryPushChecker;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;
import com.tencent.gallerymanager.photobackup.sdk.object.PhotoInfo2;
import com.tencent.gallerymanager.photobackup.sdk.object.StoryListResult;
import com.tencent.gallerymanager.photobackup.sdk.object.StoryParamsInfo;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.service.category.ClassifyEngine;
import com.tencent.gallerymanager.ui.main.story.object.StoryDbItem;
import com.tencent.gallerymanager.ui.main.story.video.object.StoryVideoPiece;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.MobileInfoFactory;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.gallerymanager.util.TimelineDateUtil;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.push.data.PushDataHelper;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton. The constructor starts the worker thread and registers with EventBus,
 * so an instance receives events from creation until release() unregisters it and clears
 * sInstance.
 */
public class StoryManager {

    // constants
    private static final String TAG = "c";

    /**
     * Message codes for workHandler's msg.what. NOTICE (0) makes loadStory skip the needRefresh
     * check, while REFRESH (1) requests only when needRefresh passes; the values are only compared
     * inside the handler callback.
     */
    private static final int EV_WORK_STORY_NOTICE = 0;
    private static final int EV_WORK_RELOAD_STORY = -1;
    private static final int EV_WORK_REFRESH_STORY = 1;
    private static final int EV_WORK_SAVE_STORY = 2;
    private static final int EV_WORK_DELETE_STORY = 3;
    private static final int EV_WORK_CHECK_PUSH = 4;
    private static final int EV_WORK_IMG_CHANGE = 5;

    /**
     * Volatile so the double-checked locking in getInstance sees a fully built instance; release()
     * sets it back to null so the next getInstance builds a fresh manager.
     */
    private static volatile StoryManager sInstance = null;
    // variables
    private final Object lock = new Object();
    /**
     * Maps a remoteKey to that key's stories; loadStoriesFromDb only puts in stories with at least
     * three local images. It is guarded by synchronizing on the map itself. The lists are
     * CopyOnWriteArrayList so a caller holding one from getStoriesByMonth can iterate it while
     * removeImagesFromStories removes items from the same list.
     */
    private final HashMap<String, CopyOnWriteArrayList<StoryDbItem>> storyMap = new HashMap<>();
    HandlerThread workerThread;
    private Handler workHandler;
    // 是否数据库已经缓存了内容
    private AtomicBoolean dbLoaded = new AtomicBoolean(false);
    /**
     * Set while loadStoriesFromDb runs so a second call returns at once instead of loading twice;
     * also exposed through isLoadingStory.
     */
    private AtomicBoolean isLoading = new AtomicBoolean(false);
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private AtomicBoolean isRequesting = new AtomicBoolean(false); // 正在请求故事


    private StoryManager() {
        // The thread must be started before getLooper is called, because HandlerThread.getLooper
        // returns null for a thread that is not alive.
        workerThread = ThreadPoolManager.getInstance().newHandlerThreadWithPriority("story_mgr_thread", 19);
        workerThread.start();
        // Every case runs on the worker thread, so the database and network calls below never
        // block the caller; returning false only lets the Handler fall through to its own empty
        // handleMessage.
        workHandler = new Handler(workerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case EV_WORK_STORY_NOTICE:
                        loadStory(true);
                        break;
                    case EV_WORK_REFRESH_STORY:
                        loadStory(false);
                        break;
                    case EV_WORK_RELOAD_STORY:
                        reloadStories();
                        break;
                    case EV_WORK_SAVE_STORY:
                        // Loads the cache first when it is empty, so the first save or delete on a
                        // fresh manager also leaves storyMap filled.
                        if (!isDbLoaded()) {
                            loadStoriesFromDb();
                        }
                        handleSaveStory(msg);
                        break;
                    case EV_WORK_DELETE_STORY:
                        if (!isDbLoaded()) {
                            loadStoriesFromDb();
                        }
                        handleDeleteStory(msg);
                        break;
                    case EV_WORK_CHECK_PUSH:
                        checkPushNotice();
                        break;
                    case EV_WORK_IMG_CHANGE:
                        // Only the list type is checked, not its elements; a bad cast or any
                        // exception inside removal falls back to requestLoad, which reruns the
                        // whole load path instead of patching the cache.
                        if (msg.obj instanceof ArrayList<?>) {
                            try {
                                ArrayList<ImageInfo> imageList = (ArrayList<ImageInfo>) msg.obj;
                                removeImagesFromStories(imageList);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // 重新加载故事
                                requestLoad();
                            }
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Builds the JSON text stored in StoryDbItem.remark. A null template yields "{}"; if a put
     * throws JSONException the fields added so far are still returned as a string.
     */
    private String templateToJson(StoryVideoTemplate template) {
        if (template != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("templateId", template.templateId);
                jsonObject.put("videoWording", template.videoWording);
                jsonObject.put("musicId", template.musicId);
                jsonObject.put("filterId", template.filterId);
                jsonObject.put("openWording", template.openWording);
                jsonObject.put("endWording", template.endWording);
                jsonObject.put("watermark", template.watermark);
                jsonObject.put("openstyle", template.openstyle);
                jsonObject.put("endstyle", template.endstyle);
                JSONArray array = new JSONArray(template.wordings);
                jsonObject.put("wordings", array);
                jsonObject.put("wordingFrom", template.wordingFrom);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }
        return new JSONObject().toString();
    }

    /**
     * Returns true when the first image's taken date differs from the one saved by the last
     * successful fetch, or when more than 1,200,000 ms have passed since that fetch. Example: last
     * sync at time T with the same taken date gives false at T+1,000,000 and true at T+1,300,000.
     * On a first run the saved sync time is 0, so any current clock passes. A null or empty list
     * gives false.
     */
    private boolean needRefresh(ArrayList<ImageInfo> imageInfoList) {
        // 检查图片是否变化和距上次请求的时间间隔
        if (imageInfoList != null && imageInfoList.size() > 0) {
            long imageTakenDate = ImageInfoUtils.getTakenDate(imageInfoList.get(0));
            long lastPictureTakenDate = PrefStore.getInstance().getLong("L_P_S_P_T_N", 0L);
            long lastSyncedTime = PrefStore.getInstance().getLong("L_P_S_T", 0L);
            long now = System.currentTimeMillis();
            // 20分钟
            if (now - lastSyncedTime > 1200000L || imageTakenDate != lastPictureTakenDate) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs inside the guid callback. It snapshots the cached stories, sends them with the images
     * to requestNewStory and, on retCode 0, parses and stores the returned stories. It then posts
     * the count and notification and records the sync time and taken date. With no images it
     * clears the stored image lists instead. Every path clears isRequesting and queues a reload,
     * which is what puts the new database rows into storyMap.
     */
    private void fetchStories(ArrayList<ImageInfo> imageInfoList, String guid) {
        if (imageInfoList != null && imageInfoList.size() > 0) {
            // 获取内存中的所有故事
            ArrayList<StoryDbItem> oldStories;
            // The snapshot is taken under the lock so the long network call below runs without
            // holding storyMap.
            synchronized (storyMap) {
                oldStories = new ArrayList<>();
                Iterator<String> iterator = storyMap.keySet().iterator();
                while (iterator.hasNext()) {
                    CopyOnWriteArrayList<StoryDbItem> items = storyMap.get(iterator.next());
                    if (items != null && !items.isEmpty()) {
                        oldStories.addAll(items);
                    }
                }
            }
            int oldSize = oldStories.size();
            StoryListResult storyResponse = requestNewStory(guid, oldStories, imageInfoList);
            if (storyResponse != null && storyResponse.retCode == 0) {
                ArrayList<StoryDbItem> stories = parseStoryResponse(storyResponse);
                if (stories != null && stories.size() > 0) {
                    // 保存故事的图片
                    saveStoryPictures(stories);
                    // Only the size of the change is used, not its sign: 8 old and 11 new stories
                    // give 3, and 11 old and 8 new also give 3.
                    int count = Math.abs(oldSize - stories.size());

                    notifyNewStoryCount(count);
                    notifyNewStories(stories, oldStories);
                }
                // Written on any retCode 0, even if parsing produced no stories; after a failed
                // request these stay old, so the next loadStory passes needRefresh and asks again.
                long lastPictureTakenDate = ImageInfoUtils.getTakenDate(imageInfoList.get(0));
                PrefStore.getInstance().putLong("L_P_S_P_T_N", lastPictureTakenDate);
                PrefStore.getInstance().putLong("L_P_S_T", System
                        .currentTimeMillis());
                PrefStore.getInstance().putBoolean("T_I_S_F", true);
            }
        } else {
            // 清空无效脏数据
            cleanInvalidStories();
        }
        // Cleared before the reload is queued, in both branches, so isRequestingStory reports
        // false once the request is over.
        isRequesting.set(false);
        // 重新加载最新数据
        requestReload();
    }

    /**
     * 根据图片移除对应故事中的对应图片，如果故事少于三张图片，移除该故事
     *
     * @param deletedImages 被移除的图片
     */
    private void removeImagesFromStories(ArrayList<ImageInfo> deletedImages) {
        // Requires the cache to be loaded; otherwise the deleted images are ignored, because the
        // next database load rebuilds the cache from the updated image map anyway.
        if (deletedImages != null && !deletedImages.isEmpty()) {

            if (!isDbLoaded() || storyMap == null || storyMap.isEmpty()) {
                return;
            }
            // 保存图片
            ArrayList<ImageInfo> copyImages = new ArrayList<>(deletedImages);
            // 保存变化的故事
            ArrayList<StoryDbItem> changedStories = new ArrayList<>();
            // 保存故事的快照
            HashMap<String, CopyOnWriteArrayList<StoryDbItem>> storyInfos;
            synchronized (storyMap) {
                // Shallow copy: the map is new, but the lists and StoryDbItem objects are the live
                // cached ones. Image and story removals below therefore change the cache directly,
                // while month keys are removed only from the copy, which replaces storyMap if
                // anything changed.
                storyInfos = new HashMap<>(storyMap);
                if (storyInfos.isEmpty()) {
                    return;
                }
                // 循环遍历所有待移除图片
                Iterator<ImageInfo> iterator = copyImages.iterator();
                while (iterator.hasNext()) {

                    ImageInfo img = iterator.next();
                    if (img == null) {
                        continue;
                    }
                    // 循环遍历所有月份
                    Iterator<String> monthIterator = storyInfos.keySet().iterator();
                    while (monthIterator.hasNext()) {
                        String month = monthIterator.next();
                        // 该月的所有故事
                        CopyOnWriteArrayList<StoryDbItem> items = storyInfos.get(month);
                        if (items != null && !items.isEmpty()) {
                            for (StoryDbItem item : items) {
                                // Only stories in stage 1 are touched, the same stage that
                                // loadStoriesFromDb and convertToStoryItems assign to stories with
                                // image lists.
                                if (item.stage != 1 || item.images == null) {
                                    continue;
                                }
                                Iterator<ImageInfo> iterator1 = item.images.iterator();
                                while (iterator1.hasNext()) {
                                    ImageInfo itemImg = iterator1.next();
                                    if (itemImg == null) {
                                        continue;
                                    }
                                    // Matches by getKey, so every entry in a story with the
                                    // deleted image's key is removed, duplicates included.
                                    if (itemImg.getKey().equals(img.getKey())) {
                                        // 找到包含该图片的故事
                                        if (!changedStories.contains(item)) {
                                            changedStories.add(item);
                                        }
                                        iterator1.remove();
                                    }
                                }
                                // Removing from a CopyOnWriteArrayList inside its own for-each is
                                // allowed because the iterator walks a snapshot. A story left
                                // with, say, 2 of its 3 images is dropped here and announced with
                                // ResultEvent 9 and its id.
                                if (item.images.size() < 3) {
                                    items.remove(item);
                                    // 发消息，故事已经消失
                                    EventBus.getDefault().post(new ResultEvent(9, item.storyId));
                                }
                            }
                            // A key whose list became empty is removed from the copy through its
                            // own key iterator, so the keySet is never changed outside iteration.
                            if (items.isEmpty()) {
                                monthIterator.remove();
                            }

                        } else {
                            monthIterator.remove();
                        }
                    }

                }
                // 更新改变的故事
                if (changedStories.size() > 0) {
                    storyMap.clear();
                    storyMap.putAll(storyInfos);
                }
            }
            // Database writes and the UI event happen after the lock is released, so readers of
            // storyMap are not held up by disk work.
            if (changedStories.size() > 0) {
                updateStoryRecords(changedStories);
                // 刷新界面
                EventBus.getDefault().post(new ResultEvent(1));
            }
        }
    }

    /**
     * A positive count posts the total, the red-dot event and the red-dot preference. The push
     * helper is always given the count, so a count of 0 resets it.
     */
    private void notifyNewStoryCount(int count) {
        if (count > 0) {
            ResultEvent resultEvent = new ResultEvent(3);
            resultEvent.total = count;
            EventBus.getDefault().post(resultEvent);
            // 显示故事红点
            EventBus.getDefault().post(new ResultEvent(7));

            PrefStore.getInstance().putBoolean("AD_IS_RED_SSSS_D", true);
        }
        PushDataHelper.INSTANCE.setStoryNewNum(count);
    }

    /**
     * 对比新旧故事，从新出现的故事中随机挑选一个发送通知
     */
    private void notifyNewStories(ArrayList<StoryDbItem> newStories, ArrayList<StoryDbItem>
            oldStories) {
        // Runs on the common pool so string building and notifier work stay off the story thread;
        // the lists are copied inside, so callers may keep using theirs.
        ThreadPoolManager.getInstance().submitCommon(() -> {
            if (newStories == null || oldStories == null) {
                return;
            }

            // 比较差异
            ArrayList<StoryDbItem> llNew = new ArrayList<>(newStories);
            ArrayList<StoryDbItem> llOldTody = new ArrayList<>(oldStories);
            // 新故事数量不多于旧故事时不通知
            if (llNew.size() <= llOldTody.size()) {
                return;
            }
            // removeAll drops any new story that equals an old one by StoryDbItem.equals; only the
            // remainder can produce a notification.
            llNew.removeAll(llOldTody);

            ArrayList<CleanNotiTask> notiArray = new ArrayList<>(10);
            for (StoryDbItem story : llNew) {
                if (story == null) {
                    continue;
                }
                ArrayList<ImageInfo> albumList = story.images;

                if (CollectionUtils.isCollectionEmpty(albumList)) {
                    continue;
                }

                // The first image decides every date check below: times is its year and years its
                // anniversary count.
                ImageInfo imageInfo = albumList.get(0);
                int times = ImageInfoUtils.getYear(imageInfo);
                int years = ImageInfoUtils.getAnniversaryYears(imageInfo);
                // Branches on story.total, the event type copied from the server in
                // convertToStoryItems. Each typed case adds a task only when the first image falls
                // on this day in an earlier year. The default case first prefers stories whose
                // first image was taken today, then falls back to the same this-day check.
                switch (story.total) {
                    case 30:
                        if (ImageInfoUtils.isOnThisDayOfPriorYear(imageInfo)) {
                            String desc = GalleryActionUtils.getStringRes(R.string
                                    .short_cut_story_old_years);
                            String subtitle = String.format(GalleryActionUtils.getStringRes(R.string
                                    .short_cut_story_in_make_from), times, story.modifyTime);
                            notiArray.add(new CleanNotiTask(albumList, 11, 1, desc, subtitle,
                                    GalleryActionUtils.getStringRes(R.string.add_now), story.storyId,
                                    story.remoteKey));
                        }
                        break;
                    case 5:
                    case 18:
                        String desc = years == 0 ? story.title : story.title;
                        if (ImageInfoUtils.isOnThisDayOfPriorYear(imageInfo)) {
                            String subtitle = String.format(GalleryActionUtils.getStringRes(R.string
                                    .short_cut_story_you_shot), story.images.size());
                            notiArray.add(new CleanNotiTask(albumList, 9, 1, desc,
                                    subtitle, GalleryActionUtils.getStringRes(R.string.add_now),
                                    story.storyId, story.remoteKey));
                        }
                        break;
                    case 20:
                        // 聚会故事
                        if (ImageInfoUtils.isOnThisDayOfPriorYear(imageInfo)) {
                            String partyDesc = GalleryActionUtils.getStringRes(R.string.short_cut_story_party);
                            String subtitle = String.format(GalleryActionUtils.getStringRes(R.string
                                    .short_cut_story_n_year_ago), times);
                            notiArray.add(new CleanNotiTask(albumList, 8, 1, partyDesc, subtitle,
                                    GalleryActionUtils.getStringRes(R.string.add_now), story.storyId,
                                    story.remoteKey));
                        }
                        break;
                    case 17:
                        // 在某地的故事
                        if (ImageInfoUtils.isOnThisDayOfPriorYear(imageInfo)) {
                            String placeDesc = String.format(GalleryActionUtils.getStringRes(R.string
                                    .short_cut_story_in_somewhere), story.coverPath);
                            String subtitle = String.format(GalleryActionUtils.getStringRes(R.string
                                    .short_cut_story_in_somewhere_time), times,
                                    story.coverPath);
                            notiArray.add(new CleanNotiTask(albumList, 7, 1, placeDesc,
                                    subtitle, GalleryActionUtils.getStringRes(R.string.add_now)
                                    , story.storyId, story.remoteKey));
                        }
                        break;
                    case 11:
                        // 里程碑故事
                        if (ImageInfoUtils.isOnThisDayOfPriorYear(imageInfo)) {
                            String milestoneDesc = GalleryActionUtils.getStringRes(R.string
                                    .short_cut_story_your_big_things);
                            String subtitle = String.format(GalleryActionUtils.getStringRes(R.string
                                    .short_cut_story_still_know), years);
                            notiArray.add(new CleanNotiTask(albumList, 10, 1, milestoneDesc, subtitle,
                                    GalleryActionUtils.getStringRes(R.string.add_now), story.storyId,
                                    story.remoteKey));
                        }

                        break;
                    default:
                        if (CollectionUtils.isCollectionEmpty(story.images)) {
                            break;
                        }
                        // 当天故事优先
                        if (TimelineDateUtil.isSameDay(System.currentTimeMillis(), ImageInfoUtils
                                .getTakenDate(story.images.get(0)))) {
                            String todayDesc = GalleryActionUtils.getStringRes(R.string.short_cut_story_today);
                            notiArray.add(new CleanNotiTask(albumList, 6, 1, todayDesc, story
                                    .title, GalleryActionUtils.getStringRes(R.string.add_now),
                                    story.storyId, story.remoteKey));

                        }
                        // 往年今日的旧照片
                        else if (ImageInfoUtils.isOnThisDayOfPriorYear(imageInfo)) {
                            String oldDesc = GalleryActionUtils.getStringRes(R.string
                                    .short_cut_story_old_years);
                            String subtitle = String.format(GalleryActionUtils.getStringRes(R.string
                                    .short_cut_story_in_make_from), times, story.title);
                            notiArray.add(new CleanNotiTask(albumList, 11, 1, oldDesc, subtitle,
                                    GalleryActionUtils.getStringRes(R.string.add_now), story.storyId,
                                    story.remoteKey));
                        }
                        break;
                }// switch 结束
            }

            if (CollectionUtils.isCollectionEmpty(notiArray)) {
                return;
            }
            // Shuffling then taking the first entry sends one randomly chosen candidate, so at
            // most one notification is queued per fetch.
            Collections.shuffle(notiArray);
            CleanNotiTask tempNotiTask = notiArray.get(0);
            if (tempNotiTask != null) {
                ShortcutNotifier.getInstance().addTask(tempNotiTask);
            }

        }, "noti_push_check_story");

    }

    /**
     * Returns null without trying when there are no images or no network. Otherwise it makes up to
     * three blocking attempts on the calling thread and sleeps 3000 ms after each failed one,
     * including the last, so three failures add about 9 s of sleeping. Each attempt reports the
     * image count before and the return code and story count after.
     */
    private StoryListResult requestNewStory(String guid, ArrayList<StoryDbItem> oldStories,
                                            ArrayList<ImageInfo> imageInfos) {
        if (imageInfos != null && imageInfos.size() > 0 && NetworkUtils.isNetConnected
                (AppContextHolder.context)) {
            // 图片列表
            List<PhotoInfo2> pl = BackupConverter.toPhotoInfoList(imageInfos);
            // 辅助信息
            StoryParamsInfo infoPh = new StoryParamsInfo();
            infoPh.homeCity = PrefStore.getInstance().getString("H_C_U_SETTING", "");
            infoPh.babyName = PrefStore.getInstance().getString("CLSI_BBN", "");
            // The birthday is stored in milliseconds and sent as whole seconds in an int.
            infoPh.babyBirthday = (int) (PrefStore.getInstance().getLong("CLSI_BT", 0L) /
                    1000L);
            infoPh.localBabyBirthday = (int) (PrefStore.getInstance().getLong("CLSI_LBT", 0L) / 1000L);
            infoPh.localBabyName = PrefStore.getInstance().getString("CLSI_LBBN", "");

            // 将以前的故事传过去
            ArrayList<ClassifyAlbumInfo> oldAlbums = toClassifyAlbumInfos(oldStories);

            if (oldAlbums != null) {
                ClassifyService classifyService = new ClassifyService();
                int retry = 3;
                // The post-decrement runs the body for retry values 3, 2 and 1, giving three
                // attempts.
                while (retry-- > 0) {
                    int ic = 0;
                    int retcode = -1;
                    if (pl != null) {
                        ic = pl.size();
                    }
                    // 上报请求AI故事
                    ReportFacade.addParamValues(80154, ReportKeys
                            .buildVersionedKey(42, 0, ReportKeys.buildIdTripleKey(0, ic, 0)));
                    StoryListResult rsp = classifyService.classifyPhotos(pl, oldAlbums, infoPh,
                            MobileInfoFactory.buildAccountMobileInfo(guid));
                    if (rsp != null) {
                        retcode = rsp.retCode;
                    }
                    int storyNum = 0;
                    if (rsp != null && rsp.storyGalleryListData != null && rsp
                            .storyGalleryListData.storyList != null && rsp.storyGalleryListData
                            .storyList.littleStory != null) {
                        storyNum = rsp.storyGalleryListData.storyList.littleStory.size();
                    }
                    ReportFacade.addParamValues(80154, ReportKeys
                            .buildVersionedKey(42, retcode, ReportKeys.buildIdTripleKey(1, ic, storyNum)));
                    if (rsp != null && rsp.retCode == 0) {
                        return rsp;
                    } else {
                        try {
                            // sleep 3s
                            Thread.sleep(3000L);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Hands the event's list object itself to the worker thread; removeImagesFromStories copies it
     * before iterating.
     */
    private void sendImagesChanged(ArrayList<ImageInfo> images) {
        if (workHandler != null) {
            Message message = Message.obtain();
            message.what = EV_WORK_IMG_CHANGE;
            message.obj = images;
            workHandler.sendMessage(message);
        }
    }

    /**
     * Sends NOTICE, which makes loadStory request stories without the needRefresh check; used when
     * the user city, baby info or classification changes.
     */
    private void requestRefresh() {
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages((short) EV_WORK_STORY_NOTICE);
            workHandler.sendEmptyMessage(EV_WORK_STORY_NOTICE);
        }
    }

    /**
     * Synchronized on the instance, so two loads never overlap. With ignoreRequest true the
     * needRefresh gate is skipped. The database cache is loaded first so fetchStories can send the
     * existing stories as history, and isRequesting is set before the guid is fetched and cleared
     * only at the end of fetchStories.
     */
    private synchronized void loadStory(final boolean ignoreRequest) {
        // 获取本地的图片
        ArrayList<ImageInfo> imageInfoList = ImageManager.getInstance().getLocalImages
                ("xx_media_type_story");

        if (ignoreRequest || needRefresh(imageInfoList)) {
            // 加载缓存的数据
            if (!isDbLoaded()) {
                loadStoriesFromDb();
            }
            isRequesting.set(true);
            SharkNetworkManager.getInstance().fetchGuid(guid -> fetchStories(imageInfoList, guid));
        }
    }

    /**
     * Rebuilds storyMap from the database and then posts ResultEvent 1 so the UI rereads it.
     */
    private void reloadStories() {
        loadStoriesFromDb();
        // 发送新故事刷新通知
        EventBus.getDefault().post(new ResultEvent(1));
    }

    /**
     * The push check runs only when classification is finished and the face cluster version is 7;
     * otherwise the call does nothing.
     */
    private void checkPushNotice() {
        synchronized (lock) {
            if (ClassifyManager.getInstance().getClassifyState() == ClassifyEngine
                    .STATE_FINISHED && FaceClusterFacade.getInstance().getVersion() == 7) {
                Context context = AppContextHolder.context;
                new StoryPushChecker(context).check();
            }
        }
    }

    /**
     * Maps only stage-1 stories into the request format, using the reverse of the field mapping in
     * convertToStoryItems (coverPath to city, createTime to date, modifyTime to title1, and so
     * on). selected becomes isUserDel 1 or 0. An empty input gives an empty list, never null.
     */
    private ArrayList<ClassifyAlbumInfo> toClassifyAlbumInfos(ArrayList<StoryDbItem> stories) {
        ArrayList<ClassifyAlbumInfo> albumInfos = new ArrayList<>();
        for (StoryDbItem item : stories) {
            if (item.stage == 1) {
                ClassifyAlbumInfo aa = new ClassifyAlbumInfo();
                aa.city = item.coverPath;
                aa.date = item.createTime;
                aa.title1 = item.modifyTime;
                aa.title2 = item.location;
                aa.title3 = item.url;
                aa.tagId = item.count;
                aa.subtitle = item.subtitle;
                aa.isFestival = item.kind == 1;
                aa.festivalPic = item.tag;
                aa.albumName = item.title;
                aa.albumId = item.position;
                aa.isUserDel = item.selected ? 1 : 0;
                aa.eventType = item.total;
                aa.festivalId = item.version;
                aa.isMemoryStory = item.hidden;
                aa.albumList = item.getImagePaths();
                albumInfos.add(aa);
            }
        }
        return albumInfos;
    }

    /**
     * 保存故事内的图片列表
     *
     * @param stories 故事列表
     */
    private void saveStoryPictures(ArrayList<StoryDbItem> stories) {
        // Throws on the main thread because the inserts below touch the database. Stories without
        // a positive storyId are skipped, since their detail rows would have no owner.
        if (AppManager.getInstance().isMainThread()) {
            throw new IllegalThreadStateException("You can not use this method on main thread");
        }
        if (stories != null && stories.size() > 0) {
            // 存储故事内的全部图片
            for (StoryDbItem item : stories) {
                int storyId = item.storyId;
                if (storyId > 0) {
                    ArrayList<String> imgList = item.getImagePaths();
                    if (imgList != null && imgList.size() > 0) {
                        StoryDetailDao.getInstance(AppContextHolder.context).addPathsInTransaction(storyId,
                                imgList);
                    }
                }
            }
        }
    }

    /**
     * 存储一个新的StoryDbItem
     *
     * @param storyDbItem StoryDbItem
     *
     * @return 存储故事的ID，参数为null时返回-1
     */
    private int insertStoryItem(StoryDbItem storyDbItem) {
        // Writes the id returned by the database into the item and returns it. convertToStoryItems
        // keeps only items with an id above 0.
        if (AppManager.getInstance().isMainThread()) {
            throw new IllegalThreadStateException("You can not use this method on main thread");
        }
        if (storyDbItem != null) {
            return storyDbItem.storyId = StoryDbHelper.getInstance(AppContextHolder.context)
                    .insert(storyDbItem);
        }
        return -1;
    }

    /**
     * 保存故事，并保存相应的视频片段
     *
     * @param msg 携带StoryDbItem的消息
     */
    private void handleSaveStory(Message msg) {
        // Inserts the story and then its video pieces under the new id; storyMap is not changed
        // here and shows the story only after the next reload.
        if (msg.obj instanceof StoryDbItem) {
            StoryDbItem story = (StoryDbItem) msg.obj;
            // 存储故事
            Context context = AppContextHolder.context;
            story.storyId = StoryDbHelper.getInstance(context).insert(story);
            // 视频片段
            ArrayList<StoryVideoPiece> pieces = story.videoPieces;
            if (pieces != null && !pieces.isEmpty()) {
                StoryVideoDao.getInstance(context).insertPieces(story.storyId, pieces);
            }
        }
    }

    /**
     * Returns at once if a load is running. Otherwise it sorts the database stories and joins each
     * with its stored image keys through the current image map. Stories with at least three local
     * images and a non-empty remoteKey are grouped by remoteKey, and the groups replace storyMap.
     * When the database has no stories, storyMap keeps its old contents, yet dbLoaded is still set
     * true.
     */
    private void loadStoriesFromDb() {
        if (isLoading != null && !isLoading.get()) {
            // 保证不用同时加载
            if (isLoading != null) {
                isLoading.set(true);
            }
            Context context = AppContextHolder.context;
            // 从数据库获取所有的故事
            ArrayList<StoryDbItem> allStories = StoryDbHelper.getInstance(context)
                    .getAllStories();
            HashMap<String, CopyOnWriteArrayList<StoryDbItem>> temp = new HashMap<>();
            // 加载图片
            if (allStories != null && allStories.size() > 0) {
                // Sorts newest first by createTime read as an integer. If a value does not parse,
                // that side counts as 0. For example, "20" against "abc" gives t1 = 20, t2 = 0 and
                // a result of -20, so the unparsable item sorts after.
                Collections.sort(allStories, new Comparator<StoryDbItem>() {
                    @Override
                    public int compare(StoryDbItem o1, StoryDbItem o2) {
                        int t1 = 0;
                        int t2 = 0;
                        try {
                            t1 = Integer.valueOf(o1.createTime);
                        } catch (NumberFormatException e) {

                        }
                        try {
                            t2 = Integer.valueOf(o2.createTime);
                        } catch (NumberFormatException e) {

                        }
                        return t2 - t1;
                    }
                });
                // 读取所有故事的key值
                HashMap<Integer, ArrayList<String>> allDetails = StoryDetailDao.getInstance(context)
                        .queryAllDetails();
                HashMap<String, ImageInfo> imageInfoMap = ImageManager.getInstance()
                        .getImageMapCopy();
                // 遍历所有故事
                Iterator<StoryDbItem> iterator = allStories.iterator();
                while (iterator.hasNext()) {
                    StoryDbItem itemStory = iterator.next();
                    // Stories with selected set stay out of the cache entirely; iterator.remove
                    // below only trims the local list, not the database.
                    if (itemStory != null && !itemStory.selected) {
                        // Keys are upper-cased before the lookup, and keys with no local image are
                        // dropped. A story with 5 stored keys of which 3 exist locally still
                        // shows; one with only 2 matches is left out.
                        ArrayList<String> details = allDetails.get(itemStory.storyId);
                        if (details != null && details.size() > 0) {
                            itemStory.stage = 1;
                            itemStory.images = new ArrayList<ImageInfo>(details.size());
                            for (String imageKey : details) {
                                if (!TextUtils.isEmpty(imageKey)) {
                                    ImageInfo image = imageInfoMap.get(imageKey.toUpperCase());
                                    if (image != null) {
                                        itemStory.images.add(image);
                                    }
                                }
                            }
                        }
                        // 至少有三张图片的故事才展示
                        if (itemStory.images != null && itemStory.images.size() >= 3) {
                            // A story with an empty remoteKey has no group and is left out even
                            // when it has enough images.
                            if (!TextUtils.isEmpty(itemStory.remoteKey)) {
                                // 保证月份故事列表的并发安全
                                CopyOnWriteArrayList<StoryDbItem> items = temp.get(itemStory
                                        .remoteKey);
                                if (items == null) {
                                    items = new CopyOnWriteArrayList<>();
                                    temp.put(itemStory.remoteKey, items);
                                }
                                items.add(itemStory);
                            }
                        } else {
                            iterator.remove();
                        }
                    }
                }
                // 保证外部map的并发安全
                synchronized (storyMap) {
                    // If nothing qualified, storyMap becomes empty.
                    storyMap.clear();
                    storyMap.putAll(temp);
                }
            }
            if (dbLoaded != null) {
                dbLoaded.set(true);
            }
            if (isLoading != null) {
                isLoading.set(false);
            }
        }
    }

    /**
     * 清除脏数据
     */
    private void cleanInvalidStories() {
        // Deletes the image-key rows of every stored story but keeps the story rows; without
        // details, loadStoriesFromDb gives those stories no image list from the database.
        Context context = AppContextHolder.context;
        List<Integer> allStoryIds = StoryDbHelper.getInstance(context).queryAllIds();
        if (allStoryIds != null && !allStoryIds.isEmpty()) {
            // 清除所有故事中的图片列表
            StoryDetailDao.getInstance(context).deleteDetails(allStoryIds);
        }
    }

    /**
     * 将解析后的故事数据转换为StoryDbItem，并插入数据库中
     *
     * @param stories 故事列表
     *
     * @return 成功插入数据库的StoryDbItem列表
     */
    private ArrayList<StoryDbItem> convertToStoryItems(ArrayList<ClassifyAlbumInfo> stories, String
            month) {
        // The month argument becomes each item's remoteKey ("latest" for current stories). Image
        // keys are upper-cased and matched against a copy of the image map, so keys with no local
        // image are dropped. An album whose keys all miss is still inserted, with an empty image
        // list, and the cache later leaves it out for having fewer than three.
        HashMap<String, ImageInfo> latestImages = ImageManager.getInstance().getImageMapCopy();
        ArrayList<StoryDbItem> items = new ArrayList<>();
        for (ClassifyAlbumInfo album : stories) {

            if (album.albumList == null || album.albumList.size() <= 0) {
                continue;
            }
            ArrayList<ImageInfo> images = new ArrayList<>();
            StoryDbItem item = new StoryDbItem();
            item.position = album.albumId;
            // 故事名称
            item.title = album.albumName;
            // 故事副标题
            item.subtitle = album.subtitle;
            item.coverPath = album.city;
            // 时间
            item.createTime = album.date;
            item.modifyTime = album.title1;
            item.location = album.title2;
            item.url = album.title3;
            item.count = album.tagId;
            // 是否节日
            item.kind = album.isFestival ? 1 : 0;
            item.tag = album.festivalPic;
            // 故事类型
            item.total = album.eventType;
            // 是否手动删除
            item.selected = album.isUserDel == 1;
            item.stage = 1;
            item.level = album.festivalEndTime;
            item.version = album.festivalId;

            for (String key : album.albumList) {
                ImageInfo info = latestImages.get(key.toUpperCase());
                if (info == null) {
                    continue;
                }
                images.add(info);
            }
            // 保存所有的图片
            item.images = images;
            // 是否回忆故事
            item.hidden = album.isMemoryStory;
            item.remoteKey = month;
            // The template is kept as JSON text in remark, so it survives the database round trip.
            item.remark = templateToJson(album.templateInfo);
            // 插入数据库
            item.storyId = insertStoryItem(item);
            if (item.storyId > 0) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * 更新变化的故事
     *
     * @param changedStories 变化的故事
     */
    private void updateStoryRecords(ArrayList<StoryDbItem> changedStories) {
        // Uses the same three-image threshold as removeImagesFromStories: a story that still
        // qualifies gets its key rows rewritten (delete, then add the remaining paths); one that
        // does not loses both its key rows and its story row.
        if (changedStories != null && changedStories.size() > 0) {
            Context context = AppContextHolder.context;
            for (StoryDbItem item : changedStories) {
                // 如果故事里面还有足够的图片则更新
                if (item.images.size() >= 3) {
                    StoryDetailDao.getInstance(context).deleteDetail(item.storyId);
                    StoryDetailDao.getInstance(context).addPaths(item.storyId, item.stage, item
                            .getImagePaths());
                }
                // 删掉该故事
                else {
                    StoryDetailDao.getInstance(context).deleteDetail(item.storyId);
                    StoryDbHelper.getInstance(context).deleteById(item.storyId);
                }
            }
        }
    }

    /**
     * Deletes only the story row for the given id; storyMap is not touched here.
     */
    private void handleDeleteStory(Message msg) {
        if (msg != null && msg.obj instanceof Integer) {
            int storyId = (int) msg.obj;
            Context context = AppContextHolder.context;
            StoryDbHelper.getInstance(context).deleteById(storyId);
            StoryVideoDao.getInstance(context).findById(storyId);
        }
    }

    /**
     * 单例方式获取对象
     */
    public static StoryManager getInstance() {
        // Double-checked locking: the synchronized block runs only while sInstance is null, and
        // the second check stops two racing threads from both building an instance.
        if (sInstance == null) {
            synchronized (StoryManager.class) {
                if (sInstance == null) {
                    sInstance = new StoryManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 解析故事api返回的故事数据
     *
     * @param storyResponse 故事请求结果
     *
     * @return 故事列表，结果无效时为null
     */
    @SuppressWarnings("unchecked")
    private ArrayList<StoryDbItem> parseStoryResponse(StoryListResult storyResponse) {
        // Returns null for a failed or empty response. For a valid one it first clears all stored
        // image lists, then inserts current stories under "latest" and memory stories under their
        // month. The first home city is cached for getCachedCity. The result holds only stories
        // the database accepted.
        if (storyResponse == null || storyResponse.retCode != 0 || storyResponse
                .storyGalleryListData == null) {
            return null;
        }

        // 清除无效数据
        cleanInvalidStories();

        ArrayList<StoryDbItem> allStoryItems = new ArrayList<>();
        // 处理当前最新的故事
        if (storyResponse.storyGalleryListData.storyList != null && storyResponse
                .storyGalleryListData.storyList.bigStory != null && !storyResponse
                .storyGalleryListData.storyList.bigStory.isEmpty()) {
            ArrayList<StoryDbItem> latestStories = convertToStoryItems(storyResponse
                    .storyGalleryListData.storyList.bigStory, "latest");
            if (latestStories != null && !latestStories.isEmpty()) {
                allStoryItems.addAll(latestStories);
            }
        }

        // 处理以前的回忆故事
        if (storyResponse.storyGalleryListData.memoryList != null && !storyResponse
                .storyGalleryListData.memoryList.isEmpty()) {
            Iterator itM = storyResponse.storyGalleryListData.memoryList.iterator();
            while (itM.hasNext()) {
                MemoryList jt = (MemoryList) itM.next();
                if (jt == null) {
                    continue;
                }
                String month = jt.month;
                if (jt.storyList != null && !jt.storyList.isEmpty()) {
                    Iterator itJ = jt.storyList.iterator();
                    while (itJ.hasNext()) {
                        StoryGalleryList story = (StoryGalleryList) itJ.next();
                        if (story == null) {
                            continue;
                        }
                        if (story.bigStory != null && !story.bigStory.isEmpty()) {
                            ArrayList<StoryDbItem> memoryStories = convertToStoryItems(story
                                    .bigStory, month);
                            if (memoryStories != null && !memoryStories.isEmpty()) {
                                allStoryItems.addAll(memoryStories);
                            }
                        }
                    }
                }
            }
        }

        // 刷新城市
        if (storyResponse.storyGalleryListData.homeCityList != null && !storyResponse
                .storyGalleryListData.homeCityList.isEmpty()) {
            String city = storyResponse.storyGalleryListData.homeCityList.get(0);
            PrefStore.getInstance().putString("H_CR_ING", city);
        }

        return allStoryItems;
    }

    public boolean isLoadingStory() {
        return isLoading.get();
    }

    public boolean isRequestingStory() {
        return isRequesting.get();
    }

    /**
     * Queues REFRESH, which requests stories only when needRefresh says the images or the interval
     * have changed.
     */
    public void requestLoad() {
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages((short) EV_WORK_REFRESH_STORY);
            workHandler.sendEmptyMessage(EV_WORK_REFRESH_STORY);
        }
    }

    /**
     * 设置用户城市
     *
     * @param city 城市
     */
    public void setUserCity(String city) {
        // A null city is ignored. An empty string is stored, after which getHomeCity falls back to
        // the server's cached city.
        if (city != null) {
            PrefStore.getInstance().putString("H_C_U_SETTING", city);
            // 重新请求数据
            requestRefresh();
        }
    }

    /**
     * 请求加载到内存中
     */
    public void requestReload() {
        // Each call queues another full database reload; calls are not merged.
        if (workHandler != null) {
            workHandler.sendEmptyMessage(EV_WORK_RELOAD_STORY);
        }
    }

    /**
     * 延迟3s检查故事推送
     */
    public void scheduleNoticeCheck() {
        // The push check runs 3000 ms after the latest call, on the worker thread.
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages((short) EV_WORK_CHECK_PUSH);
            workHandler.sendEmptyMessageDelayed(EV_WORK_CHECK_PUSH, 3 * 1000);
        }
    }

    /**
     * Runs on an EventBus background thread. Ids 0 (except counts 1027 and 1025) and 2 queue a
     * load; id 4 with a non-empty list removes those images from cached stories.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(ImageListEvent event) {
        if (event == null) {
            return;
        }
        switch (event.getEventId()) {
            case 0:
                if (event.count != 1027 && event.count != 1025) {
                    requestLoad();
                }
                break;
            case 2:
                requestLoad();
                break;
            case 4:
                // 图片有改变
                if (event.imageList != null && event.imageList.size() > 0) {
                    sendImagesChanged(event.imageList);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // Clears pending work before quitting the looper so no queued message runs during
        // teardown. It then unregisters from EventBus, resets the cache and flags and drops the
        // singleton, so the next getInstance starts a new thread.
        final Handler tmpHandler = workHandler;
        if (tmpHandler != null) {
            tmpHandler.removeCallbacksAndMessages(null);
        }
        final Handler mainTmpHandler = mainHandler;
        if (mainTmpHandler != null) {
            mainTmpHandler.removeCallbacksAndMessages(null);
        }
        if (workerThread != null) {
            workerThread.quit();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // 重置状态
        if (storyMap != null) {
            storyMap.clear();
        }
        if (isLoading != null) {
            isLoading.set(false);
        }
        if (isRequesting != null) {
            isRequesting.set(false);
        }
        if (dbLoaded != null) {
            dbLoaded.set(false);
        }
        if (sInstance != null) {
            sInstance = null;
        }
    }

    public String getCachedCity() {
        return PrefStore.getInstance().getString("H_CR_ING", "");
    }

    /**
     * Prefers the city the user set, then the one last returned by the server, then an empty
     * string.
     */
    public String getHomeCity() {
        String city = PrefStore.getInstance().getString("H_C_U_SETTING", "");
        if (TextUtils.isEmpty(city)) {
            city = getCachedCity();
        }
        return city;
    }

    /**
     * Returns the live cached list, not a copy; the result is null before the database is loaded
     * or for an unknown key.
     */
    public CopyOnWriteArrayList<StoryDbItem> getStoriesByMonth(String monthKey) {
        if (storyMap == null || TextUtils.isEmpty(monthKey) || !isDbLoaded()) {
            return null;
        }
        synchronized (storyMap) {
            return storyMap.get(monthKey);
        }
    }

    /**
     * 获取所有可以显示的故事
     *
     * @return 故事列表，不为null
     */
    public ArrayList<StoryDbItem> getAllStories() {
        // The result list is new, but its order follows HashMap key order, not the createTime
        // sort, and its items are the cached objects themselves.
        ArrayList<StoryDbItem> targetItems = new ArrayList<>();
        if (storyMap == null || storyMap.isEmpty() || !isDbLoaded()) {
            return targetItems;
        }
        synchronized (storyMap) {
            for (String key : storyMap.keySet()) {
                CopyOnWriteArrayList<StoryDbItem> stories = storyMap.get(key);
                if (stories != null && !stories.isEmpty()) {
                    targetItems.addAll(stories);
                }
            }
        }
        return targetItems;
    }

    /**
     * position is compared with storyId; the match is returned as a copy made by copyFrom, so
     * changes by the caller do not reach the cache.
     */
    public StoryDbItem getStory(final String key, final int position) {
        if (storyMap == null || TextUtils.isEmpty(key) || !isDbLoaded()) {
            return null;
        }
        synchronized (storyMap) {
            CopyOnWriteArrayList<StoryDbItem> items = storyMap.get(key);
            if (items != null && !items.isEmpty()) {
                StoryDbItem tarItem = new StoryDbItem();
                for (StoryDbItem item : items) {
                    if (item.storyId == position) {
                        tarItem.copyFrom(item);
                        return tarItem;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Shallow copy: the map is new, but the per-key lists are the live cached ones.
     */
    public HashMap<String, CopyOnWriteArrayList<StoryDbItem>> getStoryMapCopy() {
        if (storyMap == null || !isDbLoaded()) {
            return null;
        }
        synchronized (storyMap) {
            HashMap<String, CopyOnWriteArrayList<StoryDbItem>> copy = new HashMap<>();
            copy.putAll(storyMap);
            return copy;
        }
    }

    /**
     * 数据库是否已经加载完故事了
     *
     * @return true 如果加载完毕
     */
    public boolean isDbLoaded() {
        return dbLoaded != null && dbLoaded.get();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResultEvent resultEvent) {
        if (resultEvent == null) {
            return;
        }
        // Event 6 reloads only the first time, because the preference flag is set before the
        // reload is queued; event 8 queues a load.
        if (resultEvent.eventId == 6 &&
                !PrefStore.getInstance().getBoolean("I_S_V_WO",
                        false)) {
            PrefStore.getInstance().putBoolean("I_S_V_WO", true);
            requestReload();
        }
        else if (resultEvent.eventId == 8) {
            requestLoad();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BabyInfoChangedEvent babyEvent) {
        if (babyEvent == null) {
            return;
        }
        // Action 1 forces a new request, since changed baby details are part of the request
        // parameters.
        if (babyEvent.action == 1) {
            // 刷新AI故事
            requestRefresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ClassifyEvent classifyEvent) {
        if (classifyEvent == null) {
            return;
        }
        // Event 1 forces a new request regardless of needRefresh.
        if (classifyEvent.eventId == 1) {
            // 刷新AI故事
            requestRefresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MediaEvent mediaEvent) {
        if (mediaEvent == null) {
            return;
        }
        // Any network type except NONE queues a load, which still passes through needRefresh.
        if (mediaEvent.mediaInfo != NetworkUtils.NetworkType2.NONE) {
            requestLoad();
        }
    }
}
