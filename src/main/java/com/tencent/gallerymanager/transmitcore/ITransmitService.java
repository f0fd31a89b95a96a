package com.tencent.gallerymanager.transmitcore;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.tencent.gallerymanager.photobackup.sdk.object.PMobileInfo;
import com.tencent.gallerymanager.transmitcore.object.DownloadPhotoInfo;
import com.tencent.gallerymanager.transmitcore.object.PrivacyCompletePhotoInfo;
import com.tencent.gallerymanager.transmitcore.object.UploadPhotoInfo;
import com.tencent.gallerymanager.transmitcore.observer.ShareUploadObserver;
import com.tencent.gallerymanager.transmitcore.observer.TransmitDownloadObserver;
import com.tencent.gallerymanager.transmitcore.observer.TransmitUploadObserver;

import java.util.List;

/**
 * The binder interface of TransmitService, as its clients (TransmitServiceManager,
 * FreeAccelerateController) call it. The service runs in the app's own process, so a bound client
 * gets the service's Stub itself through asInterface.
 */
public interface ITransmitService extends IInterface {

    void addDownloadBatch(List<DownloadPhotoInfo> photos) throws RemoteException;

    void addUploadBatch(List<UploadPhotoInfo> photos) throws RemoteException;

    void addUploadBatchAlt(List<UploadPhotoInfo> photos) throws RemoteException;

    void addDownloadPhotoList(List<DownloadPhotoInfo> photos) throws RemoteException;

    void addUploadPhoto(UploadPhotoInfo photo) throws RemoteException;

    void retryDownloads(List<DownloadPhotoInfo> photos) throws RemoteException;

    void retryUploads(List<UploadPhotoInfo> photos) throws RemoteException;

    void cancelDownloads(List<DownloadPhotoInfo> photos) throws RemoteException;

    void cancelUploads(List<UploadPhotoInfo> photos) throws RemoteException;

    boolean sendPrivacyPhotos(List<PrivacyCompletePhotoInfo> photos) throws RemoteException;

    List<PrivacyCompletePhotoInfo> getPrivacyCompletePhotoList() throws RemoteException;

    int getDownloadBatchCount() throws RemoteException;

    List<DownloadPhotoInfo> getDownloadPhotoBatch(int batch) throws RemoteException;

    int getUploadBatchCount(int type) throws RemoteException;

    List<UploadPhotoInfo> getUploadPhotoBatch(int type, int batch) throws RemoteException;

    int getDownloadCount() throws RemoteException;

    boolean isSessionValid() throws RemoteException;

    boolean isWaiting() throws RemoteException;

    boolean isRunning() throws RemoteException;

    void startUpload() throws RemoteException;

    void resumeUpload() throws RemoteException;

    void stopUpload() throws RemoteException;

    void pauseDownloads() throws RemoteException;

    void resumeDownloads() throws RemoteException;

    void pauseAll() throws RemoteException;

    void pauseTransmit() throws RemoteException;

    void resumeTransmit() throws RemoteException;

    void startTransmit() throws RemoteException;

    void stopAllTransfers() throws RemoteException;

    void stopDownload() throws RemoteException;

    void setNetworkLimit(boolean rich) throws RemoteException;

    void clearCache() throws RemoteException;

    void sync() throws RemoteException;

    void setMobileInfo(PMobileInfo mobileInfo) throws RemoteException;

    void setAccount(String accountName, PMobileInfo mobileInfo) throws RemoteException;

    void clearAccount() throws RemoteException;

    void addDownloadObserver(TransmitDownloadObserver observer) throws RemoteException;

    void removeDownloadObserver(TransmitDownloadObserver observer) throws RemoteException;

    void addStateListener(TransmitUploadObserver observer) throws RemoteException;

    void removeStateListener(TransmitUploadObserver observer) throws RemoteException;

    void addUploadListener(TransmitUploadObserver observer) throws RemoteException;

    void removeUploadListener(TransmitUploadObserver observer) throws RemoteException;

    void addDownloadListener(TransmitUploadObserver observer) throws RemoteException;

    void removeDownloadListener(TransmitUploadObserver observer) throws RemoteException;

    void addPrivacyListener(TransmitUploadObserver observer) throws RemoteException;

    void removePrivacyListener(TransmitUploadObserver observer) throws RemoteException;

    void addShareObserver(ShareUploadObserver observer) throws RemoteException;

    void removeShareObserver(ShareUploadObserver observer) throws RemoteException;

    abstract class Stub extends Binder implements ITransmitService {
        private static final String DESCRIPTOR = "com.tencent.gallerymanager.transmitcore.ITransmitService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local Stub behind the binder, or null for a binder of another interface. */
        public static ITransmitService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ITransmitService ? (ITransmitService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
