/*
 * Routes photo transfer work for one signed-in account to four photo upload managers, one cloud
 * download manager and one group-share upload manager. login builds and configures the managers
 * from an account name and mobile info, passed in or read back from AppConfig at construction,
 * then starts uploads and resumes cloud downloads. logout and release tear the managers down and
 * reset shared database and signing singletons. Upload lists are split by each item's status value
 * so that each part reaches the matching manager. Network changes either set speed and concurrency
 * values directly or post a delayed main-thread message that restarts uploads and refreshes cloud
 * tasks.
 */
package com.tencent.gallerymanager.transmitcore.control;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.gallerymanager.cloud.CosSignManager;
import com.tencent.gallerymanager.config.AppConfig;
import com.tencent.gallerymanager.photobackup.sdk.object.PMobileInfo;
import com.tencent.gallerymanager.transmitcore.BlockCounter;
import com.tencent.gallerymanager.transmitcore.database.DatabaseLock;
import com.tencent.gallerymanager.transmitcore.database.DownloadDatabase;
import com.tencent.gallerymanager.transmitcore.database.PrivacyPhotoDatabase;
import com.tencent.gallerymanager.transmitcore.object.DownloadPhotoInfo;
import com.tencent.gallerymanager.transmitcore.object.PrivacyCompletePhotoInfo;
import com.tencent.gallerymanager.transmitcore.object.UploadPhotoInfo;
import com.tencent.gallerymanager.transmitcore.observer.ShareUploadObserver;
import com.tencent.gallerymanager.transmitcore.observer.TransmitDownloadObserver;
import com.tencent.gallerymanager.transmitcore.observer.TransmitUploadObserver;
import com.tencent.gallerymanager.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class TransmitController {
    /**
     * Used to build every manager and to read AppConfig flags, so it must be set before
     * restoreSavedAccount runs.
     */
    private Context context;
    /**
     * The four photo upload managers are created together in login and nulled together in release;
     * while null, calls routed to them do nothing.
     */
    private PhotoUploadManager primaryTransmitter;
    private PhotoUploadManager privacyTransmitter;
    private PhotoUploadManager secondaryTransmitter;
    private DownloadManager cloudTransmitter;
    /**
     * Created lazily by startGroupShare and never nulled by release or login, so it outlives
     * account changes.
     */
    private UploadManager groupShareTransmitter;
    private PhotoUploadManager backupTransmitter;
    /**
     * Bound to the main looper; it only ever receives message 1, posted by onNetworkChanged.
     */
    private Handler handler;

    /**
     * Identity from the last accepted login; login compares against it to skip duplicates, and
     * only logout clears it.
     */
    private String accountName;
    private PMobileInfo mobileInfo;

    public TransmitController(Context context) {
        this.context = context;
        handler = new Handler(context.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message 1 is the delayed restart: it resets the upload managers, subject to the
                // per-account flag in startTransmitters, and drops finished cloud tasks.
                if (msg.what == 1){
                    startTransmitters();
                    refreshCloud();
                }
            }
        };
        // Runs last so that context and handler are already assigned when login builds the
        // managers.
        restoreSavedAccount();
    }

    /**
     * Auto-login needs both stored keys non-empty and the stored JSON to parse to a non-null
     * PMobileInfo; otherwise the controller stays without managers until login is called.
     */
    private void restoreSavedAccount() {
        String accountName = AppConfig.getString(context, "T_A_NAME", "");
        String mobileInfoString = AppConfig.getString(context, "T_P_INFO", "");
        PMobileInfo mobileInfo = PMobileInfo.fromJson(mobileInfoString);
        String accountStr = "xxx autoLogin account = " + accountName;
        if (!(TextUtils.isEmpty(accountName) || TextUtils.isEmpty(mobileInfoString) || mobileInfo == null)) {
            login(accountName, mobileInfo);
        }
    }

    // 传输类型: 1 主通道, 4 次通道, 6 备份通道, 其余为隐私通道
    private PhotoUploadManager getTransmitterByType(int type) {
        // The privacy methods pass type 2, which reaches the else branch. Any other unlisted type
        // also lands there, so getCountByType(99) reports the privacy manager.
        PhotoUploadManager resultManager;
        if (type == 1) {
            resultManager = primaryTransmitter;
        } else if (type == 4) {
            resultManager = secondaryTransmitter;
        } else if (type == 6) {
            resultManager = backupTransmitter;
        } else {
            resultManager = privacyTransmitter;
        }
        return resultManager;
    }

    /**
     * Resets only the four photo upload managers; the cloud and group-share managers are
     * untouched.
     */
    public synchronized void startTransmitters() {

        boolean enableBackup = true;
        // The per-account flag "T_A_E_" plus the name, when true, suppresses all four resets. With
        // no account name the flag is never read and every reset runs.
        if (!TextUtils.isEmpty(accountName)) {
            enableBackup = !AppConfig.getBoolean(context, "T_A_E_" + accountName, false);
        }
        if (primaryTransmitter != null && enableBackup) {
            primaryTransmitter.resetUpload();
        }
        if (secondaryTransmitter != null && enableBackup) {
            secondaryTransmitter.resetUpload();
        }
        if (privacyTransmitter != null && enableBackup) {
            privacyTransmitter.resetUpload();
        }

        if (backupTransmitter != null && enableBackup) {

            backupTransmitter.resetUpload();
        }
    }

    /**
     * 只启动备分空间里的传输
     */
    public synchronized void resumePrimaryTransmitter() {
        if (primaryTransmitter != null) {
            primaryTransmitter.resetUpload();
        }
    }

    /**
     * 开启云传输
     */
    public void startCloudTransfer() {
        // No-op before login or after release, as with every cloud call below that checks for
        // null.
        if (cloudTransmitter != null) {
            cloudTransmitter.checkDelayed();
        }
    }

    /**
     * 暂停云传输
     */
    public void stopCloudTransfer() {
        if (cloudTransmitter != null) {
            cloudTransmitter.pauseAll();
        }
    }


    /**
     * 暂停传输
     */
    public void pauseAllTransmitters() {
        if (primaryTransmitter != null) {
            primaryTransmitter.cancelAllUploads();
        }
        if (secondaryTransmitter != null) {

            secondaryTransmitter.cancelAllUploads();
        }
        if (privacyTransmitter != null) {

            privacyTransmitter.cancelAllUploads();
        }
        if (backupTransmitter != null) {
            backupTransmitter.cancelAllUploads();
        }
    }

    /**
     * Only the four photo upload managers are flushed; cloud downloads are not affected.
     */
    public synchronized void flushAllTransmitters() {
        if (primaryTransmitter != null) {
            primaryTransmitter.flushPending();
        }
        if (secondaryTransmitter != null) {
            secondaryTransmitter.flushPending();
        }
        if (privacyTransmitter != null) {
            privacyTransmitter.flushPending();
        }
        if (backupTransmitter != null) {
            backupTransmitter.flushPending();
        }
    }

    /**
     * If the manager is null, the observer is silently not added. login replaces every manager, so
     * observers added before a login sit on the old instances and must be registered again.
     */
    public void registerPrimaryListener(TransmitUploadObserver observer) throws RemoteException {
        if (primaryTransmitter != null) {
            primaryTransmitter.addUploadObserver(observer);
        }
    }

    public void registerCloudListener(TransmitDownloadObserver observer) throws RemoteException {
        if (cloudTransmitter != null) {
            cloudTransmitter.addObserver(observer);
        }
    }

    /**
     * A null list or a missing cloud manager makes this a no-op.
     */
    public synchronized void addCloudDownloads(List<DownloadPhotoInfo> infos) {
        if (cloudTransmitter != null && infos != null) {

            cloudTransmitter.addTasks(infos);
        }
    }

    public void registerPrivacyListener(TransmitUploadObserver observer) throws RemoteException {
        if (privacyTransmitter != null) {
            privacyTransmitter.addUploadObserver(observer);
        }
    }

    /**
     * Type 2 resolves to the privacy manager; the result is false when it is absent, otherwise
     * whatever removePrivacyUploadedPhotos reports.
     */
    public synchronized boolean addPrivacyCompleteInfos(List<PrivacyCompletePhotoInfo> infos) {
        PhotoUploadManager transmitter = getTransmitterByType(2);
        if (transmitter != null) {
            return transmitter.removePrivacyUploadedPhotos(infos);
        }
        return false;
    }


    public void registerBackupListener(TransmitUploadObserver observer) throws RemoteException {
        if (backupTransmitter != null) {
            backupTransmitter.addUploadObserver(observer);
        }
    }

    public synchronized void registerGroupShareListener(ShareUploadObserver observer) throws RemoteException {
        if (groupShareTransmitter != null) {
            groupShareTransmitter.addUploadObserver(observer);
        }
    }

    public void registerSecondaryListener(TransmitUploadObserver observer) throws RemoteException {
        if (secondaryTransmitter != null) {
            secondaryTransmitter.addUploadObserver(observer);
        }
    }

    /**
     * Splits by each item's status, for example statuses [1, 4, 6, 2, 3]: one item each to
     * primary, secondary and backup, and two (2 and 3) to privacy. A null list throws
     * NullPointerException in the loop.
     */
    public synchronized void addUploads(List<UploadPhotoInfo> infos) {
        List<UploadPhotoInfo> primaryInfos = new ArrayList<UploadPhotoInfo>();
        List<UploadPhotoInfo> secondaryInfos = new ArrayList<UploadPhotoInfo>();
        List<UploadPhotoInfo> privacyInfos = new ArrayList<UploadPhotoInfo>();
        List<UploadPhotoInfo> backupInfos = new ArrayList<UploadPhotoInfo>();

        for (UploadPhotoInfo info : infos) {
            if (info.status == 1) {
                primaryInfos.add(info);
            } else if (info.status == 4) {
                secondaryInfos.add(info);
            } else if (info.status == 6) {
                backupInfos.add(info);
            } else {
                privacyInfos.add(info);
            }
        }
        // Empty parts are skipped so managers are never called with an empty list; a part whose
        // manager is null is dropped.
        if (primaryInfos.size() > 0 && primaryTransmitter != null) {
            primaryTransmitter.startUpload(primaryInfos);
        }
        if (secondaryInfos.size() > 0 && secondaryTransmitter != null) {

            secondaryTransmitter.startUpload(secondaryInfos);
        }
        if (privacyInfos.size() > 0 && privacyTransmitter != null) {

            privacyTransmitter.startUpload(privacyInfos);
        }
        if (backupInfos.size() > 0 && backupTransmitter != null) {

            backupTransmitter.startUpload(backupInfos);
        }
    }

    /**
     * Also invoked from the delayed handler message after a network change.
     */
    public synchronized void refreshCloud() {
        if (cloudTransmitter != null) {
            cloudTransmitter.removeFinishedTasks();
        }
    }

    /**
     * Calls delayedFlush on each existing photo upload manager; the cloud manager is not included.
     */
    public synchronized void resetAllTransmitters() {

        if (primaryTransmitter != null) {
            primaryTransmitter.delayedFlush();
        }
        if (secondaryTransmitter != null) {
            secondaryTransmitter.delayedFlush();
        }

        if (privacyTransmitter != null) {
            privacyTransmitter.delayedFlush();
        }

        if (backupTransmitter != null) {
            backupTransmitter.delayedFlush();
        }
    }

    /**
     * Passes the list to the cloud manager's startTasks; a null list or a missing manager does
     * nothing.
     */
    public synchronized void deleteCloudDownloads(List<DownloadPhotoInfo> infos) {
        if (infos != null && cloudTransmitter != null) {
            cloudTransmitter.startTasks(infos);
        }
    }

    /**
     * Uses the same status split as addUploads and hands each non-empty part to cancelUpload on
     * its manager.
     */
    public synchronized void cancelUploads(List<UploadPhotoInfo> infos) {
        List<UploadPhotoInfo> primaryInfos = new ArrayList<UploadPhotoInfo>();
        List<UploadPhotoInfo> secondaryInfos = new ArrayList<UploadPhotoInfo>();
        List<UploadPhotoInfo> privacyInfos = new ArrayList<UploadPhotoInfo>();
        List<UploadPhotoInfo> backupInfos = new ArrayList<UploadPhotoInfo>();

        for (UploadPhotoInfo info : infos) {
            if (info.status == 1) {
                primaryInfos.add(info);
            } else if (info.status == 4) {
                secondaryInfos.add(info);
            } else if (info.status == 6) {
                backupInfos.add(info);
            } else {
                privacyInfos.add(info);
            }
        }
        if (primaryInfos.size() > 0 && primaryTransmitter != null) {
            primaryTransmitter.cancelUpload(primaryInfos);

        }
        if (secondaryInfos.size() > 0 && secondaryTransmitter != null) {
            secondaryTransmitter.cancelUpload(secondaryInfos);

        }
        if (privacyInfos.size() > 0 && privacyTransmitter != null) {
            privacyTransmitter.cancelUpload(privacyInfos);

        }

        if (backupInfos.size() > 0 && backupTransmitter != null) {
            backupTransmitter.cancelUpload(backupInfos);

        }

    }

    /**
     * Does nothing until startGroupShare has created the group-share manager.
     */
    public void uploadToGroupShare(List<UploadPhotoInfo> infos) {
        if (groupShareTransmitter != null) {
            groupShareTransmitter.startUpload(infos);
        }
    }

    /**
     * Releases the group-share manager but keeps the reference, so a later startGroupShare reuses
     * the same instance.
     */
    public void clearGroupShare() {
        if (groupShareTransmitter != null) {
            groupShareTransmitter.release();
        }
    }

    public void setCloudAutoSync(boolean value) {
        if (cloudTransmitter != null) {
            cloudTransmitter.requestAccelerate(value);
        }
    }

    public void cancelCloudTasks() {
        if (cloudTransmitter != null) {
            cloudTransmitter.stopAll();
        }
    }

    /**
     * Calls finishUpload on each photo upload manager; cloud and group share are not affected.
     */
    public synchronized void cancelAllUploads() {
        if (primaryTransmitter != null) {
            primaryTransmitter.finishUpload();
        }
        if (privacyTransmitter != null) {
            privacyTransmitter.finishUpload();
        }
        if (secondaryTransmitter != null) {
            secondaryTransmitter.finishUpload();
        }
        if (backupTransmitter != null) {
            backupTransmitter.finishUpload();
        }
    }

    /**
     * Same status split as addUploads; each non-empty part goes to pauseUpload on its manager.
     */
    public synchronized void deleteUploads(List<UploadPhotoInfo> infos) {
        List<UploadPhotoInfo> primaryInfos = new ArrayList<UploadPhotoInfo>();
        List<UploadPhotoInfo> secondaryInfos = new ArrayList<UploadPhotoInfo>();
        List<UploadPhotoInfo> privacyInfos = new ArrayList<UploadPhotoInfo>();
        List<UploadPhotoInfo> backupInfos = new ArrayList<UploadPhotoInfo>();

        for (UploadPhotoInfo info : infos) {
            if (info.status == 1) {
                primaryInfos.add(info);
            } else if (info.status == 4) {
                secondaryInfos.add(info);
            } else if (info.status == 6) {
                backupInfos.add(info);
            } else {
                privacyInfos.add(info);
            }
        }
        if (primaryInfos.size() > 0 && primaryTransmitter != null) {
            primaryTransmitter.pauseUpload(primaryInfos);

        }
        if (secondaryInfos.size() > 0) {
            if (secondaryTransmitter != null) {
                secondaryTransmitter.pauseUpload(secondaryInfos);
            }
        }
        if (privacyInfos.size() > 0 && privacyTransmitter != null) {
            privacyTransmitter.pauseUpload(privacyInfos);

        }
        if (backupInfos.size() > 0) {

            if (backupTransmitter != null) {

                backupTransmitter.pauseUpload(backupInfos);
            }
        }
    }

    /**
     * Same status split as addUploads; each non-empty part goes to resumeUpload on its manager.
     */
    public synchronized void retryUploads(List<UploadPhotoInfo> infos) {
        List<UploadPhotoInfo> primaryInfos = new ArrayList<UploadPhotoInfo>();
        List<UploadPhotoInfo> secondaryInfos = new ArrayList<UploadPhotoInfo>();
        List<UploadPhotoInfo> privacyInfos = new ArrayList<UploadPhotoInfo>();
        List<UploadPhotoInfo> backupInfos = new ArrayList<UploadPhotoInfo>();

        for (UploadPhotoInfo info : infos) {
            if (info.status == 1) {
                primaryInfos.add(info);
            } else if (info.status == 4) {
                secondaryInfos.add(info);
            } else if (info.status == 6) {
                backupInfos.add(info);
            } else {
                privacyInfos.add(info);
            }
        }
        if (primaryInfos.size() > 0 && primaryTransmitter != null) {
            primaryTransmitter.resumeUpload(primaryInfos);

        }
        if (secondaryInfos.size() > 0 && secondaryTransmitter != null) {
            secondaryTransmitter.resumeUpload(secondaryInfos);
        }
        if (privacyInfos.size() > 0 && privacyTransmitter != null) {
            privacyTransmitter.resumeUpload(privacyInfos);

        }

        if (backupInfos.size() > 0 && backupTransmitter != null) {
            backupTransmitter.resumeUpload(backupInfos);
        }
    }

    /**
     * No-op when the manager has already been released and nulled.
     */
    public void unregisterPrimaryListener(TransmitUploadObserver observer) throws RemoteException {
        if (primaryTransmitter != null) {
            primaryTransmitter.removeUploadObserver(observer);
        }
    }

    public void unregisterCloudListener(TransmitDownloadObserver observer) throws RemoteException {
        if (cloudTransmitter != null) {
            cloudTransmitter.removeObserver(observer);
        }
    }

    public void unregisterPrivacyListener(TransmitUploadObserver observer) throws RemoteException {
        if (privacyTransmitter != null) {
            privacyTransmitter.removeUploadObserver(observer);
        }
    }

    public void unregisterBackupListener(TransmitUploadObserver observer) throws RemoteException {
        if (backupTransmitter != null) {
            backupTransmitter.removeUploadObserver(observer);
        }
    }

    public synchronized void unregisterGroupShareListener(ShareUploadObserver observer) throws RemoteException {
        if (groupShareTransmitter != null) {
            groupShareTransmitter.removeUploadObserver(observer);
        }
    }

    public void unregisterSecondaryListener(TransmitUploadObserver observer) throws RemoteException {
        if (secondaryTransmitter != null) {
            secondaryTransmitter.removeUploadObserver(observer);
        }
    }

    /**
     * Nulls each released manager so later calls become no-ops and isLoggedIn turns false.
     * accountName and mobileInfo are left set; logout clears them itself.
     */
    public synchronized void release() {
        if (primaryTransmitter != null) {
            primaryTransmitter.release();
            primaryTransmitter = null;
        }
        if (secondaryTransmitter != null) {
            secondaryTransmitter.release();
            secondaryTransmitter = null;
        }
        if (cloudTransmitter != null) {
            cloudTransmitter.release();
            cloudTransmitter = null;
        }
        if (privacyTransmitter != null) {
            privacyTransmitter.release();
            privacyTransmitter = null;
        }
        if (backupTransmitter != null) {
            backupTransmitter.release();
            backupTransmitter = null;
        }
        // Drops any pending delayed restart so it cannot fire against managers that no longer
        // exist.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // These static resets run even when no manager existed.
        DatabaseLock.reset();
        DownloadDatabase.resetInstance();
        PrivacyPhotoDatabase.resetInstance();
        CosSignManager.destroy();

    }

    /**
     * Passes the list to the cloud manager's deleteTasks; no null check is made on the list here.
     */
    public synchronized void updateCloudDownloads(List<DownloadPhotoInfo> infos) {
        if (cloudTransmitter != null) {
            cloudTransmitter.deleteTasks(infos);
        }
    }


    /**
     * Returns null, not an empty list, when there is no cloud manager, so callers must check.
     */
    public List<DownloadPhotoInfo> getCloudDownloads(int status) {
        if (cloudTransmitter != null) {

            return cloudTransmitter.getTaskPage(status);
        }
        return null;
    }

    /**
     * The cloud task count is passed through BlockCounter.countBlocks; without a cloud manager the
     * result is 0.
     */
    public synchronized int getCloudCount() {
        if (cloudTransmitter != null) {
            return BlockCounter.countBlocks(cloudTransmitter.getTaskCount());
        }
        return 0;
    }

    /**
     * Returns the privacy manager's raw getUploadCount, not passed through BlockCounter as
     * getCountByType is.
     */
    public synchronized int getPrivacyCount() {
        PhotoUploadManager transmitter = getTransmitterByType(2);
        if (transmitter != null) {
            return transmitter.getUploadCount();
        }
        return 0;
    }

    public synchronized List<PrivacyCompletePhotoInfo> getPrivacyPhotos() {
        PhotoUploadManager transmitter = getTransmitterByType(2);
        if (transmitter != null) {
            return transmitter.getPrivacyUploadedPhotos();
        }
        return null;
    }

    /**
     * Returns 0 when the resolved manager is null; an unlisted type resolves to the privacy
     * manager.
     */
    public synchronized int getCountByType(int type) {
        PhotoUploadManager transmitter = getTransmitterByType(type);
        if (transmitter != null) {
            return BlockCounter.countBlocks(transmitter.getUploadStatus());
        }
        return 0;

    }

    /**
     * Returns null when the resolved manager is missing.
     */
    public synchronized List<UploadPhotoInfo> getUploadsByType(int type, int uploadStatus) {
        PhotoUploadManager transmitter = getTransmitterByType(type);
        if (transmitter != null) {
            return transmitter.getUploadPhotos(uploadStatus);
        }
        return null;
    }

    /**
     * The source field is written into the caller's object before start, so that object is
     * changed. A null mobileInfo throws NullPointerException at that assignment.
     */
    public void startGroupShare(PMobileInfo mobileInfo) {
        if (groupShareTransmitter == null) {

            groupShareTransmitter = new UploadManager(context);
        }
        mobileInfo.source = "gallerym_GroupShare";
        groupShareTransmitter.start(mobileInfo);
    }

    /**
     * With no cloud manager, for example before login, this returns true.
     */
    public boolean isCloudReady() {
        if (cloudTransmitter != null) {

            return cloudTransmitter.isIdle();
        } else {
            return true;
        }
    }

    /**
     * Checks only the primary and cloud managers among the six; login creates all photo upload
     * managers together, so primary stands in for them.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(accountName) && mobileInfo != null && primaryTransmitter != null && cloudTransmitter != null;
    }

    /**
     * If primary exists and isIdle is true, returns true at once. Otherwise privacy, then
     * secondary, overwrite the result when present, so secondary decides whenever it exists:
     * primary false, privacy true, secondary false gives false. Backup is not consulted.
     */
    public boolean hasActiveTransmitter() {
        boolean result = primaryTransmitter != null ? primaryTransmitter.isIdle() : false;
        if (result) {
            return result;
        }
        result = privacyTransmitter != null ? privacyTransmitter.isIdle() : result;
        result = secondaryTransmitter != null ? secondaryTransmitter.isIdle() : result;
        return result;
    }

    public void login(String accountName, PMobileInfo mobileInfo) {
        // Empty name or null info is ignored and the current managers keep running.
        if (TextUtils.isEmpty(accountName) || mobileInfo == null) {
            return;
        }
        String accountStr = "xxx login account = " + accountName + " mAccountName=" + this.accountName;
        // The same name with identical mobile-info JSON returns early, so running transfers are
        // not torn down. If the stored info serialises to null, the check fails and everything is
        // rebuilt.
        if (this.accountName != null && this.accountName.equals(accountName)
                && this.mobileInfo != null && this.mobileInfo.toJson() != null
                && this.mobileInfo.toJson().equals(mobileInfo.toJson())) {

            return;
        }

        // release also drops pending handler messages and resets the database and signing
        // singletons before the new managers are created.
        if (cloudTransmitter != null || primaryTransmitter != null || privacyTransmitter != null
                || secondaryTransmitter != null || backupTransmitter != null) {
            release();
        }
        // At this point every manager field is null, either after release or because none existed,
        // so each manager is built anew with type codes matching getTransmitterByType.
        if (cloudTransmitter == null) {

            cloudTransmitter = new DownloadManager(context);
        }
        if (primaryTransmitter == null) {

            primaryTransmitter = new PhotoUploadManager(context, 1);
        }

        if (secondaryTransmitter == null) {

            secondaryTransmitter = new PhotoUploadManager(context, 4);
        }

        if (privacyTransmitter == null) {

            privacyTransmitter = new PhotoUploadManager(context, 2);
        }

        if (backupTransmitter == null) {

            backupTransmitter = new PhotoUploadManager(context, 6);
        }

        // Managers are configured before the identity fields are assigned; a throw here leaves the
        // previous identity in place.
        cloudTransmitter.init(accountName, mobileInfo);
        primaryTransmitter.configure(accountName, mobileInfo);
        privacyTransmitter.configure(accountName, mobileInfo);
        secondaryTransmitter.configure(accountName, mobileInfo);
        backupTransmitter.configure(accountName, mobileInfo);
        // Must be set before startTransmitters and syncCloud, which read the per-account flag
        // using accountName.
        this.accountName = accountName;
        this.mobileInfo = mobileInfo;

        startTransmitters();
        syncCloud();
    }

    /**
     * Identity is cleared first, so a later login with the same account is not skipped by the
     * duplicate check.
     */
    public void logout() {
        accountName = null;
        mobileInfo = null;
        release();
    }

    /**
     * Called with the new network type. The literal speed and concurrency values are passed
     * straight to the managers.
     */
    public void onNetworkChanged(NetworkUtils.NetworkType2 type) {
        if (type == NetworkUtils.NetworkType2.NONE) {
            if (primaryTransmitter != null) {
                primaryTransmitter.setSpeedLimit(1010);
            }
            if (secondaryTransmitter != null) {

                secondaryTransmitter.setSpeedLimit(1010);
            }
            if (privacyTransmitter != null) {

                privacyTransmitter.setSpeedLimit(1010);
            }
            if (backupTransmitter != null) {
                backupTransmitter.setSpeedLimit(1010);
            }
            if (cloudTransmitter != null) {
                cloudTransmitter.setConcurrency(20001);
            }
        } else if (type == NetworkUtils.NetworkType2.MOBILE) {
            // Reads a boolean flag that defaults to true when unset; when true, mobile networks
            // get direct speed and concurrency settings.
            if (AppConfig.getBoolean(context, "T_O_W_B_NAME", true)) {
                if (primaryTransmitter != null) {
                    primaryTransmitter.setSpeedLimit(1012);
                }
                if (secondaryTransmitter != null) {

                    secondaryTransmitter.setSpeedLimit(1012);
                }
                if (privacyTransmitter != null) {

                    privacyTransmitter.setSpeedLimit(1012);
                }
                if (backupTransmitter != null) {
                    backupTransmitter.setSpeedLimit(1012);
                }
                if (cloudTransmitter != null) {
                    cloudTransmitter.setConcurrency(20002);
                }
            } else {
                // Removing message 1 first keeps only one restart pending, so a burst of changes
                // restarts once, 3000 ms after the last mobile event.
                if (handler != null) {
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 3000);
                }
            }
        } else {
            // Any type other than NONE and MOBILE schedules the restart after 5000 ms instead of
            // changing limits.
            if (handler != null) {
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 5000);
            }
        }
    }

    /**
     * Resumes cloud downloads without checking the per-account flag that syncCloud applies.
     */
    public synchronized void resumeCloud() {
        if (cloudTransmitter != null) {
            cloudTransmitter.resumeAll();
        }
    }

    public synchronized void pauseCloudDownloads(List<DownloadPhotoInfo> infos) {
        if (cloudTransmitter != null) {
            cloudTransmitter.pauseTasks(infos);
        }
    }

    /**
     * Reads the same per-account flag as startTransmitters; when it is true the cloud is not
     * resumed. With no account name, downloads resume whenever a cloud manager exists.
     */
    public synchronized void syncCloud() {
        if (!TextUtils.isEmpty(accountName) && AppConfig.getBoolean(context, "T_A_E_" + accountName, false)) {
            return;
        }
        if (cloudTransmitter != null) {
            cloudTransmitter.resumeAll();
        }
    }

}
