/*
 * Runs the smart-choice work as a sticky Android service. Both started and bound intents go
 * through handleIntent, which first passes the action through canStartSmartChoice's network
 * checks. It then routes the action to the controller, as an album run or a notification run, or
 * to a lazily created GIF scan task. The controller is built in onCreate with a ServiceCallback
 * around this service and released in onDestroy, so handleIntent and the public start methods rely
 * on onCreate having run first. startSmartChoice and startGifScan are synchronized on the service
 * instance.
 */
package com.tencent.gallerymanager.service;

import android.content.Intent;
import android.os.IBinder;

import com.tencent.gallerymanager.util.LogUtil;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.data.cloud.setting.CloudSwitch;
import com.tencent.gallerymanager.service.smartchoice.core.controller.SmartChoiceController;
import com.tencent.gallerymanager.service.smartchoice.core.gif.GifScanTask;
import com.tencent.gallerymanager.util.GalleryBaseService;

public class SmartChoiceService extends GalleryBaseService {

    /**
     * Owns the actual smart-choice scanning; onCreate creates it, the intent actions drive it, and
     * onDestroy releases it.
     */
    private SmartChoiceController choiceController;

    private GifScanTask gifScanTask;//gif扫描任务

    /**
     * Created on the first bind and reused for every later bind, so all clients share one binder.
     */
    private IBinder mBinder;

    @Override
    public void onCreate() {
        LogUtil.i("SmartChoiceService", "SmartChoiceService onCreate.....");
        choiceController = new SmartChoiceController(this, new ServiceCallback(this));
        super.onCreate();

    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.i("SmartChoiceService", "SmartChoiceService onBind.....");
        if (mBinder == null) {
            mBinder = new ServiceBinder(this);
        }
        // A bind also runs the intent's action, so binding with a start action begins work just as
        // startService would.
        handleIntent(intent);
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.i("SmartChoiceService", "SmartChoiceService onStartCommand..... ");
        handleIntent(intent);
        // With START_STICKY the system may recreate the service after killing it and call this
        // with a null intent, which handleIntent ignores.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        choiceController.release();
        releaseService(this);
    }

    /**
     * 处理intent的Action
     */
    private void handleIntent(Intent intent) {
        if (null != intent) {

            String action = intent.getAction();

            // The network gate runs before every action, including the GIF scan, so without a
            // network nothing at all is started.
            if (!canStartSmartChoice(action)) {
                return;
            }
            if ("com.tencent.gallerymanager.android.action.ACTION_START_SMART_CHOICE_ALBUM".equals(action)) {
                LogUtil.i("SmartChoiceService",
                                 "SmartChoiceService onStartCommand..... ACTION_START_SMART_CHOICE_ALBUM");
                choiceController.start("com.tencent.gallerymanager.android.action.ACTION_START_SMART_CHOICE_ALBUM");
            } else if ("com.tencent.gallerymanager.android.action.ACTION_START_SMART_CHOICE_NOTIFICATION"
                    .equals(action)) {
                // isBanUSC is true when the stored "IS_USC_NOTIFY" flag is false or absent, and
                // only then does the notification run go ahead.
                boolean isBanUSC = !PrefStore.getInstance().getBoolean("IS_USC_NOTIFY", false);
                if (isBanUSC) {
                    LogUtil.i("SmartChoiceService",
                                     "SmartChoiceService onStartCommand..... ACTION_START_SMART_CHOICE_NOTIFICATION");

                    // A request that arrives while a scan is running is only logged, so two runs
                    // never overlap.
                    if (!choiceController.isScanning()) {
                        //开始任务
                        choiceController.startNotification(action);
                    } else {
                        LogUtil.i("SmartChoiceService",
                                         "Exit ImageMgr.instance().getImageInfos isScanning " + "" +
                                                 choiceController.isScanning());
                    }

                } else {
                    LogUtil.i("SmartChoiceService",
                                     "Exit smart choice is ban by user setting! " + choiceController.isScanning());
                }
            } else if ("com.tencent.gallerymanager.android.action.ACTION_START_SMART_CHOICE_SCAN_GIF".equals(action)) {
                startGifScan();
            }
        }
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * 当前条件下是否可以执行Intent下的Action
     */
    private boolean canStartSmartChoice(String action) {

        // With no network every action is refused.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            LogUtil.i("SmartChoiceService", "SmartChoiceService startSmartChoice....No network cancel request! ");
            return false;
        }

        // The Wi-Fi-only cloud switch applies only to the notification action. For example, on
        // mobile data with the switch on, the album action still passes but the notification
        // action is refused.
        if ("com.tencent.gallerymanager.android.action.ACTION_START_SMART_CHOICE_NOTIFICATION".equals(action)
                && CloudSwitch.isWifiOnly() && !NetworkUtils.isWifi(this)) {
            LogUtil.i("SmartChoiceService",
                             "SmartChoiceService onStartCommand..... not in wifi and cloud switch wifi is on!");
            return false;
        }

        return true;
    }

    /**
     * 开始任务
     */
    public synchronized void startSmartChoice(String action) {
        // Guards against a call before onCreate has built the controller.
        if (null == choiceController) {
            return;
        }

        //不允许服务执行
        if (!canStartSmartChoice(action)) {
            return;
        }
        choiceController.start(action);
    }

    public synchronized void startGifScan() {
        // One GIF task per service instance; later requests call start on the same task.
        if (gifScanTask == null) {
            gifScanTask = new GifScanTask(this);
        }
        gifScanTask.start();
    }

}
