/*
 * Android service that owns one TransmitController and exposes it to clients through an
 * ITransmitService binder. The controller is built in onCreate, and each binder method checks it
 * for null, then either forwards the call or returns a default of false, 0 or null. The controller
 * also learns of network changes in two ways: a start intent whose "what" extra is 1 makes
 * onStartCommand read the current network type, and MediaEvent posts on EventBus pass their media
 * info. onDestroy releases the controller, the slice buffer pool and the task history, then
 * unregisters from EventBus.
 */
package com.tencent.gallerymanager.transmitcore;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.tencent.gallerymanager.event2.MediaEvent;
import com.tencent.gallerymanager.photobackup.sdk.object.PMobileInfo;
import com.tencent.gallerymanager.transmitcore.control.TransmitController;
import com.tencent.gallerymanager.transmitcore.database.TaskHistory;
import com.tencent.gallerymanager.transmitcore.object.DownloadPhotoInfo;
import com.tencent.gallerymanager.transmitcore.object.PrivacyCompletePhotoInfo;
import com.tencent.gallerymanager.transmitcore.object.UploadPhotoInfo;
import com.tencent.gallerymanager.transmitcore.observer.ShareUploadObserver;
import com.tencent.gallerymanager.transmitcore.observer.TransmitDownloadObserver;
import com.tencent.gallerymanager.transmitcore.observer.TransmitUploadObserver;
import com.tencent.gallerymanager.transmitcore.slice.SliceBufferPool;
import com.tencent.gallerymanager.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TransmitService extends Service {
    private static final String TAG = TransmitService.class.getSimpleName();
    /**
     * Stub methods called from another process run on binder threads rather than the main thread,
     * so the controller receives calls on more than one thread.
     */
    private final ITransmitService.Stub binder = new ITransmitService.Stub() {
        @Override
        public void setMobileInfo(PMobileInfo info) {
            if (controller != null) {
                controller.startGroupShare(info);
            }
        }

        @Override
        public void clearCache() {
            // Clearing the cache here means cancelling all uploads in the controller.
            if (controller != null) {
                controller.cancelAllUploads();
            }
        }

        @Override
        public void sync() {
            if (controller != null)
                controller.syncCloud();
        }

        public void release() {
        }

        // The listener calls map onto the controller's lists as follows: upload listeners go to
        // backup, privacy listeners to secondary, state listeners to primary, download listeners
        // (upload-typed) to privacy, and download observers to cloud.
        @Override
        public void addUploadListener(TransmitUploadObserver listener) throws RemoteException {
            if (controller != null)
                controller.registerBackupListener(listener);
        }

        @Override
        public void removeUploadListener(TransmitUploadObserver listener) throws RemoteException {
            if (controller != null)
                controller.unregisterBackupListener(listener);
        }

        @Override
        public void addPrivacyListener(TransmitUploadObserver listener) throws RemoteException {
            if (controller != null) {
                controller.registerSecondaryListener(listener);
            }
        }

        @Override
        public void removePrivacyListener(TransmitUploadObserver listener) throws RemoteException {
            if (controller != null)
                controller.unregisterSecondaryListener(listener);
        }

        @Override
        public void removeStateListener(TransmitUploadObserver listener) throws RemoteException {
            if (controller != null) {
                controller.unregisterPrimaryListener(listener);
            }
        }

        @Override
        public void addStateListener(TransmitUploadObserver listener) throws RemoteException {
            if (controller != null) {
                controller.registerPrimaryListener(listener);
            }
        }

        @Override
        public void removeDownloadListener(TransmitUploadObserver listener) throws RemoteException {
            if (controller != null) {
                controller.unregisterPrivacyListener(listener);
            }
        }

        @Override
        public void addDownloadListener(TransmitUploadObserver listener) throws RemoteException {
            if (controller != null)
                controller.registerPrivacyListener(listener);
        }

        @Override
        public void removeShareObserver(ShareUploadObserver callback) throws RemoteException {
            if (controller != null) {
                controller.unregisterGroupShareListener(callback);
            }
        }

        @Override
        public void addShareObserver(ShareUploadObserver callback) throws RemoteException {
            if (controller != null) {
                controller.registerGroupShareListener(callback);
            }
        }

        @Override
        public void removeDownloadObserver(TransmitDownloadObserver listener)
                throws RemoteException {
            if (controller != null) {
                controller.unregisterCloudListener(listener);
            }
        }

        @Override
        public void addDownloadObserver(TransmitDownloadObserver listener)
                throws RemoteException {
            if (controller != null) {
                controller.registerCloudListener(listener);
            }
        }

        @Override
        public void setAccount(String accountName, PMobileInfo pMobileInfo) {

            String netWorkState = "xxx transmitLogin accountName = " + accountName;
            if (controller != null) {
                controller.login(accountName, pMobileInfo);
            }
        }

        // Starting uploads resets every transmitter in the controller.
        @Override
        public void startUpload() {
            if (controller != null) {
                controller.resetAllTransmitters();
            }
        }

        @Override
        public void resumeDownloads() {
            if (controller != null) {
                controller.resumeCloud();
            }
        }

        // Pausing maps to a cloud refresh in the controller.
        @Override
        public void pauseAll() {
            if (controller != null) {
                controller.refreshCloud();
            }
        }

        // Reports whether any transmitter is active, and false when there is no controller.
        @Override
        public boolean isWaiting() {
            if (controller != null) {
                return controller.hasActiveTransmitter();
            }
            return false;
        }

        @Override
        public boolean isSessionValid() {
            if (controller != null) {
                return controller.isLoggedIn();
            }
            return false;
        }

        // Running here means the cloud side is ready.
        @Override
        public boolean isRunning() {
            if (controller != null) {
                return controller.isCloudReady();
            }
            return false;
        }

        // The batch count is the cloud count, while getDownloadCount below returns the privacy
        // count.
        @Override
        public int getDownloadBatchCount() {
            if (controller != null) {
                return controller.getCloudCount();
            }
            return 0;
        }

        @Override
        public int getDownloadCount() {
            if (controller != null) {
                return controller.getPrivacyCount();
            }
            return 0;
        }

        // type is passed unchanged to the controller's per-type count.
        @Override
        public int getUploadBatchCount(int type) {
            if (controller != null) {
                return controller.getCountByType(type);
            }
            return 0;
        }

        @Override
        public void cancelUploads(List<UploadPhotoInfo> sliceTasks) {
            if (controller != null)
                controller.cancelUploads(sliceTasks);
        }

        // Unlike addUploadBatch, this sends the tasks to group share.
        @Override
        public void addUploadBatchAlt(List<UploadPhotoInfo> sliceTasks) {
            if (controller != null) {
                controller.uploadToGroupShare(sliceTasks);
            }
        }

        @Override
        public void addDownloadBatch(List<DownloadPhotoInfo> fileList) {
            if (controller != null)
                controller.addCloudDownloads(fileList);
        }

        // Only this batch method drops a null or empty list itself; the others hand any list, null
        // included, to the controller.
        @Override
        public void retryDownloads(List<DownloadPhotoInfo> fileList) {
            if (fileList == null || fileList.isEmpty() || controller == null)
                return;
            controller.updateCloudDownloads(fileList);
        }

        // Forwards the files to the controller's pause-downloads call.
        @Override
        public void addDownloadPhotoList(List<DownloadPhotoInfo> fileList) {
            if (controller != null)
                controller.pauseCloudDownloads(fileList);
        }

        @Override
        public void cancelDownloads(List<DownloadPhotoInfo> fileList) {
            if (controller != null)
                controller.deleteCloudDownloads(fileList);
        }

        // Both counts go to getUploadsByType as given; the result is null when there is no
        // controller.
        @Override
        public List<UploadPhotoInfo> getUploadPhotoBatch(int frontCount, int backCount) {
            if (controller != null) {
                return controller.getUploadsByType(frontCount, backCount);
            }
            return null;
        }

        @Override
        public void retryUploads(List<UploadPhotoInfo> sliceTasks) {
            if (controller != null)
                controller.retryUploads(sliceTasks);
        }

        @Override
        public void addUploadBatch(List<UploadPhotoInfo> sliceTasks) {
            if (controller != null)
                controller.addUploads(sliceTasks);
        }

        @Override
        public void pauseTransmit() {
            if (controller != null) {
                controller.pauseAllTransmitters();
            }
        }

        @Override
        public void resumeTransmit() {
            if (controller != null) {
                controller.resumePrimaryTransmitter();
            }
        }

        // isRich switches the controller's cloud auto-sync. FreeAccelerateController sends true
        // for rich mode and false for the timed boost.
        @Override
        public void setNetworkLimit(boolean isRich) {
            if (controller != null) {
                controller.setCloudAutoSync(isRich);
            }
        }

        @Override
        public List<PrivacyCompletePhotoInfo> getPrivacyCompletePhotoList() {
            if (controller != null) {
                return controller.getPrivacyPhotos();
            }
            return null;
        }

        // Returns the controller's result for adding the list, or false when there is no
        // controller.
        @Override
        public boolean sendPrivacyPhotos(List<PrivacyCompletePhotoInfo> sliceTasks) {
            if (controller != null) {
                return controller.addPrivacyCompleteInfos(sliceTasks);
            }
            return false;
        }

        @Override
        public void resumeUpload() {
            if (controller != null)
                controller.startCloudTransfer();
        }

        @Override
        public void clearAccount() {
            if (controller != null)
                controller.logout();
        }

        // Stopping uploads flushes every transmitter.
        @Override
        public void stopUpload() {
            if (controller != null)
                controller.flushAllTransmitters();
        }

        // Stopping downloads cancels the controller's cloud tasks; FreeAccelerateController calls
        // this when its boost ends.
        @Override
        public void stopDownload() {
            if (controller != null)
                controller.cancelCloudTasks();
        }

        @Override
        public void stopAllTransfers() {
            // Stopping all transfers is one call, clearGroupShare, on the controller.
            if (controller != null) {
                List<UploadPhotoInfo> tasks = new ArrayList<>();
                controller.clearGroupShare();
            }
        }

        @Override
        public void addUploadPhoto(UploadPhotoInfo sliceTask) {
            if (controller != null) {
                // A single photo is wrapped in a one-item list so it takes the same path as
                // addUploadBatch.
                List<UploadPhotoInfo> tasks = new ArrayList<>();
                tasks.add(sliceTask);
                controller.addUploads(tasks);
            }
        }

        @Override
        public void startTransmit() {
            if (controller != null) {
                controller.startTransmitters();
            }
        }

        @Override
        public void pauseDownloads() {
            // Pausing downloads stops the cloud transfer, and resumeUpload starts it again.
            if (controller != null) {
                controller.stopCloudTransfer();
            }
        }

        @Override
        public List<DownloadPhotoInfo> getDownloadPhotoBatch(int count) {
            if (controller != null) {
                return controller.getCloudDownloads(count);
            }
            return null;
        }
    };
    /**
     * Created in onCreate and never set back to null, so once onCreate has run every binder null
     * check passes; it is released in onDestroy.
     */
    private TransmitController controller;

    /**
     * Binds through the application context so the binding is not tied to the caller's activity;
     * BIND_AUTO_CREATE creates the service if it is not running.
     */
    public static void bind(Context context, ServiceConnection serviceConnection) {
        Context applicationContext = context.getApplicationContext();
        Intent service = new Intent(applicationContext, TransmitService.class);
        applicationContext.bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void initController() {
        controller = new TransmitController(TransmitService.this);
        // EventBus throws if the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(TransmitService.this)) {
            EventBus.getDefault().register(TransmitService.this);
        }
    }


    public static void start(Context context) {
        Context applicationContext = context.getApplicationContext();
        Intent service = new Intent(applicationContext, TransmitService.class);
        applicationContext.startService(service);
    }

    /**
     * The "what" extra is read by onStartCommand: 1 triggers a network-type check, and any other
     * value only makes sure the service is running.
     */
    public static void startWithWhat(Context context, int what) {
        Context applicationContext = context.getApplicationContext();
        Intent service = new Intent(applicationContext, TransmitService.class);
        service.putExtra("what", what);
        applicationContext.startService(service);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same binder instance.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before onBind and onStartCommand, so the controller exists before any
        // client or start intent can reach it.
        initController();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (controller != null) {
            controller.release();
        }
        // The buffer pool and the task history are closed after the controller is released.
        SliceBufferPool.releaseInstance();
        TaskHistory.closeAll();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs on the main thread; the event's media info is passed to the controller as the network
     * change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MediaEvent event) {
        if (controller != null) {
            controller.onNetworkChanged(event.mediaInfo);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart after the process is killed delivers a null intent, so the extra is
        // read only when an intent exists.
        if (intent != null) {
            // 0 is the default when the extra is missing, as with start(), so a plain start does
            // nothing here.
            int what = intent.getIntExtra("what", 0);
            if (1 == what) {
                NetworkUtils.NetworkType2 networkType = NetworkUtils.getNetType(this);
                if (controller != null)
                    controller.onNetworkChanged(networkType);
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        String netWorkState = "xxx TransmitService onTrimMemory level = " + level;
    }
}
