/*
 * Keeps the baby-album face tables up to date on one background HandlerThread, which handles
 * queued messages one at a time. Face-cluster events and outside callers start a pass through
 * scheduleFaceHandling or startSyncBabyData. The flush message moves pending baby faces into the
 * album table and then syncs accounts. The data message merges user face labels into the table,
 * deletes classified duplicates, and binds accounts by face features through BabyFaceUtils. The
 * classify message sorts unjudged items into baby and non-baby lists for the registered listener.
 * Two flags, syncing and checking, stop repeated requests from filling the queue. release() tears
 * all of this down and clears the singleton.
 */
package com.tencent.gallerymanager.babyalbum.data.feed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyCloudAccount;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyFaceDbItem;
import com.tencent.gallerymanager.business.facecluster.ClusterItem;
import com.tencent.gallerymanager.business.facecluster.FaceClusterFacade;
import com.tencent.gallerymanager.business.facecluster.OneFaceClusterInfo;
import com.tencent.gallerymanager.cloudshare.ShareManager;
import com.tencent.gallerymanager.database.BabyAccountNewDao;
import com.tencent.gallerymanager.database.BabyFaceDao;
import com.tencent.gallerymanager.database.FaceCoverDao;
import com.tencent.gallerymanager.event2.FaceClusterEvent;
import com.tencent.gallerymanager.event2.ShareFeedEvent;
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbum;
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbumKey;
import com.tencent.gallerymanager.babyalbum.BabyAlbumManager;
import com.tencent.gallerymanager.babyalbum.ImageListCache;
import com.tencent.gallerymanager.babyalbum.cloud.BabyAccountSync;
import com.tencent.gallerymanager.n.e.message.StatusEvent;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.fileutil.FileHashUtil;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 负责一些人脸辨识的算法，根据拿到的数据进行分析
 */

public class BabyFaceManager {

    /**
     * Message codes handled on the handler thread, one case each in handleMessage.
     */
    public static final int MSG_FACE_CHANGED = 100;
    public static final int MSG_FACE_DATA_HANDLER = 101;
    public static final int MSG_FACE_BABY_CLASSIFY = 102;
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile BabyFaceManager instance;
    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * Set by startSyncBabyData and cleared by the handler once pending items are flushed; while it
     * is true, further sync requests are dropped.
     */
    private AtomicBoolean syncing = new AtomicBoolean(false);
    /**
     * Set by scheduleFaceHandling and cleared at the end of the data-handling message, so at most
     * one such message is queued at a time.
     */
    private AtomicBoolean checking = new AtomicBoolean(false);
    /**
     * Stored by setListener and called from classifyBabyItems on the handler thread, not the main
     * thread.
     */
    private BabyClassifyListener listener;

    private BabyFaceManager() {
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        // The thread must be started before getLooper(), which returns null for a thread that is
        // not running.
        handlerThread = ThreadPoolManager.getInstance().createHandlerThread("宝宝相册数据上传");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_FACE_CHANGED: {
                        // Flushing comes before the account sync so that the sync sees the newly
                        // inserted items.
                        flushPendingItems();
                        // syncing is cleared after the flush, so a request that arrives during the
                        // flush is dropped, but one that arrives later queues a new pass.
                        syncing.set(false);
                        BabyAccountSync sync = BabyAccountSync.getInstance();
                        sync.syncAccounts();
                        // Status 18 closes the status 17 posted in startSyncBabyData.
                        EventBus.getDefault().post(new StatusEvent(18));
                    }
                    break;
                    case MSG_FACE_DATA_HANDLER: {
                        // Accounts are re-bound only when label merging or duplicate removal
                        // changed the table.
                        if (handleFaceCoverData()) {
                            syncBabyAccounts();
                        }
                        // Cleared only after the work is done, so scheduleFaceHandling can queue
                        // the next pass.
                        checking.set(false);
                        BabyAlbumManager.getInstance().clearFaceClusters();
                    }
                    break;
                    case MSG_FACE_BABY_CLASSIFY:
                        classifyBabyItems();
                        break;
                    default:
                        break;
                }
            }
        };
    }


    /**
     * Merges cluster items into the manually labelled rows, matching them by itemId == sourceType.
     * A matched row whose paths differ is updated, and an unmatched cluster item is added as a new
     * row. The result is true if any row was updated or added, whether or not the DAO call
     * succeeded.
     */
    private boolean updateFaceLabels(List<ClusterItem> faceClusterItem2s) {
        boolean isChange = false;
        if (faceClusterItem2s != null && !faceClusterItem2s.isEmpty()) {
            //已经用户自己标记的
            ArrayList<BabyFaceDbItem> labelList = BabyFaceDao.getInstance(AppContextHolder.appContext).listManualLabeled();
            // labelList is read once before the loop, so rows added during this loop are not
            // matched again; addItemIfAbsent deals with duplicate itemIds.
            for (ClusterItem labelItem : faceClusterItem2s) {
                boolean hasLabel = false;
                BabyFaceDbItem needChangeLabel = null;
                if (labelList != null && !labelList.isEmpty()) {
                    //这里进行人物标记查重，如果数据变化，则进行本地库更新
                    for (BabyFaceDbItem item : labelList) {
                        if (labelItem.itemId == item.sourceType) {
                            hasLabel = true;
                            // Nothing to do only when both cluster paths are non-empty, the key
                            // matches ignoring case and the cover path matches exactly.
                            if (!TextUtils.isEmpty(labelItem.coverPath) && !TextUtils.isEmpty(labelItem.path)
                                    && labelItem.path.equalsIgnoreCase(item.imageKey)
                                    && labelItem.coverPath.equals(item.imagePath)) {
                            } else {

                                boolean needChange = false;
                                if (!TextUtils.isEmpty(labelItem.coverPath)) {
                                    if (!labelItem.coverPath.equals(item.imagePath)) {
                                        item.imagePath = labelItem.coverPath;
                                        needChange = true;
                                    }
                                } else {
                                    // An empty cover path always counts as a change, even if
                                    // imagePath was already empty, so ensureClipPath then makes a
                                    // new clip.
                                    item.imagePath = "";
                                    needChange = true;
                                }
                                if (!TextUtils.isEmpty(labelItem.path) && !labelItem.path.equalsIgnoreCase(item.imageKey)) {
                                    item.imageKey = labelItem.path;
                                    needChange = true;
                                }
                                if (needChange) {
                                    needChangeLabel = item;
                                }
                            }
                            break;
                        }
                    }
                }
                // A matched row that did not change skips both the DAO write and the isChange
                // flag.
                if (hasLabel) {
                    if (needChangeLabel == null) {
                        continue;
                    }
                    BabyFaceUtils.ensureClipPath(needChangeLabel);
                    boolean isok = BabyFaceDao.getInstance(AppContextHolder.appContext).updateItem(needChangeLabel);
                    String log = "update label=" + needChangeLabel.sourceType + "ok=" + isok;
                } else {
                    // A cluster with no manual row becomes a new row, with a clip image made
                    // before it is stored.
                    BabyFaceDbItem newItem = new BabyFaceDbItem(labelItem);
                    BabyFaceUtils.ensureClipPath(newItem);
                    boolean result = BabyFaceDao.getInstance(AppContextHolder.appContext).addItemIfAbsent(newItem);
                    String log = "label=" + newItem.sourceType + "ok=" + result;
                }
                isChange = true;
            }

        }
        return isChange;
    }

    //设置分类结果的回调，并开始分类
    public void setListener(BabyClassifyListener listener) {
        // Setting the listener also queues a classification pass; the result arrives later on the
        // handler thread.
        this.listener = listener;
        handler.sendEmptyMessage(MSG_FACE_BABY_CLASSIFY);
    }

    //把数据分为宝宝和非宝宝两类
    private void classifyBabyItems() {
        // Items with no ImageInfo for their imageKey are skipped and appear in neither list.
        ArrayList<BabyFaceDbItem> list = BabyFaceDao.getInstance(AppContextHolder.appContext).listUnjudged();
        ArrayList<BabyFaceDbItem> notBabyList = new ArrayList<>();
        ArrayList<BabyFaceDbItem> babyList = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            String log = "total data size=" + list.size();
            for (BabyFaceDbItem item : list) {
                //尝试获取映像信息
                ImageInfo imageInfo = ImageManager.getInstance().getImageByPath(item.imageKey);
                if (imageInfo != null) {
                    //进行有头像查找，如果有标记id>0,尝试获取下个图像信息，查看这个类型中是否有宝宝
                    int type = -1;
                    // Items in a face cluster (sourceType >= 0) may be classed as baby through any
                    // image in their cluster, not just their own.
                    if (item.sourceType >= 0) {
                        type = classifyBabyType(imageInfo);
                        if (type != 1) {
                            CopyOnWriteArraySet<OneFaceClusterInfo> sets = FaceClusterFacade.getInstance().getFaceInfos(item.sourceType);
                            if (sets != null && !sets.isEmpty()) {
                                int clusterType = -1;
                                for (OneFaceClusterInfo info : sets) {
                                    if (info.imageInfo == null)
                                        continue;
                                    clusterType = classifyBabyType(info.imageInfo);
                                    if (clusterType == 1) {
                                        type = clusterType;
                                        break;
                                    }
                                }
                                //如果这个分组比较大，则忽略这个类型
                                if (clusterType != 1 && sets.size() > 5) {
                                    type = -1;
                                }
                            }
                        }
                    } else {
                        type = classifyBabyType(imageInfo);
                    }
                    log = "classifyBabyType=" + type + " ageLabel=" + item.rectIndex;
                    if (type == 1) {
                        // Both lists accept only rectIndex < 2; a baby-typed item with a higher
                        // rectIndex is dropped from both.
                        if (item.rectIndex < 2) {
                            babyList.add(item);
                        } else {
                            String message = "correct baby path=" + item.imageKey;
                        }
                    } else if (type == 0) {
                        if (item.rectIndex < 2) {
                            String message = "correct not baby path=" + item.imageKey;
                            notBabyList.add(item);
                        }
                    } else {
                        String message = "not classify path=" + item.imageKey;
                    }
                }
            }
        }
        // The listener is called even when both lists are empty.
        if (listener != null) {
            String log = "notBayList size=" + notBabyList.size() + " bayList size=" + babyList.size();
            listener.onBabyClassified(notBabyList, babyList);
        }


    }

    //把待处理的人脸数据写入宝宝相册表
    private void flushPendingItems() {

        final ArrayList<BabyFaceDbItem> cloudList = BabyFaceDao.getInstance(AppContextHolder.appContext).listAllBabyFaces();
        // Nothing pending means nothing to move.
        if (cloudList == null || cloudList.isEmpty()) {
            return;
        }
        for (BabyFaceDbItem item : cloudList) {
            // The face index is refreshed from the stored cover data when the item belongs to a
            // cluster.
            if (item.sourceType >= 0) {
                //查找标记里面的人脸序号
                ClusterItem findItem = FaceCoverDao.getInstance(AppContextHolder.appContext).getFace(item.sourceType);
                if (findItem != null) {
                    item.faceIndex = findItem.type;
                }
            }
            // For itemType 1 the hash is null when the path is empty or the file is missing.
            if (item.itemType == 1) {
                //云端图片需要计算sha1
                item.imageHash = computeFileSha1(item.imageKey);
            }
            boolean result = BabyFaceDao.getInstance(AppContextHolder.appContext).insertItem(item);
            String log = "insert ok =" + result;
            // The pending item is deleted only after its insert succeeded, so a failed insert
            // leaves it in place for the next flush.
            if (result) {
                boolean isok = BabyFaceDao.getInstance(AppContextHolder.appContext).deleteItem(item);
                log = "delete ok =" + isok;
            }
        }
    }

    //计算文件sha1值
    private String computeFileSha1(String path) {
        // Returns null for an empty or missing path, unlike BabyFaceUtils.computeFileSha1, which
        // returns "".
        if (TextUtils.isEmpty(path)) return null;
        File f = new File(path);
        if (!f.exists()) return null;
        return FileHashUtil.getFileSha1(f);
    }

    /**
     * Lazily creates the singleton; the first call also registers the EventBus subscriber and
     * starts the handler thread.
     */
    public static BabyFaceManager getInstance() {
        if (instance == null) {
            synchronized (BabyFaceManager.class) {
                if (instance == null) {
                    instance = new BabyFaceManager();
                }
            }
        }
        return instance;
    }

    //处理用户标记的人脸数据，返回是否有变化
    private boolean handleFaceCoverData() {
        boolean labelUpdate = false;
        //从数据库读取用户标记
        ArrayList<ClusterItem> labels = FaceCoverDao.getInstance(AppContextHolder.appContext).getAllFaces();
        if (labels != null && !labels.isEmpty()) {
            String log = "face data size=" + labels.size();
            // A copy is passed on so that updateFaceLabels iterates a list the DAO does not return
            // again.
            ArrayList<ClusterItem> labelItems = new ArrayList<>(labels);
            labelUpdate = updateFaceLabels(labelItems);
        }
        // Duplicate removal runs even when there are no cover labels.
        boolean delete = removeDuplicateBabyItems();
        boolean finish = false;
        String log = "-----------end handlerFaceCoverData-----------" + (labelUpdate) + " "
                + (delete) + " " + (finish);
        // finish is never set, so the result is true only when labels changed or duplicates were
        // deleted.
        return labelUpdate || delete || finish;
    }

    /**
     * Removes classified rows that show the same face (same image path ignoring case, same
     * faceIndex) as a manually labelled row's cluster. Before deleting, it moves the classified
     * row's account key (logged in) or album id (logged out) onto the label if the label lacks
     * one. The result is true when a deletion was made or attempted.
     */
    private boolean removeDuplicateBabyItems() {
        //删除已经是在用户标记的宝宝照片
        List<BabyFaceDbItem> labels = BabyFaceDao.getInstance(AppContextHolder.appContext).listManualLabeled();
        //分类出来的数据
        List<BabyFaceDbItem> classifyList = BabyFaceDao.getInstance(AppContextHolder.appContext).listBoundExcept(0);

        boolean isDeleteItem = false;
        boolean isLogin = AccountInfoManager.getInstance().isLoggedIn();
        // Both lists must be non-empty; otherwise nothing is compared.
        if (labels != null && !labels.isEmpty() && classifyList != null && !classifyList.isEmpty()) {
            for (BabyFaceDbItem item : classifyList) {
                boolean isDelete = false;
                // Each classified item is compared with every label's cluster until its first
                // match.
                for (BabyFaceDbItem labelItem : labels) {
                    CopyOnWriteArraySet<OneFaceClusterInfo> sets = FaceClusterFacade.getInstance().getFaceInfos(labelItem.sourceType);
                    if (sets != null) {
                        for (OneFaceClusterInfo set : sets) {
                            //有相同的
                            if (set.imageInfo != null && item.imageKey.equalsIgnoreCase(set.imageInfo.path) && item.faceIndex == set.faceIndex) {
                                // Logged in, rows are compared by account key (extraPath); logged
                                // out, by local album id.
                                if (isLogin) {
                                    if (labelItem.extraPath.equals(item.extraPath)) {
                                        //同一个账号的相同数据直接删除
                                        boolean isok = BabyFaceDao.getInstance(AppContextHolder.appContext).deleteById(item.faceId);
                                        String log = "remove ok=" + isok + " label=" + labelItem.sourceType + " path=" + item.imageKey;
                                        isDeleteItem = true;
                                    } else if (!TextUtils.isEmpty(item.extraPath) && TextUtils.isEmpty(labelItem.extraPath)) {
                                        //分类的item有账号而label没有，就把账号写到label上，再删除分类item，避免重复
                                        boolean result = BabyFaceDao.getInstance(AppContextHolder.appContext).setCloudIdById(labelItem.faceId, item.extraPath);
                                        if (result) {
                                            boolean isok = BabyFaceDao.getInstance(AppContextHolder.appContext).deleteById(item.faceId);
                                            String log = "remove ok=" + isok + " label=" + labelItem.sourceType + " path=" + item.imageKey;
                                            isDeleteItem = true;
                                        }
                                    } else if (TextUtils.isEmpty(item.extraPath) && !TextUtils.isEmpty(labelItem.extraPath)) {

                                        //如果不同账号，且分类的item没有，label有数据，就直接删除item
                                        boolean isok = BabyFaceDao.getInstance(AppContextHolder.appContext).deleteById(item.faceId);
                                        String log = "remove ok=" + isok + " label=" + labelItem.sourceType + " path=" + item.imageKey;
                                        isDeleteItem = true;
                                    } else {
                                        boolean isok = BabyFaceDao.getInstance(AppContextHolder.appContext).deleteById(item.faceId);
                                        String log = "remove ok=" + isok + " label=" + labelItem.sourceType + " path=" + item.imageKey;
                                        isDeleteItem = true;
                                    }
                                    isDelete = true;
                                } else {
                                    // For example, item album 3 and label album 0 go to the
                                    // setBabyIdByLabel branch: the label gets album 3 and the item
                                    // is deleted.
                                    if (item.albumId == labelItem.albumId) {
                                        isDeleteItem = true;
                                        String log = "";
                                        boolean isok = BabyFaceDao.getInstance(AppContextHolder.appContext).deleteById(item.faceId);
                                        log = "remove ok=" + isok + " path=" + item.imageKey;
                                        isDelete = true;
                                    } else if (item.albumId > 0 && labelItem.albumId <= 0) {
                                        String log = "";
                                        boolean isok = BabyFaceDao.getInstance(AppContextHolder.appContext).setBabyIdByLabel(labelItem.sourceType, item.albumId);
                                        if (isok) {
                                            boolean isok2 = BabyFaceDao.getInstance(AppContextHolder.appContext).deleteById(item.faceId);
                                            log = "remove ok=" + isok2 + " path=" + item.imageKey;
                                            isDeleteItem = true;
                                        }
                                        isDelete = true;
                                    } else if (item.albumId <= 0 && labelItem.albumId > 0) {
                                        isDeleteItem = true;
                                        String log = "";
                                        boolean isok = BabyFaceDao.getInstance(AppContextHolder.appContext).deleteById(item.faceId);
                                        log = "remove ok=" + isok + " path=" + item.imageKey;
                                        isDelete = true;

                                    } else {
                                        isDeleteItem = true;
                                        boolean isok = BabyFaceDao.getInstance(AppContextHolder.appContext).deleteById(item.faceId);
                                        String log = "remove ok=" + isok + " path=" + item.imageKey;
                                        isDelete = true;
                                    }
                                }
                                // One match per label is enough; isDelete below also stops the
                                // search over other labels.
                                break;
                            }
                        }
                    }
                    if (isDelete) {
                        break;
                    }
                }

            }
        }
        return isDeleteItem;
    }

    //根据图像信息确定分类：1 宝宝，0 非宝宝，-1 未分类
    private int classifyBabyType(ImageInfo needClassifyInfo) {

        int babyType = -1;
        if (needClassifyInfo == null) return -1;
        // Returns 1 when flag 16 is set and any tag id is in the list below. It returns 0 when
        // flag 16 is set without such a tag, and -1 when flag 16 is missing. For example, tags [7,
        // 3012] with the flag give 1, tags [7] give 0, and any tags without the flag give -1.
        boolean isBaby = ImageInfoUtils.hasFlag(needClassifyInfo, 16);
        boolean isTimeLinePeople = ImageInfoUtils.hasFlag(needClassifyInfo, 33554432);
        //如果图像拥有宝宝tag，再判定数据分类
        ArrayList<Integer> types = needClassifyInfo.tagIds;
        // With the flag set but no tag list, the else-if below returns 0.
        if (isBaby && types != null && !types.isEmpty()) {
            for (int type : types) {
                if (type == 1000
                        || type == 3011
                        || type == 3012
                        || type == 3013
                        || type == 3014
                        || type == 2
                        || type == 5
                        || type == 16) {
                    babyType = 1;
                    String log = "baby classifyId=" + type;
                    break;
                }
            }
            //优先判定是宝宝类
            if (babyType == 1) {
                return babyType;
            }
            return 0;
        } else if (isBaby) {
            return 0;
        }
        return babyType;
    }


    //分析宝宝头像后，同步信息。对已经标记过的人脸数据进行归类
    private void syncBabyAccounts() {
        //获取宝宝账号
        ArrayList<BabyCloudAccount> accountList = BabyAccountNewDao.getInstance(AppContextHolder.appContext).listAll();
        // Each account is bound in turn, so faces already bound by an earlier account are no
        // longer unbound for later ones.
        if (accountList == null || accountList.isEmpty()) return;
        for (BabyCloudAccount account : accountList) {
            //先为account 添加图片数据
            BabyFaceUtils.bindAccountToFaces(account);
        }
    }


    /**
     * 用于更新宝宝相册数据
     */
    public void scheduleFaceHandling() {
        //这个方法频繁调用。尝试先判断一下有没有对应的数据，有才进行处理
        if (checking.get()) return;
        // Called often; returns at once while a data pass is queued or running. When pending items
        // exist, the flush message is queued first, and because both messages share one thread,
        // the flush runs before the data handling.
        if (hasPendingData()) {
            startSyncBabyData();
        }
        // checking is set even when no sync was started, so the data pass below always runs once
        // per accepted call.
        checking.set(true);
        handler.sendEmptyMessage(MSG_FACE_DATA_HANDLER);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FaceClusterEvent event) {
        String log = "FaceClusterEvent id=" + event.id;
        // Ids 1 and 5 start data handling; id 8 reports the cloud face count, clears the path
        // cache and posts status 15. This handler runs on the main thread.
        switch (event.id) {
            case 1:
            case 5:
                scheduleFaceHandling();
                break;
            case 8:
                //统计添加进云端的人脸数目
                ArrayList<BabyFaceDbItem> cloudFaces = BabyFaceDao.getInstance(AppContextHolder.appContext).listCloudFaces(-1);
                // A null list counts as zero, and zero is not reported.
                int count = cloudFaces == null ? 0 : cloudFaces.size();
                if (count > 0) {
                    ReportFacade.addIntValue(84359, count);
                }
                ImageListCache.getInstance().clearPathCache();
                EventBus.getDefault().post(new StatusEvent(15));
                break;
            default:
                break;
        }
    }

    /**
     * True when the DAO counts at least one baby face row.
     */
    public boolean hasPendingData() {
        int size = BabyFaceDao.getInstance(AppContextHolder.appContext).countAllBabyFaces();
        return size > 0;
    }

    //吧所有的handler释放
    public void release() {
        // Unregisters first so that no new events queue work while the handler is being shut down.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (handler != null) {
            // Queued messages are dropped before the thread quits.
            handler.removeMessages(MSG_FACE_CHANGED);
            handler.removeMessages(MSG_FACE_DATA_HANDLER);
            handler.removeMessages(MSG_FACE_BABY_CLASSIFY);
        }
        if (handlerThread != null) {
            handlerThread.quit();
        }
        synchronized (BabyFaceManager.class) {
            // Clearing the singleton makes the next getInstance build a new manager with a fresh
            // thread.
            instance = null;
        }
    }


    public void startSyncBabyData() {
        // Only one flush may be queued or running; it is cleared in the MSG_FACE_CHANGED case.
        if (syncing.get()) {
            return;
        }
        syncing.set(true);
        //通知开始同步
        EventBus.getDefault().post(new StatusEvent(17));
        // Status 17 is posted before the work starts; the handler posts 18 when it is done.
        handler.sendEmptyMessage(MSG_FACE_CHANGED);
    }


    //分享宝宝相册成功后上报
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(ShareFeedEvent event) {
        if (event == null) return;
        ShareAlbumKey key = event.getFeedData();
        // Reports only for event id 1 with return code 0 when the shared album's baby status is 1;
        // it runs on an EventBus background thread.
        if (1 == event.getEventId() && key != null) {
            ShareAlbum shareAlbum = ShareManager.getInstance().getAlbum(key);
            if (shareAlbum != null && shareAlbum.getBabyStatus() == 1
                    && event.getRetCode() == 0) {
                ReportFacade.addItem(84497);
            }
        }
    }

    /**
     * Receives the split made by classifyBabyItems, always called on the handler thread.
     */
    public interface BabyClassifyListener {
        void onBabyClassified(ArrayList<BabyFaceDbItem> notBabyList, ArrayList<BabyFaceDbItem> babyList);
    }
}
