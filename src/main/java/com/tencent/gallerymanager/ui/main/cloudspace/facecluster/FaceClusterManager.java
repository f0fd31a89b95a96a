/*
 * Keeps an in-memory copy of the user's face clusters and their photos, filled from the local
 * database at construction or from a server request. A fetched head list is saved to the database
 * and then passed to updateEntries. That method drops rows without a photo sha, replaces entries,
 * groups rows by cluster id into headMap, and resolves each photo sha to a cloud image in
 * photoCache. Results are announced by posting FaceClusterEvent on the EventBus. Readiness flags
 * tell callers whether the head and photo caches are complete. The singleton also listens for
 * image events that rebuild the photo cache or trigger a new request.
 */
package com.tencent.gallerymanager.ui.main.cloudspace.facecluster;

import android.text.TextUtils;
import android.util.Pair;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.cache.database.FaceClusterHeadDao;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.event2.ImageCountEvent;
import com.tencent.gallerymanager.event2.ImageEvent;
import com.tencent.gallerymanager.prefs.AccountPrefs;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.util.TwoKeyMap;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.gallerymanager.ui.main.cloudspace.facecluster.RemoveClusterSender.RemoveClusterParams;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 人脸分组相关 request 管理类及本地数据的数据库操作管理
 */

public class FaceClusterManager {
    private static final String TAG = "c";
    private static volatile FaceClusterManager instance = null;

    /**
     * Raw head rows from the last update, each with a non-empty photo sha; onEvent copies them to
     * rebuild the photo cache.
     */
    private final List<FaceClusterHead> entries = new ArrayList<>();

    // TwoKeyMap<clusterId, photoSha, FacePhotoItem>
    private final TwoKeyMap<Integer, String, FacePhotoItem> photoCache = new TwoKeyMap<>();

    // map<clusterId, FaceClusterHeadData>
    private final ConcurrentHashMap<Integer, FaceClusterHeadData> headMap = new ConcurrentHashMap<>();

    /**
     * True only while headMap holds a finished build; it is cleared during the swap in
     * buildHeadMap and in release.
     */
    private AtomicBoolean headDataReady = new AtomicBoolean();
    /**
     * Set once processFacePhotos has finished a pass over every row, whatever the sync state was.
     */
    private AtomicBoolean photoLoaded = new AtomicBoolean();
    /**
     * Set only by a pass that began while cloud sync was not running; isPhotoDataReady needs this
     * flag and photoLoaded.
     */
    private AtomicBoolean photoDataReady = new AtomicBoolean();

    /**
     * Caches start empty with all flags false and stay that way until the submitted database load
     * finishes on a pool thread.
     */
    private FaceClusterManager() {
        headDataReady.set(false);
        photoLoaded.set(false);
        photoDataReady.set(false);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // 从数据库读取数据并加入缓存
        ThreadPoolManager.getInstance().submitCommon(new Runnable() {
            @Override
            public void run() {
                loadFromDatabase();
            }
        }, "FaceClusterManager");
    }

    /**
     * Reads the heads stored for the logged-in account; a null or empty result leaves caches and
     * flags as they are and posts no events.
     */
    private void loadFromDatabase() {
        ArrayList<FaceClusterHead> dbList;
        FaceClusterHeadDao dao = FaceClusterHeadDao.getInstance(AppManager.getInstance().application,
                AccountInfoManager.getInstance().getLoginAccount());
        dbList = dao.getAllHeads();
        if (null != dbList && !dbList.isEmpty()) {
            updateEntries(dbList);
        }
    }

    /**
     * Releases the instance and drops the DAO singleton, so the next getInstance builds both
     * again.
     */
    public static void destroy() {
        if (instance != null) {
            instance.release();
            FaceClusterHeadDao.clearInstance();
            instance = null;
        }
    }

    /**
     * Double-checked lazy creation; the volatile field lets other threads see a fully built
     * instance.
     */
    public static FaceClusterManager getInstance() {
        if (instance == null) {
            synchronized (FaceClusterManager.class) {
                if (instance == null) {
                    instance = new FaceClusterManager();
                }
            }
        }
        return instance;
    }

    /**
     * Read from AccountPrefs, defaulting to false when never written.
     */
    public static boolean isFaceClusterEnabled() {
        return AccountPrefs.getInstance().getBoolean("C_F_C_S_O_S", false);
    }

    /**
     * Writes only when the value differs from the stored one.
     */
    public static void setFaceClusterEnabled(boolean value) {
        if (value != isFaceClusterEnabled()) {
            AccountPrefs.getInstance().putBoolean("C_F_C_S_O_S", value);
        }
    }

    /**
     * Copies id, head sha, url, name and relation from one row into a head with an empty photo sha
     * list, which buildHeadMap fills; null input gives null.
     */
    private FaceClusterHeadData createHeadData(FaceClusterHead headInfo) {
        if (null == headInfo) {
            return null;
        }
        FaceClusterHeadData head = new FaceClusterHeadData(1);
        head.clusterId = headInfo.clusterId;
        head.headSha = headInfo.headSha;
        head.headUrl = headInfo.headUrl;
        head.photoShas = new ArrayList<>();
        head.name = headInfo.name;
        head.relation = headInfo.relation;
        return head;
    }

    /**
     * Maps the request's result code to the enabled flag and to events. Code 0 saves and caches
     * the list, and caching posts 101 and 103. Codes 2 and 1 post 102 and 105, and any other
     * unlisted code posts 101 with code -1. Only -2 turns the feature off, posting 104.
     */
    public void requestHeadList() {
        FaceClusterRequest request = new FaceClusterRequest();
        request.requestClusterInfo(new FaceClusterCallback() {
            @Override
            public void onRequestFinish(int code, Object data) {
                String tip = "code=" + code;
                switch (code) {
                case 0:
                    setFaceClusterEnabled(true);
                    // For code 0, FaceClusterRequest always passes an ArrayList of heads, which
                    // may be empty.
                    ArrayList<FaceClusterHead> list = (ArrayList<FaceClusterHead>) data;
                    String size = "code=" + code + " data size=" + list.size();
                    saveToDatabase(list); // 保存数据到数据库
                    updateEntries(list); // 更新缓存
                    break;
                case 2:
                    setFaceClusterEnabled(true);
                    EventBus.getDefault().post(new FaceClusterEvent(102, 0, data));
                    break;
                case -2:
                    setFaceClusterEnabled(false);
                    EventBus.getDefault().post(new FaceClusterEvent(104, 0, data));
                    break;
                case 1:
                    setFaceClusterEnabled(true);
                    EventBus.getDefault().post(new FaceClusterEvent(105, 0, data));
                    break;
                default:
                    setFaceClusterEnabled(true);
                    EventBus.getDefault().post(new FaceClusterEvent(101, -1, data));
                    break;
                }
            }
        });
    }

    /**
     * Drops null rows and rows with an empty photo sha before caching; e.g. rows [A(sha1), B(""),
     * null] keep only A. A null or empty list still clears every cache and posts events with empty
     * data.
     */
    private void updateEntries(List<FaceClusterHead> list) {
        List<FaceClusterHead> heads;
        if (null == list || list.isEmpty()) {
            heads = new ArrayList<>();
        } else {
            heads = new ArrayList<>(list.size());
            for (FaceClusterHead item : list) {
                if (item == null || TextUtils.isEmpty(item.photoSha)) {
                    continue;
                }
                heads.add(item);
            }
        }

        // The list is swapped under its lock so onEvent copies either the old rows or the new
        // ones, never a half-filled list.
        synchronized (entries) {
            entries.clear();
            entries.addAll(heads);
        }

        // 解析构造 Head 数据
        buildHeadMap(heads);
        // 处理照片数据 并存储
        processFacePhotos(heads);
    }

    /**
     * Merges rows that share a cluster id into one head. The first row supplies id, sha, name and
     * relation, and each row adds its photo sha once. E.g. rows (5,p1), (5,p2), (5,p1) give
     * cluster 5 with photoShas [p1, p2].
     */
    private void buildHeadMap(List<FaceClusterHead> heads) {
        ConcurrentHashMap<Integer, FaceClusterHeadData> temp = new ConcurrentHashMap<>();
        for (FaceClusterHead item : heads) {
            if (null == item) {
                continue;
            }
            FaceClusterHeadData head = null;
            if (temp.containsKey(item.clusterId)) {
                head = temp.get(item.clusterId);
            }
            if (null == head) {
                head = createHeadData(item);
            }
            // A row's url is taken only when it has both head sha and url, so the last such row
            // for a cluster sets headUrl.
            if (!TextUtils.isEmpty(item.headSha) && !TextUtils.isEmpty(item.headUrl)) {
                head.headUrl = item.headUrl;
            }
            if (null == head.photoShas) {
                head.photoShas = new ArrayList<>();
            }
            if (!head.photoShas.contains(item.photoSha)) {
                head.photoShas.add(item.photoSha);
            }
            temp.put(head.clusterId, head);
        }

        // The map is built off to the side and swapped under lock with headDataReady false, so
        // getHeadDataList returns an empty list rather than a partial map.
        synchronized (headMap) {
            headDataReady.set(false);
            headMap.clear();
            headMap.putAll(temp);
            headDataReady.set(true);
        }

        ArrayList<FaceClusterHeadData> result = new ArrayList<>();
        Collection<FaceClusterHeadData> values = headMap.values();
        if (values != null || !values.isEmpty()) {
            result.addAll(values);
        }
        // Posts 101 with a new list holding every head in headMap.
        EventBus.getDefault().post(new FaceClusterEvent(101, 0, result));
    }

    // 处理照片数据 并放入缓存
    private void processFacePhotos(List<FaceClusterHead> list) {
        Iterator<FaceClusterHead> iterator = list.iterator();

        // The whole rebuild holds the photoCache lock, so the photo patch in updateClusterInfo
        // waits for it, and both flags stay false until the pass ends.
        synchronized (photoCache) {
            photoLoaded.set(false);
            photoDataReady.set(false);
            photoCache.clearAll();

            // Sync state is read before loading; a pass that starts during a cloud sync still
            // fills the cache but leaves photoDataReady false.
            boolean ready = !CloudImageManager.getInstance().isSyncing();

            String beginLog = "processFacePhotoData mIsFacePhotoDataReady = " + photoDataReady;
            while (iterator.hasNext()) {
                FaceClusterHead next = iterator.next();
                if (null == next) {
                    continue;
                }

                List<CloudImageInfo> dataInfo = null;
                CloudImageManager manager = CloudImageManager.getInstance();
                if (null != manager) {
                    dataInfo = manager.loadImagesFor(next.photoSha);
                }

                // A sha with no matching cloud image is still put in the cache, with a null item,
                // instead of being skipped.
                if (null == dataInfo || dataInfo.isEmpty()) {
                    photoCache.put(next.clusterId, next.photoSha, null);
                    continue;
                }

                // Takes the first non-null image; if every entry is null, the item is built with
                // null image data.
                CloudImageInfo data = null;
                for (CloudImageInfo item : dataInfo) {
                    if (null == item) {
                        continue;
                    }

                    data = item;
                    break;
                }

                FacePhotoItem facePhoto = new FacePhotoItem(1, data);
                facePhoto.photoSha = next.photoSha;
                photoCache.put(next.clusterId, next.photoSha, facePhoto);
            }
            photoLoaded.set(true);

            photoDataReady.set(ready);
            String endLog = "processFacePhotoData end mIsFacePhotoDataReady = " + photoDataReady;
        }

        // Posts 103 with no payload after the lock is released; listeners read photos through
        // getFacePhotos.
        EventBus.getDefault().post(new FaceClusterEvent(103, 0, null));
    }

    /**
     * Replaces all heads stored for the logged-in account with the fetched list.
     */
    private void saveToDatabase(List<FaceClusterHead> list) {
        FaceClusterHeadDao dao = FaceClusterHeadDao.getInstance(AppManager.getInstance().application,
                AccountInfoManager.getInstance().getLoginAccount());
        dao.replaceAll(list);
    }

    /**
     * The DAO update and cache patch run in a submitted pool task; result[0] is read at return
     * time, right after submission.
     */
    public boolean updateClusterInfo(final int clusterId, final String headSha, final String headName,
            final int relationType) {
        final boolean[] result = {false};
        ThreadPoolManager.getInstance().submitCommon(new Runnable() {
            @Override
            public void run() {
                FaceClusterHeadDao dao = FaceClusterHeadDao.getInstance(AppManager.getInstance().application,
                        AccountInfoManager.getInstance().getLoginAccount());
                // Caches are touched only when the database update reports success.
                result[0] = dao.updateRelation(clusterId, headSha, headName, relationType);
                if (result[0]) {
                    boolean flag1 = false;
                    synchronized (headMap) {
                        FaceClusterHeadData headData = headMap.get(clusterId);
                        // The cached head is patched only when its head sha matches the given one;
                        // 101 is then posted again with all heads.
                        if (null != headData && TextUtils.equals(headSha, headData.headSha)) {
                            headData.name = headName;
                            headData.relation = relationType;
                            headMap.put(clusterId, headData);
                            ArrayList<FaceClusterHeadData> result = new ArrayList<>();
                            Collection<FaceClusterHeadData> values = headMap.values();
                            if (values != null || !values.isEmpty()) {
                                result.addAll(values);
                            }
                            EventBus.getDefault().post(new FaceClusterEvent(101, 0, result));
                            flag1 = true;
                        }
                    }

                    boolean flag2 = false;
                    synchronized (photoCache) {
                        // Patches the head attached to the first photo item whose head matches
                        // both cluster id and head sha, then posts 103 once.
                        ConcurrentHashMap<String, FacePhotoItem> temp = photoCache.getInnerMap(clusterId);
                        if (null != temp && !temp.isEmpty()) {
                            Set<String> keys = temp.keySet();
                            for (String key : keys) {
                                if (TextUtils.isEmpty(key)) {
                                    continue;
                                }
                                FacePhotoItem item = temp.get(key);
                                if (null == item || null == item.headData || item.headData.clusterId != clusterId
                                        || !TextUtils.equals(headSha, item.headData.headSha)) {
                                    continue;
                                }

                                item.headData.name = headName;
                                item.headData.relation = relationType;
                                photoCache.put(clusterId, key, item);
                                EventBus.getDefault().post(new FaceClusterEvent(103, 0, null));
                                flag2 = true;
                                break;
                            }
                        }
                    }

                    // If either cache had nothing to patch, both are rebuilt from the database,
                    // which already holds the new name and relation.
                    if (!flag1 || !flag2) {
                        loadFromDatabase();
                    }
                }
            }
        }, "FaceClusterManager");
        return result[0];
    }

    /**
     * Returns the DAO's maximum update time, not a count; FaceClusterRequest sends it as the
     * request's update time, and isDataReady treats values of 0 or less as no stored data.
     */
    public int getFaceCount() {
        FaceClusterHeadDao dao = FaceClusterHeadDao.getInstance(AppManager.getInstance().application,
                AccountInfoManager.getInstance().getLoginAccount());
        return dao.getMaxUpdateTime();
    }

    /**
     * Empty while a head build is being swapped or none exists; otherwise a new list of the heads
     * that have at least one photo sha.
     */
    public ArrayList<FaceClusterHeadData> getHeadDataList() {
        if (!headDataReady.get() || headMap == null || headMap.isEmpty()) {
            return new ArrayList<>();
        }

        ArrayList<FaceClusterHeadData> result = new ArrayList<>();
        Collection<FaceClusterHeadData> values = headMap.values();
        for (FaceClusterHeadData item : values) {
            if (null == item) {
                continue;
            }
            if (null != item.photoShas && item.photoShas.size() > 0) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * @param clusterId 集群id
     * @return 返回缓存是否准备好的标记，以及缓存数据
     */
    public Pair<Boolean, List<FacePhotoItem>> getFacePhotos(int clusterId) {
        // Copies whatever the cache holds for the cluster without taking its lock, so while a
        // rebuild runs the list may be partial and the flag decides how callers treat it.
        List<FacePhotoItem> datas = new ArrayList<>();

        if (null == photoCache) {
            return new Pair<>(false, datas);
        }
        ConcurrentHashMap<String, FacePhotoItem> temp = photoCache.getInnerMap(clusterId);
        if (null != temp && !temp.isEmpty()) {
            datas.addAll(temp.values());
        }

        // 1 两个标记位都true 才算是 缓存准备好
        if (isPhotoDataReady()) {
            return new Pair<>(true, datas);
        }

        // Reached when a photo pass is still running or the last one began during sync.
        boolean isReady = true;
        // 2 list 非空且其中没有非 null 的项时也返回 true
        if (datas.size() > 0) {
            Iterator<FacePhotoItem> iterator = datas.iterator();
            while (iterator.hasNext()) {
                FacePhotoItem next = iterator.next();
                if (null != next) {
                    isReady = false;
                    break;
                }
            }
        } else {
            isReady = false;
        }

        String log = "FacePhotoCache ok = " + isReady;
        return new Pair<>(isReady, datas);
    }

    /**
     * Needs a positive stored update time, read from the database on every call, and a finished
     * head build.
     */
    public boolean isDataReady() {
        int count = getFaceCount();
        if (count <= 0) {
            return false;
        }
        return headDataReady.get();
    }

    /**
     * True only after a completed photo pass that started outside cloud sync.
     */
    public boolean isPhotoDataReady() {
        return (photoLoaded.get() & photoDataReady.get());
    }

    /**
     * Unregisters from the EventBus, then clears entries, headMap and photoCache, each under its
     * own lock, and resets all flags.
     */
    public void release() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (null != entries) {
            synchronized (entries) {
                entries.clear();
            }
        }

        headDataReady.set(false);
        if (null != headMap) {
            synchronized (headMap) {
                headMap.clear();
            }
        }

        photoLoaded.set(false);
        photoDataReady.set(false);
        if (null != photoCache) {
            synchronized (photoCache) {
                photoCache.clearAll();
            }
        }
    }

    /**
     * Null or empty faceIds send nothing. Otherwise the removal is sent and 107 is posted with
     * code 0 on success or -1 otherwise. No local cache is changed here.
     */
    public void removeFacesFromCluster(final int clusterId, ArrayList<String> faceIds) {
        if (null == faceIds || faceIds.isEmpty()) {
            return;
        }

        RemoveClusterSender sender = new RemoveClusterSender();
        RemoveClusterParams params = new RemoveClusterParams();
        params.clusterId = clusterId;
        params.faceIds = faceIds;
        sender.sendRequest(params, new FaceClusterCallback() {
            @Override
            public void onRequestFinish(int code, Object data) {
                if (code == 0) {
                    EventBus.getDefault().post(new FaceClusterEvent(107, 0, data));
                } else {
                    EventBus.getDefault().post(new FaceClusterEvent(107, -1, data));
                }
            }
        });
    }

    /**
     * Sends the flag request with argument 0 and posts 106, with code 0 or -1 and no data.
     */
    public void requestClusterRefresh() {
        SetClusterFlagSender sender = new SetClusterFlagSender();
        sender.sendRequest(0, new FaceClusterCallback() {
            @Override
            public void onRequestFinish(int code, Object data) {
                if (code == 0) {
                    EventBus.getDefault().post(new FaceClusterEvent(106, 0, null));
                } else {
                    EventBus.getDefault().post(new FaceClusterEvent(106, -1, null));
                }
            }
        });
    }

    /**
     * Null params are ignored; the outcome is posted as 109 with code 0 on success or -1
     * otherwise, carrying the sender's data.
     */
    public void requestHeadAction(SetHeadNameRelationSender.HeadNameRelationParams params) {
        if (params == null) {
            return;
        }

        SetHeadNameRelationSender sender = new SetHeadNameRelationSender();
        sender.sendRequest(params, new FaceClusterCallback() {
            @Override
            public void onRequestFinish(int code, Object data) {
                if (code == 0) {
                    EventBus.getDefault().post(new FaceClusterEvent(109, 0, data));
                } else {
                    EventBus.getDefault().post(new FaceClusterEvent(109, -1, data));
                }
            }
        });
    }

    /**
     * Runs on an EventBus background thread. For event 12 the photo cache is rebuilt from a copy
     * of entries. With no entries it returns after clearing the cache, without touching the flags
     * or posting 103.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(ImageEvent event) {
        switch (event.eventId) {
        case 12:
            // The order is photoCache lock, then entries lock; processFacePhotos re-enters the
            // photoCache monitor it already holds.
            synchronized (photoCache) {
                photoCache.clearAll();
                List<FaceClusterHead> list;
                synchronized (entries) {
                    if (null == entries || entries.isEmpty()) {
                        return;
                    }
                    list = new ArrayList<>(entries.size());
                    list.addAll(entries);
                }
                processFacePhotos(list);
            }
            break;
        default:
            break;
        }
    }

    /**
     * For event 31, requests the head list again from a pool thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(ImageCountEvent event) {
        switch (event.eventId) {
        case 31:
            ThreadPoolManager.getInstance().submitCommon(new Runnable() {
                @Override
                public void run() {
                    requestHeadList();
                }
            }, "FaceClusterManager");
            break;
        default:
            break;
        }
    }

    /**
     * Posted on the EventBus. Type tells which operation finished, code is 0 or -1 on the paths
     * here, and data is that operation's payload. isSuccess treats any code of 0 or more as
     * success.
     */
    public class FaceClusterEvent {
        public int type;
        public int code;
        public Object data;

        public FaceClusterEvent(int type, int code, Object data) {
            this.type = type;
            this.code = code;
            this.data = data;
        }

        public boolean isSuccess() {
            return (code >= 0);
        }
    }
}
