/*
 * Keeps an in-memory model of face clusters, their cover images and relation groups, loaded from
 * the local databases and fed by a remote clustering service. Lifecycle work (database load,
 * dependency check, uploading unseen images, starting clustering) runs as messages on one handler
 * thread and moves the state field toward 7, which isBusy treats as idle. User edits such as
 * merge, cover change, removal and relation changes run on the shared pool under the lock object,
 * then report through EventBus events carrying numeric codes. Image-list and WeChat media events
 * feed new images to the service, and the service callback reloads the clusters and marks the run
 * finished.
 */
package com.tencent.gallerymanager.business.facecluster;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.gallerymanager.business.facecluster.x.FaceClusterSyncTask;
import com.tencent.gallerymanager.business.facecluster.x.RelationReportTask;
import com.tencent.gallerymanager.business.wechatmedia.model.WxMediaImageGroup;
import com.tencent.gallerymanager.database.FaceCoverDao;
import com.tencent.gallerymanager.database.ImageExtStore;
import com.tencent.gallerymanager.database.StoryGifDao;
import com.tencent.gallerymanager.event2.FaceClusterEvent;
import com.tencent.gallerymanager.event2.ImageListEvent;
import com.tencent.gallerymanager.babyalbum.cloud.BabyAccountSync;
import com.tencent.gallerymanager.cloud.FaceClusterHelper;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.wechatsync.WeChatMediaSyncManager;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.prefs.OnlineDependLoader;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.service.remotecore.ChunkIterator;
import com.tencent.gallerymanager.service.category.ImageListUtils;
import com.tencent.gallerymanager.service.remotecore.RemoteServiceManager;
import com.tencent.gallerymanager.ui.main.relations.groups.RelationLabels;
import com.tencent.gallerymanager.ui.main.story.gif.object.StoryGif;
import com.tencent.gallerymanager.util.Base64Codec;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FaceClusterManager {

	private static final String LOG_TAG = "n";
	/**
	 * Monitor taken by the cluster, cover and relation edits and by the service finish callback;
	 * the synchronized methods lock on this instead, which is a different monitor.
	 */
	private final byte[] lock = new byte[0];
	/**
	 * Handler on the dedicated work thread; lifecycle messages and several posted tasks run there
	 * in order, one at a time.
	 */
	private Handler handler;

	/**
	 * Lifecycle step, volatile because the work thread, pool threads and the binder callback all
	 * write it. Values used here: 0 after a database load, 1 while checking dependencies, 2 when
	 * ready, 3 while uploading, 6 when a dependency is missing and 7 when idle; MSG_INIT only
	 * proceeds from 0, 6 or 7.
	 */
	private volatile short state = 0;

	public short getState() {
		return state;
	}

	/**
	 * Set when MSG_INIT starts; onFinish measures the whole run from it.
	 */
	private long startTime = 0L;

	/**
	 * Cluster id to the faces in that cluster; addToCluster stores only ids of zero or more, so
	 * records with -9 or -10 never appear here.
	 */
	private final ConcurrentHashMap<Integer, CopyOnWriteArraySet<OneFaceClusterInfo>> clusterSets;

	/**
	 * Cluster id to its cover item; rebuildCovers keeps it in step with clusterSets.
	 */
	private final ConcurrentHashMap<Integer, ClusterItem> coverInfos;

	/**
	 * Relation type (the item flag) to the cover items in that group; addToRelation skips items
	 * whose flag is 0.
	 */
	private ConcurrentHashMap<Integer, ArrayList<ClusterItem>> relationMap;

	/**
	 * Set when startClustering is called before init succeeded; MSG_INIT then queues the start,
	 * and only a successful start clears it.
	 */
	private boolean pendingStart;

	/**
	 * Result of the last dependency check in MSG_INIT.
	 */
	private boolean isInitOk = false;

	/**
	 * Set after a full reload; loadFromDb then does nothing while isInitOk is also true.
	 */
	private boolean hasLoadDb = false;

	public FaceClusterManager() {
		// Work thread for the handler; it is started before its looper is read, since getLooper
		// returns null for a thread that has not started.
		final HandlerThread workThread = ThreadPoolManager.getInstance().newHandlerThreadWithPriority(
				LOG_TAG,
				19);
		workThread.start();
		// handleMessage returns false, so the Handler's own handleMessage also runs, which does
		// nothing here.
		handler = new Handler(workThread.getLooper(), msg -> handleMessage(msg));
		clusterSets = new ConcurrentHashMap<Integer, CopyOnWriteArraySet<OneFaceClusterInfo>>();
		coverInfos = new ConcurrentHashMap<>();
		relationMap = new ConcurrentHashMap<>();

		// Guarded so the same subscriber is not registered twice, which EventBus rejects with an
		// exception.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	/**
	 * Asks the work thread to reload from the database, but only when ImageManager reports at
	 * least one image.
	 */
	public void requestRefresh() {
		if (ImageManager.getInstance().getImageCount() > 0) {
			handler.sendEmptyMessage(MsgType.MSG_LOAD_DATABASE);
		}
	}

	/**
	 * Called whenever a primary relation type is involved in a change; it only sets the three
	 * flags to true and never clears them.
	 */
	private void markDirty() {
		PrefStore.getInstance().putBooleanValue("R_C_N_C_RP", true);
		PrefStore.getInstance().putBooleanValue("R_C_N_C", true);
		PrefStore.getInstance().putBooleanValue("R_C_N_U_F_N", true);
	}

	/**
	 * Runs on the work thread, so the lifecycle steps below never overlap with each other.
	 */
	private boolean handleMessage(final Message msg) {
		switch (msg.what) {
			case MsgType.MSG_INIT: {
				// Example: from state 0 with every dependency ready, state goes 1 then 2,
				// MSG_UPLOAD_NEW_IMAGES is queued, and MSG_START_CLUSTERING follows it if a start
				// was pending, so uploading finishes before clustering starts. A missing
				// dependency leaves state 6, from which a later MSG_INIT may retry; in states 1 to
				// 3 the message is ignored.
				if (state == 0 || state == 6 || state == 7) {
					startTime = System.currentTimeMillis();
					state = 1;
					isInitOk = checkPrerequisites();
					if (isInitOk) {
						state = 2;
						handler.sendEmptyMessage(MsgType.MSG_UPLOAD_NEW_IMAGES);
						if (pendingStart) {
							handler.sendEmptyMessage(MsgType.MSG_START_CLUSTERING);
						}
					} else {
						state = 6;
					}
				}
				break;
			}
			case MsgType.MSG_LOAD_DATABASE: {
				loadFromDb();
				break;
			}

			case MsgType.MSG_UPLOAD_NEW_IMAGES: {
				// Only from state 2, so a repeated message cannot upload twice in one run; state
				// stays 3 until uploadPendingImages finds nothing new or the service's onFinish
				// sets 7.
				if (state == 2) {
					state = 3;
					uploadSelectedImages();
					uploadPendingImages();
				}
				break;
			}

			case MsgType.MSG_START_CLUSTERING: {
				// Checked again because this message can come from startClustering or a delayed
				// retry; on failure pendingStart stays set, and startRemoteClustering has already
				// rescheduled itself when the service was missing.
				if (isInitOk || state == 2) {
					final boolean started = startRemoteClustering();
					if (started) {
						pendingStart = false;
					}
				}
				break;
			}
		}
		return false;
	}

	/**
	 * Reloads clusters from the database, then decides whether a new run is needed; it does
	 * nothing once a load has happened and init has succeeded.
	 */
	private void loadFromDb() {
		final String tag = "loadFromDB start mHasLoadDB: " + hasLoadDb + " mIsInitOk: " + isInitOk;
		if (!hasLoadDb || !isInitOk) {
			// Resets state so that MSG_INIT, which only proceeds from 0, 6 or 7, will be accepted.
			state = 0;
			// A record with cluster id -9 forces a new init without scanning images.
			final boolean hasNew = loadAllClusters();
			if (!hasNew) {
				// check if we are up-to-date
				final ArrayList<ImageInfo> all = collectImages();
				final Set<String> cachedPaths = FaceClusterHelper.getUniqueIdSet();
				boolean isUpdated = true;
				// One image whose key is missing from the known ids is enough to start a run; with
				// none missing, the model counts as current.
				for (ImageInfo info : all) {
					if (!cachedPaths.contains(info.getKey())) {
						isUpdated = false;
						break;
					}
				}
				if (!isUpdated) {
					sendInitMessage();
				} else {
					// Up to date: mark idle, announce it with event 5, and refresh the relation
					// lists unless the stored preference flag below is already true.
					state = 7;
					EventBus.getDefault().post(new FaceClusterEvent(5));
					// 刷新P标签解离列表
					if (!PrefStore.getInstance().getBoolean("I_R_P_R", false)) {
						scheduleRefresh();
					}
				}
			} else {
				sendInitMessage();
			}
			// Event 1 follows every reload, whichever branch was taken.
			EventBus.getDefault().post(new FaceClusterEvent(1));
		}
	}

	/**
	 * 从数据库重新加载所有人脸集合和封面
	 *
	 * @return 是否存在人脸ID为-9的记录
	 */
	private boolean loadAllClusters() {
		// Both maps are cleared and refilled under the lock so no other locked edit can interleave
		// with a half-loaded model; covers are rebuilt after clusters because cover retention
		// depends on cluster sizes.
		synchronized (lock) {
			clusterSets.clear();
			coverInfos.clear();
			final ArrayList<OneFaceClusterInfo> infos = FaceClusterHelper.getFaceClusterInfos();
			final String tag = "loadFromDB getAllFaceClusterInfos size = " + infos.size();
			boolean hasPending = false;
			for (final OneFaceClusterInfo info : infos) {
				// addToCluster drops negative ids, so -9 records are counted here but not stored.
				addToCluster(info.clusterId, info);
				if (info.clusterId == -9) {
					hasPending = true;
				}
			}
			rebuildCovers();
			hasLoadDb = true;
			return hasPending;
		}
	}

	/**
	 * Does nothing until at least one cluster exists; the sync task runs on the work thread and
	 * receives postSyncTask as its callback.
	 */
	private void scheduleRefresh() {
		if (handler != null && clusterSets != null && clusterSets.size() > 0) {
			handler.post(new FaceClusterSyncTask(clusterSets, () -> postSyncTask()));
		}
	}

	private void postSyncTask() {
		// The relation report is queued on the work thread only with a network connection;
		// otherwise it is skipped, not retried.
		boolean isConnect = NetworkUtils.isNetConnected(AppContextHolder.appContext);
		if (isConnect) {
			handler.post(new RelationReportTask());
		}
	}


	/**
	 * Negative cluster ids are ignored; the set is created on first use and, being a set, drops a
	 * face equal to one already present.
	 */
	private void addToCluster(final int faceId, final OneFaceClusterInfo info) {
		if (faceId < 0) {
			return;
		}
		CopyOnWriteArraySet<OneFaceClusterInfo> set = clusterSets.get(faceId);
		if (set == null) {
			set = new CopyOnWriteArraySet<>();
			clusterSets.put(faceId, set);
		}

		set.add(info);
	}

	private void addToRelation(final ClusterItem item) {
		// The item's flag is its relation type and the key of its group; 0 means no group.
		int type = item.flag;
		if (type == 0) {
			return;
		}

		if (relationMap == null) {
			relationMap = new ConcurrentHashMap<>();
		}

		if (!relationMap.containsKey(type) || relationMap.get(type) == null) {
			relationMap.put(type, new ArrayList<ClusterItem>());
		}

		// Duplicate check uses ClusterItem equality, so re-adding the same face during a reload
		// leaves one entry.
		if (relationMap.get(type).contains(item)) {
			return;
		}
		relationMap.get(type).add(item);

	}

	/**
	 * Null item, empty map or flag 0 are no-ops; otherwise the item leaves the group its flag
	 * names, and the group list stays in the map even when empty.
	 */
	private void removeFromRelation(final ClusterItem item) {
		if (relationMap == null || relationMap.size() < 1 || item == null) {
			return;
		}
		int type = item.flag;
		if (type == 0) {
			return;
		}
		if (relationMap.containsKey(type) && relationMap.get(type) != null) {
			relationMap.get(type).remove(item);
		}
	}

	/**
	 * Sends the images whose ids the helper returns to the service again, resolving each id
	 * through ImageManager; ids with no current image are skipped.
	 */
	private void uploadSelectedImages() {
		final ArrayList<String> selected = FaceClusterHelper.getUniqueIds();
		if (selected == null || selected.size() <= 0) {
			return;
		}
		final ArrayList<ImageInfo> infos = new ArrayList<>(selected.size());
		for (final String key : selected) {
			final ImageInfo i = ImageManager.getInstance().getImageByPath(key);
			if (i != null) {
				infos.add(i);
			}
		}
		if (infos.size() > 0) {
			try {
				// Images go out in chunks; the service is fetched again on each pass and a chunk
				// is taken from the iterator only when a service is returned. A RemoteException
				// ends the loop, leaving later chunks unsent.
				final ChunkIterator<ImageInfo> iterator = new ChunkIterator<>(infos);
				while (iterator.hasNext()) {
					final FaceClusterService service = RemoteServiceManager.getInstance().getService();
					if (service != null) {
						service.addImages(iterator.next());
					}
				}
			} catch (final RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取本地图片和微信图片
	 */
	private ArrayList<ImageInfo> collectImages() {
		// Union of local images and type-1 WeChat media, deduplicated through a HashSet and then
		// sorted with the date comparator into one ordered list.
		final ArrayList<ImageInfo> local = ImageManager.getInstance().getLocalImages("xx_media_type_story");
		final ArrayList<ImageInfo> wxMedia = WeChatMediaSyncManager.getInstance().getImageList(1, false);
		final String sizeLog = "wxMedia size:" + wxMedia.size();
		final Set<ImageInfo> all = new HashSet<>();
		if (!CollectionUtils.isCollectionEmpty(local)) {
			all.addAll(local);
		}
		if (!CollectionUtils.isCollectionEmpty(wxMedia)) {
			all.addAll(wxMedia);
		}
		final ArrayList<ImageInfo> tmp = new ArrayList<>(all);
		Collections.sort(tmp, new ImageManager.AbsImageInfoDateComparator());
		return tmp;
	}

	/**
	 * Synchronized on this, as are uploadImages and startClustering, so two uploads cannot run at
	 * once; this monitor is separate from the lock object.
	 */
	private synchronized void uploadPendingImages() {
		final ArrayList<ImageInfo> images = collectImages();

		HashMap<Integer, StoryGif> gifMap = StoryGifDao.getInstance(AppContextHolder.appContext).queryAllGifs();
		Collection<StoryGif> gifalbums = gifMap == null ? null : gifMap.values();
		
		final String gifLog = "carlos:faceCluster:gifCount:" + (gifalbums == null ? -1 : gifalbums.size());

		// 转换表情的数据并入列表
		if(!CollectionUtils.isCollectionEmpty(gifalbums)){
			// Each stored GIF becomes a path-only ImageInfo whose metadata is loaded from the
			// file, so GIFs pass through the same unknown-id filter as photos.
			for (StoryGif gifalbum : gifalbums) {
				ImageInfo gf = new ImageInfo();
				gf.path = gifalbum.path;
				ImageInfoUtils.loadMetadata(gf, false);
				images.add(gf);
			}
		}
		
		final Set<String> cachedPaths = FaceClusterHelper.getUniqueIdSet();
		final ArrayList<ImageInfo> tmp = new ArrayList<>();
		// only upload images whose unique id is not known yet
		for (ImageInfo info : images) {
			// Keys are upper-cased before the lookup in the helper's id set.
			if (!cachedPaths.contains(info.getKey().toUpperCase())) {
				tmp.add(info);
			}
		}
		if (tmp.size() > 0) {
			// The callback is registered before any chunk is sent, so the service's start and
			// finish notifications reach this object.
			try {
				final FaceClusterService service = RemoteServiceManager.getInstance().getService();
				if (service != null) {
					service.registerCallback(remoteCallback);
				}
			} catch (final RemoteException e) {
				e.printStackTrace();
			}

			try {
				final ChunkIterator<ImageInfo> iterator = new ChunkIterator<>(tmp);
				while (iterator.hasNext()) {
					final FaceClusterService service = RemoteServiceManager.getInstance().getService();
					if (service != null) {
						service.addImages(iterator.next());
					}
				}
			} catch (final RemoteException e) {
				e.printStackTrace();
			}
		} else {
			// Nothing new to send, so the run ends here as idle with event 5 instead of waiting
			// for the service's onFinish.
			state = 7;
			EventBus.getDefault().post(new FaceClusterEvent(5));
		}
	}


	/**
	 * Returns 0 for an unknown id; rebuildCovers uses this to decide which covers survive.
	 */
	public int getClusterSize(final int faceId) {
		if (clusterSets == null) {
			return 0;
		}
		final CopyOnWriteArraySet<OneFaceClusterInfo> set = clusterSets.get(faceId);
		if (set == null) {
			return 0;
		}
		return set.size();
	}

	public boolean isBusy() {
		// Every state other than 7, including 0 and 6, counts as busy.
		return state != 7;
	}

	/**
	 * 合并人脸
	 * 
	 * @param faceIds
	 *            需要合并的人脸id的集合
	 * @param mainId
	 *            保留的人脸id
	 */
	public void mergeFaces(final int[] faceIds, final int mainId) {
		// Runs later on the shared pool; event 1 reports the result when at least two ids were
		// given.
		ThreadPoolManager.getInstance().submitCommon(
				() -> mergeClustersInternal(faceIds, mainId),
				"mergeFace");
	}

	public void changeCover(final int faceId,
							final OneFaceClusterInfo coverEntry) {
		// Pool task; completion is announced by event 2 when the face has a cover.
		ThreadPoolManager.getInstance().submitCommon(() -> applyCoverChange(faceId, coverEntry), "changeCover");
	}

	public void removeFromCluster(final int faceId, final ArrayList<OneFaceClusterInfo> faceInfos) {
		// Pool task; event 4 is posted when the cluster existed.
		ThreadPoolManager.getInstance().submitCommon(
				() -> removeFromClusterInternal(faceId, faceInfos),
				"removeFromCluster");
	}

	/**
	 * 设置人脸标签
	 */
	public void setRelationLabel(final int faceId, final String label) {
		// Runs on the caller's thread, unlike the pool-based edits, and blocks while another edit
		// holds the lock; a face without a cover is a no-op, otherwise the label is saved and
		// event 3 posted.
		synchronized (lock) {
			final ClusterItem item = getCover(faceId);
			if (item == null) {
				return;
			}
			item.name = label;
			FaceCoverDao.getInstance(AppContextHolder.appContext).saveFace(item);
			final FaceClusterEvent event = new FaceClusterEvent(3);
			event.cluster = item;
			EventBus.getDefault().post(event);
		}
	}

	/***
	 * 改变人脸的关系类型
	 */
	public void changeRelationType(final int faceId, final int relationType) {
		// Arguments reach the internal method in the order (relationType, faceId), matching its
		// signature.
		ThreadPoolManager.getInstance().submitCommon(
				() -> changeRelationTypeInternal(relationType, faceId),
				"changeRelationType");
	}

	/**
	 * 设置关系人脸
	 */
	public void setRelationType(final HashMap<Integer, HashSet<ClusterItem>> relationFaceSet, final boolean isMy) {
		// Pool task; setRelationTypeInternal explains how isMy changes the merge.
		ThreadPoolManager.getInstance().submitCommon(
				() -> setRelationTypeInternal(relationFaceSet, isMy),
				"setRelationType");
	}

	public void saveCoverItems(final ArrayList<ClusterItem> items) {
		synchronized (lock) {
			// Only the database write is locked; this method does not touch coverInfos.
			FaceCoverDao.getInstance(AppContextHolder.appContext).updateFaces(items);
		}
	}

	private void applyCoverChange(final int faceId, final OneFaceClusterInfo coverEntry) {
		synchronized (lock) {
			ClusterItem item = getCover(faceId);
			if (item != null) {
				// Nothing is rewritten when the chosen image is already the cover, but event 2 is
				// still posted.
				if (!item.path.equals(coverEntry.imageInfo.path)) {
					final String old = item.coverPath;
					final ImageInfo cover = coverEntry.imageInfo;
					item.path = cover.path;
					item.faceRect = coverEntry.faceRect;
					// The non-short-circuit & makes both the bitmap save and the row save run even
					// if the first fails; success needs both.
					final boolean success = ClusterImageUtil.saveCoverBitmap(item, cover)
							& FaceCoverDao.getInstance(AppContextHolder.appContext).saveFace(item);
					// The old cover file is deleted only after a full success, when a previous
					// path exists and isSameFile says the new cover is a different file, so a
					// cover rewritten in place survives.
					if (success && !TextUtils.isEmpty(old) && !Base64Codec.isSameFile(old, item.coverPath)) {
						final File file = new File(old);
						if (file.exists()) {
							file.delete();
						}
					}
					final String tag = "changeCover success: " + success + " path: " + item.coverPath + " old: " + old;
				}
				FaceClusterEvent event = new FaceClusterEvent(2);
				event.cluster = item;
				EventBus.getDefault().post(event);
			}

		}
	}

	private void changeRelationTypeInternal(final int relationType, final int faceId) {
		synchronized (lock) {
			if (relationMap == null)
				relationMap = new ConcurrentHashMap<>();
			boolean isCoupleOrFamily = RelationLabels.isCoupleOrFamily(relationType);

			// 先从原来分组中移除
			int oldType = getRelationType(faceId);
			if (oldType != 0) {
				ArrayList<ClusterItem> itemList = relationMap.get(oldType);
				if (!CollectionUtils.isCollectionEmpty(itemList)) {
					Iterator<ClusterItem> it = itemList.iterator();
					while (it.hasNext()) {
						ClusterItem item = it.next();
						if (item.itemId == faceId) {
							item.flag = 0;
							it.remove();
						}
					}
				}
			}

			// Ensures a list exists for the target type before the couple/family step reads it.
			if (relationMap.containsKey(relationType)) {
				if (relationMap.get(relationType) == null) {
					relationMap.put(relationType, new ArrayList<ClusterItem>());
				}
			} else {
				relationMap.put(relationType, new ArrayList<ClusterItem>());
			}

			// 如果是亲情关系先清除其他人脸
			if (isCoupleOrFamily) {
				ArrayList<ClusterItem> itemList = relationMap.get(relationType);
				if (!CollectionUtils.isCollectionEmpty(itemList)) {
					Iterator<ClusterItem> it = itemList.iterator();
					while (it.hasNext()) {
						ClusterItem item = it.next();
						item.flag = 0;
					}
				}
				itemList.clear();
			}

			// Without a cover the method stops here, after the face has already left its old group
			// and the target group may have been emptied.
			ClusterItem item = getCover(faceId);
			if (item == null)
				return;

			// Either the old or the new type being primary triggers markDirty, so leaving a
			// primary group counts too.
			if (RelationLabels.isPrimaryType(oldType) || RelationLabels.isPrimaryType(relationType)){
				markDirty();
			}

			item.flag = relationType;
			item.updateTime = System.currentTimeMillis();

			addToRelation(item);

			// saveRelations pushes the updated flags to the facade before listeners hear event 6.
			saveRelations();

			FaceClusterEvent event = new FaceClusterEvent(6);
			event.cluster = item;
			EventBus.getDefault().post(event);
		}
	}

	/**
	 * Groups the faces of the deleted images by cluster id, then submits one removal per cluster
	 * to the pool; those tasks take the lock themselves, so they run after this method releases
	 * it.
	 */
	private void deleteImagesInternal(final ArrayList<ImageInfo> infos) {
		synchronized (lock) {
			final HashMap<Integer, ArrayList<OneFaceClusterInfo>> modified = new HashMap<>();
			for (final ImageInfo info : infos) {
				final ArrayList<OneFaceClusterInfo> list = FaceClusterHelper.getClusterInfosOf(info);
				if (list == null) {
					continue;
				}
				for (final OneFaceClusterInfo item : list) {
					// 只设置ID,不关心其他属性
					ArrayList<OneFaceClusterInfo> map = modified.get(item.clusterId);
					if (map == null) {
						map = new ArrayList<>();
						modified.put(item.clusterId, map);
					}
					// removeFromClusterInternal reads imageInfo.getKey(), so a path-only
					// ImageInfo is filled in where it is missing.
					if (item.imageInfo == null) {
						item.imageInfo = new ImageInfo();
						item.imageInfo.path = info.path;
					}
					map.add(item);
				}
			}
			for (final Map.Entry<Integer, ArrayList<OneFaceClusterInfo>> entry : modified.entrySet()) {
				removeFromCluster(entry.getKey(), entry.getValue());
			}
		}
	}

	private void mergeClustersInternal(final int[] faceIds, final int mainId) {
		// Fewer than two ids leave nothing to merge.
		if (faceIds == null || faceIds.length <= 1) {
			return;
		}
		synchronized (lock) {
			// Every id other than mainId is folded into mainId, even when mainId is not in the
			// array, and mainId's own cover is kept. Example: ids {3, 7, 9} with mainId 3 delete
			// the covers of 7 and 9 and move their faces into cluster 3.
			for (final int id : faceIds) {
				if (id != mainId) {
					// 删除合并的ID的封面
					final ClusterItem item = coverInfos.remove(id);
					removeFromRelation(item);
					final boolean success = FaceCoverDao.getInstance(AppContextHolder.appContext).deleteFace(id);
					// The cover file is removed only when the database row was deleted.
					if (success && !TextUtils.isEmpty(item.coverPath)) {
						final File file = new File(item.coverPath);
						if (file.exists()) {
							file.delete();
						}
					}
					final ArrayList<OneFaceClusterInfo> saveList = new ArrayList<>();

					final CopyOnWriteArraySet<OneFaceClusterInfo> set = clusterSets.remove(id);
					if (set != null) {
						for (final OneFaceClusterInfo info : set) {
							// Faces are relabelled to mainId and persisted; they join mainId's
							// in-memory set only if that set already exists.
							info.clusterId = mainId;
							saveList.add(info);
						}
						// 更新数据库映射关系
						FaceClusterHelper.saveClusterResults(saveList);
						if (clusterSets.get(mainId) != null) {
							clusterSets.get(mainId).addAll(set);
						}
					}
				}
			}
			EventBus.getDefault().post(new FaceClusterEvent(1));
		}
	}

	private void removeFromClusterInternal(final int faceId, final ArrayList<OneFaceClusterInfo> faceInfos) {
		synchronized (lock) {
			// An unknown cluster id returns at once, and then no event 4 is posted.
			final CopyOnWriteArraySet<OneFaceClusterInfo> set = clusterSets.get(faceId);
			if (set == null) {
				return;
			}

			// Each face leaves the set and is stamped -10 per image key and face index, a negative
			// id that addToCluster would drop on reload.
			for (final OneFaceClusterInfo info : faceInfos) {
				set.remove(info);
				// 更新关系为删除
				info.clusterId = -10;
				// 更新关系到数据库
				ImageExtStore.getInstance(AppContextHolder.appContext).setFaceTag(info.imageInfo.getKey(), info.faceIndex, info.clusterId);
			}

			// An emptied cluster loses its map entry, cover, relation membership and cover row;
			// the cover file is kept when BabyAccountSync reports an account for that path.
			if (set.size() == 0) {
				clusterSets.remove(faceId);

				// 删除封面
				final ClusterItem item = coverInfos.remove(faceId);
				removeFromRelation(item);
				final boolean success = FaceCoverDao.getInstance(AppContextHolder.appContext).deleteFace(faceId);
				if (success && !TextUtils.isEmpty(item.coverPath) && !BabyAccountSync.getInstance().isAccountExist(item.coverPath)) {
					final File file = new File(item.coverPath);
					if (file.exists()) {
						file.delete();
					}
				}
			}
		}
		// Posted after the lock is released, so a subscriber running on this thread does not hold
		// it.
		FaceClusterEvent event = new FaceClusterEvent(4);
		EventBus.getDefault().post(event);
	}

	private void setRelationTypeInternal(final HashMap<Integer, HashSet<ClusterItem>> relationFaceSet, final boolean isMy) {

		synchronized (lock) {
			if (relationFaceSet == null) {
				return;
			}

			// Each entry's key is a relation type and its value the items of that group; isMy is
			// passed as mergeRelations' clear flag.
			for (final Map.Entry<Integer, HashSet<ClusterItem>> entry : relationFaceSet.entrySet()) {
				mergeRelations(entry.getValue(), entry.getKey(), isMy);
			}

			// Event 6 follows every merge, event 7 only when isMy is false, and saveRelations runs
			// last; a null map returns before any event.
			EventBus.getDefault().post(new FaceClusterEvent(6));
			if (!isMy)
				EventBus.getDefault().post(new FaceClusterEvent(7));
			saveRelations();
		}
	}

	/**
	 * Registers the callback before starting so onStart and onFinish are delivered. With no
	 * service yet, the same message is re-sent after 1000 ms and repeats until a service appears;
	 * a RemoteException ends the attempt without a retry.
	 */
	private boolean startRemoteClustering() {
		boolean success = false;
		try {
			final FaceClusterService service = RemoteServiceManager.getInstance().getService();
			if (service != null) {
				service.registerCallback(remoteCallback);
				service.startClustering();
				success = true;
			} else {
				handler.sendEmptyMessageDelayed(MsgType.MSG_START_CLUSTERING, 1000);
			}
		} catch (final RemoteException e) {
			e.printStackTrace();
			e.getMessage();
		}
		return success;
	}

	/**
	 * Synchronized on this. Before a successful init the request is kept in pendingStart and
	 * MSG_INIT queues the start after uploading; if that MSG_INIT arrives in state 1, 2 or 3 it is
	 * ignored and pendingStart waits for a later init.
	 */
	public synchronized void startClustering() {
		if (isInitOk) {
			handler.sendEmptyMessage(MsgType.MSG_START_CLUSTERING);
		} else {
			pendingStart = true;
			sendInitMessage();
		}
	}

	private void sendInitMessage() {
		handler.sendEmptyMessage(MsgType.MSG_INIT);
	}

	/**
	 * Checks three dependencies in a fixed order and starts the download of only the first missing
	 * one before returning false. Example: cluster model ready but OpenCV missing triggers the
	 * OpenCV download, Mnn is not checked, and MSG_INIT leaves state 6.
	 */
	private boolean checkPrerequisites() {
		OnlineDependLoader.updateFaceCluster();
		if (!OnlineDependLoader.checkFaceClusterReady()) {
			OnlineDependLoader.downloadFaceCluster();
			return false;
		} else if (!OnlineDependLoader.checkOpenCVReady()) {
			OnlineDependLoader.downloadOpenCV();
			return false;
		} else if (!OnlineDependLoader.checkMnnReady()) {
			OnlineDependLoader.downloadMnn();
			return false;
		}
		return true;
	}

	/**
	 * Replaces oldUniquePath with the new image in clusters, covers and relation items, comparing
	 * paths exactly. Returns true only when a cluster face matched; cover or relation matches
	 * alone return false.
	 */
	public boolean updateImagePath(final ImageInfo newImagePath, final String oldUniquePath) {
		boolean is = false;
		String newPath = "newPath=" + newImagePath.path;
		String oldPath = "oldPath=" + oldUniquePath;
		// 人脸集合
		if (clusterSets != null && (!clusterSets.isEmpty())) {
			Iterator iteratorClusterSets = clusterSets.keySet().iterator();
			while (iteratorClusterSets.hasNext()) {
				int proKey = (int) iteratorClusterSets.next();
				CopyOnWriteArraySet<OneFaceClusterInfo> set = clusterSets.get(proKey);
				if (set == null || set.isEmpty()) {
					continue;
				}
				Iterator iterator = set.iterator();
				// Within one cluster only the first matching face is updated because of the break;
				// the loop over other clusters continues.
				while (iterator.hasNext()) {
					OneFaceClusterInfo ele = (OneFaceClusterInfo) iterator.next();
					if (ele.imageInfo.path.equals(oldUniquePath)) {
						ele.imageInfo = newImagePath;
						is = true;
						// The helper update uses upper-cased paths and is skipped when the two
						// paths differ only in case.
						if (!newImagePath.path.toUpperCase().equals(oldUniquePath.toUpperCase())) {
							boolean isok = FaceClusterHelper.updatePath(newImagePath.path.toUpperCase(), oldUniquePath.toUpperCase());
							String msg = "update isok=" + isok;
						} else {
							// 不用更新
							String msg = "not need update db UniqueId=" + oldUniquePath.toUpperCase();
						}
						break;
					}
				}
			}
		}

		// 封面
		if (coverInfos != null && (!coverInfos.isEmpty())) {
			Iterator iterator = coverInfos.keySet().iterator();
			while (iterator.hasNext()) {
				int key = (int) iterator.next();
				ClusterItem ele = coverInfos.get(key);
				// Covers get the new path in memory and in their database row.
				if (ele.path.equals(oldUniquePath)) {
					ele.path = newImagePath.path;
					boolean isok = FaceCoverDao.getInstance(AppContextHolder.appContext).updatePath(ele.itemId, ele.path);
					String msg = "update isok=" + isok;
				}
			}
		}

		// 关系
		if (relationMap != null && (!relationMap.isEmpty())) {
			Iterator iterator = relationMap.keySet().iterator();
			while (iterator.hasNext()) {
				int key = (int) iterator.next();
				ArrayList<ClusterItem> clusters = relationMap.get(key);
				if (clusters == null || clusters.isEmpty()) {
					continue;
				}
				Iterator itElements = clusters.iterator();
				while (itElements.hasNext()) {
					ClusterItem ele = (ClusterItem) itElements.next();

					// Relation items are updated in memory only.
					if (ele.path.equals(oldUniquePath)) {
						ele.path = newImagePath.path;
					}
				}
			}
		}

		return is;
	}

	/**
	 * Linear scan over all groups returning the first item with this id, or null.
	 */
	public ClusterItem findRelationById(final int faceId) {
		if (relationMap == null) {
			return null;
		}
		for (final Map.Entry<Integer, ArrayList<ClusterItem>> entry : relationMap.entrySet()) {
			ArrayList<ClusterItem> list = entry.getValue();
			if (CollectionUtils.isCollectionEmpty(list))
				continue;
			for (final ClusterItem item : list) {
				if (item.itemId == faceId) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * 获取指定人脸的封面
	 */
	public ClusterItem getCover(final int faceId) {
		return coverInfos.get(faceId);
	}

	/**
	 * 获取所有封面
	 */
	public Collection<ClusterItem> getAllCovers() {
		// A live view of the map's values, not a copy; it changes as clusters are reloaded or
		// edited.
		return coverInfos.values();
	}

	public ArrayList<ClusterItem> getRelations(final int relationType) {
		// Null when the type has no group; otherwise the live list, which later edits change in
		// place.
		if (relationMap == null || !relationMap.containsKey(relationType)) {
			return null;
		}
		return relationMap.get(relationType);
	}

	public ConcurrentHashMap<Integer, CopyOnWriteArraySet<OneFaceClusterInfo>> getClusterSets() {
		// The live map itself, which loadAllClusters clears and refills.
		return clusterSets;
	}

	/**
	 * 根据Id获取人脸集合
	 * 
	 * @param id
	 *            人脸ID
	 */
	public CopyOnWriteArraySet<OneFaceClusterInfo> getClusterSet(int id) {
		if (clusterSets == null)
			return null;
		return clusterSets.get(id);
	}

	public ConcurrentHashMap<Integer, ArrayList<ClusterItem>> getRelationMap() {
		// Created on demand so callers always receive a map.
		if (relationMap == null) {
			relationMap = new ConcurrentHashMap<>();

		}
		return relationMap;
	}

	public ConcurrentHashMap<Integer, ClusterItem> getCovers() {
		return coverInfos;
	}

	public int getRelationType(final int faceId) {
		final ClusterItem item = findRelationById(faceId);
		// 0 when the face is in no group.
		return item == null ? 0 : item.flag;
	}

	/**
	 * Runs on the work thread. Before init succeeds the list is not kept; MSG_INIT leads to
	 * uploadPendingImages, which scans every image and so covers these too.
	 */
	private void onImageEvent(ImageListEvent event) {
		ArrayList<ImageInfo> list = event.imageList;
		if (list != null) {
			if (isInitOk) {
				uploadImages(list);
			} else {
				// the pending tasks will be handled after init done.
				sendInitMessage();
			}
		}
	}

	/**
	 * Same handling as onImageEvent, for a WeChat media group.
	 */
	private void onWechatEvent(final WxMediaImageGroup group) {
		final ArrayList<ImageInfo> list = group.images;
		if (list != null) {
			if (isInitOk) {
				uploadImages(list);
			} else {
				// the pending tasks will be handled after init done.
				sendInitMessage();
			}
		}
	}

	/**
	 * Keeps only images that are not videos, screenshots, small or excluded and whose file exists,
	 * then registers the callback and sends them in chunks as uploadPendingImages does.
	 */
	private synchronized void uploadImages(final ArrayList<ImageInfo> images) {
		final ArrayList<ImageInfo> tmp = new ArrayList<>();
		for (ImageInfo imageInfo : images) {
			if (!ImageInfoUtils.isVideo(imageInfo) && !ImageInfoUtils.isScreenshot(imageInfo) && !ImageInfoUtils.isSmallImage(imageInfo) && !ImageListUtils.isExcludedImage(imageInfo)) {
				final File f = new File(imageInfo.path);
				if (f.exists()) {
					tmp.add(imageInfo);
				}
			}
		}
		if (tmp.size() > 0) {
			try {
				final FaceClusterService service = RemoteServiceManager.getInstance().getService();
				if (service != null) {
					service.registerCallback(remoteCallback);
				}
			} catch (final RemoteException e) {
				e.printStackTrace();
			}

			try {
				final ChunkIterator<ImageInfo> iterator = new ChunkIterator<>(tmp);
				while (iterator.hasNext()) {
					final FaceClusterService service = RemoteServiceManager.getInstance().getService();
					if (service != null) {
						service.addImages(iterator.next());
					}
				}
			} catch (final RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called by the remote service on a binder thread, so model work is either posted to the work
	 * thread or done under the lock.
	 */
	private final FaceClusterCallback.Stub remoteCallback = new FaceClusterCallback.Stub() {
		@Override
		public void onStart() {
			// Reloading is posted to the work thread so it runs after any queued lifecycle
			// messages.
			handler.post(this::notifyClustersChanged);
		}

		private void notifyClustersChanged() {
			loadAllClusters();
			EventBus.getDefault().post(new FaceClusterEvent(1));
		}

		@Override
		public void onProgress() {
			// Posted straight from the calling thread without touching the model.
			EventBus.getDefault().post(new FaceClusterEvent(8));
		}

		@Override
		public void onFinish() {
			// Counts clusters and faces under the lock for the report; example: three clusters
			// holding 4, 2 and 1 faces report 3 clusters and 7 faces. A preference flag is set and
			// state becomes 7 before event 5 and the relation refresh.
			synchronized (lock) {
				int faceCount = 0;
				for (CopyOnWriteArraySet<OneFaceClusterInfo> set : clusterSets.values()) {
					faceCount += set.size();
				}
				BeaconReporter.reportFaceCluster(clusterSets.size(), faceCount);
				PrefStore.getInstance().putBooleanValue("T_I_F_C_F", true);
				state = 7;
				final String cost = "all time:" + (System.currentTimeMillis() - startTime) / 1000L;
			}
			EventBus.getDefault().post(new FaceClusterEvent(5));
			scheduleRefresh();
		}
	};

	/**
	 * 按关系类型合并相应的ClusterItem
	 */
	private void mergeRelations(final Collection<ClusterItem> items, final int faceId, final boolean clear) {
		// The faceId parameter is used as the relation-type key of relationMap and for
		// isPrimaryType. With clear false an existing group is dropped and rebuilt from items;
		// with true the items are appended. Empty items change nothing, not even the drop.
		if (relationMap == null)
			relationMap = new ConcurrentHashMap<>();
		if (CollectionUtils.isCollectionEmpty(items)) {
			return;
		}

		if (!clear) {
			if (relationMap.containsKey(faceId)) {
				relationMap.remove(faceId);
			}
		}

		// 创建集合
		if (!relationMap.containsKey(faceId) || relationMap.get(faceId) == null) {
			relationMap.put(faceId, new ArrayList<ClusterItem>());
		}

		ArrayList<ClusterItem> clusterList = relationMap.get(faceId);

		for (final ClusterItem now : items) {
			// 已经存在的不在添加
			boolean contains = clusterList.contains(now);
			if (contains) {
				continue;
			}
			clusterList.add(now);
		}

		// Merging into a primary type group triggers markDirty.
		if (RelationLabels.isPrimaryType(faceId)){
			markDirty();
		}
	}

	private void rebuildCovers() {
		// Keeps stored covers whose cluster has faces and registers them in relation groups,
		// deletes the rest with their files, then creates covers for clusters still lacking one;
		// clusterSets must already be loaded.
		final ArrayList<ClusterItem> items = FaceCoverDao.getInstance(AppContextHolder.appContext).getAllFaces();
		if (items == null) {
			return;
		}
		for (final ClusterItem item : items) {
			if (item.itemId < 0) {
				continue;
			}
			// keep covers whose cluster still has faces, delete the others
			if (this.getClusterSize(item.itemId) > 0) {
				coverInfos.put(item.itemId, item);
				addToRelation(item);
			} else {
				final boolean success = FaceCoverDao.getInstance(AppContextHolder.appContext).deleteFace(item.itemId);
				if (success && !TextUtils.isEmpty(item.coverPath)) {
					final File file = new File(item.coverPath);
					if (file.exists()) {
						file.delete();
					}
				}
			}
		}

		// Clusters without a cover get one built from the first face in their set (insertion order
		// of the CopyOnWriteArraySet) with an empty name; its bitmap and row are saved before it
		// enters the map, and it is not added to relationMap.
		final Set<Integer> unhandled = new HashSet<>(clusterSets.keySet());
		unhandled.removeAll(coverInfos.keySet());
		for (final Integer key : unhandled) {
			if (key < 0) {
				continue;
			}
			if (getCover(key) != null) {
				continue;
			}
			final OneFaceClusterInfo info = clusterSets.get(key).iterator().next();
			ClusterItem item = new ClusterItem();
			item.itemId = key;
			item.path = info.imageInfo.path;
			item.type = info.faceIndex;
			item.name = "";
			item.faceRect = info.faceRect;
			ClusterImageUtil.saveCoverBitmap(item, info.imageInfo);
			FaceCoverDao.getInstance(AppContextHolder.appContext).saveFace(item);
			coverInfos.put(item.itemId, item);
		}
	}

	private void saveRelations(){
		// Reads all cover rows again, copies flag and updateTime from the matching in-memory
		// relation item (matched by equality) or sets flag 0, and hands the rows to the facade;
		// the database rows themselves are not written here. With no rows the facade is left
		// unchanged.
		long time = System.currentTimeMillis();
		final ArrayList<ClusterItem> items = FaceCoverDao.getInstance(AppContextHolder.appContext).getAllFaces();

		if (CollectionUtils.isCollectionEmpty(items)) return;

		ArrayList<ClusterItem> relations = new ArrayList<>();

		for (ArrayList<ClusterItem> l_relations : relationMap.values()) {
			relations.addAll(l_relations);
		}

		for (final ClusterItem item: items) {
			if (relations.contains(item)){
				ClusterItem relation = relations.get(relations.indexOf(item));
				item.flag = relation == null ? 0:relation.flag;
				item.updateTime = relation == null ? 0:relation.updateTime;
			}else{
				item.flag = 0;
			}
		}
		final String firstCost = "carlos:time:"+(System.currentTimeMillis() - time);

		time = System.currentTimeMillis();
		// The rebuilt rows replace the items held by FaceClusterFacade.
		FaceClusterFacade.getInstance().replaceClusterItems(items);
		final String secondCost = "carlos:time:"+(System.currentTimeMillis() - time);
	}

	/**
	 * wxMedia update
	 */
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onEvent(final WxMediaImageGroup group) {
		// Only group.type == 1 is handled, and always on the work thread.
		if (group.type == 1) {
			handler.post(() -> onWechatEvent(group));
		}
	}

	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onEvent(final ImageListEvent event) {
		// Event id 2 uploads the listed images on the work thread, 0 requests a database reload,
		// and 4 removes the faces of deleted images on the pool; other ids are ignored.
		final int eventId = event.getEventId();
		switch (eventId) {
			case 2:
				handler.post(() -> onImageEvent(event));
				break;
			case 0:
				requestRefresh();
				break;
			case 4: {
				final ArrayList<ImageInfo> deleteList = event.imageList;
				if (deleteList != null && deleteList.size() > 0) {
					deleteImagesAsync(deleteList);
				}
				break;
			}
		}
	}

	private void deleteImagesAsync(final ArrayList<ImageInfo> infos) {
		ThreadPoolManager.getInstance().submitCommon(
				() -> deleteImagesInternal(infos),
				"deleteImageInfo"
		);
	}

	/**
	 * Handler message codes; they only need to be distinct, since handleMessage dispatches on
	 * them.
	 */
	private static class MsgType {
		private static final int MSG_INIT = 1;
		private static final int MSG_LOAD_DATABASE = 4;
		private static final int MSG_START_CLUSTERING = 5;
		private static final int MSG_UPLOAD_NEW_IMAGES = 2;
	}

}
