/*
 * Single entry point for APK download operations; it routes each call either to a remote download
 * service in another process or to the in-process ApkDownloadManager. The eagerly created
 * singleton decides once, in its constructor, whether to bind the remote service, which sets
 * multiProcess; every routed method checks that flag first. The remote binder arrives later
 * through RemoteServiceConnection, so until it connects, or after it disconnects, remote calls log
 * and return null, 0 or false. In remote mode, status changes reach listeners through a broadcast
 * receiver and StatusListenerDispatcher instead of through ApkDownloadManager.
 */
package com.qq.e.comm.plugin.apkdownloader;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.plugin.apkdownloader.core.task.config.DownloadTaskConfig;
import com.qq.e.comm.plugin.apkdownloader.core.task.store.DownloadTaskStore;
import com.qq.e.comm.plugin.apkdownloader.dispatch.StatusListenerDispatcher;
import com.qq.e.comm.plugin.base.ad.download.DownloadLauncher;
import com.qq.e.comm.plugin.base.ad.model.DownloadPolicy;
import com.qq.e.comm.plugin.base.ad.model.DownloadTask;
import com.qq.e.comm.plugin.listener.ApkStatusListener;
import com.qq.e.comm.plugin.util.DownloadServiceNames;
import com.qq.e.comm.util.GDTLogger;
import com.qq.e.tg.cfg.MultiProcessFlag;
import com.tencent.ReplaceConfig;

import java.util.List;

public class DownloaderFacade {
    /**
     * Created when the class loads, so the multi-process check and any service binding happen on
     * first use, and GDTADManager must already have an app context by then.
     */
    private static final DownloaderFacade instance = new DownloaderFacade();
    /**
     * Used only in remote mode; broadcasts from the download process are fanned out to listeners
     * from here.
     */
    private StatusListenerDispatcher listenerDispatcher = new StatusListenerDispatcher();
    private ServiceConnection serviceConnection;
    /**
     * Null until onServiceConnected runs, and null again after onServiceDisconnected; every remote
     * call checks it before use.
     */
    private IRemoteDownloadService remoteService;
    private BroadcastReceiver statusReceiver;
    /**
     * True once bindRemoteService starts binding and false after unbindRemoteService. It does not
     * mean the service is connected yet.
     */
    private boolean multiProcess = false;

    private DownloaderFacade() {

        if (MultiProcessFlag.isMultiProcess()) {
            bindRemoteService();
        }

    }

    /**
     * Reverses bindRemoteService. It clears the mode flag first, then unbinds the connection and
     * unregisters the receiver that bindRemoteService registered.
     */
    private void unbindRemoteService() {
        multiProcess = false;
        Context context = GDTADManager.getInstance().getAppContext();
        context.unbindService(serviceConnection);
        context.unregisterReceiver(statusReceiver);
    }

    public static DownloaderFacade getInstance() {
        return instance;
    }

    /**
     * In remote mode the listener is stored under actionName in the local dispatcher, which is fed
     * by broadcasts. Otherwise ApkDownloadManager holds the listener directly.
     */
    public void addStatusListener(String actionName, ApkStatusListener listener) {

        if (multiProcess) {
            listenerDispatcher.addListener(actionName, listener);
        } else {
            ApkDownloadManager.getInstance().addStatusListener(actionName, listener);
        }
    }

    /**
     * "*" is the key for a listener registered without an action name;
     * removeStatusListener(listener) uses the same key.
     */
    public void addStatusListener(ApkStatusListener listener) {
        addStatusListener("*", listener);
    }

    @Override
    protected void finalize() throws Throwable {

        unbindRemoteService();

        super.finalize();
    }

    /**
     * Read from ApkDownloadManager in both modes; multiProcess is not checked.
     */
    public long getAPKTotalSize(String filePath) {
        return ApkDownloadManager.getInstance().getAPKTotalSize(filePath);
    }

    public List<DownloadTask> getDownloadingOrPausedTasks() {

        if (multiProcess) {
            GDTLogger.d("getDownloadingOrPausedTasks MultiProcess");
            if (remoteService != null) {
                GDTLogger.d("getDownloadingOrPausedTasks MultiProcess remoteService is not null");
                try {
                    return remoteService.getDownloadingTasks();
                } catch (RemoteException e) {
                    GDTLogger.e("Exception while invoke getDownloadingTask in another process", e);
                }
            } else {
                GDTLogger.d("MultiProcess Required,But RemoteService is NULL");
            }
            // Returns null, not an empty list, when the service is not connected or the call
            // fails, so callers must handle null.
            return null;
        } else {
            GDTLogger.d("getDownloadingOrPausedTasks not MultiProcess get by GDTAPKManager");
            return ApkDownloadManager.getInstance().getDownloadingOrPausedTasks();
        }
    }

    /**
     * Progress is read in-process with the given context, or remotely from the packed value. The
     * remote path returns 0 when the call cannot be made.
     */
    public int getProgress(Context context, String packageName) {
        if (multiProcess) {
            if (remoteService != null) {
                try {
                    // the remote value packs status * 1000 + progress
                    int CacluateProgress = remoteService.getStatusAndProgress(packageName) % 1000;
                    GDTLogger.d("DownloadFacade getProgress MultiProcess =" + CacluateProgress);
                    return CacluateProgress;
                } catch (RemoteException e) {
                    GDTLogger.e("DownloadFacade Exception while invoke getStatus in another process", e);
                }
            } else {
                GDTLogger.d("DownloadFacade MultiProcess Required,But RemoteService is NULL");
            }
            return 0;
        } else {

            int progress = ApkDownloadManager.getInstance().getProgress(context, packageName);
            GDTLogger.d("DownloadFacade getProgress =" + progress);
            return progress;
        }
    }

    /**
     * Status is the thousands part of the same packed value, and a failed remote call yields 0.
     * The in-process path uses GDTADManager's app context, because this method takes no context.
     */
    public int getStatus(String packageName) {
        if (multiProcess) {
            if (remoteService != null) {
                try {
                    int status = remoteService.getStatusAndProgress(packageName) / 1000;
                    return status;
                } catch (RemoteException e) {
                    GDTLogger.e("Exception while invoke getStatus in another process", e);
                }
            } else {
                GDTLogger.d("MultiProcess Required,But RemoteService is NULL");
            }
            return 0;
        } else {
            return ApkDownloadManager.getInstance().getStatus(GDTADManager.getInstance().getAppContext(), packageName);
        }
    }

    /**
     * Looks up the task by download URL in DownloadTaskStore and returns it only when its status
     * is one of five listed codes. A null or empty URL returns null at once. Both branches apply
     * the same filter; only the branch for a disabled DownloadTaskConfig logs a miss.
     */
    public DownloadTask getTask(String downloadUrl) {
        if (TextUtils.isEmpty(downloadUrl)) {
            return null;
        }
        // only tasks in one of these status codes are returned
        if (DownloadTaskConfig.isEnabled()) {
            DownloadTask task = DownloadTaskStore.getInstance().findTask(downloadUrl);
            if (task != null &&
                    (task.getStatus() == 4
                            || task.getStatus() == 8
                            || task.getStatus() == 32
                            || task.getStatus() == 128
                            || task.getStatus() == 16)) {
                return task;
            }
            return null;
        } else {
            DownloadTask task = DownloadTaskStore.getInstance().findTask(downloadUrl);
            if (task != null &&
                    (task.getStatus() == 4
                            || task.getStatus() == 8
                            || task.getStatus() == 32
                            || task.getStatus() == 128
                            || task.getStatus() == 16)) {
                return task;
            }
            GDTLogger.e("Not find task matched name: " + downloadUrl);
            return null;
        }
    }

    /**
     * In multi-process mode the call goes to the remote service and returns false when there is no
     * connection or the call throws. Otherwise it goes to ApkDownloadManager.
     */
    public boolean pauseTask(int taskId, DownloadPolicy offlineReason) {
        if(multiProcess) {
            if (remoteService != null) {
                try {
                    return remoteService.pauseTask(taskId, offlineReason);
                } catch (RemoteException e) {
                    GDTLogger.e("Exception while invoke pauseTask in another process", e);
                }
            } else {
                GDTLogger.d("MultiProcess Required,But RemoteService is NULL");
            }
            return false;
        } else {
            return ApkDownloadManager.getInstance().pauseTask(taskId, offlineReason);
        }
    }

    /**
     * The name is passed to getTask as the download URL. A task whose status is outside getTask's
     * five codes is not found, so nothing is paused and false is returned.
     */
    public boolean pauseTask(String taskName, DownloadPolicy offlineReason) {
        DownloadTask task = getTask(taskName);
        return task == null ? false : pauseTask(task.getTaskId(), offlineReason);
    }

    /**
     * Supplies GDTADManager's application context to the two-argument form.
     */
    public int getProgress(String packageName) {
        return getProgress(GDTADManager.getInstance().getAppContext(), packageName);
    }

    public void removeStatusListener(ApkStatusListener listener) {
        removeStatusListener("*", listener);
    }

    /**
     * In-process removal passes only the listener to ApkDownloadManager, so actionName has an
     * effect only in remote mode.
     */
    public void removeStatusListener(String actionName, ApkStatusListener listener) {

        if (multiProcess) {
            listenerDispatcher.removeListener(actionName, listener);
        } else {
            ApkDownloadManager.getInstance().removeStatusListener(listener);
        }
    }

    /**
     * Runs in-process in both modes; multiProcess is not checked.
     */
    public void repairDownloadingTasks() {
        ApkDownloadManager.getInstance().repairDownloadingTasks();
    }

    public boolean resumeTask(int taskId, DownloadPolicy offlineReason) {
        if(multiProcess) {
            if (remoteService != null) {
                try {
                    return remoteService.resumeTask(taskId, offlineReason);
                } catch (RemoteException e) {
                    GDTLogger.e("Exception while invoke resumeTask in another process", e);
                }
            } else {
                GDTLogger.d("MultiProcess Required,But RemoteService is NULL");
            }
            return false;
        } else {
            return ApkDownloadManager.getInstance().resumeTask(taskId, offlineReason);
        }
    }

    /**
     * Uses the same lookup as pauseTask(String) and returns false when getTask finds no task in an
     * accepted status.
     */
    public boolean resumeTask(String taskName, DownloadPolicy offlineReason) {
        DownloadTask task = getTask(taskName);
        return (task == null) ? false : resumeTask(task.getTaskId(), offlineReason);
    }

    public boolean rmTask(int taskId, String taskName, int type) {
        if(multiProcess) {
            if (remoteService != null) {
                try {
                    return remoteService.removeTask(taskId, taskName, type);
                } catch (RemoteException e) {
                    GDTLogger.e("Exception while invoke rmTask in another process", e);
                }
            } else {
                GDTLogger.d("MultiProcess Required,But RemoteService is NULL");
            }
            return false;
        } else {
            return ApkDownloadManager.getInstance().rmTask(taskId, taskName, type);
        }
    }

    /**
     * Does not check multiProcess. It builds a download action from the task with the app context
     * and passes that action to DownloadLauncher.
     */
    public void start(DownloadTask task) {

        Context applicationContext = GDTADManager.getInstance().getAppContext();
        DownloadLauncher.launch(applicationContext, ApkDownloadManager.createDownloadAction(applicationContext, task));

    }

    /**
     * The progress value and its timeStamp go to whichever side holds the task. A failed or
     * unconnected remote call returns false.
     */
    public boolean updateProgress(int taskId, int newProgress, long timeStamp) {

        if(multiProcess) {
            if (remoteService != null) {
                try {
                    return remoteService.updateProgress(taskId, newProgress, timeStamp);
                } catch (RemoteException e) {
                    GDTLogger.e("Exception while invoke updateProgress in another process", e);
                }
            } else {
                GDTLogger.d("MultiProcess Required,But RemoteService is NULL");
            }
            return false;
        } else {
            return ApkDownloadManager.getInstance().updateProgress(taskId, newProgress, timeStamp);
        }
    }

    /**
     * Called only from the constructor.
     */
    private void bindRemoteService() {

        // Set before the bind completes. From here on, calls take the remote path and return
        // defaults until onServiceConnected supplies remoteService.
        multiProcess = true;

        Context context = GDTADManager.getInstance().getAppContext();

        final Intent downloadServiceIntent = new Intent();
        // The download service receives the host's app ID as the GDT_APPID extra and is addressed
        // by explicit class name within this app's package.
        downloadServiceIntent.putExtra("GDT_APPID", GDTADManager.getInstance().getAppStatus().getAPPID());
        downloadServiceIntent.setClassName(context, DownloadServiceNames.getServiceName());
        serviceConnection = new RemoteServiceConnection();
        // BIND_AUTO_CREATE starts the service if it is not already running. The binder comes back
        // later through RemoteServiceConnection.
        ReplaceConfig.bindService(context, downloadServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        IntentFilter intentFilter = new IntentFilter();

        // The action includes the host package name, so other hosts' download broadcasts do not
        // match. Another app can still send it; the registration below keeps that out.
        intentFilter.addAction(context.getPackageName() + ".gdtdownload");

        // Kept in a field so that unbindRemoteService can unregister this same instance.
        statusReceiver = new StatusBroadcastReceiver();

        // From API 33 a runtime receiver must declare whether it is exported. Not exported limits
        // it to broadcasts from this app's own processes and the system. Below API 33 ContextCompat
        // does the same with a signature permission that only this app holds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(statusReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(context, statusReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    private class RemoteServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {

            // asInterface turns the raw binder into the IRemoteDownloadService proxy that the
            // routed methods call.
            remoteService = IRemoteDownloadService.RemoteDownloadServiceStub.asInterface(binder);

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            // multiProcess stays true, so after this the routed calls take the null branch, which
            // logs and returns defaults.
            remoteService = null;

        }
    }

    /**
     * Turns each .gdtdownload broadcast into a dispatcher call keyed by package name.
     */
    private class StatusBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any error while reading extras or dispatching is logged and swallowed, so one bad
            // broadcast or listener does not crash the process that hosts the receiver.
            try {
                String packageName = intent.getStringExtra("package");
                // Missing extras fall back to 0, so a broadcast without a status or progress
                // dispatches zeros instead of failing.
                int status = intent.getIntExtra("status", 0);
                int progress = intent.getIntExtra("progress", 0);
                long totalSize = intent.getLongExtra("totalSize", 0L);
                GDTLogger
                        .d(String.format("gdtDownload %s",
                                "onReceive  mutiProcess l packageName ="
                                        + packageName + "status = " + status + "progress =" + progress));
                listenerDispatcher.dispatchStatus(packageName, status, progress, totalSize);

            } catch (Throwable e) {
                GDTLogger.w("StatusBroadCastReceiver#onReceive", e);
            }
        }
    }

}
