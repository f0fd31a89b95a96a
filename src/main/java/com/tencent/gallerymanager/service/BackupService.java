/*
 * Runs photo backup as an Android service that owns two upload engines: a PhotoUploader for normal
 * albums and a PrivacyImageBackup for private-album images. initComponents creates these engines,
 * the main-thread Handler and both EventBus registrations on first use, and every public entry
 * point calls it first. Upload callbacks arrive through UploadCallback and are written into the
 * per-account CloudImageDb and CloudAlbumDb. They are then republished as BackupEvent,
 * AlbumUploadEvent and PhotoStateChangedEvent posts, plus tray notifications when the app is not
 * in the foreground. Network changes from MediaEvent either pause the uploader and save its task
 * state or reschedule a backup run through Handler message 1.
 */
package com.tencent.gallerymanager.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.tencent.gallerymanager.GalleryApp;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.notification.NotificationHelper;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.cloudconfig.cloudcmd.business.compress.CompressConfig;
import com.tencent.gallerymanager.db.CloudAlbumDb;
import com.tencent.gallerymanager.db.CloudImageDb;
import com.tencent.gallerymanager.event.AlbumImagesEvent;
import com.tencent.gallerymanager.event.AlbumUploadEvent;
import com.tencent.gallerymanager.event.BackupEvent;
import com.tencent.gallerymanager.event.CleanupTipsEvent;
import com.tencent.gallerymanager.event.PhotoStateChangedEvent;
import com.tencent.gallerymanager.event2.MediaEvent;
import com.tencent.gallerymanager.helper.UrlHelper;
import com.tencent.gallerymanager.model.AlbumItem;
import com.tencent.gallerymanager.model.CloudImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.PrivacyImageInfo;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.gallerymanager.util.NetworkUtils.NetworkType2;
import com.tencent.gallerymanager.net.server.config.ServerConfig;
import com.tencent.gallerymanager.settings.impl.SettingsManager;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.statistics.report.UploadOptions;
import com.tencent.gallerymanager.transfer.photo.backup.PhotoUploader;
import com.tencent.gallerymanager.transfer.photo.backup.PhotoUploaderFactory;
import com.tencent.gallerymanager.transfer.photo.callback.UploadCallback;
import com.tencent.gallerymanager.transfer.photo.callback.result.UploadResult;
import com.tencent.gallerymanager.transfer.photo.model.AlbumInfo;
import com.tencent.gallerymanager.photobackup.sdk.object.UploadImageInfo;
import com.tencent.gallerymanager.photobackup.sdk.object.UploadState;
import com.tencent.gallerymanager.ui.main.account.manager.AccountManager;
import com.tencent.gallerymanager.ui.main.cleanup.core.CleanupTipsHelper;
import com.tencent.gallerymanager.ui.main.privacy.logic.PrivacyImageBackup;
import com.tencent.gallerymanager.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import de.greenrobot.event.EventBus;

/**
 * Clients bind through bindService2 and receive a BackupBinder, or start the service with
 * startBackupService; both paths end up in initComponents.
 */
public class BackupService extends Service implements UploadCallback {

    static final String TAG = BackupService.class.getSimpleName();

    private BackupBinder mBinder;
    /**
     * Created once by initComponents and never cleared: releaseResources only drops its queued
     * messages, so a later scheduleBackup reuses the same Handler.
     */
    private Handler mHandler;
    private PhotoUploader mPhotoBackup;
    private PrivacyImageBackup mPrivacyImageBackup;
    /**
     * Set true in onBind and false in onUnbind; it records whether a client is bound, not how many
     * clients are bound.
     */
    private boolean mIsBound = false;

    AtomicBoolean mUploadPaused = new AtomicBoolean(false);

    @Override
    public void onCreate() {
        // scheduleBackup calls initComponents, so the uploaders and the Handler exist from service
        // creation onward. It also queues the first backup run 3000 ms later.
        super.onCreate();
        LogUtil.i(TAG, "Life cycle BackupService onCreate");

        //启动的时候初始化
        scheduleBackup(3000);
    }

    /**
     * 绑定
     *
     * @param context
     * @param conn
     */
    public static void bindService2(Context context, ServiceConnection conn) {
        // Both the Intent and the binding use the application context, so the binding is not tied
        // to a caller's Activity. Callers must unbind through unbindService2, which uses the same
        // application context.
        Intent intent = new Intent(context.getApplicationContext(), BackupService.class);
        context.getApplicationContext().bindService(intent, conn, Service.BIND_AUTO_CREATE);
    }

    /**
     * 启动后台传图服务
     *
     * @param context
     */
    public static void startBackupService(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), BackupService.class);
        context.getApplicationContext().startService(intent);
    }

    /**
     * 解绑
     *
     * @param context
     * @param conn
     */
    public static void unbindService2(Context context, ServiceConnection conn) {
        // The connection must be one that was passed to bindService2, because Android only accepts
        // an unbind on the context that made the binding.
        context.getApplicationContext().unbindService(conn);
    }

    /**
     * 停止后台传图服务
     *
     * @param context
     */
    public static void stopBackupService(Context context) {
        Intent service = new Intent(context.getApplicationContext(), BackupService.class);
        // stopService returns true only when a matching running service was found and asked to
        // stop; false means no running instance existed.
        boolean finished = context.getApplicationContext().getApplicationContext().stopService(service);
        if (finished) {
            LogUtil.i(TAG, "Life stopService success!!");
        } else {
            LogUtil.i(TAG, "Life stopService fail!!");
        }
    }

    public boolean isBound() {
        return mIsBound;
    }

    /**
     * 初始化传输框架和传图存储引擎
     */
    private void initComponents() {
        // The service subscribes on two EventBus libraries: MediaEvent arrives on org.greenrobot,
        // while the events this class posts go to de.greenrobot. Each registration is guarded so
        // that repeated initComponents calls do not register twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        }

        // Each component is built only while its field is null, so this method is cheap to call
        // repeatedly and rebuilds the engines after releaseResources has nulled them. The uploader
        // is created with this service as its callback, which routes every upload result into the
        // methods below.
        if (mPhotoBackup == null) {
            String strServerAddr = ServerConfig.getServerAddress();
            mPhotoBackup = PhotoUploaderFactory.create(getApplicationContext(), UrlHelper.toUrl(strServerAddr), new UploadOptions());
            mPhotoBackup.addCallback(this);
        }

        if (mPrivacyImageBackup == null) {
            mPrivacyImageBackup = new PrivacyImageBackup(this);
        }

        if (mHandler == null) {
            // HandlerCallback receives this service and handles message 1, which scheduleBackup
            // posts.
            mHandler = new Handler(new HandlerCallback(BackupService.this));
        }
    }

    /**
     * 备份保险箱的相册图片
     *
     * @param album
     * @param images
     * @return
     */
    public long backupAlbumPrivacy(AlbumItem album, ArrayList<PrivacyImageInfo> images) {
        // Returns 0 when no privacy engine exists; otherwise it returns the task id produced by
        // PrivacyImageBackup.backupAlbum.
        initComponents();
        long backup_task_id = 0;
        if (mPrivacyImageBackup != null) {
            backup_task_id = mPrivacyImageBackup.backupAlbum(album, images);
        }
        return backup_task_id;
    }

    public void backupPrivacyImages(ArrayList<PrivacyImageInfo> images) {
        initComponents();
        if (mPrivacyImageBackup != null) {
            mPrivacyImageBackup.backupImages(images);
        }
    }

    public void pausePrivacyBackup() {
        initComponents();
        if (mPrivacyImageBackup != null) {
            mPrivacyImageBackup.pause();
        }
    }

    /**
     * 发起备份任务
     *
     * @param delay
     */
    public void scheduleBackup(long delay) {
        initComponents();
        //普通相册传输
        if (mHandler != null) {
            // Removing any pending message 1 before posting merges repeated calls into a single
            // run. For example, calls with delays of 3000 then 500 leave only the 500 ms run
            // queued.
            mHandler.removeMessages(1);
            mHandler.sendEmptyMessageDelayed(1, delay);
        }

        //保险箱相册传输
        if (mPrivacyImageBackup != null) {
            // The privacy engine keeps its own timer, so both engines are rescheduled with the
            // same delay.
            mPrivacyImageBackup.schedule(delay);
        }
    }

    /**
     * 释放资源
     */
    public void releaseResources() {
        LogUtil.i(TAG, "Life cycle BackupService destroy");
        //普通相册
        if (mPhotoBackup != null) {
            // The callback is detached before saving so that no more upload callbacks reach this
            // service. The task state is saved before the reference is dropped, which lets a new
            // uploader resume unfinished work.
            mPhotoBackup.removeCallback(this);
            mPhotoBackup.saveTaskState();
            mPhotoBackup = null;
        }

        //保险箱
        if (mPrivacyImageBackup != null) {
            mPrivacyImageBackup.release();
            mPrivacyImageBackup = null;
        }

        if (mHandler != null) {
            // Passing null removes every pending message and Runnable, including queued backup
            // runs, RetryUploadTask and InvalidFilesTipTask posts.
            mHandler.removeCallbacksAndMessages(null);
        }

        // Unregisters from both buses, mirroring initComponents, so a destroyed service stops
        // receiving MediaEvent and legacy events.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 所有的图片是否全部备份完成
     *
     * @return
     */
    public boolean isAllBackupFinished() {
        boolean isFinish = true;

        // The checks run in order and stop at the first unfinished source: normal-album queue,
        // then privacy queue, then the database. The full image table is scanned only when both
        // queues report finished. initComponents runs first, so a freshly created engine answers
        // these queries.
        initComponents();
        //检查所有上传任务都结束了
        if (mPhotoBackup != null && !mPhotoBackup.isAllPhotoUploadFinish()) {
            LogUtil.i(TAG, "mPhotoBackup isAllPhotoUploadFinish false");
            isFinish = false;
        } else if (mPrivacyImageBackup != null && !mPrivacyImageBackup.isAllUploadFinished()) {
            LogUtil.i(TAG, "mPrivacyImageBackup isAllPhotoUploadFinish false");
            isFinish = false;
        } else {
            //检查所有的图片是否备份完成
            //所有的图片信息表，都获取到，然后遍历
            ArrayList<CloudImageInfo> images = getImageDb().getAllImages();
            if (images != null) {
                //遍历图片信息表，判断是否为未上传，且本地图片存在
                for (int i = 0; i < images.size(); i++) {
                    // An image counts as pending only if it is not uploaded and its local file
                    // still exists. A deleted local file therefore never blocks the finished
                    // state.
                    if (!images.get(i).isUploaded() && new File(images.get(i).path).exists()) {
                        //如果有图片没有完成，则返回false
                        isFinish = false;
                        break;
                    }
                }
            }
            LogUtil.i(TAG, "isBackupTasksFinish isFinish = " + isFinish);
        }
        return isFinish;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "Life cycle BackupService onDestroy");
        releaseResources();
        mBinder = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.i(TAG, "Life cycle BackupService onStartCommand");
        initComponents();
        // 表示service运行被系统kill以后，在有余力的时候系统会自动重建此服务，并带入之前的Intent，在此种状态下，intent将为null
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.i(TAG, "Life cycle BackupService onBind");
        if (mBinder == null) {
            mBinder = new BackupBinder(this);
        }
        mIsBound = true;
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.i(TAG, "Life cycle BackupService onUnbind");
        mIsBound = false;
        return super.onUnbind(intent);
    }

    /**
     * Delivered on the main thread by the org.greenrobot bus, so it runs on the same thread as the
     * Handler and the upload callbacks posted there.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onEventMainThread(MediaEvent event) {
        LogUtil.i(TAG, "onEventMainThread mNetType = " + event.mediaInfo);
        // The wifi-only setting defaults to true when it was never stored, so mobile networks
        // pause uploads by default.
        boolean is_wifi_only = SettingsManager.getInstance().getBoolean("IS_WIFI_ONLY", true);
        // Uploads are paused for no network, or for a mobile network when wifi-only is on. When
        // the network drops but nothing is still uploading, nothing happens. Every other network
        // type, such as wifi, reschedules a backup in 3000 ms.
        if (event.mediaInfo == NetworkType2.NONE || (event.mediaInfo == NetworkType2.MOBILE && is_wifi_only)) {
            if (mPhotoBackup != null && !mPhotoBackup.isAllPhotoUploadFinish()) {
                if (mPhotoBackup != null) {
                    mPhotoBackup.pauseUpload();
                }

                // BackupEvent 5 is sent for NONE and BackupEvent 4 for a mobile network under
                // wifi-only, so listeners can tell the two pause causes apart.
                if (event.mediaInfo == NetworkType2.NONE) {
                    deliverBackupEvent(5);
                } else {
                    deliverBackupEvent(4);
                }

                // The paused notification (type 2) is shown only while the app is in the
                // background; in the foreground the BackupEvent alone updates the UI.
                if (!GalleryApp.getInstance().isForeground()) {
                    showUploadNotification(2);
                }

                if (mPhotoBackup != null) {
                    mPhotoBackup.saveTaskState();
                }
            }
        } else {
            scheduleBackup(3000);
        }
    }

    /**
     * Requeues every album's unfinished images after a restart or pause. It does nothing without a
     * network connection, and it expects initComponents to have created mPhotoBackup, which it
     * uses without a null check.
     */
    final void resumeUnfinishedAlbums() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            CloudAlbumDb albumDb = getAlbumDb();
            CloudImageDb imageDb = getImageDb();

            //所有相册的备份信息
            ArrayList<AlbumItem> albums = albumDb.getAlbums();
            if (albums != null) {
                for (int index = 0; index < albums.size(); index++) {
                    AlbumItem album = albums.get(index);
                    boolean has_task = false;
                    // Images that are not uploaded, whose file exists and that are already in the
                    // uploader are not queued again, but they still set has_task. This keeps their
                    // album out of the UPLOADED branch below.
                    ArrayList<CloudImageInfo> total_images = imageDb.getImagesByAlbum(album.albumId);
                    ArrayList<CloudImageInfo> upload_images = new ArrayList<>();
                    if (total_images != null && total_images.size() > 0) {
                        for (int i = 0; i < total_images.size(); i++) {
                            CloudImageInfo image = total_images.get(i);
                            if (!image.isUploaded() && new File(image.path).exists()) {
                                if (!mPhotoBackup.isUploading(image.toUploadInfo())) {
                                    upload_images.add(image);
                                } else {
                                    has_task = true;
                                }
                            }
                        }
                    }

                    // One uploadAlbumImages call is made per album with that album's own pending
                    // images. Invalid local files are filtered out again inside that call.
                    if (upload_images.size() > 0) {
                        has_task = true;
                        uploadAlbumImages(album, upload_images);
                    }

                    // Any album with nothing queued here and nothing still uploading is marked
                    // UPLOADED with progress 100, and the database is written only when its state
                    // actually changes.
                    if (!has_task && album.uploadState != UploadState.UPLOADED.getValue()) {
                        album.uploadState = UploadState.UPLOADED.getValue();
                        album.progress = 100;
                        getAlbumDb().updateAlbumStatus(album.albumId, album.uploadState, album.progress);
                    }
                }
            }
        }
    }

    /**
     * 基于事件机制，通知的上传状态变化
     *
     * @param event
     */
    private void deliverBackupEvent(int event) {
        // Counts come from the uploader's current UploadResult, so this needs mPhotoBackup to be
        // non-null.
        BackupEvent msg = new BackupEvent(event);
        UploadResult results = mPhotoBackup.getUploadResult();//获取传输结果
        msg.uploadCount = results.uploadCount;
        msg.totalCount = results.totalCount;

        // The count is clamped so listeners never see a ratio above 100%. For example, uploadCount
        // 12 with totalCount 10 is posted as 10 of 10.
        if (msg.uploadCount > msg.totalCount) {
            //上传数量不超过总数
            LogUtil.i(TAG, "deliverBackupEvent need adjust event = " + event + " uploadCount = " + msg.uploadCount + " totalCount = " + msg.totalCount);
            msg.uploadCount = msg.totalCount;
        }
        //通知更新
        EventBus.getDefault().post(msg);
        LogUtil.i(TAG, "deliverBackupEvent event = " + event + " uploadCount = " + msg.uploadCount + " totalCount = " + msg.totalCount);
    }

    /**
     * 发送事件
     *
     * @param eventType
     * @param result
     * @param data
     */
    private void postEvent(int eventType, int result, Object data) {
        // Posts on the de.greenrobot bus. This class uses type 0 from the album-creation
        // callbacks, 1 for album progress, 2 when an album ends with success or failure, and 3 for
        // single-photo updates.
        AlbumUploadEvent event = new AlbumUploadEvent(eventType, result, data);
        EventBus.getDefault().post(event);
    }

    /**
     * Each given cloud image is matched against the local image map by comparing the local sha
     * with the cloud remoteHash. When they match, the local status is overwritten with the cloud
     * uploadState. The work grows with images times map size, which is why the elapsed time is
     * logged.
     */
    private void notifyImageStateChanged(ArrayList<CloudImageInfo> images) {
        if (images != null && images.size() > 0) {
            ArrayList<ImageInfo> updated_list = new ArrayList<>();
            long beginTime = System.currentTimeMillis();
            HashMap<String, ImageInfo> hashMap = ImageManager.getInstance().getImageMapCopy();
            if (hashMap != null && hashMap.size() > 0) {
                for (int i = 0; i < images.size(); i++) {
                    for (Map.Entry<String, ImageInfo> entry : hashMap.entrySet()) {
                        ImageInfo originImage = entry.getValue();
                        // One cloud image can match several local entries that share a hash, and
                        // each mismatched entry is updated.
                        if (originImage.sha != null && originImage.sha.equals(images.get(i).remoteHash)) {
                            if (originImage.status != images.get(i).uploadState) {
                                originImage.status = images.get(i).uploadState;
                                updated_list.add(originImage);
                            }
                        }
                    }
                }
            }
            LogUtil.i(TAG, "EVENT_UPLOAD_PHOTO_STATE_CHANGED checkTime = " + (System.currentTimeMillis() - beginTime));

            // PhotoStateChangedEvent 6 carries only the entries whose status actually changed, and
            // nothing is posted when none did.
            if (updated_list.size() > 0) {
                PhotoStateChangedEvent msg = new PhotoStateChangedEvent(6);
                msg.images = updated_list;
                EventBus.getDefault().post(msg);
            }
        }
    }

    /**
     * Sends BackupEvent 0 with the current totals as soon as the uploader starts.
     */
    @Override
    public void onUploadStart() {
        deliverBackupEvent(0);
    }

    /**
     * Called once the uploader has created a cloud album. It records the album's images and the
     * album row, tells listeners, and then pauses the upload if wifi-only is on and the current
     * network is not wifi.
     */
    @Override
    public void onCreateAlbumSuccess(AlbumInfo album) {
        LogUtil.i(TAG, "onCreateAlbumSuccess success albumId = " + album.albumId);
        AlbumItem newAlbumItem = AlbumItem.fromAlbumInfo(album);
        if (newAlbumItem != null) {
            //更新cloudImageInfoTb
            CloudImageDb imageDB = getImageDb();
            // addImage is used here for new rows, whereas the failure callbacks use saveImage on
            // rows that already exist.
            for (int i = 0; i < newAlbumItem.images.size(); i++) {
                imageDB.addImage(newAlbumItem.images.get(i));
            }
            notifyImageStateChanged(newAlbumItem.images);

            //更新進度
            AlbumImagesEvent albumUploadEvent = new AlbumImagesEvent();
            albumUploadEvent.type = 1;
            albumUploadEvent.images = newAlbumItem.images;
            EventBus.getDefault().post(albumUploadEvent);

            CloudAlbumDb db = getAlbumDb();
            // The album row is inserted only if it is missing, so a re-created album keeps its
            // existing row.
            AlbumItem existedAlbum = db.getAlbum(newAlbumItem.albumId);
            if (existedAlbum == null) {
                //记录cloudAlbumInfoTb
                db.insertAlbum(newAlbumItem);
            }
            //通知要开始上传的信息
            postEvent(0, 0, newAlbumItem);

            //如果设置了仅wifi上传且当前非wifi网络，则暂停传输，同时发送事件
            boolean is_wifi_only = SettingsManager.getInstance().getBoolean("IS_WIFI_ONLY", true);
            if (is_wifi_only && NetworkUtils.getNetType(this) != NetworkType2.WIFI) {
                LogUtil.i(TAG, "onCreateAlbumSuccess but pause in no wifi");
                if (mPhotoBackup != null) {
                    // This flag is set on the AlbumInfo the uploader passed in, not on the
                    // converted AlbumItem.
                    album.paused.set(true);

                    mPhotoBackup.pauseUpload();//暂停传输

                    // Totals are built by hand instead of through deliverBackupEvent so they
                    // include the new album. For example, 5 new images plus an uploader result of
                    // 3 of 10 gives 3 of 15, and the notification then reports 12 remaining. No
                    // clamp is applied here.
                    BackupEvent msg = new BackupEvent(4);
                    UploadResult results = mPhotoBackup.getUploadResult();
                    msg.uploadCount = 0;
                    if (newAlbumItem.images != null) {
                        msg.totalCount = newAlbumItem.images.size();
                    } else {
                        msg.totalCount = 0;
                    }
                    msg.uploadCount += results.uploadCount;
                    msg.totalCount += results.totalCount;
                    EventBus.getDefault().post(msg);

                    if (!GalleryApp.getInstance().isForeground()) {
                        String _summary = String.format(getString(R.string.album_detail_paused), msg.totalCount - msg.uploadCount);
                        //更新notification
                        NotificationHelper.getInstance(getApplicationContext()).showTransmitCenterNotification(getString(R.string.app_name), _summary, true, false);
                    }

                    mPhotoBackup.saveTaskState();
                }
            }

            // Reported only on successful album creation; the failure path reports through
            // reportUploadFailure.
            ReportFacade.report(80157);
        }
    }

    /**
     * The database is updated only when the album already has a row. The listener event and the
     * failure report are sent in every case.
     */
    @Override
    public void onCreateAlbumFailure(int errorCode, AlbumInfo album) {
        LogUtil.i(TAG, "onCreateAlbumFailure errCode = " + errorCode);
        AlbumItem existedAlbum = getAlbumDb().getAlbum(album.albumId);
        if (existedAlbum != null) {
            existedAlbum = AlbumItem.fromAlbumInfo(album);
            getAlbumDb().updateAlbumStatus(existedAlbum.albumId, existedAlbum.uploadState, existedAlbum.progress);
            if (existedAlbum.images != null) {
                CloudImageDb imageDb = getImageDb();
                for (int i = 0; i < existedAlbum.images.size(); i++) {
                    imageDb.saveImage(existedAlbum.images.get(i));
                }
            }
        }

        postEvent(0, errorCode, AlbumItem.fromAlbumInfo(album));

        // Code 1002 also triggers BackupEvent 7 here, the same event that handleErrorCode gives
        // 1002.
        if (errorCode == 1002) {
            deliverBackupEvent(7);
        }

        reportUploadFailure(errorCode);

    }

    /**
     * Saves the uploader's view of every image and the album status, then posts a type 2 end event
     * with the fixed result 1013.
     */
    @Override
    public void onUploadAlbumFailed(AlbumInfo album) {
        AlbumItem albumItem = AlbumItem.fromAlbumInfo(album);
        if (albumItem != null && albumItem.images != null) {
            //更新数据库
            CloudImageDb imageDb = getImageDb();
            for (int i = 0; i < albumItem.images.size(); i++) {
                imageDb.saveImage(albumItem.images.get(i));
            }
            //通知state变化
            notifyImageStateChanged(albumItem.images);
        }

        //更新相册信息
        if (albumItem != null) {
            getAlbumDb().updateAlbumStatus(albumItem.albumId, albumItem.uploadState, albumItem.progress);
        }
        postEvent(2, 1013, albumItem);

    }

    /**
     * Handled like onUploadAlbumFailed, except that the uploader's errCode is passed to listeners
     * and the per-photo success and failure counts are reported.
     */
    @Override
    public void onUploadAllPhotoFailure(int errCode, AlbumInfo album) {
        LogUtil.i(TAG, "onUploadAllPhotoFailure errCode = " + errCode);
        AlbumItem albumItem = AlbumItem.fromAlbumInfo(album);
        if (albumItem != null && albumItem.images != null) {
            //更新数据库
            CloudImageDb imageDb = getImageDb();
            for (int i = 0; i < albumItem.images.size(); i++) {
                imageDb.saveImage(albumItem.images.get(i));
            }
            //通知state变化
            notifyImageStateChanged(albumItem.images);
        }

        //更新相册信息且通知
        if (albumItem != null) {
            getAlbumDb().updateAlbumStatus(albumItem.albumId, albumItem.uploadState, albumItem.progress);
        }
        postEvent(2, errCode, albumItem);

        //部分失败
        reportPartialFailure(errCode, album);

    }

    /**
     * Each progress callback writes the status to the database and posts type 1 with the progress
     * value as the result.
     */
    @Override
    public void onUploadAlbumProgress(AlbumInfo album) {
        LogUtil.i(TAG, "onUploadAlbumProgress albumInfo.uploadProgress = " + album.uploadProgress);
        AlbumItem albumItem = AlbumItem.fromAlbumInfo(album);

        getAlbumDb().updateAlbumStatus(albumItem.albumId, albumItem.uploadState, albumItem.progress);

        postEvent(1, album.uploadProgress, albumItem);

        // At 100% a type 2 end event with result 0 follows the type 1 event, so listeners receive
        // both for the last update.
        if (album.uploadProgress >= 100) {
            postEvent(2, 0, albumItem);
        }

        // Only does anything once progress reaches 100, so mid-way progress callbacks report
        // nothing.
        reportUploadSuccessStats(album);

    }

    /**
     * Handles every per-photo update, not only completions. Each call saves the image, refreshes
     * matching local statuses and posts AlbumUploadEvent type 3.
     */
    @Override
    public void onUploadOnePhotoProgress(UploadImageInfo info) {

        if (info != null) {
            LogUtil.i(TAG, "onUploadOnePhotoProgress info.uploadProgress = " + info.uploadProgress + " info.status " + info.uploadState + " errcode = " + info.errCode);
            CloudImageDb imageDB = getImageDb();
            CloudImageInfo image = CloudImageInfo.fromUploadInfo(info);
            //打点上传图片结果
            if (info.errCode == 0) {
                // A success is reported once the photo reaches 100% with errCode 0. Failures are
                // reported at most once per image, guarded by the failReported flag stored in the
                // database, which flips from 0 to 1 on the first report.
                if (info.uploadProgress >= 100) {
                    BeaconReporter.reportBackupResult(true, info.errCode, 0);
                }
            } else {
                CloudImageInfo imageInfo = imageDB.getImage(image);
                if (imageInfo != null && imageInfo.failReported == 0) {
                    imageInfo.failReported = 1;
                    imageDB.updateImage(imageInfo);

                    BeaconReporter.reportBackupResult(false, info.errCode, 0);
                }
            }
            // The image row is saved from the uploader's data after the failure flag was updated
            // on the row read back from the database.
            imageDB.saveImage(image);
            //通知上传进度
            if (info.uploadProgress >= 100) {
                //更新相册上传进度
                CloudAlbumDb albumDb = getAlbumDb();
                // The album's uploadedCount grows by one for each completion callback that arrives
                // at 100% progress.
                AlbumItem album = albumDb.getAlbum(image.albumId);
                if (album != null) {
                    album.uploadedCount += 1;
                    albumDb.updateAlbum(album);
                }

                // BackupEvent 1 is sent only on completion, so the count shown to listeners moves
                // once per finished photo.
                deliverBackupEvent(1);
            }
            ArrayList<CloudImageInfo> list = new ArrayList<>();
            list.add(image);
            notifyImageStateChanged(list);

            EventBus.getDefault().post(new AlbumUploadEvent(3, 0, image));

            // Error codes 1024 and 1015 mark the image for re-upload after it has been saved and
            // reported.
            if (info.errCode == 1024 || info.errCode == 1015) {
                CloudImageDb.getInstance(this, AccountManager.getInstance().getAccountId()).markForReupload(image);

            }
        }
    }

    /**
     * 错误代码校验
     * 处理各类错误代码，然后发送对应的备份事件
     *
     * @param errCode
     */
    private void handleErrorCode(int errCode) {
        // Maps a non-zero result from onAllAlbumUploadCompleted to a BackupEvent type; codes not
        // listed produce no event.
        LogUtil.e(TAG, "errCode PhotoErrCodeDefineList->" + errCode);
        switch (errCode) {
            case 1001:
            case 1003:
            case 1005:
            case 1006:
            case 1007:
            case 1008:
            case 1009:
            case 1016:
            case 1017:
            case 1019:
            case 1020:
            case 1023:
            case 1024: {
                // Every code in this group sends BackupEvent 3, and a type 3 failure notification
                // is shown only when the app is in the background.
                deliverBackupEvent(3);
                //不在前台时显示通知
                if (!GalleryApp.getInstance().isForeground()) {
                    showUploadNotification(3);
                }
                break;
            }
            case 1002: {
                deliverBackupEvent(7);
                break;
            }
            // Codes 1010 and 1011 send BackupEvent 5, the same event used when the network becomes
            // NONE.
            case 1010:
            case 1011: {
                deliverBackupEvent(5);
                break;
            }
            case 1015: {
                deliverBackupEvent(2);
                break;
            }
            // Code 1018 sends BackupEvent 6; in the background it also shows the type 4
            // notification, whose text counts the remaining photos, and reports 80245.
            case 1018: {
                deliverBackupEvent(6);
                if (!GalleryApp.getInstance().isForeground()) {
                    showUploadNotification(4);
                    ReportFacade.report(80245);
                }
                break;
            }
            case 1021:
            case 1022: {
                deliverBackupEvent(2);
                break;
            }
            default:
                break;
        }
    }

    /**
     * On errorCode 0 it announces completion, offers the cleanup tips and schedules a
     * RetryUploadTask after 2000 ms. Any other code goes to handleErrorCode.
     */
    @Override
    public void onAllAlbumUploadCompleted(int errorCode) {
        LogUtil.i(TAG, "onAllAlbumUploadCompleted errCode = " + errorCode);
        if (errorCode == 0) {
            deliverBackupEvent(2);

            if (!GalleryApp.getInstance().isForeground()) {
                showUploadNotification(1);
            }

            CleanupTipsHelper.showCleanupTipsIfNeeded();


            // The retry task is queued only while both the uploader and the Handler exist, and
            // releaseResources clears it if the service is torn down first.
            if (mPhotoBackup != null && mHandler != null) {
                mHandler.postDelayed(new RetryUploadTask(BackupService.this), 2000);
            }
        } else {
            handleErrorCode(errorCode);
        }
    }

    /**
     * Album-level success counters are reported once the album reaches 100%. A per-photo counter
     * is reported for each photo with errCode 0, and the success total is added only when it is
     * above zero.
     */
    private void reportUploadSuccessStats(AlbumInfo album) {
        if (album != null && album.uploadProgress >= 100) {
            ReportFacade.report(80143);
            ReportFacade.report(80154, ReportKeys.buildStatKey(0, 0));
            BeaconReporter.reportAlbumBackup(true, 0);

            List<UploadImageInfo> photo_list = album.getPhotos();
            if (photo_list != null) {
                int success_upload_count = 0;
                //度量上传图片成功的数量
                for (int i = 0; i < photo_list.size(); i++) {
                    UploadImageInfo uploadPhoto = photo_list.get(i);
                    if (uploadPhoto != null && uploadPhoto.errCode == 0) {
                        success_upload_count++;
                        ReportFacade.report(80154, ReportKeys.buildStatKey(1, 0));
                    }
                }

                if (success_upload_count > 0) {
                    ReportFacade.addIntValue(80145, success_upload_count);
                }
            }

        }
    }

    /**
     * Reports album-creation failure counters together with the error code.
     */
    private void reportUploadFailure(int errorCode) {
        ReportFacade.report(80158);
        ReportFacade.report(80144);
        ReportFacade.report(80154, ReportKeys.buildStatKey(0, errorCode));
        BeaconReporter.reportAlbumBackup(false, errorCode);
    }

    /**
     * Reports the album as failed with errCode, then counts each photo as a success or a failure
     * by its own errCode. Null entries are skipped, and each total is added only when it is above
     * zero.
     */
    private void reportPartialFailure(int errorCode, AlbumInfo album) {
        ReportFacade.report(80144);
        ReportFacade.report(80154, ReportKeys.buildStatKey(0, errorCode));
        BeaconReporter.reportAlbumBackup(false, errorCode);

        if (album != null) {
            List<UploadImageInfo> photo_list = album.getPhotos();
            if (photo_list != null) {
                int success_upload_count = 0;
                int fail_upload_count = 0;
                //度量上传图片成功的数量
                for (int i = 0; i < photo_list.size(); i++) {
                    UploadImageInfo uploadPhoto = photo_list.get(i);
                    if (uploadPhoto != null) {
                        if (uploadPhoto.errCode == 0) {
                            success_upload_count++;
                            ReportFacade.report(80154, ReportKeys.buildStatKey(1, 0));
                        } else {
                            fail_upload_count++;
                            ReportFacade.report(80154, ReportKeys.buildStatKey(1, uploadPhoto.errCode));
                        }
                    }
                }

                if (success_upload_count > 0) {
                    ReportFacade.addIntValue(80145, success_upload_count);
                }

                if (fail_upload_count > 0) {
                    ReportFacade.addIntValue(80146, fail_upload_count);
                }
            }
        }
    }

    /**
     * Returns false for a null image or an empty path without touching the database.
     */
    private boolean isLocalFileValid(CloudImageInfo image) {
        boolean isValid = false;
        if (image != null && !TextUtils.isEmpty(image.path)) {
            File file = new File(image.path);
            ImageInfo originImage = ImageManager.getInstance().getImageByPath(image.path);
            // A file is valid if it exists and either ImageManager does not know the path or the
            // recorded modify time equals the file's lastModified. A missing or changed file is
            // marked for re-upload and excluded.
            if (file.exists() && (originImage == null || originImage.modifyTime == file.lastModified())) {
                isValid = true;
            } else {
                CloudImageDb imageDb = CloudImageDb.getInstance(this, AccountManager.getInstance().getAccountId());
                imageDb.markForReupload(image);
            }
        }
        return isValid;
    }

    /**
     * 上传相册图片
     *
     * @param myAlbum
     * @param images
     * @return
     */
    public long uploadAlbumImages(AlbumItem myAlbum, ArrayList<CloudImageInfo> images) {
        // Returns -1 when the album is null, the list is empty, no uploader exists or no image
        // passes isLocalFileValid; otherwise it returns the uploader's task id.
        initComponents();

        if (myAlbum != null && images != null && images.size() > 0) {
            if (mPhotoBackup == null) {
                return -1;
            }

            // This global choice is used only when an image's compressMode is neither 1 (compress)
            // nor 0 (keep original), and it defaults to compressing.
            boolean isNeedCompress = !SettingsManager.getInstance().getBoolean("UPLOAD_QUALITY_ORIGINAL", false);
            int maxWidth = CompressConfig.getMaxWidth();
            int maxHeight = CompressConfig.getMaxHeight();
            int quality = CompressConfig.getQuality();

            //转化为相册信息
            AlbumInfo info = myAlbum.toAlbumInfo();
            info.uploadState = UploadState.WAITING;
            //photo信息
            ArrayList<UploadImageInfo> upload_photos = new ArrayList<>();
            int invalid_file_image_count = 0;
            for (int i = 0; i < images.size(); i++) {
                // The size check reads fileSize as set by toUploadInfo, before it is overwritten
                // with photo.size further down. Any image of 10485000 bytes or more is compressed
                // whatever its compressMode or the global setting says.
                CloudImageInfo photo = images.get(i);
                if (isLocalFileValid(photo)) {
                    //先将数据做基础转换，转化为cloudPhotoInfo信息
                    UploadImageInfo uploadPhoto = photo.toUploadInfo();
                    //图片是否需要压缩
                    if (photo.compressMode == 1) {
                        uploadPhoto.needCompress = true;
                    } else if (photo.compressMode == 0) {
                        uploadPhoto.needCompress = false;
                    } else {
                        uploadPhoto.needCompress = isNeedCompress;
                    }
                    //图片如果大于10M，强制压缩
                    if (uploadPhoto.fileSize >= 10485000L) {
                        uploadPhoto.needCompress = true;
                        LogUtil.i(TAG, "newAlbum.isNeedCompress : false , but has super image:" + uploadPhoto.path);
                    }
                    uploadPhoto.uploadState = UploadState.WAITING;//待上传状态
                    //补全压缩参数
                    uploadPhoto.maxWidth = maxWidth;
                    uploadPhoto.maxHeight = maxHeight;
                    uploadPhoto.quality = quality;
                    uploadPhoto.compressed = false;
                    // Modify time and size are copied from the database row so the uploader works
                    // with the values that isLocalFileValid just checked.
                    uploadPhoto.lastModified = photo.modifyTime;//最后修改时间
                    uploadPhoto.fileSize = photo.size;//文件大小
                    upload_photos.add(uploadPhoto);
                } else {
                    invalid_file_image_count++;
                }
            }
            // The count of skipped files is shown asynchronously through the Handler. For example,
            // 3 of 10 images with missing files gives a tip for 3, and the other 7 are uploaded.
            if (invalid_file_image_count > 0 && mHandler != null) {
                //提示无效的本地文件数量
                mHandler.post(new InvalidFilesTipTask(BackupService.this, invalid_file_image_count));
            }

            // When every file was invalid, listeners get a type 2 end event with result 1003
            // instead of an upload.
            if (upload_photos.size() <= 0) {
                postEvent(2, 1003, myAlbum);
                return -1;
            }

            //传入补充过信息的photo，且替换上去
            info.photos = upload_photos;

            //开启上传
            long taskId = mPhotoBackup.uploadAlbum(info);

            // BackupEvent 8 is posted only for a positive task id and counts only this batch,
            // starting at 0 of the number queued.
            if (taskId > 0) {
                BackupEvent msg = new BackupEvent(8);
                msg.uploadCount = 0;
                msg.totalCount = upload_photos.size();
                EventBus.getDefault().post(msg);
                LogUtil.i(TAG, "deliverBackupEvent event = 8" + " uploadCount = " + msg.uploadCount + " totalCount = " + msg.totalCount);
            }

            //以下为UI更新部分
            //关闭通知
            cancelUploadNotification();
            //取消清理提示
            LogUtil.i("CleanupTipsLogic", "EVENT_CLEAN_UP_TIPS_HIDE send");
            // Any pending cleanup suggestion is hidden because new images are now being uploaded.
            EventBus.getDefault().post(new CleanupTipsEvent(1, 0L, false));
            //打点上报
            ReportFacade.report(80156);

            return taskId;
        }
        return -1;
    }

    /**
     * 移除相册上传图
     *
     * @param album
     */
    public void removeAlbum(AlbumItem album) {
        // Only the uploader's queue is cleared for this album; the database rows for the album's
        // images are left unchanged.
        initComponents();
        CloudImageDb imageDb = getImageDb();
        imageDb.getImagesByAlbum(album.albumId);

        if (mPhotoBackup != null) {
            mPhotoBackup.removeAlbum(album.albumId);
        }
    }

    /**
     * 暂停所有的上传
     */
    public void pauseUpload() {
        // Pauses the uploader, runs UploadRunnable, then cancels all in-flight uploads, logging
        // how long the pause and the cancel take.
        initComponents();
        if (mPhotoBackup != null) {
            long beginTime = System.currentTimeMillis();
            mPhotoBackup.pauseUpload();
            LogUtil.i(TAG, "pauseUpload time = " + (System.currentTimeMillis() - beginTime));

            beginTime = System.currentTimeMillis();
            // Calling run() directly executes the runnable on the current thread, so it completes
            // before cancelAllUploading is called.
            new Thread(new UploadRunnable(BackupService.this)).run();

            beginTime = System.currentTimeMillis();
            mPhotoBackup.cancelAllUploading();
            LogUtil.i(TAG, "cancelAllUploading time = " + (System.currentTimeMillis() - beginTime));
        }
    }

    /**
     * Needs mPhotoBackup to be non-null because the counts come from its UploadResult. Type 2
     * (paused), type 4 (storage) and failure text use the remaining count, so 7 of 10 uploaded
     * shows 3. Type 1 uses the total, type 0 uses fixed text, and any other type uses the failure
     * text.
     */
    private void showUploadNotification(int notificationType) {
        String errno = getString(R.string.album_detail_upload_failed);
        String content;
        UploadResult results = mPhotoBackup.getUploadResult();
        if (notificationType == 2) {
            content = String.format(getString(R.string.album_detail_paused), results.totalCount - results.uploadCount);
        } else if (notificationType == 1) {
            content = String.format(getString(R.string.album_detail_uploaded), results.totalCount);
        } else if (notificationType == 0) {
            content = getString(R.string.album_detail_uploading);
        } else if (notificationType == 4) {
            content = String.format(getString(R.string.album_storage_full_tips), results.totalCount - results.uploadCount);
        } else {
            content = String.format(getString(R.string.album_detail_upload_failed), results.totalCount - results.uploadCount);
        }

        NotificationHelper.getInstance(getApplicationContext()).showTransmitCenterNotification(getString(R.string.app_name), content, true, false);
    }

    /**
     * Cancels the notification with id 1004, which uploadAlbumImages calls whenever a new upload
     * starts.
     */
    private void cancelUploadNotification() {
        NotificationHelper.getInstance(getApplicationContext()).cancelNotification(1004);
    }

    /**
     * 获得相册数据库管理
     *
     * @return
     */
    private CloudAlbumDb getAlbumDb() {
        // The instance is looked up on every call for the current account id, so after an account
        // switch the next access uses that account's database.
        return CloudAlbumDb.getInstance(getApplicationContext(), AccountManager.getInstance().getAccountId());
    }

    /**
     * 获得图片数据库管理
     *
     * @return
     */
    final CloudImageDb getImageDb() {
        // Package-visible and looked up on every call for the current account, in the same way as
        // getAlbumDb.
        return CloudImageDb.getInstance(getApplicationContext(), AccountManager.getInstance().getAccountId());
    }
}
