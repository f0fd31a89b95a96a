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
 * The binder interface TransmitService hands out. TransmitService runs in the app's own process,
 * so a bound client gets the service's Stub itself through asInterface.
 */
public interface ITransmitService extends IInterface {

    void setMobileInfo(PMobileInfo info) throws RemoteException;

    void reload() throws RemoteException;

    void sync() throws RemoteException;

    void release() throws RemoteException;

    void removeUploadListener(TransmitUploadObserver listener) throws RemoteException;

    void addUploadListener(TransmitUploadObserver listener) throws RemoteException;

    void removePrivacyListener(TransmitUploadObserver listener) throws RemoteException;

    void addPrivacyListener(TransmitUploadObserver listener) throws RemoteException;

    void addTaskListener(TransmitUploadObserver listener) throws RemoteException;

    void removeTaskListener(TransmitUploadObserver listener) throws RemoteException;

    void addDownloadListener(TransmitUploadObserver listener) throws RemoteException;

    void removeDownloadListener(TransmitUploadObserver listener) throws RemoteException;

    void addCallback(ShareUploadObserver callback) throws RemoteException;

    void removeCallback(ShareUploadObserver callback) throws RemoteException;

    void addStateListener(TransmitDownloadObserver listener) throws RemoteException;

    void removeStateListener(TransmitDownloadObserver listener) throws RemoteException;

    void bindAccount(String accountName, PMobileInfo pMobileInfo) throws RemoteException;

    void startUpload() throws RemoteException;

    void startDownload() throws RemoteException;

    void pauseAll() throws RemoteException;

    boolean isUploading() throws RemoteException;

    boolean isPaused() throws RemoteException;

    boolean isRunning() throws RemoteException;

    int getDownloadCount() throws RemoteException;

    int getUploadCount() throws RemoteException;

    int getTaskStatus(int type) throws RemoteException;

    void addUploadPhotos(List<UploadPhotoInfo> sliceTasks) throws RemoteException;

    void deleteUploadPhotos(List<UploadPhotoInfo> sliceTasks) throws RemoteException;

    void removeDownloadPhotos(List<DownloadPhotoInfo> fileList) throws RemoteException;

    void addDownloadPhotos(List<DownloadPhotoInfo> fileList) throws RemoteException;

    void addDownloadPhotoList(List<DownloadPhotoInfo> fileList) throws RemoteException;

    void updateDownloadPhotos(List<DownloadPhotoInfo> fileList) throws RemoteException;

    List<UploadPhotoInfo> getUploadPhotos(int frontCount, int backCount) throws RemoteException;

    void appendUploadPhotos(List<UploadPhotoInfo> sliceTasks) throws RemoteException;

    void resetUploadPhotos(List<UploadPhotoInfo> sliceTasks) throws RemoteException;

    void pauseTransmit() throws RemoteException;

    void resumeTransmit() throws RemoteException;

    void setNetworkLimit(boolean isRich) throws RemoteException;

    List<PrivacyCompletePhotoInfo> getPrivacyPhotos() throws RemoteException;

    boolean checkPrivacyPhotos(List<PrivacyCompletePhotoInfo> sliceTasks) throws RemoteException;

    void resumeUpload() throws RemoteException;

    void pauseUpload() throws RemoteException;

    void stopUpload() throws RemoteException;

    void stopDownload() throws RemoteException;

    void cancelAll() throws RemoteException;

    void addUploadPhoto(UploadPhotoInfo sliceTask) throws RemoteException;

    void refreshTransmit() throws RemoteException;

    void checkTransmit() throws RemoteException;

    List<DownloadPhotoInfo> getDownloadPhotos(int count) throws RemoteException;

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
