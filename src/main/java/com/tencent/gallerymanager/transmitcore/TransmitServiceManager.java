/*
 * Keeps one process-wide link to a background transfer service bound over a binder interface, and
 * forwards download and upload queue commands and observer registrations to it. Most public
 * methods follow one pattern: ensureConnected, which starts a bind when none is pending and
 * meanwhile returns false; then usually ensureSessionAlive, which re-sends the account when the
 * remote session is invalid; then a single remote call, with any exception turned into false, 0 or
 * null. When the service connects, the account is sent, which registers the five TransmitManager
 * listeners and starts a short polling loop that reports idle once the service is neither waiting
 * nor running. Lists are handed over in windows of 500 items, and the same page size is assumed
 * when reading queues back.
 */
package com.tencent.gallerymanager.transmitcore;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.cloud.CosSignManager;
import com.tencent.gallerymanager.team.TeamAlbumManager;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.clouddata.bean.CloudTransferStationImageInfo;
import com.tencent.gallerymanager.cloudshare.FeedsUploadMgr;
import com.tencent.gallerymanager.config.AppConfig;
import com.tencent.gallerymanager.model.CosDMConfig;
import com.tencent.gallerymanager.model.PhotoSignSet;
import com.tencent.gallerymanager.net.device.AccountProvider;
import com.tencent.gallerymanager.photobackup.sdk.object.PMobileInfo;
import com.tencent.gallerymanager.transmitcore.object.DownloadPhotoInfo;
import com.tencent.gallerymanager.transmitcore.object.PrivacyCompletePhotoInfo;
import com.tencent.gallerymanager.transmitcore.object.UploadPhotoInfo;
import com.tencent.gallerymanager.transmitcore.observer.ShareUploadObserver;
import com.tencent.gallerymanager.transmitcore.observer.TransmitDownloadObserver;
import com.tencent.gallerymanager.transmitcore.observer.TransmitUploadObserver;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.util.MobileInfoFactory;
import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TransmitServiceManager {
    /**
     * Only read into unused locals in the connection callbacks.
     */
    private static final String TAG = "e";
    /**
     * Volatile so a thread that skips the lock in getInstance still sees a fully published
     * instance.
     */
    private static volatile TransmitServiceManager instance;
    /**
     * Null means no bind is outstanding; ensureConnected uses that to decide whether to start a
     * new bind.
     */
    private ServiceConnection serviceConnection;
    /**
     * Null until the first onServiceConnected, so the helper methods below return their defaults
     * before then.
     */
    private FreeAccelerateController serviceHelper;
    /**
     * Counts the delayed rechecks left in the idle poll; applyConfigAndReconnect resets it to 3.
     */
    private int retryCount = 3;
    /**
     * Binder proxy set on connect; it is never cleared here, so isConnected also checks that the
     * binder is alive.
     */
    private ITransmitService remoteService = null;

    /**
     * Takes the class lock on every call, not only the first, so creation and reads are always
     * serialized.
     */
    public static TransmitServiceManager getInstance() {
        synchronized (TransmitServiceManager.class) {
            if (instance == null) {
                instance = new TransmitServiceManager();
            }
        }
        return instance;
    }

    /**
     * Creates the connection object once, then either nudges an already-connected service or binds
     * and starts it. Returns false only when bind or start throws; true does not mean the service
     * is connected yet, since onServiceConnected arrives later.
     */
    public boolean startAndBind(Context context) {
        String str = "xxx startAndBind mTransmitServiceConn = " + this.serviceConnection;
        synchronized (this) {
            if (this.serviceConnection == null) {
                this.serviceConnection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                        // remoteService must be set before uploadAccountInfo runs, because that
                        // call goes through ensureConnected and would otherwise see no connection.
                        TransmitServiceManager.this.remoteService = ITransmitService.Stub.asInterface(iBinder);
                        TransmitServiceManager.this.serviceHelper = new FreeAccelerateController(TransmitServiceManager.this.remoteService);
                        String str2 = TransmitServiceManager.TAG;
                        FeedsUploadMgr.getInstance();
                        TransmitServiceManager.this.uploadAccountInfo();
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName componentName) {
                        String str2 = TransmitServiceManager.TAG;
                        TransmitServiceManager.this.clearAccountInfo();
                        // The old binding is released, and clearing this lets the next
                        // ensureConnected or startAndBind create a fresh connection and bind again.
                        unbindQuietly(AppContextHolder.context, this);
                        TransmitServiceManager.this.serviceConnection = null;
                    }
                };
            }
            // A live service is told to stop uploading and then to sync, in that order, instead of
            // being bound a second time.
            if (isConnected()) {
                getInstance().stopUpload();
                getInstance().sync();
            } else {
                try {
                    // Binding comes before starting, and both use the application context so the
                    // binding is not tied to the caller's lifetime.
                    TransmitService.bind(context.getApplicationContext(), this.serviceConnection);
                } catch (Exception e) {
                    // A failed bind returns false and clears serviceConnection, so a later
                    // ensureConnected call tries to bind again.
                    unbindQuietly(context, this.serviceConnection);
                    this.serviceConnection = null;
                    return false;
                }
                try {
                    TransmitService.start(context.getApplicationContext());
                } catch (Exception e) {
                    // A failed start returns false; the binding made above stays and still
                    // connects.
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Exceptions from unbinding, for example for a connection that was never bound, are swallowed
     * so cleanup can run from any state.
     */
    private static void unbindQuietly(Context context, ServiceConnection connection) {
        try {
            context.getApplicationContext().unbindService(connection);
        } catch (Exception e) {
        }
    }

    /**
     * The helper methods forward to FreeAccelerateController and do nothing, or return 0 or false,
     * until the service has connected once.
     */
    public void stopHelper() {
        FreeAccelerateController freeAccelerateController = this.serviceHelper;
        if (freeAccelerateController != null) {
            freeAccelerateController.stopAccelerate();
        }
    }

    public void setHelperFlag(boolean accelerate) {
        FreeAccelerateController freeAccelerateController = this.serviceHelper;
        if (freeAccelerateController != null) {
            freeAccelerateController.updateAccelerate(accelerate);
        }
    }

    public int getHelperState() {
        FreeAccelerateController freeAccelerateController = this.serviceHelper;
        if (freeAccelerateController != null) {
            return freeAccelerateController.getCountdown();
        }
        return 0;
    }

    public boolean hasHelperTasks() {
        FreeAccelerateController freeAccelerateController = this.serviceHelper;
        if (freeAccelerateController != null) {
            return freeAccelerateController.isAccelerating();
        }
        return false;
    }

    /**
     * Never waits for the bind. When not connected it returns false even if it has just started
     * binding, so the caller's command is dropped, not queued. The null check is repeated under
     * the lock so two threads cannot both start a bind; startAndBind takes the same lock again,
     * which Java allows because the lock is re-entrant.
     */
    boolean ensureConnected() {
        if (isConnected()) {
            return true;
        }
        synchronized (this) {
            if (this.serviceConnection == null) {
                startAndBind(AppContextHolder.context);
            }
        }
        return false;
    }

    /**
     * Reads the field once into a local so a concurrent assignment cannot slip between the null
     * check and the binder check.
     */
    public boolean isConnected() {
        ITransmitService iTransmitService = this.remoteService;
        return iTransmitService != null && iTransmitService.asBinder().isBinderAlive();
    }

    /**
     * Refreshes only when the service is connected and reports an invalid session;
     * uploadAccountInfo then resends the account and registers the listeners again.
     */
    void ensureSessionAlive() throws RemoteException {
        if (isConnected() && !this.remoteService.isSessionValid()) {
            getInstance().uploadAccountInfo();
        }
    }

    /**
     * Backs isWaiting and the idle poll; any remote failure counts as not waiting.
     */
    private boolean queryRemoteFlag(boolean refreshSession) {
        if (ensureConnected()) {
            try {
                if (refreshSession) {
                    ensureSessionAlive();
                }
                return this.remoteService.isWaiting();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Does no connection check of its own; with remoteService still null the NullPointerException
     * is caught and 0 comes back, which callers read as no pages.
     */
    private int getDownloadBatchCount() {
        try {
            return this.remoteService.getDownloadBatchCount();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    private int getUploadBatchCount(int i) {
        try {
            return this.remoteService.getUploadBatchCount(i);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    // Hands the list to the service in blocks of 500 items
    private boolean sendDownloadBatches(List<DownloadPhotoInfo> list) {
        // Null, empty or disconnected input returns false at once. A failure in a later block
        // returns false, but the blocks already sent stay queued in the service.
        if (list != null && !list.isEmpty() && ensureConnected()) {
            try {
                ensureSessionAlive();
                int size = list.size();
                int blockCount = BlockCounter.countBlocks(size);
                // One list is reused for every block, so the service receives the same list object
                // each time with new contents.
                ArrayList arrayList = new ArrayList(500);
                int i = 0;
                while (i < blockCount) {
                    arrayList.clear();
                    // Windows are [i*500, min(i*500+500, size)); for 1234 items in three blocks
                    // they are 0 to 500, 500 to 1000 and 1000 to 1234.
                    int start = i * 500;
                    int end = start + 500;
                    if (end > size) {
                        end = size;
                    }
                    arrayList.addAll(list.subList(start, end));
                    this.remoteService.addDownloadBatch(arrayList);
                    i++;
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Converts cloud records into download requests, skipping null records and records without
     * fileSha1. A null list throws at list.size(). It writes displayName2 back into the caller's
     * CloudImageInfo objects, so the input is changed as well.
     */
    public static List<DownloadPhotoInfo> toDownloadPhotoInfos(List<CloudImageInfo> list, int i) {
        ArrayList arrayList = new ArrayList(list.size());
        for (CloudImageInfo cloudImageInfo : list) {
            if (cloudImageInfo != null && !TextUtils.isEmpty(cloudImageInfo.fileSha1)) {
                DownloadPhotoInfo downloadPhotoInfo = new DownloadPhotoInfo();
                if (TextUtils.isEmpty(cloudImageInfo.displayName2)) {
                    // An empty displayName2 is filled from fileHash, or from displayName when
                    // fileHash is empty too.
                    cloudImageInfo.displayName2 = !TextUtils.isEmpty(cloudImageInfo.fileHash) ? cloudImageInfo.fileHash : cloudImageInfo.displayName;
                }
                downloadPhotoInfo.photoType = i;
                if (cloudImageInfo instanceof CloudTransferStationImageInfo) {
                    // Transfer-station records always get type 4, whatever type the caller passed.
                    downloadPhotoInfo.photoType = 4;
                }
                File file = new File(cloudImageInfo.displayName2);
                if (file.isAbsolute()) {
                    cloudImageInfo.displayName2 = file.getName();
                }
                String fileName = cloudImageInfo.displayName2;
                // Replacement repeats until no "../" remains, because one pass can create a new
                // one: "....//x" becomes "../x" and then "x".
                while (fileName.contains("../")) {
                    fileName = fileName.replace("../", "");
                }
                // Stripping can leave a path that is absolute again, e.g. "..//a" becomes "/a", so
                // only the last segment "a" is kept.
                if (new File(fileName).isAbsolute()) {
                    fileName = new File(fileName).getName();
                }
                downloadPhotoInfo.fileName = fileName;
                downloadPhotoInfo.key = cloudImageInfo.getKey();
                downloadPhotoInfo.downloadUrl = cloudImageInfo.getSourcePath();
                downloadPhotoInfo.albumName = cloudImageInfo.albumName;
                downloadPhotoInfo.albumId = cloudImageInfo.albumType;
                long j = cloudImageInfo.size;
                // A size of zero or below falls back to originalSize, so the sizes may still be 0
                // or negative when both are unset. totalSize is what the queue row shows until the
                // first progress sets it from the response.
                if (j <= 0) {
                    j = cloudImageInfo.originalSize;
                }
                downloadPhotoInfo.fileSize = j;
                downloadPhotoInfo.totalSize = j;
                downloadPhotoInfo.modifyTime = cloudImageInfo.createTime3;
                downloadPhotoInfo.dateTime = cloudImageInfo.createTime;
                // createTime is when the request was built, unlike modifyTime and dateTime, which
                // come from the cloud record.
                downloadPhotoInfo.createTime = System.currentTimeMillis();
                // The cached sign set is chosen by the record's sign type; only the ORIGIN size is
                // used, and a missing set leaves remark and extraData at their defaults.
                PhotoSignSet photoSignSet = CosSignManager.getInstance().getSignCache(CosDMConfig.getSignType(cloudImageInfo));
                String sign = photoSignSet != null ? photoSignSet.getSign(PhotoSignSet.PhotoSize.ORIGIN) : null;
                String str = "【TransmitHelper】toDownloadPhotoInfos | tempSign = " + sign;
                if (!TextUtils.isEmpty(sign)) {
                    downloadPhotoInfo.remark = sign;
                }
                byte[] signBytes = photoSignSet != null ? photoSignSet.getEncryptKey(PhotoSignSet.PhotoSize.ORIGIN) : null;
                // An empty key array is treated like a missing one and not stored.
                if (signBytes != null && signBytes.length > 0) {
                    downloadPhotoInfo.extraData = signBytes;
                }
                downloadPhotoInfo.ownerId = cloudImageInfo.ownerId;
                downloadPhotoInfo.spaceId = cloudImageInfo.spaceId;
                downloadPhotoInfo.encrypted = cloudImageInfo.encrypted;
                arrayList.add(downloadPhotoInfo);
            }
        }
        return arrayList;
    }

    public boolean sendCloudBatches(List<CloudImageInfo> list) {
        // Uses download type 2; sendCloudBatchesWithType lets the caller choose, though
        // transfer-station records still become 4.
        return sendDownloadBatches(toDownloadPhotoInfos(list, 2));
    }

    public boolean sendCloudBatchesWithType(List<CloudImageInfo> list, int i) {
        return sendDownloadBatches(toDownloadPhotoInfos(list, i));
    }

    /**
     * Same 500-item windowing and partial-send behaviour as sendDownloadBatches, but for upload
     * requests.
     */
    public boolean sendUploadBatches(List<UploadPhotoInfo> list) {
        if (list != null && !list.isEmpty() && ensureConnected()) {
            try {
                ensureSessionAlive();
                int size = list.size();
                int blockCount = BlockCounter.countBlocks(size);
                ArrayList arrayList = new ArrayList(500);
                for (int i = 0; i < blockCount; i++) {
                    arrayList.clear();
                    int start = i * 500;
                    int end = start + 500;
                    if (end > size) {
                        end = size;
                    }
                    arrayList.addAll(list.subList(start, end));
                    this.remoteService.addUploadBatch(arrayList);
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    public boolean sendUploadBatchesAlt(List<UploadPhotoInfo> list) {
        String str = TeamAlbumManager.TAG;
        // Unlike sendUploadBatches, this path skips ensureSessionAlive and sends through
        // addUploadBatchAlt.
        if (list != null && !list.isEmpty() && ensureConnected()) {
            try {
                int size = list.size();
                int blockCount = BlockCounter.countBlocks(size);
                ArrayList arrayList = new ArrayList(500);
                for (int i = 0; i < blockCount; i++) {
                    arrayList.clear();
                    int start = i * 500;
                    int end = start + 500;
                    if (end > size) {
                        end = size;
                    }
                    arrayList.addAll(list.subList(start, end));
                    this.remoteService.addUploadBatchAlt(arrayList);
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Passes the list as given, null included, with no session refresh; the service's own result
     * is returned.
     */
    public boolean sendPrivacyPhotos(List<PrivacyCompletePhotoInfo> list) {
        if (ensureConnected()) {
            try {
                return this.remoteService.sendPrivacyPhotos(list);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * A null list returns false. The whole list goes in one remote call, with no 500-item
     * windowing.
     */
    public boolean addDownloadPhotoList(List<DownloadPhotoInfo> list) {
        if (list == null || !ensureConnected()) {
            return false;
        }
        try {
            ensureSessionAlive();
            this.remoteService.addDownloadPhotoList(list);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean addUploadPhoto(UploadPhotoInfo uploadPhotoInfo) {
        if (uploadPhotoInfo == null || !ensureConnected()) {
            return false;
        }
        try {
            ensureSessionAlive();
            this.remoteService.addUploadPhoto(uploadPhotoInfo);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Hands the given items back to the service to try again; a null list or no connection returns
     * false.
     */
    public boolean retryDownloads(List<DownloadPhotoInfo> list) {
        if (list == null || !ensureConnected()) {
            return false;
        }
        try {
            ensureSessionAlive();
            this.remoteService.retryDownloads(list);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean retryUploads(List<UploadPhotoInfo> list) {
        if (list == null || !ensureConnected()) {
            return false;
        }
        try {
            ensureSessionAlive();
            this.remoteService.retryUploads(list);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * With refreshSession false this is the plain status check used by isActive and the idle poll.
     */
    public boolean isRunning(boolean refreshSession) {
        if (ensureConnected()) {
            try {
                if (refreshSession) {
                    ensureSessionAlive();
                }
                return this.remoteService.isRunning();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean isWaiting() {
        return queryRemoteFlag(false);
    }

    /**
     * Like the pause, resume, start and stop commands that follow, this returns true as soon as
     * the remote call does not throw; it carries no result from the service.
     */
    public boolean pauseDownloads() {
        if (!ensureConnected()) {
            return false;
        }
        try {
            ensureSessionAlive();
            this.remoteService.pauseDownloads();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean pauseAll() {
        if (!ensureConnected()) {
            return false;
        }
        try {
            ensureSessionAlive();
            this.remoteService.pauseAll();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean resumeDownloads() {
        if (!ensureConnected()) {
            return false;
        }
        try {
            ensureSessionAlive();
            this.remoteService.resumeDownloads();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean startUpload() {
        if (!ensureConnected()) {
            return false;
        }
        try {
            ensureSessionAlive();
            this.remoteService.startUpload();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean resumeUpload() {
        if (!ensureConnected()) {
            return false;
        }
        try {
            ensureSessionAlive();
            this.remoteService.resumeUpload();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean pauseTransmit() {
        if (!ensureConnected()) {
            return false;
        }
        try {
            ensureSessionAlive();
            this.remoteService.pauseTransmit();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean resumeTransmit() {
        if (!ensureConnected()) {
            return false;
        }
        try {
            ensureSessionAlive();
            this.remoteService.resumeTransmit();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Takes no arguments; only the session is refreshed before the call.
     */
    public boolean clearCache() {
        if (!ensureConnected()) {
            return false;
        }
        try {
            ensureSessionAlive();
            this.remoteService.clearCache();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean startTransmit() {
        if (!ensureConnected()) {
            return false;
        }
        try {
            ensureSessionAlive();
            this.remoteService.startTransmit();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean stopUpload() {
        if (!ensureConnected()) {
            return false;
        }
        try {
            ensureSessionAlive();
            this.remoteService.stopUpload();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads the queue page by page. Returns null when disconnected or when a page fetch throws,
     * and an empty list when the count call fails, since that failure becomes 0.
     */
    public List<DownloadPhotoInfo> getAllDownloadPhotoList() {
        if (!ensureConnected()) {
            return null;
        }
        try {
            ensureSessionAlive();
            int downloadBatchCount = getDownloadBatchCount();
            // Capacity assumes full 500-item pages; for 3 pages that is 1500 slots even if the
            // last page is short.
            ArrayList arrayList = new ArrayList(downloadBatchCount * 500);
            for (int i = 0; i < downloadBatchCount; i++) {
                // Null or empty pages are skipped, not treated as failures.
                List<DownloadPhotoInfo> batch = this.remoteService.getDownloadPhotoBatch(i);
                if (batch != null && batch.size() > 0) {
                    arrayList.addAll(batch);
                }
            }
            return arrayList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The same paged read as getAllDownloadPhotoList, with the type passed to both the page count
     * and every page fetch.
     */
    public List<UploadPhotoInfo> getUploadPhotoList(int type) {
        if (!ensureConnected()) {
            return null;
        }
        try {
            String str = "FLASH: getUploadPhotoList BATCH START type = " + type;
            ensureSessionAlive();
            int uploadBatchCount = getUploadBatchCount(type);
            ArrayList arrayList = new ArrayList(uploadBatchCount * 500);
            for (int batchIndex = 0; batchIndex < uploadBatchCount; batchIndex++) {
                List<UploadPhotoInfo> batch = this.remoteService.getUploadPhotoBatch(type, batchIndex);
                if (batch != null && batch.size() > 0) {
                    arrayList.addAll(batch);
                }
            }
            String str2 = "FLASH: getUploadPhotoList BATCH END tempList size :" + arrayList.size();
            return arrayList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike the other commands, this one sends no session refresh before the call.
     */
    public boolean stopAllTransfers() {
        if (!ensureConnected()) {
            return false;
        }
        try {
            this.remoteService.stopAllTransfers();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Also called from startAndBind, after stopUpload, when the service is already connected.
     */
    public boolean sync() {
        if (!ensureConnected()) {
            return false;
        }
        try {
            ensureSessionAlive();
            this.remoteService.sync();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean cancelDownloads(List<DownloadPhotoInfo> list) {
        if (!ensureConnected()) {
            return false;
        }
        try {
            ensureSessionAlive();
            this.remoteService.cancelDownloads(list);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean cancelUploads(List<UploadPhotoInfo> list) {
        if (!ensureConnected()) {
            return false;
        }
        try {
            ensureSessionAlive();
            this.remoteService.cancelUploads(list);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns 0 both when disconnected and when the remote call fails, so 0 does not prove the
     * queue is empty.
     */
    public int getDownloadCount() {
        if (!ensureConnected()) {
            return 0;
        }
        try {
            return this.remoteService.getDownloadCount();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns null when disconnected or on failure, without a session refresh.
     */
    public List<PrivacyCompletePhotoInfo> getPrivacyCompletePhotoList() {
        if (!ensureConnected()) {
            return null;
        }
        try {
            return this.remoteService.getPrivacyCompletePhotoList();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each add and remove method below rejects a null observer and returns false while
     * disconnected, so a registration made before the service connects is lost unless repeated.
     * applyConfigAndReconnect makes these calls on each account upload.
     */
    public boolean addDownloadObserver(TransmitDownloadObserver transmitDownloadObserver) {
        if (transmitDownloadObserver == null || !ensureConnected()) {
            return false;
        }
        try {
            this.remoteService.addDownloadObserver(transmitDownloadObserver);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean addStateListener(TransmitUploadObserver transmitUploadObserver) {
        if (transmitUploadObserver == null || !ensureConnected()) {
            return false;
        }
        try {
            this.remoteService.addStateListener(transmitUploadObserver);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean addUploadListener(TransmitUploadObserver transmitUploadObserver) {
        if (transmitUploadObserver == null || !ensureConnected()) {
            return false;
        }
        try {
            this.remoteService.addUploadListener(transmitUploadObserver);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean addDownloadListener(TransmitUploadObserver transmitUploadObserver) {
        if (transmitUploadObserver == null || !ensureConnected()) {
            return false;
        }
        try {
            this.remoteService.addDownloadListener(transmitUploadObserver);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean addPrivacyListener(TransmitUploadObserver transmitUploadObserver) {
        if (transmitUploadObserver == null || !ensureConnected()) {
            return false;
        }
        try {
            this.remoteService.addPrivacyListener(transmitUploadObserver);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean removeDownloadObserver(TransmitDownloadObserver transmitDownloadObserver) {
        if (transmitDownloadObserver == null || !ensureConnected()) {
            return false;
        }
        try {
            this.remoteService.removeDownloadObserver(transmitDownloadObserver);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean removeStateListener(TransmitUploadObserver transmitUploadObserver) {
        if (transmitUploadObserver == null || !ensureConnected()) {
            return false;
        }
        try {
            this.remoteService.removeStateListener(transmitUploadObserver);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean removeUploadListener(TransmitUploadObserver transmitUploadObserver) {
        if (transmitUploadObserver == null || !ensureConnected()) {
            return false;
        }
        try {
            this.remoteService.removeUploadListener(transmitUploadObserver);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean removeDownloadListener(TransmitUploadObserver transmitUploadObserver) {
        if (transmitUploadObserver == null || !ensureConnected()) {
            return false;
        }
        try {
            this.remoteService.removeDownloadListener(transmitUploadObserver);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean removePrivacyListener(TransmitUploadObserver transmitUploadObserver) {
        if (transmitUploadObserver == null || !ensureConnected()) {
            return false;
        }
        try {
            this.remoteService.removePrivacyListener(transmitUploadObserver);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Checks running state without refreshing the session.
     */
    public boolean isActive() {
        return isRunning(false);
    }

    /**
     * Registers a share observer through addShareObserver; a null observer returns false.
     */
    public boolean addCallback(ShareUploadObserver shareUploadObserver) {
        if (shareUploadObserver == null || !ensureConnected()) {
            return false;
        }
        try {
            this.remoteService.addShareObserver(shareUploadObserver);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean removeShareObserver(ShareUploadObserver shareUploadObserver) {
        if (shareUploadObserver == null || !ensureConnected()) {
            return false;
        }
        try {
            this.remoteService.removeShareObserver(shareUploadObserver);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Post-decrement: starting at 3 this allows three delayed rechecks after the first check, then
     * the loop ends without calling onIdle.
     */
    private void retryReconnect() {
        if (this.retryCount-- > 0) {
            scheduleReconnect();
        }
    }

    // While the service still has work, check again later; otherwise report it idle
    private void scheduleReconnect() {
        // A failed remote call counts as false, so a service that throws is reported idle.
        if (!getInstance().queryRemoteFlag(false) && !getInstance().isRunning(false)) {
            TransmitIdleHandler.getInstance().onIdle();
        } else {
            // Each recheck runs on the app handler 2000 ms later, so with retryCount at 3 the last
            // one runs about 6 s after the first check.
            AppManager.getInstance().getHandler().postDelayed(() -> retryReconnect(), 2000L);
        }
    }

    /**
     * Sends the device info alone, without checking the session or setting the account.
     */
    public boolean setMobileInfo(final PMobileInfo pMobileInfo) {
        if (ensureConnected()) {
            try {
                this.remoteService.setMobileInfo(pMobileInfo);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * The listeners are registered before the poll starts, and retryCount is reset so each account
     * upload gets a full set of rechecks.
     */
    private void applyConfigAndReconnect() {
        getInstance().addDownloadObserver(TransmitManager.getInstance().getDownloadListener());
        getInstance().addStateListener(TransmitManager.getInstance().getUploadListenerAlt());
        getInstance().addUploadListener(TransmitManager.getInstance().getUploadListener());
        getInstance().addPrivacyListener(TransmitManager.getInstance().getUploadListenerCompat());
        getInstance().addDownloadListener(TransmitManager.getInstance().getUploadListenerDefault());
        this.retryCount = 3;
        scheduleReconnect();
    }

    /**
     * Unregisters the same five TransmitManager listeners that applyConfigAndReconnect registers;
     * each call is skipped while disconnected.
     */
    private void pushConfigToService() {
        getInstance().removeDownloadObserver(TransmitManager.getInstance().getDownloadListener());
        getInstance().removeStateListener(TransmitManager.getInstance().getUploadListenerAlt());
        getInstance().removeUploadListener(TransmitManager.getInstance().getUploadListener());
        getInstance().removeDownloadListener(TransmitManager.getInstance().getUploadListenerDefault());
        getInstance().removePrivacyListener(TransmitManager.getInstance().getUploadListenerCompat());
    }

    /**
     * Saves the account name and device-info JSON to AppConfig only when both are non-empty, then
     * sends them to the service. Returns false only when disconnected or when the remote call
     * throws; with no login account it returns true without calling the service.
     */
    public boolean uploadAccountInfo() {
        String accountName = AccountInfoManager.getInstance().getLoginAccount();
        // Device info is built before the account check, so it is created even when no account is
        // logged in.
        PMobileInfo mobileInfo = MobileInfoFactory.create(AccountProvider.getCurrent());
        if (!TextUtils.isEmpty(accountName)) {
            String mobileInfoJson = mobileInfo.toJson();
            if (!TextUtils.isEmpty(mobileInfoJson)) {
                AppConfig.putString(AppContextHolder.context, "T_A_NAME", accountName);
                AppConfig.putString(AppContextHolder.context, "T_P_INFO", mobileInfoJson);
            }
        }
        if (ensureConnected()) {
            try {
                if (!TextUtils.isEmpty(accountName)) {
                    this.remoteService.setAccount(accountName, mobileInfo);
                    // Runs on every successful account upload, including session refreshes from
                    // ensureSessionAlive, so the listeners are added again each time.
                    applyConfigAndReconnect();
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * The stored account keys are blanked before the connection check, so local state is cleared
     * even when the service is unreachable.
     */
    public boolean clearAccountInfo() {
        AppConfig.putString(AppContextHolder.context, "T_A_NAME", "");
        AppConfig.putString(AppContextHolder.context, "T_P_INFO", "");
        if (ensureConnected()) {
            try {
                this.remoteService.clearAccount();
                // Listeners are removed only after clearAccount succeeds; if clearAccount throws,
                // they stay registered and false is returned.
                pushConfigToService();
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
}
