package com.tencent.gallerymanager.ui.main.privacy.logic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.gallerymanager.model.AlbumItem;
import com.tencent.gallerymanager.model.PrivacyImageInfo;
import com.tencent.gallerymanager.net.device.AccountProvider;
import com.tencent.gallerymanager.transmitcore.control.PhotoUploadManager;
import com.tencent.gallerymanager.transmitcore.object.UploadPhotoInfo;
import com.tencent.gallerymanager.transmitcore.observer.TransmitUploadObserver;
import com.tencent.gallerymanager.ui.main.account.manager.AccountManager;
import com.tencent.gallerymanager.util.LogUtil;
import com.tencent.gallerymanager.util.MobileInfoFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 保险箱照片备份：把保险箱照片交给传输层的保险箱通道（上传类型 2）上传，记录未完成的照片，
 * 暂停后按 schedule 的延时重新发起。
 */
public class PrivacyImageBackup {
    private static final String TAG = "PrivacyImageBackup";
    private static final int UPLOAD_TYPE_PRIVACY = 2;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Object lock = new Object();
    /** 未完成的照片，路径 -> 传输记录 */
    private final LinkedHashMap<String, UploadPhotoInfo> pending = new LinkedHashMap<>();
    private PhotoUploadManager manager;
    private String account;
    private long taskSeq;

    private final Runnable resumeTask = this::resume;

    private final TransmitUploadObserver observer = new TransmitUploadObserver.UploadObserverStub() {
        @Override
        public void onUploadAdded(List<UploadPhotoInfo> list) {
            onPhotosChanged(list);
        }

        @Override
        public void onUploadStarted(List<UploadPhotoInfo> list) {
            onPhotosChanged(list);
        }

        @Override
        public void onUploadProgress(List<UploadPhotoInfo> list) {
            onPhotosChanged(list);
        }

        @Override
        public void onUploadFailed(List<UploadPhotoInfo> list) {
            onPhotosChanged(list);
        }

        @Override
        public void onUploadCompleted(List<UploadPhotoInfo> list) {
            onPhotosChanged(list);
        }

        @Override
        public void onUploadPaused(List<UploadPhotoInfo> list) {
            onPhotosChanged(list);
        }

        @Override
        public void onUploadCanceled(List<UploadPhotoInfo> list) {
            onPhotosChanged(list);
        }

        @Override
        public String getObserverId() {
            return "privacy_image_backup";
        }
    };

    public PrivacyImageBackup(Context context) {
        this.context = context.getApplicationContext();
    }

    private PhotoUploadManager manager() {
        String accountId = AccountManager.getInstance().getAccountId();
        if (manager == null || !TextUtils.equals(account, accountId)) {
            if (manager != null) {
                manager.release();
            }
            manager = new PhotoUploadManager(context, UPLOAD_TYPE_PRIVACY);
            manager.configure(accountId, MobileInfoFactory.buildMobileInfo(AccountProvider.getAccount()));
            try {
                manager.addUploadObserver(observer);
            } catch (RemoteException e) {
                LogUtil.e(TAG, "addUploadObserver " + e);
            }
            account = accountId;
        }
        return manager;
    }

    /** 只有上传完成的照片离开未完成表；失败的照片留待下次发起。 */
    private void onPhotosChanged(List<UploadPhotoInfo> list) {
        if (list == null) {
            return;
        }
        synchronized (lock) {
            for (UploadPhotoInfo info : list) {
                if (info != null && info.uploadState == 2) {
                    pending.remove(info.path);
                }
            }
        }
    }

    private long start(ArrayList<PrivacyImageInfo> images, int albumId) {
        if (images == null || images.isEmpty()) {
            return 0;
        }
        List<UploadPhotoInfo> batch = new ArrayList<>();
        synchronized (lock) {
            for (PrivacyImageInfo image : images) {
                if (image == null || TextUtils.isEmpty(image.path)) {
                    continue;
                }
                UploadPhotoInfo info = UploadPhotoInfo.fromImageInfo(image);
                info.uploadType = UPLOAD_TYPE_PRIVACY;
                info.cloudAlbumId = albumId;
                pending.put(info.path, info);
                batch.add(info);
            }
            if (batch.isEmpty()) {
                return 0;
            }
            taskSeq++;
        }
        manager().startUpload(batch);
        return taskSeq;
    }

    /** 备份保险箱相册的照片，返回任务号（没有可备份的照片时为 0）。 */
    public long backupAlbum(AlbumItem album, ArrayList<PrivacyImageInfo> images) {
        return start(images, album != null ? album.albumId : 0);
    }

    public void backupImages(ArrayList<PrivacyImageInfo> images) {
        start(images, 0);
    }

    public void pause() {
        handler.removeCallbacks(resumeTask);
        List<UploadPhotoInfo> list;
        synchronized (lock) {
            list = new ArrayList<>(pending.values());
        }
        if (manager != null && !list.isEmpty()) {
            manager.pauseUpload(list);
        }
    }

    /** delay 毫秒后重新发起未完成的照片。 */
    public void schedule(long delay) {
        handler.removeCallbacks(resumeTask);
        handler.postDelayed(resumeTask, delay);
    }

    private void resume() {
        List<UploadPhotoInfo> list;
        synchronized (lock) {
            list = new ArrayList<>(pending.values());
        }
        if (!list.isEmpty()) {
            manager().startUpload(list);
        }
    }

    public void release() {
        handler.removeCallbacks(resumeTask);
        if (manager != null) {
            manager.release();
            manager = null;
        }
    }

    public boolean isAllUploadFinished() {
        synchronized (lock) {
            return pending.isEmpty();
        }
    }
}
