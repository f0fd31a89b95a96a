/*
 * Manages baby photo albums in two modes chosen by isCloudLogin(). When logged in, accounts are
 * cloud albums keyed by an album-key string in BabyAccountNewDao. Otherwise they are local
 * accounts keyed by an int babyId in BabyAccountDao. Each face or photo row in BabyFaceDao ties an
 * image to an account in one of two ways: by a cluster label in sourceType (>= 0), which
 * FaceClusterFacade expands to face images, or by its own imageKey path (sourceType < 0). Resolved
 * photo lists are cached in ImageListCache under the album key or the babyId as a string, and most
 * mutating methods drop that entry and post a StatusEvent on the default EventBus. The selected
 * baby or album is kept in PrefStore under the two keys below.
 */
package com.tencent.gallerymanager.babyalbum;

import android.text.TextUtils;

import com.tencent.gallerymanager.business.babyalbum.bean.BabyAccount;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyCloudAccount;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyFaceDbItem;
import com.tencent.gallerymanager.business.facecluster.ClusterItem;
import com.tencent.gallerymanager.business.facecluster.FaceClusterData;
import com.tencent.gallerymanager.business.facecluster.FaceClusterFacade;
import com.tencent.gallerymanager.business.facecluster.OneFaceClusterInfo;
import com.tencent.gallerymanager.database.BabyAccountDao;
import com.tencent.gallerymanager.database.BabyAccountNewDao;
import com.tencent.gallerymanager.database.BabyFaceDao;
import com.tencent.gallerymanager.database.ImageExtStore;
import com.tencent.gallerymanager.babyalbum.cloud.BabyAccountSync;
import com.tencent.gallerymanager.babyalbum.cloud.BabyCloudManager;
import com.tencent.gallerymanager.n.e.message.StatusEvent;
import com.tencent.gallerymanager.babyalbum.data.feed.BabyFaceUtils;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.service.similar.SimilarPhotoDao;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class BabyAlbumManager {
    /**
     * Preference key read and written by getCurrentBabyId and setCurrentBabyId. It is public,
     * static and not final, so an assignment anywhere changes which preference both methods use.
     */
    public static String currentBabyIdKey = "current_baby_id";
    /**
     * Preference key for the selected cloud album key. getCurrentAlbumId reads it only while
     * logged in, but setCurrentAlbumId writes it in either mode.
     */
    public static String currentAlbumIdKey = "current_album_id";
    /**
     * volatile is what lets the double-checked locking in getInstance hand other threads a fully
     * constructed object.
     */
    private static volatile BabyAlbumManager instance;

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private BabyAlbumManager() {
    }

    /**
     * Returns how many images end up recorded under the album: those already present plus those
     * inserted now. Failed inserts are not counted. Each new row uses the display path as both of
     * its paths. Example: 3 images, one already recorded, one inserted, one whose insert fails,
     * gives 2. Null or empty input returns 0 and touches neither the cloud nor the cache.
     */
    private int addPhotosToCloudAccount(List<AbsImageInfo> list, BabyCloudAccount babyDbItem) {
        int count = 0;
        if (list != null && !list.isEmpty()) {
            ArrayList<String> shaList = new ArrayList<>();
            for (AbsImageInfo next : list) {
                // The duplicate check is by display path within this album key only, so the same
                // image may still be recorded under other albums.
                boolean exists = BabyFaceDao.getInstance(AppContextHolder.context).hasPathWithCloudId(next.getDisplayPath(), babyDbItem.getAlbumKey());
                String msg = "exists=" + exists + " OriginPath=" + next.getDisplayPath();
                if (!exists) {
                    BabyFaceDbItem faceItem = new BabyFaceDbItem(next.getDisplayPath(), next.getDisplayPath(), babyDbItem.getAlbumKey());
                    // The hash is collected before the insert is attempted, so it goes into the
                    // cloud batch whatever the insert returns.
                    shaList.add(faceItem.imageHash);
                    boolean inserted = BabyFaceDao.getInstance(AppContextHolder.context).insertItem(faceItem);
                    String updateMsg = "update :" + inserted;
                    // A failed insert skips the count++ below. An image that already exists skips
                    // this block and is counted.
                    if (!inserted) {
                        continue;
                    }
                }
                count++;
            }
            // One cloud call covers the whole batch. It is skipped when every image was already
            // recorded.
            if (!shaList.isEmpty()) {
                String shaMsg = "add sha to cloud! " + shaList.size();
                BabyCloudManager.getInstance().updateShaList(babyDbItem, shaList);
            }
            // Runs for any non-empty input, even if nothing changed, so the next getPhotosByAlbum
            // rebuilds this album from the database.
            ImageListCache.getInstance().removePathList(babyDbItem.getAlbumKey());
        }
        return count;
    }

    /**
     * Local counterpart of addPhotosToCloudAccount, with the same counting rules. Rows are keyed
     * by the int babyId, and the existence check uses hasTrimmedPathOfBaby. Nothing is sent to the
     * cloud.
     */
    private int addPhotosToLocalBaby(List<AbsImageInfo> list, int babyId) {
        int count = 0;
        if (list != null && !list.isEmpty()) {
            for (AbsImageInfo next : list) {
                boolean exists = BabyFaceDao.getInstance(AppContextHolder.context).hasTrimmedPathOfBaby(next.getDisplayPath(), babyId);
                String msg = "exists=" + exists + " OriginPath=" + next.getDisplayPath();
                if (!exists) {
                    BabyFaceDbItem faceItem = new BabyFaceDbItem(next.getDisplayPath(), next.getDisplayPath(), babyId);
                    boolean inserted = BabyFaceDao.getInstance(AppContextHolder.context).insertItem(faceItem);
                    String updateMsg = "update :" + inserted;
                    if (!inserted) {
                        continue;
                    }
                }
                count++;
            }
            // Unlike the cloud variant, the cache is kept when no image was counted.
            if (count > 0) {
                // The cache key is the id as a string (babyId 5 gives "5"), the same key
                // getPhotosByBabyId reads.
                ImageListCache.getInstance().removePathList("" + babyId);
            }
        }
        return count;
    }

    /**
     * First re-points every row whose imagePath names an existing file to that clip and this
     * album, matched by faceId. Then it rebuilds the album's feature list from all its rows and
     * uploads it. Items with an empty or missing imagePath are skipped without notice. Cache
     * invalidation and the event are left to updateItems.
     */
    private void updateCloudItems(List<BabyFaceDbItem> list, BabyCloudAccount babyAccount) {
        for (BabyFaceDbItem next : list) {
            if (!TextUtils.isEmpty(next.imagePath) && new File(next.imagePath).exists()) {
                String msg = "update is =" + BabyFaceDao.getInstance(AppContextHolder.context).updateClipAndCloud(next.faceId, next.imagePath, babyAccount.getAlbumKey());
            }
        }
        // Besides returning the features, loadCloudFaceFeatures also stores them on the account
        // record.
        ArrayList<float[]> loadCloudFaceFeatures = loadCloudFaceFeatures(babyAccount.getAlbumKey());
        // No upload happens when no row of the album yields features.
        if (loadCloudFaceFeatures == null || loadCloudFaceFeatures.isEmpty()) {
            return;
        }
        // The features go onto the object returned by copy(), not onto babyAccount. The upload is
        // made with code 8.
        BabyCloudAccount copy = babyAccount.copy();
        copy.features = loadCloudFaceFeatures;
        BabyAccountSync.getInstance().uploadAccount(copy, 8);
    }

    /**
     * Binds each item whose imagePath file exists to babyId. A clustered item (sourceType >= 0)
     * updates every row with that label via setBabyIdAndClipByLabel. A path item binds its
     * still-unbound path through bindUnboundPath. No cache or event work is done here; updateItems
     * handles that.
     */
    private void updateLocalItems(List<BabyFaceDbItem> list, int babyId) {
        for (BabyFaceDbItem next : list) {
            if (!TextUtils.isEmpty(next.imagePath) && new File(next.imagePath).exists()) {
                String msg = "update is =" + (next.sourceType >= 0 ? BabyFaceDao.getInstance(AppContextHolder.context).setBabyIdAndClipByLabel(next.sourceType, babyId, next.imagePath) : BabyFaceDao.getInstance(AppContextHolder.context).bindUnboundPath(next.imageKey, next.imagePath, babyId));
            }
        }
    }

    /**
     * Collects features from every row of the album for which BabyFaceUtils.prepareFeatures
     * returns true, and saves them to the account when there are any. It returns an empty list
     * rather than null when nothing qualifies. Example: 4 rows, 3 prepared, stores and returns
     * those 3 arrays.
     */
    private ArrayList<float[]> loadCloudFaceFeatures(String cloudId) {
        ArrayList<BabyFaceDbItem> listByCloudId = BabyFaceDao.getInstance(AppContextHolder.context).listByCloudId(cloudId);
        ArrayList<float[]> arrayList = new ArrayList<>();
        if (listByCloudId != null && !listByCloudId.isEmpty()) {
            for (BabyFaceDbItem next : listByCloudId) {
                if (BabyFaceUtils.prepareFeatures(next)) {
                    arrayList.add(next.features);
                }
            }
            if (!arrayList.isEmpty()) {
                String updateMsg = "update ok=" + BabyAccountNewDao.getInstance(AppContextHolder.context).updateFaceFeatures(arrayList, cloudId);
            }
        }
        return arrayList;
    }

    /**
     * Double-checked locking: the unsynchronized first check keeps later calls lock-free, and the
     * second check stops two racing threads from both creating an instance.
     */
    public static BabyAlbumManager getInstance() {
        if (instance == null) {
            synchronized (BabyAlbumManager.class) {
                if (instance == null) {
                    instance = new BabyAlbumManager();
                }
            }
        }
        return instance;
    }

    /**
     * Lists the images of the album's new manual rows, resolving each row as described in the
     * loop. Nothing is cached, nothing is deleted and results are not de-duplicated. An image can
     * appear twice if two rows or clusters reference it.
     */
    public ArrayList<AbsImageInfo> getBabyPhotos(String cloudId) {
        ArrayList<AbsImageInfo> arrayList = new ArrayList<>();
        ArrayList<BabyFaceDbItem> listNewManualByCloud = BabyFaceDao.getInstance(AppContextHolder.context).listNewManualByCloud(cloudId);
        if (listNewManualByCloud != null && !listNewManualByCloud.isEmpty()) {
            for (BabyFaceDbItem faceItem : listNewManualByCloud) {
                // Rows that carry their own path (manual rows, or auto rows without a cluster
                // label) are resolved by path. Auto rows with a label are expanded through their
                // cluster.
                if (faceItem.itemType != 0 || faceItem.sourceType < 0) {
                    ImageInfo imageByPath = ImageManager.getInstance().getImageByPath(faceItem.imageKey);
                    // Net effect of the condition: a fresh ImageInfo is built only when
                    // ImageManager has no entry, the lower-cased file exists, and the path is a
                    // static image. An entry ImageManager does know is kept as-is and only goes
                    // through the file check below.
                    if (((imageByPath != null && !imageByPath.deleted) || (imageByPath == null && new File(faceItem.imageKey.toLowerCase()).exists()))
                            && imageByPath == null && ImageInfoUtils.isStaticImagePath(faceItem.imageKey)) {
                        imageByPath = new ImageInfo();
                        // The path is stored lower-cased, so the returned entry can differ in case
                        // from imageKey.
                        imageByPath.path = faceItem.imageKey.toLowerCase();
                        ImageInfoUtils.loadMetadata(imageByPath, false);
                    }
                    // This file check applies both to entries from ImageManager and to entries
                    // built here. Rows that resolve to nothing are skipped, not deleted.
                    if (imageByPath != null && new File(imageByPath.path).exists()) {
                        arrayList.add(imageByPath);
                    }
                } else {
                    // Every face image in the cluster whose file exists is added, so one row can
                    // yield many photos.
                    CopyOnWriteArraySet<OneFaceClusterInfo> faceInfos = FaceClusterFacade.getInstance().getFaceInfos(faceItem.sourceType);
                    if (faceInfos != null && !faceInfos.isEmpty()) {
                        for (OneFaceClusterInfo faceInfo : faceInfos) {
                            if (faceInfo != null && faceInfo.imageInfo != null && new File(faceInfo.imageInfo.path).exists()) {
                                arrayList.add(faceInfo.imageInfo);
                            }
                        }
                    }
                }
            }
        }
        return arrayList;
    }

    /**
     * Delegates to the DAO's count of new local rows.
     */
    public int getItemCount() {
        return BabyFaceDao.getInstance(AppContextHolder.context).countNewLocal();
    }

    /**
     * Returns whatever querySimilarId yields for the path in the similar-photo store.
     */
    public int getImageCountByPath(String path) {
        return SimilarPhotoDao.getInstance().querySimilarId(path);
    }

    /**
     * The login account id is used to scope cloud account lookups, as in hasAccount.
     */
    public String getCurrentAccountId() {
        return AccountInfoManager.getInstance().getLoginAccount();
    }

    /**
     * Logged in, returns the baby's unsynced faces. Logged out, returns the faces
     * listUnassignedFaces gives with its flag set to true.
     */
    public ArrayList<BabyFaceDbItem> getBabyFaces(int babyId) {
        if (isCloudLogin()) {
            return BabyFaceDao.getInstance(AppContextHolder.context).listUnsyncedFaces(babyId);
        }
        return BabyFaceDao.getInstance(AppContextHolder.context).listUnassignedFaces(true, babyId);
    }

    // Removes duplicate and stale face entries from the database and returns the remaining ones.
    public ArrayList<BabyFaceDbItem> filterDisplayItems(ArrayList<BabyFaceDbItem> list) {
        // Declared here because the cluster branch assigns it inside an if condition.
        ClusterItem coverItem;
        ArrayList<BabyFaceDbItem> arrayList = new ArrayList<>();
        // Null or empty input skips everything and returns an empty list, with no database writes.
        if (list != null && !list.isEmpty()) {
            // Rows accepted so far in this call, split by kind. Later rows are compared against
            // them to spot duplicates, and the two lists are merged at the end.
            ArrayList<BabyFaceDbItem> clusterItems = new ArrayList<>();
            ArrayList<BabyFaceDbItem> photoItems = new ArrayList<>();
            Iterator<BabyFaceDbItem> it = list.iterator();
            while (it.hasNext()) {
                BabyFaceDbItem next = it.next();
                // A sourceType of 0 or more marks a row that stands for a whole face cluster with
                // that label.
                if (next.sourceType >= 0) {
                    boolean duplicate = false;
                    for (BabyFaceDbItem clusterItem : clusterItems) {
                        // Two cluster rows are duplicates when faceIndex matches and imageKey
                        // matches ignoring case. The later row is deleted by faceId and dropped.
                        // Example: (0, "/a.jpg") then (0, "/A.JPG") deletes the second.
                        if (clusterItem.faceIndex == next.faceIndex && clusterItem.imageKey.equalsIgnoreCase(next.imageKey)) {
                            String msg = "-----removeByBabyFaceDbItem----" + BabyFaceDao.getInstance(AppContextHolder.context).deleteById(next.faceId);
                            duplicate = true;
                            break;
                        }
                    }
                    // A cluster row is kept only when the facade has a cover item for its label.
                    // Without one, the row is left out of the result but not deleted.
                    if (!duplicate && (coverItem = FaceClusterFacade.getInstance().getCoverItem(next.sourceType)) != null) {
                        String coverPath = coverItem.path;
                        // When the cover has both paths and any of path, clip path or face index
                        // differs from the row, the row is rewritten to point at the cover and
                        // saved. A row already matching the cover is not written.
                        if (coverPath != null && coverItem.coverPath != null && !(coverPath.equalsIgnoreCase(next.imageKey) && coverItem.coverPath.equalsIgnoreCase(next.imagePath) && coverItem.type == next.faceIndex)) {
                            next.imageKey = coverItem.path;
                            next.imagePath = coverItem.coverPath;
                            next.faceIndex = coverItem.type;
                            BabyFaceDao.getInstance(AppContextHolder.context).updateItem(next);
                        }
                        // Accepted whether or not the cover rewrite happened.
                        clusterItems.add(next);
                    }
                } else {
                    // A path row is considered only if it is manual (itemType != 0), has an
                    // albumId of 0 or more, or has an extraPath that is neither empty nor the
                    // literal "NULL". Other rows are left out of the result without any database
                    // change.
                    if (next.itemType != 0 || next.albumId >= 0 || !(next.extraPath.equals("") || next.extraPath.equals("NULL"))) {
                        boolean duplicate = false;
                        for (BabyFaceDbItem photoItem : photoItems) {
                            // For videos, the path alone identifies a duplicate. For other files,
                            // the face index must match as well, since one photo can hold several
                            // faces.
                            if (ImageInfoUtils.isVideoPath(next.imageKey)) {
                                if (photoItem.imageKey.equalsIgnoreCase(next.imageKey)) {
                                    String msg = "-----removeByBabyFaceDbItem----" + BabyFaceDao.getInstance(AppContextHolder.context).deleteById(next.faceId);
                                    duplicate = true;
                                    break;
                                }
                            } else if (photoItem.faceIndex == next.faceIndex && photoItem.imageKey.equalsIgnoreCase(next.imageKey)) {
                                String msg = "-----removeByBabyFaceDbItem----" + BabyFaceDao.getInstance(AppContextHolder.context).deleteById(next.faceId);
                                duplicate = true;
                                break;
                            }
                        }
                        if (!duplicate) {
                            // An auto-detected photo row must point at a face that still exists in
                            // the stored face data, which is looked up by the upper-cased path.
                            // The row is deleted when there is no record or when count <=
                            // faceIndex. Example: count 2 keeps faceIndex 1 and deletes faceIndex
                            // 2.
                            if (next.itemType == 0) {
                                FaceClusterData face = ImageExtStore.getInstance(AppContextHolder.context).getFace(next.imageKey.toUpperCase(), false);
                                if (face == null || face.count <= next.faceIndex) {
                                    String msg = "-----removeByBabyFaceDbItem----" + BabyFaceDao.getInstance(AppContextHolder.context).deleteById(next.faceId);
                                } else {
                                    photoItems.add(next);
                                }
                            } else {
                                photoItems.add(next);
                            }
                        }
                    }
                }
            }
            // When both kinds are present, the result is cluster rows first, then path rows. A
            // path row whose path (ignoring case) and faceIndex match a face already inside one of
            // the accepted clusters is deleted from the database and left out. Each comparison
            // asks the facade for the cluster's face set again.
            if (!clusterItems.isEmpty() && !photoItems.isEmpty()) {
                for (BabyFaceDbItem clusterItem : clusterItems) {
                    // contains() filters out entries already in the result, so the output holds no
                    // repeats by BabyFaceDbItem.equals.
                    if (!arrayList.contains(clusterItem)) {
                        arrayList.add(clusterItem);
                    }
                }
                for (BabyFaceDbItem photoItem : photoItems) {
                    boolean inCluster = false;
                    for (BabyFaceDbItem clusterItem : clusterItems) {
                        CopyOnWriteArraySet<OneFaceClusterInfo> faceInfos = FaceClusterFacade.getInstance().getFaceInfos(clusterItem.sourceType);
                        if (faceInfos != null) {
                            for (OneFaceClusterInfo faceInfo : faceInfos) {
                                if (faceInfo != null && faceInfo.imageInfo != null && photoItem.imageKey.equalsIgnoreCase(faceInfo.imageInfo.path) && photoItem.faceIndex == faceInfo.faceIndex) {
                                    String msg = "-----removeByBabyFaceDbItem----" + BabyFaceDao.getInstance(AppContextHolder.context).deleteById(photoItem.faceId);
                                    inCluster = true;
                                    break;
                                }
                            }
                            // One matching cluster is enough. The remaining clusters are not
                            // checked for this photo row.
                            if (inCluster) {
                                break;
                            }
                        }
                    }
                    if (!inCluster && !arrayList.contains(photoItem)) {
                        arrayList.add(photoItem);
                    }
                }
            } else {
                // Only one kind is present, so the rows are copied through in order with no
                // cross-check against clusters.
                if (!clusterItems.isEmpty()) {
                    for (BabyFaceDbItem clusterItem : clusterItems) {
                        if (!arrayList.contains(clusterItem)) {
                            arrayList.add(clusterItem);
                        }
                    }
                }
                if (!photoItems.isEmpty()) {
                    for (BabyFaceDbItem photoItem : photoItems) {
                        if (!arrayList.contains(photoItem)) {
                            arrayList.add(photoItem);
                        }
                    }
                }
            }
        }
        String sizeMsg = "size=" + arrayList.size();
        return arrayList;
    }

    /**
     * Logged in, true when the login account has at least one cloud album. Logged out, true when
     * any local account exists.
     */
    public boolean hasAccount() {
        if (isCloudLogin()) {
            if (BabyAccountNewDao.getInstance(AppContextHolder.context).getFirstAlbumAccount(getCurrentAccountId()) != null) {
                return true;
            }
        } else if (BabyAccountDao.getInstance(AppContextHolder.context).getAccountCount() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Logged in, true when there is a cloud album or any young-face row. Logged out, only
     * young-face rows count; local accounts are not consulted.
     */
    public boolean hasAnyData() {
        if (isCloudLogin()) {
            return hasAccount() || BabyFaceDao.getInstance(AppContextHolder.context).hasYoungFaces();
        }
        return BabyFaceDao.getInstance(AppContextHolder.context).hasYoungFaces();
    }

    /**
     * The argument is passed to the DAO as a label, not as a babyId.
     */
    public boolean isBabyIdExisting(int i) {
        return BabyFaceDao.getInstance(AppContextHolder.context).hasBoundLabel(i);
    }

    /**
     * -1 is treated as "no label found" and gives false. Any other value below 2 gives true.
     * Examples: 1 gives true, 2 gives false, -1 gives false.
     */
    public boolean hasFewFaces(int babyId) {
        int ageLabel = BabyFaceDao.getInstance(AppContextHolder.context).getAgeLabel(babyId);
        return ageLabel != -1 && ageLabel < 2;
    }

    /**
     * Almost every method here branches on this. Changing the login state switches which DAO,
     * cache key and preference they use.
     */
    public boolean isCloudLogin() {
        return AccountInfoManager.getInstance().isLoggedIn();
    }

    /**
     * Empties the whole path cache for every account, then asks the account sync to run.
     */
    public void releaseResources() {
        ImageListCache.getInstance().clearPathCache();
        BabyAccountSync.getInstance().syncAccounts();
    }

    /**
     * Clears the cache and the unsynced bindings, and resets the selected album to "". The
     * selected local baby id is not reset. The event with code 16 is posted unconditionally.
     */
    public void clearAllData() {
        ImageListCache.getInstance().clearPathCache();
        BabyFaceDao.getInstance(AppContextHolder.context).clearUnsyncedBindings();
        setCurrentAlbumId("");
        EventBus.getDefault().post(new StatusEvent(16));
    }

    /**
     * Returns false only for null or empty input. Otherwise it returns true whatever the DAO calls
     * report. Auto rows, whether path rows with itemType 0 or cluster rows, have their binding
     * cleared. Manual path rows are deleted. Features of each cleared row that prepareFeatures
     * accepts are collected and uploaded with code 7.
     */
    public boolean removeCloudItems(List<BabyFaceDbItem> list, BabyCloudAccount babyAccount) {
        if (list == null || list.isEmpty()) {
            return false;
        }
        ArrayList<float[]> arrayList = new ArrayList<>();
        for (BabyFaceDbItem next : list) {
            // Negative sourceType means the row carries its own path instead of a cluster label.
            if (next.sourceType < 0) {
                if (next.itemType == 0) {
                    boolean cleared = BabyFaceDao.getInstance(AppContextHolder.context).clearBindingById(next.faceId);
                    // Only rows whose binding was actually cleared contribute features, so rows
                    // that failed to clear are not uploaded.
                    if (cleared && BabyFaceUtils.prepareFeatures(next)) {
                        arrayList.add(next.features);
                    }
                    String msg = "remove=" + cleared;
                } else {
                    String msg = "remove=" + BabyFaceDao.getInstance(AppContextHolder.context).deleteManualById(next.faceId);
                }
            } else {
                boolean cleared = BabyFaceDao.getInstance(AppContextHolder.context).clearBindingById(next.faceId);
                if (cleared && BabyFaceUtils.prepareFeatures(next)) {
                    arrayList.add(next.features);
                }
                String msg = "remove=" + cleared;
            }
        }
        // Recomputes and stores the feature list of the rows still in the album. The returned list
        // is not used here.
        loadCloudFaceFeatures(babyAccount.getAlbumKey());
        if (!arrayList.isEmpty()) {
            // The removed features go onto the copy() result, and the upload happens only when
            // some were collected.
            BabyCloudAccount copy = babyAccount.copy();
            copy.features = arrayList;
            BabyAccountSync.getInstance().uploadAccount(copy, 7);
        }
        // The cache entry is dropped and event 14 posted even when no row changed.
        ImageListCache.getInstance().removePathList(babyAccount.getAlbumKey());
        EventBus.getDefault().post(new StatusEvent(14));
        return true;
    }

    /**
     * -1 stands for "no baby" and is rejected. Face rows are unbound before the account row is
     * deleted. The return value reflects only the account deletion, so unbind failures are not
     * reported.
     */
    public boolean deleteAccount(int babyId) {
        if (babyId == -1) {
            return false;
        }
        boolean deleteByBabyId = BabyFaceDao.getInstance(AppContextHolder.context).unbindBaby(babyId);
        boolean deleteAccount = BabyAccountDao.getInstance(AppContextHolder.context).deleteAccount(babyId);
        if (deleteAccount) {
            // Resetting through setCurrentBabyId(-1) also posts event 16, because the stored id
            // differs from -1 here. Event 14 follows.
            if (babyId == getCurrentBabyId()) {
                setCurrentBabyId(-1);
            }
            EventBus.getDefault().post(new StatusEvent(14));
        }
        String msg = "dataface delete " + deleteByBabyId + " account delete " + deleteAccount;
        return deleteAccount;
    }

    /**
     * An empty or null album key returns false. Auto bindings to the album are cleared and manual
     * rows deleted before the account record goes. The return value reflects only the
     * account-record deletion.
     */
    public boolean deleteCloudAccount(String albumId) {
        if (TextUtils.isEmpty(albumId)) {
            return false;
        }
        boolean clearBindingByCloudId = BabyFaceDao.getInstance(AppContextHolder.context).clearBindingByCloudId(albumId);
        boolean deleteManualByCloudId = BabyFaceDao.getInstance(AppContextHolder.context).deleteManualByCloudId(albumId);
        String removeMsg = "AutoBabyToNull is=" + clearBindingByCloudId + " removeCustom is=" + deleteManualByCloudId;
        boolean deleteById = BabyAccountNewDao.getInstance(AppContextHolder.context).deleteById(albumId);
        if (deleteById) {
            // The selection is reset only when it pointed at this album. setCurrentAlbumId posts
            // no event of its own.
            if (albumId.equals(getCurrentAlbumId())) {
                setCurrentAlbumId("");
            }
            EventBus.getDefault().post(new StatusEvent(14));
        }
        String deleteMsg = "dataface delete " + clearBindingByCloudId + " account delete " + deleteManualByCloudId;
        return deleteById;
    }

    /**
     * Local counterpart of removeCloudItems, with no cloud upload. Auto path rows are unbound from
     * babyId by path, and manual rows are deleted by faceId. A cluster row sets babyId -1 on every
     * row carrying its label. It returns true for any non-empty list, even if DAO calls fail.
     */
    public boolean removeItems(List<BabyFaceDbItem> list, int babyId) {
        if (list == null || list.isEmpty()) {
            return false;
        }
        for (BabyFaceDbItem next : list) {
            if (next.sourceType < 0) {
                if (next.itemType == 0) {
                    String msg = "remove=" + BabyFaceDao.getInstance(AppContextHolder.context).unbindBabyPath(next.imageKey, babyId);
                } else {
                    String msg = "remove=" + BabyFaceDao.getInstance(AppContextHolder.context).deleteManualById(next.faceId);
                }
            } else {
                BabyFaceDao.getInstance(AppContextHolder.context).setBabyIdByLabel(next.sourceType, -1);
            }
        }
        ImageListCache.getInstance().removePathList("" + babyId);
        EventBus.getDefault().post(new StatusEvent(14));
        return true;
    }

    /**
     * Deletes by the row's primary id.
     */
    public boolean deleteFaceItem(int id) {
        return BabyFaceDao.getInstance(AppContextHolder.context).deleteById(id);
    }

    /**
     * True when no face row holds the path at all, across every account.
     */
    public boolean isPathRemoved(String path) {
        return !BabyFaceDao.getInstance(AppContextHolder.context).hasPath(path);
    }

    /**
     * Removes the given images from one local baby. Each of the baby's rows is matched against the
     * images by path, ignoring case. The cache is invalidated and event 13 posted only if some
     * step reported success. Null or empty input, -1, or a baby without rows returns early with no
     * effect.
     */
    public void removeImagesFromBaby(List<AbsImageInfo> list, int babyId) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // -1 means no baby is selected.
        if (babyId == -1) {
            String msg = "CurrentBabyId=" + babyId;
            return;
        }
        ArrayList<BabyFaceDbItem> listByBabyId = BabyFaceDao.getInstance(AppContextHolder.context).listByBabyId(babyId);
        if (listByBabyId == null || listByBabyId.isEmpty()) {
            return;
        }
        boolean removed = false;
        for (BabyFaceDbItem next : listByBabyId) {
            // Manual rows (itemType 1) are checked first, so the sourceType test below only sees
            // other row types.
            if (next.itemType == 1) {
                for (AbsImageInfo absImageInfo : list) {
                    if (next.imageKey.equalsIgnoreCase(absImageInfo.path)) {
                        // The second argument is the row's own albumId, not the babyId parameter.
                        boolean deleteByPathAndBaby = BabyFaceDao.getInstance(AppContextHolder.context).deleteByPathAndBaby(next.imageKey, next.albumId);
                        String msg = "remove is=" + deleteByPathAndBaby;
                        removed = removed || deleteByPathAndBaby;
                    }
                }
            } else if (next.sourceType == -1) {
                for (AbsImageInfo absImageInfo : list) {
                    if (next.imageKey.equalsIgnoreCase(absImageInfo.path)) {
                        // Instead of deleting, the path is re-bound to baby -1 with type 0, which
                        // detaches the row while keeping it.
                        boolean bindPathToBabyAndType = BabyFaceDao.getInstance(AppContextHolder.context).bindPathToBabyAndType(next.imageKey, -1, 0);
                        String msg = "ok = " + bindPathToBabyAndType + " path=" + next.imageKey;
                        removed = removed || bindPathToBabyAndType;
                    }
                }
            } else {
                // For a cluster row: group the cluster's faces whose image is among the given ones
                // by their clusterId, then hand each group to replaceFaceInfos. The map is rebuilt
                // for every row.
                HashMap<Integer, ArrayList<OneFaceClusterInfo>> hashMap = new HashMap<>();
                CopyOnWriteArraySet<OneFaceClusterInfo> faceInfos = FaceClusterFacade.getInstance().getFaceInfos(next.sourceType);
                if (faceInfos != null && !faceInfos.isEmpty()) {
                    for (OneFaceClusterInfo faceInfo : faceInfos) {
                        if (faceInfo != null && faceInfo.imageInfo != null) {
                            for (AbsImageInfo absImageInfo : list) {
                                // A face is added once for each matching entry in list, so a path
                                // given twice puts the face into its group twice.
                                if (faceInfo.imageInfo.path.equalsIgnoreCase(absImageInfo.path)) {
                                    ArrayList<OneFaceClusterInfo> labelInfos = hashMap.get(faceInfo.clusterId);
                                    if (labelInfos == null) {
                                        labelInfos = new ArrayList<>();
                                        hashMap.put(faceInfo.clusterId, labelInfos);
                                    }
                                    labelInfos.add(faceInfo);
                                }
                            }
                        }
                    }
                }
                if (!hashMap.isEmpty()) {
                    for (Integer num : hashMap.keySet()) {
                        ArrayList<OneFaceClusterInfo> labelInfos = hashMap.get(num);
                        if (labelInfos != null && !labelInfos.isEmpty()) {
                            // Only the faces matched above are passed. removed becomes true for
                            // any non-empty group, whatever replaceFaceInfos does.
                            FaceClusterFacade.getInstance().replaceFaceInfos(num, labelInfos);
                            removed = true;
                        }
                        for (OneFaceClusterInfo removedInfo : labelInfos) {
                            String msg = "remove label=" + removedInfo.clusterId + " path=" + removedInfo.imageInfo.path;
                        }
                    }
                }
            }
        }
        if (removed) {
            ImageListCache.getInstance().removePathList("" + babyId);
            EventBus.getDefault().post(new StatusEvent(13));
        }
    }

    /**
     * Cloud counterpart of removeImagesFromBaby, keyed by the album key. Manual rows and
     * unlabelled path rows are deleted by faceId. Cluster rows go through replaceFaceInfos. A null
     * account, empty input or an album without rows returns early.
     */
    public void removeImagesFromCloud(List<AbsImageInfo> list, BabyCloudAccount babyCloudAccount) {
        if (list == null || list.isEmpty() || babyCloudAccount == null) {
            return;
        }
        ArrayList<BabyFaceDbItem> listByCloudId = BabyFaceDao.getInstance(AppContextHolder.context).listByCloudId(babyCloudAccount.getAlbumKey());
        if (listByCloudId == null || listByCloudId.isEmpty()) {
            return;
        }
        boolean removed = false;
        ArrayList<String> arrayList = new ArrayList<>();
        for (BabyFaceDbItem next : listByCloudId) {
            if (next.itemType == 1) {
                for (AbsImageInfo absImageInfo : list) {
                    if (next.imageKey.equalsIgnoreCase(absImageInfo.path)) {
                        // A missing hash is computed from the file and stored only on this
                        // in-memory row.
                        if (TextUtils.isEmpty(next.imageHash)) {
                            next.imageHash = BabyFaceUtils.computeFileSha1(next.imageKey);
                        }
                        // The hash is queued before the delete, so it is sent even if the delete
                        // fails.
                        arrayList.add(next.imageHash);
                        boolean deleteById = BabyFaceDao.getInstance(AppContextHolder.context).deleteById(next.faceId);
                        String msg = "remove is=" + deleteById;
                        removed = removed || deleteById;
                    }
                }
            } else if (next.sourceType == -1) {
                for (AbsImageInfo absImageInfo : list) {
                    if (next.imageKey.equalsIgnoreCase(absImageInfo.path)) {
                        boolean deleteById = BabyFaceDao.getInstance(AppContextHolder.context).deleteById(next.faceId);
                        String msg = "ok = " + deleteById + " path=" + next.imageKey;
                        removed = removed || deleteById;
                    }
                }
            } else {
                HashMap<Integer, ArrayList<OneFaceClusterInfo>> hashMap = new HashMap<>();
                CopyOnWriteArraySet<OneFaceClusterInfo> faceInfos = FaceClusterFacade.getInstance().getFaceInfos(next.sourceType);
                if (faceInfos != null && !faceInfos.isEmpty()) {
                    for (OneFaceClusterInfo faceInfo : faceInfos) {
                        if (faceInfo != null && faceInfo.imageInfo != null) {
                            for (AbsImageInfo absImageInfo : list) {
                                if (faceInfo.imageInfo.path.equalsIgnoreCase(absImageInfo.path)) {
                                    ArrayList<OneFaceClusterInfo> labelInfos = hashMap.get(faceInfo.clusterId);
                                    if (labelInfos == null) {
                                        labelInfos = new ArrayList<>();
                                        hashMap.put(faceInfo.clusterId, labelInfos);
                                    }
                                    labelInfos.add(faceInfo);
                                }
                            }
                        }
                    }
                }
                if (!hashMap.isEmpty()) {
                    for (Integer num : hashMap.keySet()) {
                        ArrayList<OneFaceClusterInfo> labelInfos = hashMap.get(num);
                        if (labelInfos != null && !labelInfos.isEmpty()) {
                            FaceClusterFacade.getInstance().replaceFaceInfos(num, labelInfos);
                            removed = true;
                        }
                        for (OneFaceClusterInfo removedInfo : labelInfos) {
                            String msg = "remove label=" + removedInfo.clusterId + " path=" + removedInfo.imageInfo.path;
                        }
                    }
                }
            }
        }
        // The hash batch is sent even when the removed flag below stays false.
        if (!arrayList.isEmpty()) {
            BabyCloudManager.getInstance().updateFeatureList(babyCloudAccount, arrayList);
        }
        if (removed) {
            ImageListCache.getInstance().removePathList(babyCloudAccount.getAlbumKey());
            EventBus.getDefault().post(new StatusEvent(13));
        }
    }

    /**
     * Writes and posts event 16 only when the value changes, so setting the same id twice posts
     * once. -1 is stored like any other id.
     */
    public void setCurrentBabyId(int babyId) {
        if (getCurrentBabyId() != babyId) {
            PrefStore.getInstance().putInt(currentBabyIdKey, babyId);
            EventBus.getDefault().post(new StatusEvent(16));
        }
    }

    public void setCurrentAlbumId(String albumId) {
        // Written unconditionally in either login mode, with no event and no check for a change.
        PrefStore.getInstance().putString(currentAlbumIdKey, albumId);
    }

    /**
     * Renames oldPath to the new image's path in both the similar-photo store and the face store.
     * Only the face-store result is returned. An empty or null oldPath returns false with no
     * writes. Otherwise the current-path cache entry is dropped whatever the results.
     */
    public boolean setFavoritePath(ImageInfo imageInfo, String oldPath) {
        if (TextUtils.isEmpty(oldPath)) {
            return false;
        }
        boolean updatePath = SimilarPhotoDao.getInstance().updatePath(oldPath, imageInfo.path);
        boolean renamePath = BabyFaceDao.getInstance(AppContextHolder.context).renamePath(oldPath, imageInfo.path);
        String resultMsg = "isok=" + renamePath + " ok=" + updatePath + " path=" + oldPath + " mFavoritePath=" + imageInfo.path;
        ImageListCache.getInstance().removeCurrentPath();
        return renamePath;
    }

    public boolean hasAutoBaby() {
        // The same check logged-out hasAnyData makes.
        return BabyFaceDao.getInstance(AppContextHolder.context).hasYoungFaces();
    }

    /**
     * Updates the birthday and its type on the local account with this id.
     */
    public boolean updateAccountFace(long birthday, int birthdayType, int accountId) {
        return BabyAccountDao.getInstance(AppContextHolder.context).updateBirthday(birthday, birthdayType, accountId);
    }

    /**
     * Saves the local account first, and a failed save returns false before any row changes. Mode
     * 0 binds the given rows through updateBabyIds. Mode 1 inserts a manual row for each imageKey
     * the baby lacks and returns true even if inserts fail. Any other mode returns false, though
     * the account is already saved.
     */
    public boolean addAccount(BabyAccount babyDbItem, List<BabyFaceDbItem> list, int i) {
        boolean saveAccount = BabyAccountDao.getInstance(AppContextHolder.context).saveAccount(babyDbItem);
        String msg = "add account " + saveAccount;
        if (!saveAccount) {
            return false;
        }
        if (i == 0) {
            return updateBabyIds(list, babyDbItem.babyId);
        }
        // Mode 1 with an empty list or babyId -1 also returns false after the save.
        if (i == 1 && list != null && !list.isEmpty() && babyDbItem.babyId != -1) {
            for (BabyFaceDbItem next : list) {
                if (!BabyFaceDao.getInstance(AppContextHolder.context).hasPathOfBaby(next.imageKey, babyDbItem.babyId)) {
                    BabyFaceDbItem babyFaceDbItem = new BabyFaceDbItem(next.imageKey, next.imageKey, babyDbItem.babyId);
                    String insertMsg = "path=" + babyFaceDbItem.imageKey + " ok=" + BabyFaceDao.getInstance(AppContextHolder.context).insertItem(babyFaceDbItem);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Updates the birthday and its type on the cloud album record.
     */
    public boolean updateCloudFaceRecord(long birthday, int birthdayType, String albumId) {
        return BabyAccountNewDao.getInstance(AppContextHolder.context).updateBirthday(birthday, birthdayType, albumId);
    }

    /**
     * Cloud counterpart of addAccount. Mode 0 moves the given rows into the album by faceId. Mode
     * 1 inserts a manual row for each imageKey the album lacks. Any other mode returns false after
     * the album record has been saved.
     */
    public boolean addCloudAccount(BabyCloudAccount babyCloudAccount, List<BabyFaceDbItem> list, int i) {
        if (!BabyAccountNewDao.getInstance(AppContextHolder.context).save(babyCloudAccount)) {
            return false;
        }
        if (i == 0) {
            return updateCloudItemsByAccountId(list, babyCloudAccount.getAlbumKey());
        }
        if (i == 1 && list != null && !list.isEmpty() && !TextUtils.isEmpty(babyCloudAccount.getAlbumKey())) {
            for (BabyFaceDbItem next : list) {
                if (!BabyFaceDao.getInstance(AppContextHolder.context).hasPathWithCloudId(next.imageKey, babyCloudAccount.getAlbumKey())) {
                    BabyFaceDbItem babyFaceDbItem = new BabyFaceDbItem(next.imageKey, next.imageKey, babyCloudAccount.getAlbumKey());
                    String msg = "path=" + babyFaceDbItem.imageKey + " ok=" + BabyFaceDao.getInstance(AppContextHolder.context).insertItem(babyFaceDbItem);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Updates the gender of the local account.
     */
    public boolean updateLocalAccount(int babyId, int gender) {
        return BabyAccountDao.getInstance(AppContextHolder.context).updateGender(babyId, gender);
    }

    /**
     * Picks the cloud or local path by the runtime type of the account. A null account returns 0
     * without touching the list.
     */
    public int addPhotos(List<AbsImageInfo> list, BabyAccount babyAccount) {
        if (babyAccount == null) {
            return 0;
        }
        return babyAccount instanceof BabyCloudAccount ? addPhotosToCloudAccount(list, (BabyCloudAccount) babyAccount) : addPhotosToLocalBaby(list, babyAccount.babyId);
    }

    /**
     * Forwards both arguments to the cloud DAO's updateGender.
     */
    public boolean updateCloudAccountItem(int babyId, String albumId) {
        return BabyAccountNewDao.getInstance(AppContextHolder.context).updateGender(babyId, albumId);
    }

    /**
     * Binds each row to babyId. A clustered row rebinds every row with its label, and a path row
     * binds its imageKey. It returns true for any non-empty list with a real id, whatever the
     * per-row results.
     */
    public boolean updateBabyIds(List<BabyFaceDbItem> list, int babyId) {
        if (list == null || list.isEmpty() || babyId == -1) {
            return false;
        }
        for (BabyFaceDbItem next : list) {
            String msg = "update is " + (next.sourceType >= 0 ? BabyFaceDao.getInstance(AppContextHolder.context).setBabyIdByLabel(next.sourceType, babyId) : BabyFaceDao.getInstance(AppContextHolder.context).bindPathToBaby(next.imageKey, babyId));
        }
        return true;
    }

    /**
     * Updates the name of the local account.
     */
    public boolean updateLocalPath(String name, int babyId) {
        return BabyAccountDao.getInstance(AppContextHolder.context).updateName(name, babyId);
    }

    /**
     * Does nothing for a null or empty list or a null account. Otherwise it rebinds the rows in
     * the account's mode, drops that account's cache entry and posts event 14.
     */
    public void updateItems(List<BabyFaceDbItem> list, BabyAccount babyAccount) {
        if (list != null && !list.isEmpty() && babyAccount != null) {
            if (babyAccount instanceof BabyCloudAccount) {
                BabyCloudAccount babyCloudAccount = (BabyCloudAccount) babyAccount;
                updateCloudItems(list, babyCloudAccount);
                ImageListCache.getInstance().removePathList(babyCloudAccount.getAlbumKey());
            } else {
                updateLocalItems(list, babyAccount.babyId);
                ImageListCache.getInstance().removePathList("" + babyAccount.babyId);
            }
            EventBus.getDefault().post(new StatusEvent(14));
        }
    }

    /**
     * Updates the name of the cloud album.
     */
    public boolean updateCloudPath(String name, String albumId) {
        return BabyAccountNewDao.getInstance(AppContextHolder.context).updateName(name, albumId);
    }

    /**
     * Updates the portrait of the local account.
     */
    public boolean updateLabel(String portrait, int babyId) {
        return BabyAccountDao.getInstance(AppContextHolder.context).updatePortrait(portrait, babyId);
    }

    /**
     * Updates the portrait of the cloud album.
     */
    public boolean updateAccountPath(String portrait, String albumId) {
        return BabyAccountNewDao.getInstance(AppContextHolder.context).updatePortrait(portrait, albumId);
    }

    /**
     * Clears the facade's cluster store for all labels.
     */
    public void clearFaceClusters() {
        FaceClusterFacade.getInstance().clearStore();
    }

    /**
     * Moves each row, by faceId, into the album. It returns true for valid input even if
     * individual updates fail.
     */
    public boolean updateCloudItemsByAccountId(List<BabyFaceDbItem> list, String cloudId) {
        if (list == null || list.isEmpty() || TextUtils.isEmpty(cloudId)) {
            return false;
        }
        for (BabyFaceDbItem next : list) {
            String updateMsg = "update is " + BabyFaceDao.getInstance(AppContextHolder.context).setCloudIdById(next.faceId, cloudId) + " id=" + next.faceId;
        }
        return true;
    }

    /**
     * Logged in, returns every cloud album as stored, or an empty list for null. Logged out, it
     * also deletes local accounts that have no face rows and moves the selection off a deleted
     * account. Example: accounts 3 (current, no rows), 5 (2 rows) and 7 (no rows) delete 3 and 7,
     * select 5, and return [5].
     */
    public ArrayList<BabyAccount> getBabyAccounts() {
        ArrayList<BabyAccount> arrayList = new ArrayList<>();
        boolean needSwitch = false;
        if (isCloudLogin()) {
            ArrayList<BabyCloudAccount> listAll = BabyAccountNewDao.getInstance(AppContextHolder.context).listAll();
            if (listAll == null) {
                return arrayList;
            }
            String msg = "size=" + listAll.size();
            arrayList.addAll(listAll);
        } else {
            ArrayList<BabyAccount> allAccounts = BabyAccountDao.getInstance(AppContextHolder.context).getAllAccounts();
            if (allAccounts != null && !allAccounts.isEmpty()) {
                // The last kept account so far, or -1 if none has been kept yet.
                int babyId = -1;
                for (BabyAccount babyDbItem : allAccounts) {
                    int countByBaby = BabyFaceDao.getInstance(AppContextHolder.context).countByBaby(babyDbItem.babyId);
                    String msg = "babyId=" + babyDbItem.babyId + " size=" + countByBaby;
                    if (countByBaby == 0) {
                        // Accounts without any photo are removed; the current selection moves to a remaining one.
                        BabyAccountDao.getInstance(AppContextHolder.context).deleteAccount(babyDbItem.babyId);
                        if (getCurrentBabyId() == babyDbItem.babyId) {
                            // An earlier account was kept, so the selection moves back to it at
                            // once.
                            if (babyId != -1) {
                                setCurrentBabyId(babyId);
                            } else {
                                // No kept account yet, so the next kept account becomes the
                                // selection.
                                needSwitch = true;
                            }
                        }
                    } else {
                        babyId = babyDbItem.babyId;
                        arrayList.add(babyDbItem);
                        if (needSwitch) {
                            setCurrentBabyId(babyId);
                            needSwitch = false;
                        }
                    }
                }
                // Every account after the deleted current one was also empty, and none was kept,
                // so the selection is set to -1.
                if (babyId == -1 && needSwitch) {
                    setCurrentBabyId(babyId);
                }
            }
        }
        return arrayList;
    }

    public ArrayList<BabyFaceDbItem> getFaceItems() {
        // Logged in reads listUnnamedLocalFaces, logged out listUnboundLocal. The filtering step
        // can delete rows from the database.
        return filterDisplayItems(isCloudLogin() ? BabyFaceDao.getInstance(AppContextHolder.context).listUnnamedLocalFaces() : BabyFaceDao.getInstance(AppContextHolder.context).listUnboundLocal());
    }

    public boolean hasCloudPhoto(String id) {
        // This call goes through markNotNewByCloud, so it writes, and its boolean result is
        // returned.
        return BabyFaceDao.getInstance(AppContextHolder.context).markNotNewByCloud(id);
    }

    public ArrayList<BabyFaceDbItem> getAllItems() {
        // Logged in returns listCloudFaces(0), logged out listBoundExcept(0).
        return isCloudLogin() ? BabyFaceDao.getInstance(AppContextHolder.context).listCloudFaces(0) : BabyFaceDao.getInstance(AppContextHolder.context).listBoundExcept(0);
    }

    public int getAccountCount() {
        // Counts cloud albums when logged in and local accounts otherwise.
        return isCloudLogin() ? BabyAccountNewDao.getInstance(AppContextHolder.context).countAccounts() : BabyAccountDao.getInstance(AppContextHolder.context).getAccountCount();
    }

    /**
     * Builds the album's photo list. A cached list is returned at once as a new list. Otherwise
     * the rows are filtered, each is resolved to images as in getBabyPhotos, and rows that resolve
     * to nothing are deleted by faceId. The result is then de-duplicated and cached. An empty or
     * null key returns an empty list without caching.
     */
    public ArrayList<AbsImageInfo> getPhotosByAlbum(String albumKey) {
        ArrayList<AbsImageInfo> photos = new ArrayList<>();
        if (TextUtils.isEmpty(albumKey)) {
            return photos;
        }
        ArrayList<AbsImageInfo> validPathList = ImageListCache.getInstance().getValidPathList(albumKey);
        if (validPathList != null) {
            // addAll into a fresh list means the caller gets a different list object from the one
            // held by the cache.
            photos.addAll(validPathList);
            return photos;
        }
        ArrayList<BabyFaceDbItem> listByCloudId = BabyFaceDao.getInstance(AppContextHolder.context).listByCloudId(albumKey);
        if (listByCloudId == null || listByCloudId.isEmpty()) {
            // An empty album is cached as well, so later calls skip the database until the entry
            // is removed.
            ImageListCache.getInstance().putPathList(albumKey, photos);
            return photos;
        }
        // filterDisplayItems may itself delete duplicate or stale rows before resolution starts.
        ArrayList<BabyFaceDbItem> filterDisplayItems = filterDisplayItems(listByCloudId);
        int size = filterDisplayItems.size();
        String msg = "size=" + size;
        ArrayList<BabyFaceDbItem> invalidItems = new ArrayList<>();
        Iterator<BabyFaceDbItem> it = filterDisplayItems.iterator();
        while (it.hasNext()) {
            BabyFaceDbItem next = it.next();
            boolean valid = true;
            if (next.itemType != 0 || next.sourceType < 0) {
                ImageInfo imageByPath = ImageManager.getInstance().getImageByPath(next.imageKey);
                // Same net rule as in getBabyPhotos: a new ImageInfo is built only when
                // ImageManager has none and the lower-cased static image file exists.
                if (((imageByPath != null && !imageByPath.deleted) || (imageByPath == null && new File(next.imageKey.toLowerCase()).exists()))
                        && imageByPath == null && ImageInfoUtils.isStaticImagePath(next.imageKey)) {
                    imageByPath = new ImageInfo();
                    imageByPath.path = next.imageKey.toLowerCase();
                    ImageInfoUtils.loadMetadata(imageByPath, false);
                }
                if (imageByPath != null && new File(imageByPath.path).exists()) {
                    photos.add(imageByPath);
                } else {
                    valid = false;
                }
            } else {
                CopyOnWriteArraySet<OneFaceClusterInfo> faceInfos = FaceClusterFacade.getInstance().getFaceInfos(next.sourceType);
                if (faceInfos == null || faceInfos.isEmpty()) {
                    valid = false;
                } else {
                    // A cluster row counts as valid only if at least one of its face images
                    // exists, and every existing face image is added.
                    valid = false;
                    for (OneFaceClusterInfo faceInfo : faceInfos) {
                        if (faceInfo != null && faceInfo.imageInfo != null && new File(faceInfo.imageInfo.path).exists()) {
                            photos.add(faceInfo.imageInfo);
                            valid = true;
                        }
                    }
                }
            }
            if (!valid) {
                String deleteMsg = "delete photo pahth=" + next.imageKey;
                invalidItems.add(next);
            }
        }
        // Rows that resolved to no file are deleted by faceId, and event 13 is posted once for the
        // batch.
        if (!invalidItems.isEmpty()) {
            for (BabyFaceDbItem babyFaceDbItem : invalidItems) {
                String removeMsg = "remove=" + BabyFaceDao.getInstance(AppContextHolder.context).deleteById(babyFaceDbItem.faceId);
            }
            EventBus.getDefault().post(new StatusEvent(13));
        }
        // Keeps the first entry for each path, ignoring case, so "/a.jpg" followed by "/A.JPG"
        // keeps only "/a.jpg". This is a quadratic scan that preserves order.
        ArrayList<AbsImageInfo> uniquePhotos = new ArrayList<>();
        if (!photos.isEmpty()) {
            for (AbsImageInfo absImageInfo : photos) {
                boolean duplicate = false;
                for (AbsImageInfo added : uniquePhotos) {
                    if (added.path.equalsIgnoreCase(absImageInfo.path)) {
                        duplicate = true;
                        break;
                    }
                }
                if (!duplicate) {
                    uniquePhotos.add(absImageInfo);
                }
            }
        }
        // A separate copy goes to the cache, so changes to the returned list do not reach it.
        ImageListCache.getInstance().putPathList(albumKey, new ArrayList<>(uniquePhotos));
        return uniquePhotos;
    }

    /**
     * Local counterpart of getPhotosByAlbum, with the same cache, filter, resolve, prune and
     * de-duplicate steps, keyed by the babyId as a string. -1 returns an empty list without
     * caching. Invalid rows are removed with the rules noted at the delete loop.
     */
    public ArrayList<AbsImageInfo> getPhotosByBabyId(int babyId) {
        boolean valid;
        ArrayList<AbsImageInfo> photos = new ArrayList<>();
        if (babyId == -1) {
            return photos;
        }
        ArrayList<AbsImageInfo> validPathList = ImageListCache.getInstance().getValidPathList("" + babyId);
        if (validPathList != null) {
            photos.addAll(validPathList);
            return photos;
        }
        ArrayList<BabyFaceDbItem> listByBabyId = BabyFaceDao.getInstance(AppContextHolder.context).listByBabyId(babyId);
        if (listByBabyId == null || listByBabyId.isEmpty()) {
            ImageListCache.getInstance().putPathList("" + babyId, photos);
            return photos;
        }
        ArrayList<BabyFaceDbItem> filterDisplayItems = filterDisplayItems(listByBabyId);
        ArrayList<BabyFaceDbItem> invalidItems = new ArrayList<>();
        Iterator<BabyFaceDbItem> it = filterDisplayItems.iterator();
        while (it.hasNext()) {
            BabyFaceDbItem next = it.next();
            if (next.itemType != 0 || next.sourceType < 0) {
                ImageInfo imageByPath = ImageManager.getInstance().getImageByPath(next.imageKey);
                valid = true;
                // Same net rule as in getBabyPhotos: a new ImageInfo is built only when
                // ImageManager has none and the lower-cased static image file exists.
                if (((imageByPath != null && !imageByPath.deleted) || (imageByPath == null && new File(next.imageKey.toLowerCase()).exists()))
                        && imageByPath == null && ImageInfoUtils.isStaticImagePath(next.imageKey)) {
                    imageByPath = new ImageInfo();
                    imageByPath.path = next.imageKey.toLowerCase();
                    ImageInfoUtils.loadMetadata(imageByPath, false);
                }
                if (imageByPath != null && new File(imageByPath.path).exists()) {
                    photos.add(imageByPath);
                } else {
                    valid = false;
                }
            } else {
                CopyOnWriteArraySet<OneFaceClusterInfo> faceInfos = FaceClusterFacade.getInstance().getFaceInfos(next.sourceType);
                if (faceInfos == null || faceInfos.isEmpty()) {
                    valid = false;
                } else {
                    valid = false;
                    for (OneFaceClusterInfo faceInfo : faceInfos) {
                        if (faceInfo != null && faceInfo.imageInfo != null && new File(faceInfo.imageInfo.path).exists()) {
                            photos.add(faceInfo.imageInfo);
                            valid = true;
                        }
                    }
                }
            }
            if (!valid) {
                String msg = "delete photo pahth=" + next.imageKey;
                invalidItems.add(next);
            }
        }
        if (!invalidItems.isEmpty()) {
            for (BabyFaceDbItem babyFaceDbItem : invalidItems) {
                // An auto row with a cluster label deletes every row of that label. Any other
                // invalid row is deleted by its path within this baby.
                String removeMsg = "remove=" + (babyFaceDbItem.itemType == 0 ? babyFaceDbItem.sourceType >= 0 ? BabyFaceDao.getInstance(AppContextHolder.context).deleteByLabel(babyFaceDbItem.sourceType) : BabyFaceDao.getInstance(AppContextHolder.context).deleteByPathAndBaby(babyFaceDbItem.imageKey, babyId) : BabyFaceDao.getInstance(AppContextHolder.context).deleteByPathAndBaby(babyFaceDbItem.imageKey, babyId));
            }
            EventBus.getDefault().post(new StatusEvent(13));
        }
        ArrayList<AbsImageInfo> uniquePhotos = new ArrayList<>();
        if (!photos.isEmpty()) {
            for (AbsImageInfo absImageInfo : photos) {
                boolean duplicate = false;
                for (AbsImageInfo added : uniquePhotos) {
                    if (added.path.equalsIgnoreCase(absImageInfo.path)) {
                        duplicate = true;
                        break;
                    }
                }
                if (!duplicate) {
                    uniquePhotos.add(absImageInfo);
                }
            }
        }
        // A copy is cached so the caller's list and the cached list stay separate.
        ImageListCache.getInstance().putPathList("" + babyId, new ArrayList<>(uniquePhotos));
        return uniquePhotos;
    }

    /**
     * Returns the album's rows listed with type 0, after filterDisplayItems, which may delete
     * rows. An empty or null album key returns an empty list.
     */
    public ArrayList<BabyFaceDbItem> getFacesByAlbum(String cloudId) {
        ArrayList<BabyFaceDbItem> arrayList = new ArrayList<>();
        if (TextUtils.isEmpty(cloudId)) {
            String idMsg = "CurrentBabyId=" + cloudId;
            return arrayList;
        }
        ArrayList<BabyFaceDbItem> listByCloudIdAndAdd = BabyFaceDao.getInstance(AppContextHolder.context).listByCloudIdAndType(cloudId, 0);
        if (listByCloudIdAndAdd != null && !listByCloudIdAndAdd.isEmpty()) {
            Iterator<BabyFaceDbItem> it = listByCloudIdAndAdd.iterator();
            while (it.hasNext()) {
                String labelMsg = "label=" + it.next().sourceType;
            }
            String sizeMsg = "babyFaceDbItems size=" + listByCloudIdAndAdd.size();
            arrayList.addAll(listByCloudIdAndAdd);
        }
        return filterDisplayItems(arrayList);
    }

    /**
     * Returns the rows listBabyBelow(babyId, 0) gives, after filterDisplayItems. -1 returns an
     * empty list without a query.
     */
    public ArrayList<BabyFaceDbItem> getFacesByBabyId(int babyId) {
        ArrayList<BabyFaceDbItem> arrayList = new ArrayList<>();
        if (babyId == -1) {
            String msg = "CurrentBabyId=" + babyId;
            return arrayList;
        }
        ArrayList<BabyFaceDbItem> listBabyBelow = BabyFaceDao.getInstance(AppContextHolder.context).listBabyBelow(babyId, 0);
        if (listBabyBelow != null && !listBabyBelow.isEmpty()) {
            Iterator<BabyFaceDbItem> it = listBabyBelow.iterator();
            while (it.hasNext()) {
                String labelMsg = "label=" + it.next().sourceType;
            }
            String sizeMsg = "babyFaceDbItems size=" + listBabyBelow.size();
            arrayList.addAll(listBabyBelow);
        }
        return filterDisplayItems(arrayList);
    }

    public BabyFaceDbItem getFaceItem(int label) {
        // Looks up one row by its cluster label.
        return BabyFaceDao.getInstance(AppContextHolder.context).getItemByLabel(label);
    }

    /**
     * Estimates how many faces the unassigned rows cover. A cluster row adds the size of its face
     * set, or 2 when the facade has none. A path row adds 1. Example: one cluster with 5 faces
     * plus two path rows gives 7.
     */
    public int countFaces() {
        ArrayList<BabyFaceDbItem> listFaces = BabyFaceDao.getInstance(AppContextHolder.context).listUnassignedFaces(true, 0);
        int i = 0;
        if (listFaces != null && !listFaces.isEmpty()) {
            for (BabyFaceDbItem next : listFaces) {
                if (next.sourceType >= 0) {
                    CopyOnWriteArraySet<OneFaceClusterInfo> faceInfos = FaceClusterFacade.getInstance().getFaceInfos(next.sourceType);
                    if (faceInfos != null) {
                        i += faceInfos.size();
                    } else {
                        i += 2;
                    }
                } else {
                    i++;
                }
            }
        }
        return i;
    }

    public BabyAccount getCurrentAccount() {
        // Logged in, looks up by the selected album key. Logged out, looks up by the selected baby
        // id, which is -1 when none is selected.
        return isCloudLogin() ? BabyAccountNewDao.getInstance(AppContextHolder.context).getById(getCurrentAlbumId()) : BabyAccountDao.getInstance(AppContextHolder.context).getAccount(getCurrentBabyId());
    }

    public BabyCloudAccount getCurrentCloudAccount() {
        // Always null when logged out, even if a local account is selected.
        return isCloudLogin() ? BabyAccountNewDao.getInstance(AppContextHolder.context).getById(getCurrentAlbumId()) : null;
    }

    /**
     * Logged out, an empty photo list for the selected baby deletes that account, and
     * deleteAccount resets the selection to -1. getPhotosByBabyId never returns null, so the null
     * test only adds safety.
     */
    public ArrayList<AbsImageInfo> getCurrentPhotos() {
        if (isCloudLogin()) {
            return getPhotosByAlbum(getCurrentAlbumId());
        }
        int currentBabyId = getCurrentBabyId();
        if (currentBabyId == -1) {
            ArrayList<AbsImageInfo> arrayList = new ArrayList<>();
            String msg = "CurrentBabyId=" + currentBabyId;
            return arrayList;
        }
        ArrayList<AbsImageInfo> photosByBabyId = getPhotosByBabyId(currentBabyId);
        if (photosByBabyId == null || photosByBabyId.isEmpty()) {
            deleteAccount(currentBabyId);
        }
        return photosByBabyId;
    }

    public int getCurrentBabyId() {
        // -1 is returned when nothing has been stored, and callers treat it as "no baby".
        return PrefStore.getInstance().getInt(currentBabyIdKey, -1);
    }

    public String getCurrentAlbumId() {
        // Returns "" when logged out even if a key is stored, so cloud lookups then find nothing.
        if (isCloudLogin()) {
            String string = PrefStore.getInstance().getString(currentAlbumIdKey, "");
            String msg = "key=" + string;
            return string;
        }
        return "";
    }

    /**
     * Returns the label of the row stored for the path. If no row exists it returns 0, the same
     * value a row with label 0 gives.
     */
    public int getFaceLabel(String path) {
        BabyFaceDbItem itemByPath = BabyFaceDao.getInstance(AppContextHolder.context).getItemByPath(path);
        if (itemByPath != null) {
            return itemByPath.sourceType;
        }
        return 0;
    }
}
