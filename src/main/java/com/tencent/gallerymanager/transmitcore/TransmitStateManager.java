/*
 * Tracks the transfer state of every upload and download path in bidirectional maps, one per
 * category, and turns each transfer callback into EventBus posts for the rest of the app. Upload
 * callbacks pick a map by UploadPhotoInfo.status (1 local, 2 backup, 6 album, 4 cloud). Download
 * callbacks pick one by DownloadPhotoInfo.photoType. Upload callbacks also record a per-album
 * state in albumStates, then post album, share-album or media events. Most callbacks end with
 * postStateCounts, which posts an ImageOperation counting how many paths hold each state value in
 * each map; restoreStates refills the maps from the lists kept by TransmitServiceManager. The maps
 * are plain fields of one shared instance, and only clearAll takes the class lock while touching
 * them.
 */
package com.tencent.gallerymanager.transmitcore;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.clouddata.bean.CloudTransferStationImageInfo;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.wechatsync.WeChatMediaSyncManager;
import com.tencent.gallerymanager.event2.ImageCountEvent;
import com.tencent.gallerymanager.event2.ImageEvent;
import com.tencent.gallerymanager.event2.ImageListEvent;
import com.tencent.gallerymanager.event2.ImageOperation;
import com.tencent.gallerymanager.event2.ShareAlbumEvent;
import com.tencent.gallerymanager.event2.TypedEvent;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.cloud.core.cache.callback.ListResultCallback;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.privacy.sync.TransferStationManager;
import com.tencent.gallerymanager.transmitcore.object.DownloadPhotoInfo;
import com.tencent.gallerymanager.transmitcore.object.UploadPhotoInfo;
import com.tencent.gallerymanager.util.BidirectionalMultiMap;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class TransmitStateManager {

    /**
     * Path to state for uploads with status 1. onUploadBatchAdded writes 1, onUploadCompleted 2,
     * onUploadStarted 3, onUploadBatchStopped 4 and onUploadBatchFinished 5. countByValue is used
     * throughout to count how many paths hold one state.
     */
    private BidirectionalMultiMap<String, Integer> localUploadCounts = new BidirectionalMultiMap<>();
    /**
     * Key to state for downloads with photoType 1, and type 6 in onDownloadStarted and
     * onDownloadBatchRemoved. restoreStates also puts every photoType other than 2 and 4 here.
     */
    private BidirectionalMultiMap<String, Integer> localDownloadCounts = new BidirectionalMultiMap<>();
    /**
     * Path to state for uploads with status 2. It is filled the same way as localUploadCounts, and
     * restoreStates refills it from getUploadPhotoList(2).
     */
    private BidirectionalMultiMap<String, Integer> backupUploadCounts = new BidirectionalMultiMap<>();
    /**
     * Path to state for uploads with status 6. postStateCounts prunes its state-3 entries under a
     * stricter test than the other maps use.
     */
    private BidirectionalMultiMap<String, Integer> albumUploadCounts = new BidirectionalMultiMap<>();
    /**
     * Path to state for uploads with status 4. It uses the same value scheme as the other upload
     * maps.
     */
    private BidirectionalMultiMap<String, Integer> cloudUploadCounts = new BidirectionalMultiMap<>();
    /**
     * Key to state for downloads with photoType 2. It is also read by postMediaEvent to decide on
     * ImageCountEvent 27.
     */
    private BidirectionalMultiMap<String, Integer> backupDownloadCounts = new BidirectionalMultiMap<>();
    /**
     * Key to state for downloads with photoType 4.
     */
    private BidirectionalMultiMap<String, Integer> cloudDownloadCounts = new BidirectionalMultiMap<>();
    /**
     * Album key to a map of path to album state. Added and completed paths get 1, started paths
     * get 2, and stopped or finished paths get 3. An entry is removed when its album map empties
     * or when postAlbumEvent finds no path waiting and none at 3.
     */
    private Map<String, BidirectionalMultiMap<String, Integer>> albumStates = new HashMap<>();
    /**
     * Last ShareAlbumEvent 27 built for an album whose uploads ended at state 3. It is compared on
     * the next such event so that repeats with the same retCode are not posted again.
     */
    private ShareAlbumEvent lastCountEvent;
    /**
     * Last ImageEvent posted or built by postAlbumEvent in types 1, 2, 4 and 5. The started path
     * (type 3) leaves it unchanged.
     */
    private ImageEvent lastStatusEvent;
    /**
     * Paths of status-1 uploads whose isBackedUp is true. The path is added on add, complete, stop
     * and finish, and removed on start and removal. Its size goes out as pendingLocalCount;
     * pendingOtherPaths plays the same role for isBackedUp false.
     */
    private TreeSet<String> pendingLocalPaths = new TreeSet<>();
    private TreeSet<String> pendingOtherPaths = new TreeSet<>();

    /**
     * Records one path's album state under the key from buildAlbumKey, and creates the album map
     * the first time a path of that album is seen.
     */
    private void updateAlbumState(UploadPhotoInfo uploadPhotoInfo, int state) {
        String albumId = "" + uploadPhotoInfo.cloudAlbumId;
        // postAlbumEvent and postAlbumTaskEvent look the same map up through
        // CloudAlbum.getAlbumKey, built from the agent and album fields. They only see this state
        // when that key equals buildAlbumKey.
        BidirectionalMultiMap<String, Integer> counts = albumStates.get(uploadPhotoInfo.buildAlbumKey());
        if (counts == null) {
            counts = new BidirectionalMultiMap<>();
            albumStates.put(uploadPhotoInfo.buildAlbumKey(), counts);
        }
        counts.put(uploadPhotoInfo.path, state);
    }

    /**
     * Posts album-level ImageEvents for status-1 and status-4 uploads. The type follows the
     * caller: 1 added, 2 completed, 3 started, and 4 or 5 stopped or finished. The counts come
     * from the album's map in albumStates. The method returns without posting when the album has
     * no map, for example after onUploadBatchRemoved dropped it.
     */
    private void postAlbumEvent(UploadPhotoInfo uploadPhotoInfo, int type) {
        CloudAlbum cloudAlbum = new CloudAlbum();
        // Owner and group are set only for agent uploads, so the key built below points at the
        // same album map that updateAlbumState filled.
        if (uploadPhotoInfo.isAgentNeeded()) {
            cloudAlbum.setOwnerUin(uploadPhotoInfo.agentInfo.agentUIN);
            cloudAlbum.setGroupId(uploadPhotoInfo.agentInfo.groupId);
        }
        cloudAlbum.setAlbumId(uploadPhotoInfo.cloudAlbumId);
        BidirectionalMultiMap<String, Integer> counts = albumStates.get(cloudAlbum.getAlbumKey());
        if (counts == null) {
            return;
        }
        // Here fullCount counts paths at 2 and 1, and uploadingCount only those at 1; paths at 3
        // are left out. Example: album map {a:1, b:2, c:3} gives full 2 and uploading 1.
        int full = counts.countByValue(2) + counts.countByValue(1);
        int uploading = counts.countByValue(1);
        cloudAlbum.setUploadingFullCount(full);
        cloudAlbum.setUploadingCount(uploading);
        ImageEvent td = null;
        switch (type) {
            case 1:
                cloudAlbum.setUploadState(1);
                ImageEvent e = new ImageEvent(2, 0, cloudAlbum);
                e.flag = uploadPhotoInfo.cloudAlbumId;
                EventBus.getDefault().post(e);
                lastStatusEvent = e;
                break;
            case 2:
                cloudAlbum.setUploadState(1);
                ImageEvent event = new ImageEvent(3, 0, cloudAlbum);
                event.flag = uploadPhotoInfo.cloudAlbumId;
                EventBus.getDefault().post(event);
                lastStatusEvent = event;
                break;
            case 4:
            case 5:
                // No path of this album is still at 1. The album is reported as state 2 with
                // fullCount 0, and its paths at 2 are dropped. The whole album entry is forgotten
                // when no path is at 3 either. Example: {a:3} keeps the map, while {a:2} removes
                // it.
                if (uploading == 0) {
                    cloudAlbum.setAlbumId(uploadPhotoInfo.cloudAlbumId);
                    cloudAlbum.setUploadingFullCount(0);
                    cloudAlbum.setUploadingCount(uploading);
                    cloudAlbum.setUploadState(2);
                    counts.removeByValue(2);
                    td = new ImageEvent(4, 0, cloudAlbum);
                    td.flag = uploadPhotoInfo.cloudAlbumId;
                    int finished = counts.countByValue(3);
                    if (finished == 0) {
                        albumStates.remove(cloudAlbum.getAlbumKey());
                    }
                } else {
                    cloudAlbum.setUploadingFullCount(full);
                    cloudAlbum.setUploadingCount(uploading);
                    cloudAlbum.setUploadState(1);
                    td = new ImageEvent(3, 0, cloudAlbum);
                    td.flag = uploadPhotoInfo.cloudAlbumId;
                }
                // td.data is the cloudAlbum built in this method, so the post depends on that
                // album having a non-null key. lastStatusEvent is replaced afterwards either way.
                if (lastStatusEvent == null || td.eventId != lastStatusEvent.eventId || td.eventId == 3 || lastStatusEvent.data == null || (td.data instanceof CloudAlbum)) {
                    CloudAlbum ca = (CloudAlbum) td.data;
                    if (ca.getAlbumKey() != null && ca.getAlbumKey().equals(cloudAlbum.getAlbumKey())) {
                        EventBus.getDefault().post(td);
                    }
                }
                lastStatusEvent = td;
                break;
            case 3:
                // Builds the per-image notice for a started upload with status 2. It also marks
                // the same image in ImageManager, or else in WeChatMediaSyncManager, found by
                // displayName.
                AbsImageInfo current = uploadPhotoInfo.toCloudImageInfo();
                current.status = 2;
                AbsImageInfo changed = ImageManager.getInstance().getImageByKey(current.displayName);
                if (changed == null) {
                    changed = WeChatMediaSyncManager.getInstance().getImageByKey(current.displayName);
                }
                if (changed != null) {
                    // For status-4 (cloud) uploads the cached image keeps its status. A video also
                    // lends its existing cloudId to the posted image.
                    if (uploadPhotoInfo.status != 4) {
                        changed.status = 2;
                    }
                    if (ImageInfoUtils.isVideo(changed)) {
                        current.cloudId = changed.cloudId;
                    }
                }
                e = new ImageEvent(1, 0, current);
                e.flag = uploadPhotoInfo.cloudAlbumId;
                EventBus.getDefault().post(e);
                cloudAlbum.setUploadState(1);
                // After the per-image event 1, album event 3 always follows. Event 4 is added only
                // when no path of the album waits at 1. onUploadStarted has just put this path at
                // 2, so with uploading 0 the removeByValue(2) drops it from the album map.
                EventBus.getDefault().post(new ImageEvent(3, 0, cloudAlbum));
                if (uploading == 0) {
                    cloudAlbum.setAlbumId(uploadPhotoInfo.cloudAlbumId);
                    cloudAlbum.setUploadingFullCount(0);
                    cloudAlbum.setUploadingCount(uploading);
                    cloudAlbum.setUploadState(2);
                    counts.removeByValue(2);
                    td = new ImageEvent(4, 0, cloudAlbum);
                    td.flag = uploadPhotoInfo.cloudAlbumId;
                    EventBus.getDefault().post(td);
                }
                break;
        }
    }

    /**
     * Only a TypedEvent(1) is posted. The argument is not read, so callers may pass null, as
     * onDownloadBatchRemoved does.
     */
    private void postCloudRefresh(CloudImageInfo cloudImageInfo) {
        TypedEvent event = new TypedEvent(1);
        List<CloudImageInfo> changes = new ArrayList<>();
        changes.add(cloudImageInfo);
        EventBus.getDefault().post(event);
    }

    /**
     * Posts ImageCountEvents for backup (status 2) uploads. Type 1 comes from onUploadBatchAdded
     * and type 3 from onUploadStarted; any other type posts nothing.
     */
    private void postMediaEvent(UploadPhotoInfo uploadPhotoInfo, int type) {
        ImageCountEvent event = null;
        switch (type) {
            case 1:
                event = new ImageCountEvent(26);
                ArrayList<CloudImageInfo> images = new ArrayList<>();
                CloudImageInfo current = uploadPhotoInfo.toCloudImageInfo();
                current.status = 0;
                images.add(current);
                event.images = images;
                EventBus.getDefault().post(event);
                break;
            case 3:
                event = new ImageCountEvent(25);
                images = new ArrayList<>();
                current = uploadPhotoInfo.toCloudImageInfo();
                current.status = 2;
                images.add(current);
                event.images = images;
                EventBus.getDefault().post(event);
                // onUploadStarted has just moved this path to 3, so it is not counted. Event 27
                // follows when no backup upload sits at 2 and no backup download sits at 1.
                int num = backupUploadCounts.countByValue(2) + backupDownloadCounts.countByValue(1);
                if (num == 0) {
                    EventBus.getDefault().post(new ImageCountEvent(27));
                }
                break;
        }
    }

    /**
     * Share-album counterpart of postAlbumEvent for status-6 uploads. It posts ShareAlbumEvents 10
     * and 11 per item and 26 and 27 per album, and returns early when the album has no map.
     */
    private void postAlbumTaskEvent(UploadPhotoInfo uploadPhotoInfo, int type) {
        CloudAlbum cloudAlbum = new CloudAlbum();
        if (uploadPhotoInfo.isAgentNeeded()) {
            cloudAlbum.setOwnerUin(uploadPhotoInfo.agentInfo.agentUIN);
            cloudAlbum.setGroupId(uploadPhotoInfo.agentInfo.groupId);
        }
        cloudAlbum.setAlbumId(uploadPhotoInfo.cloudAlbumId);
        BidirectionalMultiMap<String, Integer> counts = albumStates.get(cloudAlbum.getAlbumKey());
        if (counts == null) {
            return;
        }
        // Unlike postAlbumEvent, paths at 3 are counted in both figures. Example: {a:1, b:3, c:2}
        // gives full 3 and uploading 2.
        int full = counts.countByValue(2) + counts.countByValue(1) + counts.countByValue(3);
        int uploading = counts.countByValue(1) + counts.countByValue(3);
        String msg = " fullCount = " + full + ", uploadingCount = " + uploading;
        cloudAlbum.setUploadingFullCount(full);
        cloudAlbum.setUploadingCount(uploading);
        // Per-item data for events 10 and 11. Its status is set to 0 for an added item and to 2
        // for a started, stopped or finished one.
        AbsImageInfo itemInfo = uploadPhotoInfo.toCloudShareImageInfo();
        switch (type) {
            case 1:
                itemInfo.status = 0;
                ShareAlbumEvent.postShareAlbumWithData(10, 0, itemInfo);
                cloudAlbum.setUploadState(1);
                ShareAlbumEvent.postShareAlbumWithData(26, 0, cloudAlbum);
                break;
            case 2:
                cloudAlbum.setUploadState(1);
                ShareAlbumEvent.postShareAlbumWithData(26, 0, cloudAlbum);
                break;
            case 3:
            case 4:
            case 5:
                itemInfo.status = 2;
                ShareAlbumEvent.postShareAlbumWithData(11, 0, itemInfo);
                // The album-level outcome is decided only once no path waits at 1. While any do,
                // only the per-item event 11 is posted.
                int waitUpload = counts.countByValue(1);
                if (waitUpload == 0) {
                    int finished = counts.countByValue(3);
                    if (finished == 0) {
                        // Nothing ended at 3, so the album is reported done with state 2 and its
                        // paths at 2 are dropped. The album map itself stays in albumStates here.
                        cloudAlbum.setUploadState(2);
                        counts.removeByValue(2);
                        ShareAlbumEvent.postShareAlbumWithData(27, 0, cloudAlbum);
                    } else {
                        // Some paths ended at 3, so state 3 is reported, with retCode taken from
                        // errorCode.
                        cloudAlbum.setUploadState(3);
                        ShareAlbumEvent e = new ShareAlbumEvent();
                        e.eventId = 27;
                        e.retCode = uploadPhotoInfo.errorCode;
                        e.data = cloudAlbum;
                        // Posted when there is no earlier event, or when the eventId or retCode
                        // differs, and then only if the earlier event's album key equals this
                        // album's key. lastCountEvent is only ever assigned here with a CloudAlbum
                        // as data, so the cast holds. Example: two finishes in one album with
                        // errorCode 5 post once.
                        if (lastCountEvent == null || 27 != lastCountEvent.eventId || e.retCode != lastCountEvent.retCode) {
                            if (lastCountEvent == null) {
                                EventBus.getDefault().post(e);
                            } else {
                                CloudAlbum ca = (CloudAlbum) lastCountEvent.data;
                                if (ca.getAlbumKey() != null && ca.getAlbumKey().equals(cloudAlbum.getAlbumKey())) {
                                    EventBus.getDefault().post(e);
                                }
                            }
                        }
                        lastCountEvent = e;
                    }
                }
                break;
        }
    }

    /**
     * Reads the count of each state 1 to 5 from the six category maps plus albumUploadCounts and
     * copies the seven count arguments through. It also attaches the image and both pending sizes,
     * and posts it all as one ImageOperation. albumStates is not part of the snapshot.
     */
    private void postStateCounts(int localUpload5Count, int localDownload5Count, int backupUpload5Count, int backupDownload5Count, int cloudUpload5Count, int cloudDownload5Count, int albumUpload5Count, AbsImageInfo imageState) {
        ImageOperation operation = new ImageOperation();
        operation.localUpload1 = localUploadCounts.countByValue(1);
        operation.localUpload2 = localUploadCounts.countByValue(2);
        operation.localUpload4 = localUploadCounts.countByValue(4);
        operation.localUpload5 = localUploadCounts.countByValue(5);
        operation.localUpload3 = localUploadCounts.countByValue(3);
        operation.localUploadCount = localUpload5Count;
        operation.image = imageState;
        operation.pendingLocalCount = pendingLocalPaths.size();
        operation.pendingOtherCount = pendingOtherPaths.size();
        // Each map's state-3 entries are pruned only after its counts are read, so the posted
        // snapshot still includes them. Example: localUploadCounts {a:3} posts localUpload3 = 1,
        // then drops a, and the next snapshot shows 0.
        if ((operation.localUpload2 + operation.localUpload1) == 0) {
            localUploadCounts.removeByValue(3);
        }
        operation.localDownload1 = localDownloadCounts.countByValue(1);
        operation.localDownload2 = localDownloadCounts.countByValue(2);
        operation.localDownload4 = localDownloadCounts.countByValue(4);
        operation.localDownload5 = localDownloadCounts.countByValue(5);
        operation.localDownload3 = localDownloadCounts.countByValue(3);
        operation.localDownloadCount = localDownload5Count;
        if ((operation.localDownload2 + operation.localDownload1) == 0) {
            localDownloadCounts.removeByValue(3);
        }
        operation.backupUpload1 = backupUploadCounts.countByValue(1);
        operation.backupUpload2 = backupUploadCounts.countByValue(2);
        operation.backupUpload4 = backupUploadCounts.countByValue(4);
        operation.backupUpload5 = backupUploadCounts.countByValue(5);
        operation.backupUpload3 = backupUploadCounts.countByValue(3);
        operation.backupUploadCount = backupUpload5Count;
        if ((operation.backupUpload1 + operation.backupUpload2) == 0) {
            backupUploadCounts.removeByValue(3);
        }
        operation.albumUpload1 = albumUploadCounts.countByValue(1);
        operation.albumUpload2 = albumUploadCounts.countByValue(2);
        operation.albumUpload4 = albumUploadCounts.countByValue(4);
        operation.albumUpload5 = albumUploadCounts.countByValue(5);
        operation.albumUpload3 = albumUploadCounts.countByValue(3);
        operation.albumUploadCount = albumUpload5Count;
        // The album map keeps its state-3 entries while any path sits at 1, 2, 4 or 5. The other
        // maps look only at 1 and 2.
        if ((operation.albumUpload4 + operation.albumUpload5 + operation.albumUpload1 + operation.albumUpload2) == 0) {
            albumUploadCounts.removeByValue(3);
        }
        operation.backupDownload1 = backupDownloadCounts.countByValue(1);
        operation.backupDownload2 = backupDownloadCounts.countByValue(2);
        operation.backupDownload4 = backupDownloadCounts.countByValue(4);
        operation.backupDownload5 = backupDownloadCounts.countByValue(5);
        operation.backupDownload3 = backupDownloadCounts.countByValue(3);
        operation.backupDownloadCount = backupDownload5Count;
        if ((operation.backupDownload1 + operation.backupDownload2) == 0) {
            backupDownloadCounts.removeByValue(3);
        }
        operation.cloudUpload1 = cloudUploadCounts.countByValue(1);
        operation.cloudUpload2 = cloudUploadCounts.countByValue(2);
        operation.cloudUpload4 = cloudUploadCounts.countByValue(4);
        operation.cloudUpload5 = cloudUploadCounts.countByValue(5);
        operation.cloudUpload3 = cloudUploadCounts.countByValue(3);
        operation.cloudUploadCount = cloudUpload5Count;
        if ((operation.cloudUpload1 + operation.cloudUpload2) == 0) {
            cloudUploadCounts.removeByValue(3);
        }
        operation.cloudDownload1 = cloudDownloadCounts.countByValue(1);
        operation.cloudDownload2 = cloudDownloadCounts.countByValue(2);
        operation.cloudDownload4 = cloudDownloadCounts.countByValue(4);
        operation.cloudDownload5 = cloudDownloadCounts.countByValue(5);
        operation.cloudDownload3 = cloudDownloadCounts.countByValue(3);
        operation.cloudDownloadCount = cloudDownload5Count;
        if ((operation.cloudDownload1 + operation.cloudDownload2) == 0) {
            cloudDownloadCounts.removeByValue(3);
        }
        EventBus.getDefault().post(operation);
    }

    private void postStateCountsFor(AbsImageInfo info) {
        // Snapshot with -1024 in every count position and the given image, or null.
        postStateCounts(-1024, -1024, -1024, -1024, -1024, -1024, -1024, info);
    }

    /**
     * Wraps one image in an ImageListEvent(6).
     */
    private void postImageAdded(ImageInfo image) {
        ImageListEvent e = new ImageListEvent(6);
        ArrayList<ImageInfo> imageInfos = new ArrayList<>();
        imageInfos.add(image);
        e.imageList = imageInfos;
        EventBus.getDefault().post(e);
    }

    /**
     * Posts the caller's list as the event's imageList; the list is not copied here.
     */
    private void postImagesAdded(ArrayList<ImageInfo> imageInfos) {
        ImageListEvent e = new ImageListEvent(6);
        e.imageList = imageInfos;
        EventBus.getDefault().post(e);
    }

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile TransmitStateManager instance = null;

    private TransmitStateManager() {
    }

    /**
     * Lazily creates the single shared instance. The second null check inside the class lock stops
     * two threads that both saw null from creating two instances.
     */
    public static TransmitStateManager getInstance() {
        if (null == instance) {
            synchronized (TransmitStateManager.class) {
                if (null == instance) {
                    instance = new TransmitStateManager();
                }
            }
        }
        return instance;
    }

    /**
     * Moves one upload to state 3 in its category map and, for statuses 1, 6 and 4, puts the path
     * at 2 in its album map. It then posts the matching events. A status outside 1, 2, 4 and 6
     * only triggers the final snapshot.
     */
    public void onUploadStarted(UploadPhotoInfo uploadPhotoInfo) {
        String msg = "info.mUploadType:" + uploadPhotoInfo.status;
        switch (uploadPhotoInfo.status) {
            case 1:
                localUploadCounts.put(uploadPhotoInfo.path, 3);
                if (uploadPhotoInfo.isBackedUp) {
                    // A started path leaves the pending set chosen by isBackedUp. Stop, finish and
                    // complete add it back.
                    pendingLocalPaths.remove(uploadPhotoInfo.path);
                } else {
                    pendingOtherPaths.remove(uploadPhotoInfo.path);
                }
                // The image is looked up by path in ImageManager first, then by id in
                // WeChatMediaSyncManager using the same path string.
                ImageInfo image = ImageManager.getInstance().getImageByPath(uploadPhotoInfo.path);
                if (image == null) {
                    image = WeChatMediaSyncManager.getInstance().getImageById(uploadPhotoInfo.path);
                }
                if (image != null) {
                    image.status = 2;
                    postImageAdded(image);
                }
                // Album state must be updated before postAlbumEvent, which counts the album map to
                // pick its events.
                updateAlbumState(uploadPhotoInfo, 2);
                postAlbumEvent(uploadPhotoInfo, 3);
                break;
            case 2:
                backupUploadCounts.put(uploadPhotoInfo.path, 3);
                // Backup uploads have no album state; they only post ImageCountEvents 25 and maybe
                // 27.
                postMediaEvent(uploadPhotoInfo, 3);
                break;
            case 6:
                albumUploadCounts.put(uploadPhotoInfo.path, 3);
                updateAlbumState(uploadPhotoInfo, 2);
                postAlbumTaskEvent(uploadPhotoInfo, 3);
                break;
            case 4:
                cloudUploadCounts.put(uploadPhotoInfo.path, 3);
                updateAlbumState(uploadPhotoInfo, 2);
                postAlbumEvent(uploadPhotoInfo, 3);
                break;
        }
        postStateCountsFor(uploadPhotoInfo.toImageInfo());
    }

    /**
     * Marks each item as finished (value 5). For each category, the errorCode of the last
     * matching item in the list becomes that category's count.
     */
    public void onUploadBatchFinished(List<UploadPhotoInfo> infoList) {
        // Each counter keeps the errorCode of the last item of its category. It stays 0 when the
        // batch has none of that category.
        int localUpload5 = 0;
        int backupUpload5 = 0;
        int cloudUpload5 = 0;
        int albumUpload5 = 0;
        for (UploadPhotoInfo current : infoList) {
            switch (current.status) {
                case 1:
                    // The list is created per item, so each status-1 item posts its own
                    // ImageListEvent rather than one for the batch.
                    ArrayList<ImageInfo> finishedImages = new ArrayList<>();
                    localUploadCounts.put(current.path, 5);
                    if (current.isBackedUp) {
                        pendingLocalPaths.add(current.path);
                    } else {
                        pendingOtherPaths.add(current.path);
                    }
                    ImageInfo image = ImageManager.getInstance().getImageByPath(current.path);
                    if (image == null) {
                        image = WeChatMediaSyncManager.getInstance().getImageById(current.path);
                    }
                    if (image != null) {
                        image.status = 3;
                        finishedImages.add(image);
                    }
                    // The finished path is put at 3 in its album map before postAlbumEvent type 5.
                    // The album map therefore always has a path at 3 at that point and is not
                    // removed there.
                    updateAlbumState(current, 3);
                    postAlbumEvent(current, 5);
                    // Example: two type-1 items with errorCode 7 and then 6 report 6.
                    localUpload5 = current.errorCode;
                    if (!finishedImages.isEmpty()) {
                        postImagesAdded(finishedImages);
                        break;
                    } else {
                        break;
                    }
                case 2:
                    // Backup uploads only change state on finish and post no event of their own
                    // here.
                    backupUploadCounts.put(current.path, 5);
                    backupUpload5 = current.errorCode;
                    break;
                case 6:
                    albumUploadCounts.put(current.path, 5);
                    albumUpload5 = current.errorCode;
                    updateAlbumState(current, 3);
                    postAlbumTaskEvent(current, 5);
                    break;
                case 4:
                    updateAlbumState(current, 3);
                    cloudUploadCounts.put(current.path, 5);
                    cloudUpload5 = current.errorCode;
                    postAlbumEvent(current, 5);
                    break;
            }
        }
        // A category whose last errorCode is 0, or that had no items, posts no snapshot.
        if (localUpload5 != 0) {
            // One snapshot per category with a nonzero code, so a batch that touches all four
            // categories posts four ImageOperations. Each one reads every map again.
            postStateCounts(localUpload5, -1024, -1024, -1024, -1024, -1024, -1024, null);
        }
        if (backupUpload5 != 0) {
            postStateCounts(-1024, -1024, backupUpload5, -1024, -1024, -1024, -1024, null);
        }
        if (albumUpload5 != 0) {
            postStateCounts(-1024, -1024, -1024, -1024, -1024, -1024, albumUpload5, null);
        }
        if (cloudUpload5 != 0) {
            postStateCounts(-1024, -1024, -1024, -1024, cloudUpload5, -1024, -1024, null);
        }
    }

    /**
     * Moves each upload to state 4 and, except for status 2, puts its album path at 3 and posts
     * the album events. Affected images are gathered into one list event, and a single snapshot
     * with no image follows.
     */
    public void onUploadBatchStopped(List<UploadPhotoInfo> infoList) {
        ArrayList<ImageInfo> cancelledImages = new ArrayList<>();
        for (UploadPhotoInfo current : infoList) {
            switch (current.status) {
                case 1:
                    localUploadCounts.put(current.path, 4);
                    if (current.isBackedUp) {
                        pendingLocalPaths.add(current.path);
                    } else {
                        pendingOtherPaths.add(current.path);
                    }
                    ImageInfo image = ImageManager.getInstance().getImageByPath(current.path);
                    if (image == null) {
                        image = WeChatMediaSyncManager.getInstance().getImageById(current.path);
                    }
                    if (image != null) {
                        // Status 4 on the cached image marks it as stopped; the whole list is
                        // posted after the loop.
                        image.status = 4;
                        cancelledImages.add(image);
                    }
                    updateAlbumState(current, 3);
                    postAlbumEvent(current, 4);
                    break;
                case 2:
                    backupUploadCounts.put(current.path, 4);
                    break;
                case 6:
                    albumUploadCounts.put(current.path, 4);
                    updateAlbumState(current, 3);
                    postAlbumTaskEvent(current, 4);
                    break;
                case 4:
                    cloudUploadCounts.put(current.path, 4);
                    updateAlbumState(current, 3);
                    postAlbumEvent(current, 4);
                    break;
            }
        }
        if (!cancelledImages.isEmpty()) {
            postImagesAdded(cancelledImages);
        }
        postStateCountsFor(null);
    }

    /**
     * Forgets each upload. Items with uploadState 2 are skipped, matching the skip in
     * restoreStates.
     */
    public void onUploadBatchRemoved(List<UploadPhotoInfo> infoList) {
        ArrayList<ImageInfo> resetImages = new ArrayList<>();
        for (UploadPhotoInfo current : infoList) {
            if (current.uploadState == 2) {
                continue;
            }
            switch (current.status) {
                case 1:
                    // The path leaves its album map first, and an emptied map is dropped. The
                    // postAlbumEvent call below then counts without this path, or returns at once
                    // if the album is gone.
                    BidirectionalMultiMap<String, Integer> localStateMap = albumStates.get(current.buildAlbumKey());
                    if (localStateMap != null) {
                        localStateMap.remove(current.path);
                        if (localStateMap.size() == 0) {
                            albumStates.remove(current.buildAlbumKey());
                        }
                    }
                    postAlbumEvent(current, 4);
                    // Removal looks the image up with getImageWithUploadState and its
                    // WeChatMediaSyncManager counterpart. It does not set a status on the image.
                    ImageInfo image = ImageManager.getInstance().getImageWithUploadState(current.path);
                    if (image == null) {
                        image = WeChatMediaSyncManager.getInstance().getImageWithState(current.path);
                    }
                    if (image != null) {
                        resetImages.add(image);
                    }
                    // The path is also forgotten by the category map and by the pending set chosen
                    // by isBackedUp.
                    localUploadCounts.remove(current.path);
                    if (current.isBackedUp) {
                        pendingLocalPaths.remove(current.path);
                    } else {
                        pendingOtherPaths.remove(current.path);
                    }
                    break;
                case 2:
                    backupUploadCounts.remove(current.path);
                    break;
                case 6:
                    albumUploadCounts.remove(current.path);
                    BidirectionalMultiMap<String, Integer> stateMap = albumStates.get(current.buildAlbumKey());
                    if (stateMap != null) {
                        stateMap.remove(current.path);
                        if (stateMap.size() == 0) {
                            // postAlbumTaskEvent returns early when the album has no map, so it is
                            // called before the map is dropped. With the map empty every count is
                            // 0, so it posts the share-album event 27 with state 2.
                            postAlbumTaskEvent(current, 4);
                            albumStates.remove(current.buildAlbumKey());
                        }
                    }
                    break;
                case 4:
                    // Cloud (status 4) removals follow the local path without touching images or
                    // pending sets.
                    BidirectionalMultiMap<String, Integer> cloudStateMap = albumStates.get(current.buildAlbumKey());
                    if (cloudStateMap != null) {
                        cloudStateMap.remove(current.path);
                        if (cloudStateMap.size() == 0) {
                            albumStates.remove(current.buildAlbumKey());
                        }
                    }
                    postAlbumEvent(current, 4);
                    cloudUploadCounts.remove(current.path);
                    break;
            }
        }
        if (!resetImages.isEmpty()) {
            postImagesAdded(resetImages);
        }
        postStateCountsFor(null);
    }

    /**
     * Puts each new upload at state 1 in its category map, adds status-1 paths to a pending set,
     * and records album state 1. It then posts one image list, saves renamed images in the
     * background, posts the first item's album notice and ends with a snapshot. An empty list only
     * posts a snapshot with no image.
     */
    public void onUploadBatchAdded(List<UploadPhotoInfo> infoList) {
        final ArrayList<ImageInfo> needSha = new ArrayList<>();
        ArrayList<ImageInfo> images = new ArrayList<>();
        for (UploadPhotoInfo info : infoList) {
            switch (info.status) {
                case 1:
                    localUploadCounts.put(info.path, 1);
                    if (info.isBackedUp) {
                        pendingLocalPaths.add(info.path);
                    } else {
                        pendingOtherPaths.add(info.path);
                    }
                    ImageInfo image = ImageManager.getInstance().getImageByPath(info.path);
                    if (image == null) {
                        image = WeChatMediaSyncManager.getInstance().getImageById(info.path);
                    }
                    if (image != null) {
                        images.add(image);
                        // An image without a displayName takes the upload's fileId and is queued
                        // to be saved by saveImageList.
                        if (TextUtils.isEmpty(image.displayName)) {
                            image.displayName = info.fileId;
                            needSha.add(image);
                        }
                        image.status = 0;
                    }
                    updateAlbumState(info, 1);
                    break;
                case 2:
                    backupUploadCounts.put(info.path, 1);
                    postMediaEvent(info, 1);
                    break;
                case 6:
                    albumUploadCounts.put(info.path, 1);
                    updateAlbumState(info, 1);
                    postAlbumTaskEvent(info, 1);
                    break;
                case 4:
                    cloudUploadCounts.put(info.path, 1);
                    updateAlbumState(info, 1);
                    break;
            }
        }
        if (!images.isEmpty()) {
            postImagesAdded(images);
        }
        if (!needSha.isEmpty()) {
            // needSha is final so the anonymous Runnable can read it. saveImageList runs on the
            // common pool, not on the calling thread.
            ThreadPoolManager.getInstance().submitCommon(new Runnable() {
                @Override
                public void run() {
                    ImageManager.getInstance().saveImageList(needSha);
                }
            }, "update_sha_task");
        }
        // Only the first item drives postAlbumEvent type 1, so only its album gets the added
        // notice, and only when its status is 1 or 4.
        if (infoList.size() > 0 && infoList.get(0).status == 1) {
            postAlbumEvent(infoList.get(0), 1);
        }
        if (infoList.size() > 0 && infoList.get(0).status == 4) {
            postAlbumEvent(infoList.get(0), 1);
        }
        // The snapshot carries the first item's image, or null for an empty batch.
        postStateCountsFor(infoList.size() > 0 ? infoList.get(0).toImageInfo() : null);
    }

    /**
     * Moves one upload to state 2 in its category map and, for statuses 1, 6 and 4, puts its album
     * path at 1. It then posts album events and a snapshot. A backup (status 2) completion only
     * updates backupUploadCounts.
     */
    public void onUploadCompleted(UploadPhotoInfo info) {
        switch (info.status) {
            case 1:
                ImageInfo image;
                localUploadCounts.put(info.path, 2);
                if (info.isBackedUp) {
                    pendingLocalPaths.add(info.path);
                } else {
                    pendingOtherPaths.add(info.path);
                }
                image = ImageManager.getInstance().getImageByPath(info.path);
                if (image == null) {
                    image = WeChatMediaSyncManager.getInstance().getImageById(info.path);
                }
                if (image != null) {
                    // Status 1 on the cached image is posted at once as a one-item list.
                    image.status = 1;
                    postImageAdded(image);
                }
                updateAlbumState(info, 1);
                postAlbumEvent(info, 2);
                break;
            case 2:
                backupUploadCounts.put(info.path, 2);
                break;
            case 6:
                updateAlbumState(info, 1);
                albumUploadCounts.put(info.path, 2);
                postAlbumTaskEvent(info, 2);
                break;
            case 4:
                updateAlbumState(info, 1);
                cloudUploadCounts.put(info.path, 2);
                postAlbumEvent(info, 2);
                break;
        }
        postStateCountsFor(info.toImageInfo());
    }

    // Translates the stored local upload state into the state code exposed to callers.
    public int getUploadState(String key) {
        if (localUploadCounts != null) {
            // Inverts mapUploadStatus for local uploads. Example: a persisted uploadState 3
            // restores as 5 and comes back here as 3, and an absent key or an unlisted stored
            // value gives -1.
            Integer value = localUploadCounts.getValue(key);
            if (value == null) {
                return -1;
            }
            switch (value) {
                case 1:
                    return 0;
                case 2:
                    return 1;
                case 3:
                    return 2;
                case 4:
                    return 4;
                case 5:
                    return 3;
            }
        }
        return -1;
    }

    /**
     * Clears every map and pending set under the class lock, the same monitor getInstance uses.
     * lastCountEvent and lastStatusEvent are kept.
     */
    public void clearAll() {
        synchronized (TransmitStateManager.class) {
            localUploadCounts.clear();
            localDownloadCounts.clear();
            backupUploadCounts.clear();
            albumUploadCounts.clear();
            backupDownloadCounts.clear();
            albumStates.clear();
            pendingLocalPaths.clear();
            pendingOtherPaths.clear();
            cloudUploadCounts.clear();
            cloudDownloadCounts.clear();
        }
    }

    @NonNull
    public CloudAlbum buildAlbumInfo(long ownerUin, int albumId) {
        CloudAlbum cloudAlbum = new CloudAlbum();
        cloudAlbum.setOwnerUin(ownerUin);
        cloudAlbum.setAlbumId(albumId);
        cloudAlbum.setUploadState(-1);
        BidirectionalMultiMap<String, Integer> counts = albumStates.get(cloudAlbum.getAlbumKey());
        if (counts == null) {
            return cloudAlbum;
        }
        // The counts include paths at 3, as in postAlbumTaskEvent.
        int full = counts.countByValue(2) + counts.countByValue(1) + counts.countByValue(3);
        int uploading = counts.countByValue(1) + counts.countByValue(3);
        cloudAlbum.setUploadingFullCount(full);
        cloudAlbum.setUploadingCount(uploading);
        if (uploading > 0) {
            cloudAlbum.setUploadState(1);
        } else {
            cloudAlbum.setUploadState(2);
        }
        // When no path waits at 1, the state set above is replaced: 3 if any path ended at 3, else
        // 2. Example: {a:3} first gets 1 (uploading 1), then 3. {a:1, b:3} stays 1, and {a:2}
        // gives 2.
        int waitUpload = counts.countByValue(1);
        if (waitUpload == 0) {
            int finished = counts.countByValue(3);
            if (finished == 0) {
                cloudAlbum.setUploadState(2);
            } else {
                cloudAlbum.setUploadState(3);
            }
        }
        return cloudAlbum;
    }

    public void restoreStates() {
        // Rebuilds the in-memory state from TransmitServiceManager's lists without posting any
        // event. Entries are put on top of what the maps hold; nothing is cleared here.
        List<DownloadPhotoInfo> photoInfos = TransmitServiceManager.getInstance().getAllDownloadPhotoList();
        if (photoInfos != null) {
            for (DownloadPhotoInfo downloadPhotoInfo : photoInfos) {
                // Downloads with downloadState 2 are not restored, and onDownloadBatchRemoved skips
                // the same code.
                if (downloadPhotoInfo.downloadState != 2) {
                    // photoType 4 goes to the cloud map and photoType 2 to the backup map. Every
                    // other type is restored into the local download map.
                    if (downloadPhotoInfo.photoType == 4) {
                        cloudDownloadCounts.put(downloadPhotoInfo.key, mapDownloadStatus(downloadPhotoInfo.downloadState));
                    } else if (downloadPhotoInfo.photoType == 2) {
                        backupDownloadCounts.put(downloadPhotoInfo.key, mapDownloadStatus(downloadPhotoInfo.downloadState));
                    } else {
                        localDownloadCounts.put(downloadPhotoInfo.key, mapDownloadStatus(downloadPhotoInfo.downloadState));
                    }
                }
            }
        }
        // Local (status 1) uploads also refill the pending sets and the album maps.
        List<UploadPhotoInfo> uploadPhotoInfo = TransmitServiceManager.getInstance().getUploadPhotoList(1);
        if (uploadPhotoInfo != null) {
            String msg = "uploadPhotoInfo :" + uploadPhotoInfo.size();
            for (UploadPhotoInfo info : uploadPhotoInfo) {
                // Items with uploadState 2 are skipped here and in onUploadBatchRemoved.
                if (info.uploadState != 2) {
                    if (info.isBackedUp) {
                        pendingLocalPaths.add(info.path);
                    } else {
                        pendingOtherPaths.add(info.path);
                    }
                    // uploadState maps to the same values as mapUploadStatus (0 to 1, 1 to 2, 3 to
                    // 5, 4 to 4). It also records the album state for each path.
                    switch (info.uploadState) {
                        case 0:
                            localUploadCounts.put(info.path, 1);
                            updateAlbumState(info, 1);
                            break;
                        case 1:
                            localUploadCounts.put(info.path, 2);
                            updateAlbumState(info, 1);
                            break;
                        case 2:
                            localUploadCounts.put(info.path, 3);
                            updateAlbumState(info, 2);
                            break;
                        case 3:
                            localUploadCounts.put(info.path, 5);
                            updateAlbumState(info, 3);
                            break;
                        case 4:
                            localUploadCounts.put(info.path, 4);
                            updateAlbumState(info, 3);
                            break;
                        default:
                            localUploadCounts.put(info.path, 1);
                            updateAlbumState(info, 1);
                            break;
                    }
                }
            }
        }
        // Album (status 6) uploads are restored into albumUploadCounts only, with no entry in
        // albumStates.
        List<UploadPhotoInfo> uploadAlbumInfo = TransmitServiceManager.getInstance().getUploadPhotoList(6);
        if (uploadAlbumInfo != null) {
            for (UploadPhotoInfo info : uploadAlbumInfo) {
                if (info.uploadState != 2) {
                    albumUploadCounts.put(info.path, mapUploadStatus(info.uploadState));
                }
            }
        }
        // getUploadPhotoList(2) fills backupUploadCounts through mapUploadStatus.
        List<UploadPhotoInfo> uploadCloudInfo = TransmitServiceManager.getInstance().getUploadPhotoList(2);
        if (uploadCloudInfo != null) {
            for (UploadPhotoInfo info : uploadCloudInfo) {
                if (info.uploadState != 2) {
                    backupUploadCounts.put(info.path, mapUploadStatus(info.uploadState));
                }
            }
        }
        // Cloud (status 4) uploads get a category state and an album state. The switch below
        // writes the same values that mapUploadStatus gives.
        List<UploadPhotoInfo> uploadCloudFix = TransmitServiceManager.getInstance().getUploadPhotoList(4);
        if (uploadCloudFix != null) {
            for (UploadPhotoInfo info : uploadCloudFix) {
                if (info.uploadState != 2) {
                    cloudUploadCounts.put(info.path, mapUploadStatus(info.uploadState));
                    switch (info.uploadState) {
                        case 1:
                            cloudUploadCounts.put(info.path, 2);
                            updateAlbumState(info, 1);
                            break;
                        case 2:
                            cloudUploadCounts.put(info.path, 3);
                            updateAlbumState(info, 2);
                            break;
                        case 3:
                            cloudUploadCounts.put(info.path, 5);
                            updateAlbumState(info, 3);
                            break;
                        case 4:
                            cloudUploadCounts.put(info.path, 4);
                            updateAlbumState(info, 3);
                            break;
                        default:
                            cloudUploadCounts.put(info.path, 1);
                            updateAlbumState(info, 1);
                            break;
                    }
                }
            }
        }
    }

    /**
     * True for a local upload at 1, 2, 4 or 5. False when the path is at 3 or unknown. Example: a
     * path just started by onUploadStarted (state 3) gives false.
     */
    public boolean isUploadActive(String key) {
        Integer state = localUploadCounts.getValue(key);
        if (state == null) {
            return false;
        }
        switch (state) {
            case 1:
            case 2:
            case 4:
            case 5:
                return true;
            default:
                return false;
        }
    }

    /**
     * Same state test as isUploadActive, applied to backupUploadCounts, the status-2 map.
     */
    public boolean isCloudUploadActive(String key) {
        Integer state = backupUploadCounts.getValue(key);
        if (state == null) {
            return false;
        }
        switch (state) {
            case 1:
            case 2:
            case 4:
            case 5:
                return true;
            default:
                return false;
        }
    }

    /**
     * True when any path in the six upload and download maps is at 1, 2, 4 or 5. albumUploadCounts
     * is not counted.
     */
    public boolean hasActiveTasks() {
        int localUpload = localUploadCounts.countByValue(1) +
                localUploadCounts.countByValue(2) +
                localUploadCounts.countByValue(4) +
                localUploadCounts.countByValue(5);
        int localDownload = localDownloadCounts.countByValue(1) +
                localDownloadCounts.countByValue(2) +
                localDownloadCounts.countByValue(4) +
                localDownloadCounts.countByValue(5);
        int backupUpload = backupUploadCounts.countByValue(1) +
                backupUploadCounts.countByValue(2) +
                backupUploadCounts.countByValue(4) +
                backupUploadCounts.countByValue(5);
        int backupDownload = backupDownloadCounts.countByValue(1) +
                backupDownloadCounts.countByValue(2) +
                backupDownloadCounts.countByValue(4) +
                backupDownloadCounts.countByValue(5);
        int cloudUpload = cloudUploadCounts.countByValue(1) +
                cloudUploadCounts.countByValue(2) +
                cloudUploadCounts.countByValue(4) +
                cloudUploadCounts.countByValue(5);
        int cloudDownload = cloudDownloadCounts.countByValue(1) +
                cloudDownloadCounts.countByValue(2) +
                cloudDownloadCounts.countByValue(4) +
                cloudDownloadCounts.countByValue(5);
        int total = localUpload + localDownload + backupUpload + backupDownload + cloudUpload + cloudDownload;
        return total > 0;
    }

    /**
     * The first download map that holds the key decides, in the order local, backup, cloud. A key
     * at 3 in the local map gives false even if another map lists it.
     */
    public boolean isTransferActive(String key) {
        Integer state = localDownloadCounts.getValue(key);
        if (state == null) {
            state = backupDownloadCounts.getValue(key);
        }
        if (state == null) {
            state = cloudDownloadCounts.getValue(key);
        }
        if (state == null) {
            return false;
        }
        switch (state) {
            case 1:
            case 2:
            case 4:
            case 5:
                return true;
        }
        return false;
    }

    /**
     * True when any album (status 6) upload is at state 5, the value onUploadBatchFinished writes.
     */
    public boolean hasPendingAlbumUploads() {
        return albumUploadCounts.countByValue(5) > 0;
    }

    /**
     * Narrower than hasActiveTasks: only states 1 and 2 count, across the same six maps.
     */
    public boolean hasAnyActiveTransfer() {
        int localUpload = localUploadCounts.countByValue(1) +
                localUploadCounts.countByValue(2);
        int localDownload = localDownloadCounts.countByValue(1) +
                localDownloadCounts.countByValue(2);
        int backupUpload = backupUploadCounts.countByValue(1) +
                backupUploadCounts.countByValue(2);
        int backupDownload = backupDownloadCounts.countByValue(1) +
                backupDownloadCounts.countByValue(2);
        int cloudUpload = cloudUploadCounts.countByValue(1) +
                cloudUploadCounts.countByValue(2);
        int cloudDownload = cloudDownloadCounts.countByValue(1) +
                cloudDownloadCounts.countByValue(2);
        int total = localUpload + localDownload + backupUpload + backupDownload + cloudUpload + cloudDownload;
        return total > 0;
    }

    /**
     * Puts the download at 3 in its category map; photoType 6 is not stored here. It then
     * refreshes the local image and posts a cloud refresh and a snapshot.
     */
    public void onDownloadComplete(DownloadPhotoInfo info) {
        switch (info.photoType) {
            case 1:
                localDownloadCounts.put(info.key, 3);
                break;
            case 2:
                backupDownloadCounts.put(info.key, 3);
                break;
            case 4:
                cloudDownloadCounts.put(info.key, 3);
                break;
        }
        final ImageInfo imageInfo = info.toImageInfo();
        String pushMsg = "onDownloadComplete fileName = " + info.fileName;
        // The lower-cased name is checked, so a name ending ".HEIC" also takes this branch. A null
        // fileName skips it.
        if (info.fileName != null && info.fileName.toLowerCase().endsWith(".heic")) {
            // Metadata is loaded before the callbacks below read imageInfo.displayName. The
            // creation time comes from the download record rather than the file.
            ImageInfoUtils.loadMetadata(imageInfo, true);
            imageInfo.createTime = info.dateTime;
            pushMsg = "onDownloadComplete2 fileName = " + info.fileName;
            // Both lookups are asynchronous and may finish after this method returns. Each
            // matching record then gets displayName2 set to the local image's displayName.
            CloudImageManager.getInstance().fetchImageByKey(info.key, new ListResultCallback<CloudImageInfo>() {
                @Override
                public void onResult(int code, ArrayList<CloudImageInfo> result) {
                    for (CloudImageInfo sub : result) {
                        sub.displayName2 = imageInfo.displayName;
                        CloudImageManager.getInstance().updateCacheEntry(sub.albumType, sub.displayName, sub.displayName2, imageInfo.displayName);
                        CloudImageManager.getInstance().fetchImageDetail(sub, null);
                    }
                }
            });
            TransferStationManager.getInstance().queryByKey(info.key, new ListResultCallback<CloudTransferStationImageInfo>() {
                @Override
                public void onResult(int code, ArrayList<CloudTransferStationImageInfo> result) {
                    for (CloudTransferStationImageInfo sub : result) {
                        sub.displayName2 = imageInfo.displayName;
                        TransferStationManager.getInstance().updateImage(sub, null);
                    }
                }
            });
        }
        // Status -1 is written to the image before ImageManager.updateImage stores it.
        imageInfo.status = -1;
        ImageManager.getInstance().updateImage(imageInfo);
        postCloudRefresh(info.toCloudImageInfo());
        postStateCountsFor(imageInfo);
    }

    /**
     * Marks the download as started (value 5). info.errorCode is forwarded as the count for the
     * matching category.
     */
    public void onDownloadStarted(DownloadPhotoInfo info) {
        switch (info.photoType) {
            case 1:
                localDownloadCounts.put(info.key, 5);
                // Example: errorCode 12 on a type-1 start posts localDownloadCount 12 and -1024 in
                // the other six count positions.
                int downloading5Count = info.errorCode;
                postStateCounts(-1024, downloading5Count, -1024, -1024, -1024, -1024, -1024, null);
                break;
            case 2:
                backupDownloadCounts.put(info.key, 5);
                postStateCounts(-1024, -1024, -1024, info.errorCode, -1024, -1024, -1024, null);
                break;
            case 4:
                cloudDownloadCounts.put(info.key, 5);
                postStateCounts(-1024, -1024, -1024, -1024, -1024, info.errorCode, -1024, null);
                break;
            // Type 6 is stored with local downloads, but its errorCode is passed in the
            // backup-download and album-upload count positions.
            case 6:
                localDownloadCounts.put(info.key, 5);
                int uploading5Count = info.errorCode;
                int downloading5Count1 = info.errorCode;
                postStateCounts(-1024, -1024, -1024, uploading5Count, -1024, -1024, downloading5Count1, null);
                break;
        }
    }

    /**
     * Moves each download to state 4 and posts one snapshot with no image. photoType 6 is not
     * stored by this method.
     */
    public void onDownloadBatchStopped(List<DownloadPhotoInfo> infoList) {
        for (DownloadPhotoInfo info : infoList) {
            switch (info.photoType) {
                case 1:
                    localDownloadCounts.put(info.key, 4);
                    break;
                case 2:
                    backupDownloadCounts.put(info.key, 4);
                    break;
                case 4:
                    cloudDownloadCounts.put(info.key, 4);
                    break;
            }
        }
        postStateCountsFor(null);
    }

    /**
     * Forgets each download. downloadState 2 entries are skipped, as in restoreStates.
     */
    public void onDownloadBatchRemoved(List<DownloadPhotoInfo> infoList) {
        for (DownloadPhotoInfo info : infoList) {
            if (info.downloadState == 2) {
                continue;
            }
            switch (info.photoType) {
                // Type 6 shares the local map, matching where onDownloadStarted stores it.
                case 1:
                case 6:
                    localDownloadCounts.remove(info.key);
                    break;
                case 2:
                    backupDownloadCounts.remove(info.key);
                    break;
                case 4:
                    cloudDownloadCounts.remove(info.key);
                    break;
            }
        }
        postCloudRefresh(null);
        postStateCountsFor(null);
    }

    /**
     * Moves each download back to state 1. The snapshot carries the first item's cloud image, or
     * null for an empty list.
     */
    public void onDownloadBatchResumed(List<DownloadPhotoInfo> infoList) {
        for (DownloadPhotoInfo info : infoList) {
            switch (info.photoType) {
                case 1:
                    localDownloadCounts.put(info.key, 1);
                    break;
                case 2:
                    backupDownloadCounts.put(info.key, 1);
                    break;
                case 4:
                    cloudDownloadCounts.put(info.key, 1);
                    break;
            }
        }
        postStateCountsFor(infoList.size() > 0 ? infoList.get(0).toCloudImageInfo() : null);
    }

    /**
     * Moves one download to state 2, then posts a cloud refresh and a snapshot with the item's
     * cloud image.
     */
    public void onDownloadPaused(DownloadPhotoInfo info) {
        switch (info.photoType) {
            case 1:
                localDownloadCounts.put(info.key, 2);
                break;
            case 2:
                backupDownloadCounts.put(info.key, 2);
                break;
            case 4:
                cloudDownloadCounts.put(info.key, 2);
                break;
        }
        postCloudRefresh(info.toCloudImageInfo());
        postStateCountsFor(info.toCloudImageInfo());
    }

    // Maps a persisted download state to the in-memory state value.
    private int mapDownloadStatus(int downloadState) {
        // Example: downloadState 3 gives 4. Any code not listed, including 0 and negatives, gives 1.
        switch (downloadState) {
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 4;
            case 4:
                return 5;
        }
        return 1;
    }

    // Maps a persisted upload state to the in-memory state value.
    private int mapUploadStatus(int statusValue) {
        switch (statusValue) {
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 5;
            case 4:
                return 4;
        }
        return 1;
    }
}
