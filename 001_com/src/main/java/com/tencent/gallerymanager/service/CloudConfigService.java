package com.tencent.gallerymanager.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.tencent.gallerymanager.business.cleanup.BusinessCleaner;
import com.tencent.gallerymanager.business.imagescanner.ImageMgr;
import com.tencent.gallerymanager.event.ImageDownloadEvent;
import com.tencent.gallerymanager.event.ImageEvent;
import com.tencent.gallerymanager.event.NotificationEvent;
import com.tencent.gallerymanager.event.SoftUpdateEvent;
import com.tencent.gallerymanager.cloudconfig.cloudcmd.business.task.CommonCloudCmdTask;
import com.tencent.gallerymanager.cloudconfig.cloudcmd.business.task.ImageDownloadTask;
import com.tencent.gallerymanager.cloudconfig.cloudcmd.business.task.ManualUpdateTask;
import com.tencent.gallerymanager.cloudconfig.cloudcmd.business.task.PushCloudCmdTask;
import com.tencent.gallerymanager.cloudconfig.cloudcmd.business.task.CloudCmdManager;
import com.tencent.gallerymanager.cloudconfig.cloudcmd.business.startup.StartupCloudCmd;
import com.tencent.gallerymanager.cloudconfig.cloudcmd.business.launch.LaunchCloudCmd;
import com.tencent.gallerymanager.cloudconfig.cloudcmd.business.softupdate.SoftUpdateGalroDor;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.notification.desktop.DesktopNotification;
import com.tencent.gallerymanager.ui.main.story.StoryManager;
import com.tencent.gallerymanager.util.RandomUtil;
import com.tencent.gallerymanager.util.thread.TaskManager;
import com.tencent.hotfix.patch.HotfixManager;
import com.tencent.wscl.wslib.log.WsLog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 云控服务
 */
public class CloudConfigService extends Service {

    /**
     * Started-service entry point. The int extra "cloudconfigcommand" selects the work: 0 adds the
     * common task, pulls the config and initialises the command modules. 1 adds the common task
     * only, and 2 pulls only. 3 checks for a manual update, 4 to 6 ask ImageMgr to reload, and 7
     * runs the cloud commands.
     */
    private static final String TAG = CloudConfigService.class.getSimpleName();
    private TaskManager taskManager;
    private Handler handler;

    private com.tencent.gallerymanager.cloudconfig.pull.CloudConfigCallback cloudConfigCallback = new com.tencent.gallerymanager.cloudconfig.pull.CloudConfigCallback() {
        @Override
        public void onFailure(int errorCode) {
            WsLog.d(TAG, "getCloudConfigFailure() errorCode = " + errorCode);

            // The failure cool-down is a random 1 to 2 hours (3,600,000 to 7,200,000 ms). It is
            // stored as an absolute deadline under the same key pullCloudConfigIfCooledDown
            // checks. It overwrites the 3 to 4 hour deadline that pullCloudConfig set before the
            // task ran.
            long randCoolDown = RandomUtil.randomBetween(1000 * 60 * 60, 1000 * 60 * 60 * 2);
            PrefStore.getInstance().putLong("C_C_C_T", System.currentTimeMillis() + randCoolDown);
            HotfixManager.check();
        }

        @Override
        public void onSuccess(int commandId) {
            WsLog.d(TAG, "success fileId = " + commandId);
            // Only this commandId triggers desktop notification setup. It is posted to the
            // handler, which onCreate created on the service's main thread, so the setup runs
            // there whatever thread reports success.
            if (commandId == 40417) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DesktopNotification.init(CloudConfigService.this);
                    }
                });
            }
        }
    };

    /**
     * Sends command 0. Any exception from startService is printed and swallowed, so callers get no
     * signal that the service did not start.
     */
    public static void startCloudConfigService() {
        try {
            Intent service = new Intent(common.foundation.platform.app.base.context.AppContextHolder.context, CloudConfigService.class);
            service.putExtra("cloudconfigcommand", 0);
            common.foundation.platform.app.base.context.AppContextHolder.context.startService(service);
            com.tencent.gallerymanager.cloudconfig.pull.stats.CloudConfigStats.record(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        WsLog.d(TAG, "xxx CloudConfigService onTrimMemory level = " + level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        WsLog.d(TAG, "xxx CloudConfigService onTrimMemory");
    }

    public static void startPullCloudConfig() {
        try {
            Intent service = new Intent(common.foundation.platform.app.base.context.AppContextHolder.context, CloudConfigService.class);
            service.putExtra("cloudconfigcommand", 2);
            common.foundation.platform.app.base.context.AppContextHolder.context.startService(service);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void pullCloudConfigIfCooledDown() {
        // A default of 0 means a device with no stored deadline always pulls.
        long mCooldown = PrefStore.getInstance().getLong("C_C_C_T", 0L);
        WsLog.d(TAG, "pullCloudConfig():" + System.currentTimeMillis() + ":" + mCooldown);
        // The pull starts only once the current time is strictly past the stored deadline.
        if (System.currentTimeMillis() > mCooldown) {
            com.tencent.gallerymanager.cloudconfig.pull.stats.CloudConfigStats.record(2);
            startPullCloudConfig();
        }
    }

    public static void startRunGalroDor() {
        try {
            Intent service = new Intent(common.foundation.platform.app.base.context.AppContextHolder.context, CloudConfigService.class);
            service.putExtra("cloudconfigcommand", 7);
            common.foundation.platform.app.base.context.AppContextHolder.context.startService(service);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        taskManager = new TaskManager();
        handler = new Handler();
        // Registration here is paired with unregister in onDestroy. The @Subscribe handlers below
        // are active only while the service exists.
        EventBus.getDefault().register(this);
        WsLog.d(TAG, "onCreate()");

        // The push task is added once per service creation, not on every start command.
        addPushTask();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        WsLog.d(TAG, "onDestroy()");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Under the default start mode a restarted service can receive a null intent, which is
        // ignored here.
        if (intent != null) {
            // A missing extra gives -1, which matches no case and does nothing.
            int bs = intent.getIntExtra("cloudconfigcommand", -1);
            WsLog.d(TAG, "onStartCommand() bs = " + bs);
            switch (bs) {
                case 0:
                    addCommonTask();
                    pullCloudConfig();
                    initGalroDorModules();
                    break;
                case 1:
                    addCommonTask();
                    break;
                case 2:
                    pullCloudConfig();
                    break;
                case 3:
                    checkManualUpdate();
                    break;
                case 4:
                    ImageMgr.getInstance().postReloadMessage(1025);
                    break;
                case 5:
                    StoryManager.getInstance().reset();
                    ImageMgr.getInstance().postReloadMessage(1026);
                    BusinessCleaner.getInstance().reset();
                    break;
                case 6:
                    ImageMgr.getInstance().postReloadMessage(1027);
                    break;
                case 7:
                    runGalroDor();
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void addCommonTask() {
        CommonCloudCmdTask cloudConfigTask = new CommonCloudCmdTask();
        taskManager.addTask(cloudConfigTask, "GalroDorCommonTask");
    }

    private void addPushTask() {
        PushCloudCmdTask galroDorPushTask = new PushCloudCmdTask();
        taskManager.addTask(galroDorPushTask, "GalroDorPushTask");
    }

    /**
     * Synchronized and limited to one accepted pull every 5,000 ms. A second call within that
     * window is dropped without scheduling anything.
     */
    private synchronized void pullCloudConfig() {
        WsLog.d(TAG, "pullCloudConfig()");

        long mCurrentTime = System.currentTimeMillis();
        long mCD = PrefStore.getInstance().getLong("C_CO_U_I_T", 0L);
        if (mCurrentTime - mCD >= 1000 * 5) {
            // The timestamp is written before the task is queued, so a caller arriving within the
            // window is skipped at once.
            PrefStore.getInstance().putLong("C_CO_U_I_T", mCurrentTime);

            // The success cool-down is a random 3 to 4 hours (10,800,000 to 14,400,000 ms). It is
            // set up front, before the pull result is known.
            long randCoolDown = RandomUtil.randomBetween(1000 * 60 * 60 * 3, 1000 * 60 * 60 * 4);
            PrefStore.getInstance().putLong("C_C_C_T", System.currentTimeMillis() + randCoolDown);

            ArrayList<Runnable> runnableArrayList = new ArrayList<>();
            com.tencent.gallerymanager.cloudconfig.pull.CloudConfigTask cloudConfigTask = new com.tencent.gallerymanager.cloudconfig.pull.CloudConfigTask(common.foundation.platform.app.base.context.AppContextHolder.context, cloudConfigCallback);
            runnableArrayList.add(cloudConfigTask);
            taskManager.addTasks(runnableArrayList);
            com.tencent.gallerymanager.cloudconfig.pull.stats.CloudConfigStats.record(3);
        }
    }

    private void runGalroDor() {

        CloudCmdManager.getInstance().runCommands();

    }

    private void checkManualUpdate() {
        ManualUpdateTask task = new ManualUpdateTask();
        task.setListener(manualUpdateListener);
        taskManager.addTask(task);
    }

    private final ManualUpdateTask.UpdateListener manualUpdateListener = new ManualUpdateTask.UpdateListener() {
        @Override
        public void onUpdateResult(int msgId, SoftUpdateGalroDor updateGalroDor) {
            WsLog.d(TAG, "manual update callback");
            // 1000 to 1002 become SoftUpdateEvent types 0 to 2. 1003 and 1004 are only logged, and
            // any other id is ignored.
            switch (msgId) {
                case 1000:
                    WsLog.d(TAG, "updateCmdReturn() FORCE_UPDATE");
                    EventBus.getDefault().post(new SoftUpdateEvent(0, updateGalroDor));
                    break;
                case 1001:
                    WsLog.d(TAG, "updateCmdReturn() MANUAL_UPDATE_NEW_VERSION");
                    EventBus.getDefault().post(new SoftUpdateEvent(1, updateGalroDor));
                    break;
                case 1002:
                    WsLog.d(TAG, "updateCmdReturn() MANUAL_UPDATE_HOME_PAGE");
                    EventBus.getDefault().post(new SoftUpdateEvent(2, updateGalroDor));
                    break;
                case 1003:
                    WsLog.d(TAG, "updateCmdReturn() NO_NEED_UPDATE");
                    break;
                case 1004:
                    WsLog.d(TAG, "updateCmdReturn() NETWORK_ERR");
                    break;
            }
        }
    };

    private void initGalroDorModules() {
        StartupCloudCmd.init();
        LaunchCloudCmd.init();
    }

    /**
     * Runs on the main thread, so the download is queued on the task manager rather than run
     * inline.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageDownloadEvent downloadEvent) {
        downloadImage(downloadEvent.imageId, downloadEvent.url, downloadEvent.savePath);
    }

    private void downloadImage(int id, String url, String filePath) {
        ImageDownloadTask task = new ImageDownloadTask(id, url, filePath);
        taskManager.addTask(task);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageEvent imageEvent) {
        // Only message type 9 is handled. 1025 and 1027 are the same codes that commands 4 and 6
        // pass to postReloadMessage. 1026 from command 5 has no branch here.
        if (imageEvent.getMessageType() == 9) {
            if (imageEvent.arg == 1025) {
                DesktopNotification.handleCommand(common.foundation.platform.app.base.context.AppContextHolder.context);
            } else if (imageEvent.arg == 1027) {
                DesktopNotification.handleRankChange(common.foundation.platform.app.base.context.AppContextHolder.context);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NotificationEvent notificationEvent) {
        // Type 3 passes false and type 4 passes true to handleScanResult. Other types are ignored.
        if (notificationEvent.type == 3) {
            DesktopNotification.handleScanResult(common.foundation.platform.app.base.context.AppContextHolder.context, false, notificationEvent.extra);
        } else if (notificationEvent.type == 4) {
            DesktopNotification.handleScanResult(common.foundation.platform.app.base.context.AppContextHolder.context, true, notificationEvent.extra);
        }
    }
}
