/*
 * Finds photos, videos and GIFs in user-chosen folders that still need uploading and passes them
 * to CloudAlbumUploader, doing the work on one background HandlerThread. Public calls post
 * numbered messages that the worker runs one at a time in the order sent: 0 loads the folder list,
 * 1 saves it, 2 scans and uploads, 3 shuts down and 4 resumes transmission. The folder list lives
 * in backupPaths under lock and is stored per account as an encrypted file. A scan requested
 * before the cloud cache reaches state 3 is parked and later replayed by onEvent.
 */
package com.tencent.gallerymanager.autobackup;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.fileutil.FileHashUtil;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.database.ImageDao;
import com.tencent.gallerymanager.event2.ImageEvent;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.prefs.AccountPrefs;
import com.tencent.gallerymanager.transmitcore.TransmitServiceManager;
import com.tencent.gallerymanager.transmitcore.TransmitStateManager;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.cloudalbum.upload.CloudAlbumUploader;
import com.tencent.gallerymanager.ui.main.tips.TransmitTipsManager;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.FileUtils;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.picscanner.JniUtil;
import com.tencent.picscanner.ScanObjectInfo;

import common.foundation.platform.app.base.context.AppContextHolder;
import app.storage.TeaCrypto;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动备份管理
 */

public class AutoBackupManager {
    /**
     * Volatile so that the double-checked locking in getInstance only hands other threads a fully
     * built instance.
     */
    private static volatile AutoBackupManager instance;

    private HandlerThread workThread;
    private Handler workHandler;
    private Object lock = new Object();
    /**
     * Set by cancelScan and polled between folders and between files on the worker. scanAndUpload
     * clears it when it starts.
     */
    private AtomicBoolean stopFlag = new AtomicBoolean(false);
    /**
     * Parks a request made before the cloud cache was ready. A later request overwrites
     * pendingForce, so requestScan(true) followed by requestScan(false) replays as an unforced
     * scan.
     */
    private boolean pendingRequest = false;
    private boolean pendingForce = false;
    private ArrayList<String> backupPaths = new ArrayList<>();

    /**
     * Registers first so onEvent can replay parked scans, and the isRegistered check keeps
     * EventBus from rejecting a second registration. initWorker then queues the first load of the
     * saved folders.
     */
    private AutoBackupManager() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initWorker();
    }

    /**
     * These are per-account type switches: photos default to on, while video and gallery default
     * to off. collectFilesToUpload applies the gallery switch to GIF paths.
     */
    public static boolean isGalleryBackupEnabled() {
        return AccountPrefs.getInstance()
                .getBoolean("A_B_E_G", false);
    }

    public static boolean isPhotoBackupEnabled() {
        return AccountPrefs.getInstance()
                .getBoolean("A_B_E_P", true);
    }

    public static boolean isVideoBackupEnabled() {
        return AccountPrefs.getInstance()
                .getBoolean("A_B_E_V", false);
    }

    public static void setGalleryBackupEnabled(boolean enabled) {
        AccountPrefs.getInstance()
                .putBooleanValue("A_B_E_G", enabled);
    }

    public static void setPhotoBackupEnabled(boolean enabled) {
        AccountPrefs.getInstance()
                .putBooleanValue("A_B_E_P", enabled);
    }

    public static void setVideoBackupEnabled(boolean enabled) {
        AccountPrefs.getInstance()
                .putBooleanValue("A_B_E_V", enabled);
    }

    public static AutoBackupManager getInstance() {
        if (instance == null) {
            synchronized (AutoBackupManager.class) {
                if (instance == null) {
                    instance = new AutoBackupManager();
                }
            }
        }
        return instance;
    }


    public static boolean isBackupEnabled() {
        return AccountPrefs.getInstance()
                .getBoolean("A_B_E", false);
    }

    public static void setBackupEnabled(boolean enabled) {
        AccountPrefs.getInstance()
                .putBooleanValue("A_B_E", enabled);
    }

    /**
     * 需要通知扫描，如果现在不是ready状态，会等待到ready状态再去执行，一旦确认后会自动触发
     * @param force 强制执行，忽略上次执行时间
     */
    public void requestScan(boolean force) {
        // A request from a logged-out user is dropped rather than parked. arg1 carries force as 1
        // or 0.
        if(AccountInfoManager.getInstance().isLoggedIn()) {
            if(CloudImageManager.getInstance().getCacheState() == 3) {
                if (workHandler != null) {
                    Message mg = new Message();
                    mg.what = 2;
                    mg.arg1 = force?1:0;
                    workHandler.sendMessage(mg);
                }
            }else{
                pendingRequest = true;
                pendingForce = force;
            }
        }
    }

    /**
     * The flag is set at once, so a scan already running stops at its next check. Message 4
     * resumes transmission only after that scan returns. A cancel sent before a queued scan starts
     * does not stop that scan, because scanAndUpload clears the flag first.
     */
    public void cancelScan() {
        stopFlag.set(true);
        if (workHandler != null) {
            Message mg = new Message();
            mg.what = 4;
            workHandler.sendMessage(mg);
        }
    }

    /**
     * Shutdown is queued behind earlier work, but unregistering happens at once, so a request
     * still parked is never replayed.
     */
    public void release() {
        if (workHandler != null) {
            workHandler.sendEmptyMessage(3);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    /**
     * Copies the list under lock, then writes {"version":1,"paths":[...]}, encrypted by TeaCrypto,
     * over the account's file. Because message 1 runs it, it saves the list as it stands at that
     * moment.
     */
    private void savePaths() throws JSONException {
        JSONArray array = new JSONArray();
        synchronized (lock) {
            for (int i = 0; i < backupPaths.size(); i++) {
                array.put(i, backupPaths.get(i));
            }
        }
        JSONObject obj = new JSONObject();
        obj.put("version", 0x01);
        obj.put("paths", array);
        byte[] buf = TeaCrypto.encryptString(obj.toString());
        FileUtils.writeBytesToFile(getConfigFile(), buf, false);
    }

    /**
     * A missing or empty file changes nothing. Otherwise the stored paths are appended to the
     * current list rather than replacing it, and version is not read. A file without a paths key
     * makes getJSONArray throw, and the message handler prints the exception.
     */
    private void loadPaths() throws JSONException {
        byte[] buf = FileUtils.readFileBytes(getConfigFile());
        if (buf != null && buf.length > 0) {
            String jsonStr = TeaCrypto.decryptToString(buf);
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONArray array = jsonObject.getJSONArray("paths");
            synchronized (lock) {
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        String path = array.optString(i);
                        backupPaths.add(path);
                    }
                }
            }
        }
    }

    /**
     * The name follows the account logged in at call time, so account 12345 maps to ab_12345.dat
     * in the app files directory.
     */
    private File getConfigFile() {
        return new File(AppContextHolder.context.getFilesDir(),
                "ab_" + AccountInfoManager.getInstance().getLoginAccount() + ".dat");
    }

    /**
     * Runs only on Wi-Fi, for a VIP account, with the master switch on. Unforced runs are limited
     * to one a day: if the last upload was 20 hours ago, the gap is 72000000 ms, which is under
     * 86400000, so it returns.
     */
    private void scanAndUpload(boolean force) {
        stopFlag.set(false);
        NetworkUtils.NetworkType2 type = NetworkUtils.getNetType(AppContextHolder.context);
        if (type != NetworkUtils.NetworkType2.WIFI || !AccountInfoManager.getInstance().isVip()
                || !isBackupEnabled()) {
            return;
        }
        long lastTime = AccountPrefs.getInstance().getLong("A_B_L_T", 0L);
        long curTime = System.currentTimeMillis();
        if (curTime - lastTime < 86400000 && !force) {
            return;
        }

        // A cancel during collection ends the run here, with no upload and no change to the
        // timestamp.
        List<ImageInfo> pendingList = collectFilesToUpload();
        if(stopFlag.get()) {
            return;
        }
        // The timestamp moves only when something is queued, so a scan that finds nothing keeps
        // the old one-day window.
        if (pendingList.size() > 0) {
            AccountPrefs.getInstance().putLongValue("A_B_L_T",
                    System.currentTimeMillis());
            BeaconReporter.reportAutoBackupTotal(force, pendingList.size());
            CloudAlbumUploader.getInstance().uploadToFixedAlbum(pendingList, true);
        }
    }

    /**
     * Works in two passes. The first runs a native scan of each folder while holding lock, so
     * setBackupPaths waits for it to finish. The second builds an ImageInfo for each path, using a
     * bare one with just the path when ImageManager lacks it, and hashes any file whose
     * displayName is empty. It skips the file when removeCacheKey returns true for that hash, and
     * keeps it only if its upload state is -1.
     */
    public List<ImageInfo> collectFilesToUpload() {

        boolean wPhoto = isPhotoBackupEnabled();
        boolean wVideo = isVideoBackupEnabled();
        boolean wGallery = isGalleryBackupEnabled();

        ArrayList<String> files = new ArrayList<>();
        long t1 = System.currentTimeMillis();
        synchronized (lock) {
            for (String path : backupPaths) {
                if (stopFlag.get()) {
                    break;
                }
                ArrayList<ScanObjectInfo> scanList =
                        JniUtil.scanFolderEx(path, 0, 17);

                if (scanList != null) {
                    for (ScanObjectInfo objectInfo : scanList) {
                        // The checks run in order photo, video, GIF, so each path is added once,
                        // under the first enabled kind it matches.
                        if (wPhoto && ImageInfoUtils.isStaticImagePath(objectInfo.mFilePath)) {
                            files.add(objectInfo.mFilePath);
                        } else if (wVideo && ImageInfoUtils.isVideoPath(objectInfo.mFilePath)) {
                            files.add(objectInfo.mFilePath);
                        } else if (wGallery && ImageInfoUtils.isGifPath(objectInfo.mFilePath)) {
                            files.add(objectInfo.mFilePath);
                        }
                    }
                }
            }
        }
        long t2 = System.currentTimeMillis();
        String scanTimeLog = "scan backup files time = " + (t2 - t1);
        t1 = System.currentTimeMillis();

        ArrayList<ImageInfo> needUploadList = new ArrayList<>();
        if (!files.isEmpty()) {
            t2 = System.currentTimeMillis();
            String loadTimeLog = "loadCloudImagesFromLocal time = " + (t2 - t1);
            t1 = System.currentTimeMillis();

            for (String filePath : files) {
                ImageInfo info = ImageManager.getInstance().getImageByPath(filePath);
                if (info == null) {
                    info = new ImageInfo();
                    info.path = filePath;
                }
                // Hashing reads the whole file, and updateSha writes the result back to the
                // database.
                if (TextUtils.isEmpty(info.displayName)) {
                    info.displayName = FileHashUtil.getFileHash(new File(filePath));
                    ImageDao.getInstance(AppContextHolder.context).updateSha(info);
                }
                if (CloudImageManager.getInstance().removeCacheKey(info.displayName)) {
                    continue;
                }
                if (TransmitStateManager.getInstance().getUploadState(filePath) == -1) {
                    needUploadList.add(info);
                }
                // This check comes after the add, so the file being handled when the cancel
                // arrives is still returned.
                if (stopFlag.get()) {
                    break;
                }
            }
            t2 = System.currentTimeMillis();
            String compareTimeLog = "compare cloud Flag  time = " + (t2 - t1);
        }
        String sizeLog = "getAutoBackupFiles needUploadList size  = " + needUploadList.size();
        return needUploadList;
    }

    /**
     * Returns the live list, not a copy; the lock only covers fetching the reference.
     */
    public ArrayList<String> getBackupPaths() {
        synchronized (lock) {
            return backupPaths;
        }
    }

    /**
     * The thread is created only once, but each call queues message 0, so calling this again
     * reloads the saved paths and appends them.
     */
    public void initWorker() {
        //加载需要备份的文件
        if (workThread == null) {
            workThread = ThreadPoolManager.getInstance()
                    .newHandlerThreadWithPriority("auto_backup_thread", 10);
            workThread.start();
            workHandler = new Handler(workThread.getLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    switch (message.what) {
                        case 0:
                            // Loads only if a user is logged in when the message runs; otherwise
                            // the list stays empty until setBackupPaths fills it.
                            if (AccountInfoManager.getInstance().isLoggedIn()) {
                                try {
                                    loadPaths();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case 1:
                            try {
                                savePaths();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 2:
                            scanAndUpload(message.arg1 == 1);
                            break;

                        // quit stops the looper after this message, and removeCallbacksAndMessages
                        // drops anything still queued. workHandler stays set, so later posts are
                        // accepted but never run.
                        case 3:
                            if(workThread != null) {
                                workThread.quit();
                                workThread = null;
                            }
                            if(workHandler != null) {
                                workHandler.removeCallbacksAndMessages(null);
                            }
                            synchronized (lock) {
                                if(backupPaths != null) {
                                    backupPaths.clear();
                                }
                            }
                            break;

                        case 4:
                            TransmitServiceManager.getInstance().resumeTransmit();
                            break;
                    }
                    return false;
                }
            });
        }
        if (workHandler != null) {
            workHandler.sendEmptyMessage(0);
        }

    }

    /**
     * Acts only while a request is parked. An event 18 with a non-zero retCode leaves the request
     * parked.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageEvent ev) {
        if (pendingRequest && ev != null && ev.eventId == 18) {
            if (ev.retCode == 0) {
                pendingRequest = false;
                if (workHandler != null) {
                    Message mg = new Message();
                    mg.what = 2;
                    mg.arg1 = pendingForce?1:0;
                    workHandler.sendMessage(mg);
                }
            }
        }
    }

    /**
     * True only when a user is logged in, backup is off and A_B_T_S is unset.
     */
    public boolean shouldShowTip() {
        if(!AccountInfoManager.getInstance().isLoggedIn() || isBackupEnabled()) {
            return false;
        }
        return !AccountPrefs.getInstance().getBoolean("A_B_T_S", false);
    }

    /**
     * VIP level 0 gets the set-up text and any other level gets the click text, each with its own
     * report item. A cancel for task 2097152 is posted before the new tip with that id is added.
     */
    public void showBackupTip() {
        if(shouldShowTip())
        {
            boolean isVip = true;
            String text;
            if(AccountInfoManager.getInstance().getVipLevel() == 0) {
                text = AppContextHolder.context.getString(R.string.set_auto_backup);
                isVip = false;
                ReportFacade.addItem(81541);
            }else{
                text = AppContextHolder.context.getString(R.string.click_auto_backup);
                ReportFacade.addItem(81544);
            }
            TransmitTipsManager.getInstance()
                    .postCancelEvent(2097152L, isVip);
            TransmitTipsManager.getInstance() .addTaskWithInfo(
                        2097152L,
                        17, 268, 4,
                        text);
        }
    }

    /**
     * A null or empty list clears the folders. savePaths ignores obj and writes backupPaths as it
     * is when message 1 runs, so if a newer list is set in between, the newer one is saved.
     */
    public void setBackupPaths(List<String> paths) {
        synchronized (lock) {
            backupPaths.clear();
            if(!CollectionUtils.isCollectionEmpty(paths)) {
                backupPaths.addAll(paths);
            }
        }
        if (workHandler != null) {
            Message mgs = new Message();
            mgs.what = 1;
            mgs.obj = paths;
            workHandler.sendMessage(mgs);
        }
    }
}
