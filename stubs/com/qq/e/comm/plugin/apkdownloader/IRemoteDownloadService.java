// Stand-in for the ad SDK's download-service binder interface (AIDL): the SDK's download service is not in this build, so no binder is ever handed out.
package com.qq.e.comm.plugin.apkdownloader;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.qq.e.comm.plugin.base.ad.model.DownloadPolicy;
import com.qq.e.comm.plugin.base.ad.model.DownloadTask;

import java.util.List;

public interface IRemoteDownloadService extends IInterface {
    List<DownloadTask> getDownloadingTasks() throws RemoteException;

    int getStatusAndProgress(String packageName) throws RemoteException;

    boolean pauseTask(int taskId, DownloadPolicy policy) throws RemoteException;

    boolean resumeTask(int taskId, DownloadPolicy policy) throws RemoteException;

    boolean removeTask(int taskId, String taskName, int type) throws RemoteException;

    boolean updateProgress(int taskId, int progress, long timeStamp) throws RemoteException;

    abstract class RemoteDownloadServiceStub {
        /** The local interface of the binder, or null when it is none. */
        public static IRemoteDownloadService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface("com.qq.e.comm.plugin.apkdownloader.IRemoteDownloadService");
            return local instanceof IRemoteDownloadService ? (IRemoteDownloadService) local : null;
        }
    }
}
