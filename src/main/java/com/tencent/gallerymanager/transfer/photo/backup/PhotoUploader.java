package com.tencent.gallerymanager.transfer.photo.backup;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.gallerymanager.net.device.AccountProvider;
import com.tencent.gallerymanager.photobackup.sdk.object.UploadImageInfo;
import com.tencent.gallerymanager.photobackup.sdk.object.UploadState;
import com.tencent.gallerymanager.statistics.report.UploadOptions;
import com.tencent.gallerymanager.transfer.photo.callback.UploadCallback;
import com.tencent.gallerymanager.transfer.photo.callback.result.UploadResult;
import com.tencent.gallerymanager.transfer.photo.model.AlbumInfo;
import com.tencent.gallerymanager.transmitcore.control.PhotoUploadManager;
import com.tencent.gallerymanager.transmitcore.object.UploadPhotoInfo;
import com.tencent.gallerymanager.transmitcore.observer.TransmitUploadObserver;
import com.tencent.gallerymanager.ui.main.account.manager.AccountManager;
import com.tencent.gallerymanager.util.LogUtil;
import com.tencent.gallerymanager.util.MobileInfoFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 相册备份上传器：把相册的照片交给传输层（PhotoUploadManager）上传到服务器，按照片的传输状态
 * 汇总出相册进度，并在主线程回调 UploadCallback。
 */
public class PhotoUploader {
    private static final String TAG = "PhotoUploader";
    private static final String OBSERVER_ID = "backup_photo_uploader";

    private final Context context;
    private final String serverUrl;
    private final UploadOptions options;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<UploadCallback> callbacks = new CopyOnWriteArrayList<>();
    private final Object lock = new Object();
    /** 正在备份的相册，albumId -> 相册 */
    private final LinkedHashMap<Integer, AlbumInfo> albums = new LinkedHashMap<>();
    /** 交给传输层的照片，路径 -> 传输记录 */
    private final LinkedHashMap<String, UploadPhotoInfo> sent = new LinkedHashMap<>();
    private PhotoUploadManager manager;
    private String account;
    private int uploadCount;
    private int totalCount;
    private int lastErrCode;
    private long taskSeq;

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
            return OBSERVER_ID;
        }
    };

    PhotoUploader(Context context, String serverUrl, UploadOptions options) {
        this.context = context.getApplicationContext();
        this.serverUrl = serverUrl;
        this.options = options != null ? options : new UploadOptions();
    }

    public void addCallback(UploadCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(UploadCallback callback) {
        callbacks.remove(callback);
    }

    /** 当前账号的传输通道；账号变化时重新建立。 */
    private PhotoUploadManager manager() {
        String accountId = AccountManager.getInstance().getAccountId();
        if (manager == null || !TextUtils.equals(account, accountId)) {
            if (manager != null) {
                manager.release();
            }
            LogUtil.i(TAG, "connect uploader server = " + serverUrl + " account = " + accountId);
            manager = new PhotoUploadManager(context, options.uploadType);
            manager.configure(accountId, MobileInfoFactory.buildMobileInfo(AccountProvider.getAccount()));
            try {
                manager.addUploadObserver(observer);
            } catch (RemoteException e) {
                LogUtil.e(TAG, "addUploadObserver " + e);
                manager.release();
                manager = null;
                account = null;
                return null;
            }
            account = accountId;
        }
        return manager;
    }

    /**
     * 上传相册的照片；返回任务号（大于 0），相册没有照片或无法开始上传时返回 -1。
     */
    public long uploadAlbum(AlbumInfo album) {
        if (album == null || album.photos == null || album.photos.isEmpty()) {
            return -1;
        }
        List<UploadPhotoInfo> batch = new ArrayList<>();
        long taskId;
        synchronized (lock) {
            if (albums.isEmpty()) {
                // 新一轮备份，重新计数
                uploadCount = 0;
                totalCount = 0;
                lastErrCode = 0;
            }
            AlbumInfo current = albums.get(album.albumId);
            if (current == null) {
                albums.put(album.albumId, album);
                current = album;
            } else if (current != album) {
                for (UploadImageInfo photo : album.photos) {
                    if (findPhoto(current, photo.path) == null) {
                        current.photos.add(photo);
                    }
                }
            }
            current.paused.set(false);
            for (UploadImageInfo photo : album.photos) {
                UploadPhotoInfo info = toUploadPhotoInfo(current, photo);
                if (!sent.containsKey(photo.path)) {
                    totalCount++;
                }
                sent.put(photo.path, info);
                batch.add(info);
            }
            taskId = ++taskSeq;
        }
        final AlbumInfo created = album;
        mainHandler.post(() -> {
            for (UploadCallback callback : callbacks) {
                callback.onUploadStart();
                callback.onCreateAlbumSuccess(created);
            }
        });
        PhotoUploadManager uploader = manager();
        if (uploader == null) {
            removeAlbum(album.albumId);
            mainHandler.post(() -> {
                created.uploadState = UploadState.UPLOAD_FAIL;
                for (UploadCallback callback : callbacks) {
                    callback.onUploadAlbumFailed(created);
                }
            });
            return -1;
        }
        uploader.startUpload(batch);
        return taskId;
    }

    private UploadPhotoInfo toUploadPhotoInfo(AlbumInfo album, UploadImageInfo photo) {
        UploadPhotoInfo info = new UploadPhotoInfo();
        info.path = photo.path;
        info.size = photo.fileSize > 0 ? photo.fileSize : new File(photo.path).length();
        info.lastModified = photo.lastModified;
        info.dateTaken = photo.imageTime * 1000L;
        info.orientation = photo.orientation;
        if (photo.hasLocation && photo.location != null) {
            info.latitude = photo.location.latitude;
            info.longitude = photo.location.longitude;
        }
        info.albumName = album.title;
        info.uploadType = options.uploadType;
        info.qualityMode = photo.needCompress ? 1 : 0;
        info.compressQuality = photo.quality;
        return info;
    }

    private static UploadImageInfo findPhoto(AlbumInfo album, String path) {
        if (album.photos != null && path != null) {
            for (UploadImageInfo photo : album.photos) {
                if (path.equalsIgnoreCase(photo.path)) {
                    return photo;
                }
            }
        }
        return null;
    }

    /** 传输层的照片状态（uploadState：0 等待，1 上传中，2 完成，3 失败，4 暂停；errorCode 为错误码）。 */
    private void onPhotosChanged(List<UploadPhotoInfo> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        final List<UploadImageInfo> changed = new ArrayList<>();
        final Set<AlbumInfo> touched = new LinkedHashSet<>();
        synchronized (lock) {
            for (UploadPhotoInfo info : list) {
                if (info == null || !sent.containsKey(info.path)) {
                    continue;
                }
                for (AlbumInfo album : albums.values()) {
                    UploadImageInfo photo = findPhoto(album, info.path);
                    if (photo == null) {
                        continue;
                    }
                    UploadState before = photo.uploadState;
                    int progress = photo.uploadProgress;
                    apply(info, photo);
                    if (before != photo.uploadState || progress != photo.uploadProgress) {
                        if (photo.uploadState == UploadState.UPLOADED && before != UploadState.UPLOADED) {
                            uploadCount++;
                        }
                        changed.add(photo);
                        touched.add(album);
                    }
                }
            }
        }
        if (!changed.isEmpty()) {
            mainHandler.post(() -> dispatch(changed, touched));
        }
    }

    private static void apply(UploadPhotoInfo info, UploadImageInfo photo) {
        switch (info.uploadState) {
            case 1:
                photo.uploadState = UploadState.UPLOADING;
                break;
            case 2:
                photo.uploadState = UploadState.UPLOADED;
                break;
            case 3:
                photo.uploadState = UploadState.UPLOAD_FAIL;
                break;
            case 4:
                photo.uploadState = UploadState.UPLOAD_PAUSE;
                break;
            default:
                photo.uploadState = UploadState.WAITING;
                break;
        }
        photo.errCode = photo.uploadState == UploadState.UPLOAD_FAIL ? info.errorCode : 0;
        if (photo.uploadState == UploadState.UPLOADED) {
            photo.uploadProgress = 100;
        } else if (photo.uploadState == UploadState.UPLOADING && info.size > 0) {
            photo.uploadProgress = (int) Math.min(99, info.uploadedSize * 100 / info.size);
        }
    }

    private void dispatch(List<UploadImageInfo> changed, Set<AlbumInfo> touched) {
        for (UploadImageInfo photo : changed) {
            for (UploadCallback callback : callbacks) {
                callback.onUploadOnePhotoProgress(photo);
            }
        }
        boolean allDone;
        int errCode;
        for (AlbumInfo album : touched) {
            int done = 0;
            int failed = 0;
            int err = 0;
            int count = album.photos.size();
            for (UploadImageInfo photo : album.photos) {
                if (photo.uploadState == UploadState.UPLOADED) {
                    done++;
                } else if (photo.uploadState == UploadState.UPLOAD_FAIL) {
                    failed++;
                    err = photo.errCode;
                }
            }
            album.uploadProgress = count == 0 ? 100 : done * 100 / count;
            if (done + failed < count) {
                album.uploadState = UploadState.UPLOADING;
                for (UploadCallback callback : callbacks) {
                    callback.onUploadAlbumProgress(album);
                }
                continue;
            }
            synchronized (lock) {
                if (albums.remove(album.albumId) == null) {
                    continue;
                }
                for (UploadImageInfo photo : album.photos) {
                    sent.remove(photo.path);
                }
                if (failed > 0) {
                    lastErrCode = err;
                }
            }
            if (failed == 0) {
                album.uploadState = UploadState.UPLOADED;
                for (UploadCallback callback : callbacks) {
                    callback.onUploadAlbumProgress(album);
                }
            } else if (done == 0) {
                album.uploadState = UploadState.UPLOAD_FAIL;
                for (UploadCallback callback : callbacks) {
                    callback.onUploadAlbumFailed(album);
                }
            } else {
                album.uploadState = UploadState.UPLOAD_FAIL;
                for (UploadCallback callback : callbacks) {
                    callback.onUploadAllPhotoFailure(err, album);
                }
            }
        }
        synchronized (lock) {
            allDone = !touched.isEmpty() && albums.isEmpty();
            errCode = lastErrCode;
        }
        if (allDone) {
            for (UploadCallback callback : callbacks) {
                callback.onAllAlbumUploadCompleted(errCode);
            }
        }
    }

    /** 所有相册的照片都已上传完成（或失败结束）。 */
    public boolean isAllPhotoUploadFinish() {
        synchronized (lock) {
            return albums.isEmpty();
        }
    }

    /** 照片是否正在上传队列中（等待或上传中；暂停、失败、完成的不算）。 */
    public boolean isUploading(UploadImageInfo photo) {
        if (photo == null || photo.path == null) {
            return false;
        }
        synchronized (lock) {
            for (AlbumInfo album : albums.values()) {
                UploadImageInfo queued = findPhoto(album, photo.path);
                if (queued != null && (queued.uploadState == UploadState.NOT_UPLOAD
                        || queued.uploadState == UploadState.WAITING || queued.uploadState == UploadState.UPLOADING)) {
                    return true;
                }
            }
        }
        return false;
    }

    private List<UploadPhotoInfo> unfinished(Map<Integer, AlbumInfo> from) {
        List<UploadPhotoInfo> list = new ArrayList<>();
        for (AlbumInfo album : from.values()) {
            for (UploadImageInfo photo : album.photos) {
                UploadPhotoInfo info = sent.get(photo.path);
                if (info != null && photo.uploadState != UploadState.UPLOADED
                        && photo.uploadState != UploadState.UPLOAD_FAIL) {
                    list.add(info);
                }
            }
        }
        return list;
    }

    /** 暂停所有未完成的上传。 */
    public void pauseUpload() {
        List<UploadPhotoInfo> list;
        synchronized (lock) {
            for (AlbumInfo album : albums.values()) {
                album.paused.set(true);
                album.uploadState = UploadState.UPLOAD_PAUSE;
            }
            list = unfinished(albums);
        }
        if (manager != null && !list.isEmpty()) {
            manager.pauseUpload(list);
        }
    }

    /** 取消所有上传，清空上传队列。 */
    public void cancelAllUploading() {
        List<UploadPhotoInfo> list;
        synchronized (lock) {
            list = new ArrayList<>(sent.values());
            albums.clear();
            sent.clear();
        }
        if (manager != null && !list.isEmpty()) {
            manager.cancelUpload(list);
        }
    }

    /** 取消一个相册的上传。 */
    public void removeAlbum(int albumId) {
        List<UploadPhotoInfo> list = new ArrayList<>();
        synchronized (lock) {
            AlbumInfo album = albums.remove(albumId);
            if (album != null) {
                for (UploadImageInfo photo : album.photos) {
                    UploadPhotoInfo info = sent.remove(photo.path);
                    if (info != null) {
                        list.add(info);
                    }
                }
            }
        }
        if (manager != null && !list.isEmpty()) {
            manager.cancelUpload(list);
        }
    }

    /** 把传输层已完成的任务写入其记录库；已没有回调方时（服务释放时）随后关闭传输通道。 */
    public void saveTaskState() {
        if (manager != null) {
            manager.flushPending();
            if (callbacks.isEmpty()) {
                manager.release();
                manager = null;
                account = null;
            }
        }
    }

    public UploadResult getUploadResult() {
        synchronized (lock) {
            return new UploadResult(uploadCount, totalCount);
        }
    }
}
