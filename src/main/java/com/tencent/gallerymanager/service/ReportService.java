/*
 * Runs an Android service that does one data-report pass each time it is started. Each start
 * command reads an int extra and records a feature code plus a DataReporter report for it. It then
 * records a start parameter, uploads queued features when FeatureUploadState allows, and starts
 * the data report either at once or after a random delay. Outcomes come back as UploadReportEvent
 * over EventBus on the main thread. A failure schedules a retry through the handler, up to three
 * times, and completion or exhausted retries stop the service. onCreate registers with EventBus,
 * and onDestroy unregisters and drops pending handler messages.
 */
package com.tencent.gallerymanager.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.tencent.gallerymanager.datareport.featureupload.FeatureUploadManager;
import com.tencent.gallerymanager.datareport.featureupload.realize.FeatureUploadState;
import com.tencent.gallerymanager.datareport.featureupload.realize.ReportParamBuilder;
import com.tencent.gallerymanager.analytics.report.DataReporter;
import com.tencent.gallerymanager.event.UploadReportEvent;
import com.tencent.gallerymanager.util.RandomUtil;
import com.tencent.gallerymanager.util.WakeLockService;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;
import com.tencent.gallerymanager.util.LogUtil;

import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReportService extends WakeLockService {

    /**
     * Static, so it outlives a single service instance within the process. Only the first start
     * command that gets past the reporting switch passes true to ReportParamBuilder.build.
     */
    private static boolean isFirstStart = true;

    /**
     * A Handler built without a Looper binds to the thread that creates the service, which is the
     * main thread. What 0 is the failure retry from onEvent and what 1 is the delayed start for bs
     * == 1; both run the same report.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    runDataReport();
                    break;
                case 1:
                    runDataReport();
                    break;
            }
        }
    };

    /**
     * Counts failure retries for this instance only; onCreate resets it, so a re-created service
     * gets a fresh set of three.
     */
    private int reportCount;

    /**
     * Called by AlarmReceiver and DateChangeReceiver before they start a report run: keeps the
     * repeating report alarm (DataReporter.scheduleAlarm, which wakes AlarmReceiver) in place.
     */
    public static void init(Context context) {
        DataReporter.getInstance().scheduleAlarm();
    }

    public ReportService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        reportCount = 0;
        LogUtil.d("testABC", "ReportService onCreate()");
        // Needed for onEvent to receive UploadReportEvent; it must stay paired with the unregister
        // in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (handler != null) {
            // Drops delayed report messages so that no report starts after the service is
            // destroyed.
            handler.removeCallbacksAndMessages(null);
        }
        LogUtil.d("testABC", "ReportService onDestroy()");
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
        // Any exception in the reporting steps is swallowed, so the start command still returns
        // normally; steps after the throwing call are skipped.
        try {
            if (intent != null) {
                String applicationVersionName = DeviceInfoUtil.getAppVersionName();
                String model = DeviceInfoUtil.getModel();

                // A missing extra reads as 0. Values outside 0..8 fall to the default branch,
                // which still passes bs itself to DataReporter.report.
                int bs = intent.getIntExtra("upLoadReportInService", 0);
                LogUtil.d("testABC", "ReportService onStartCommand() bs = " + bs);
                switch (bs) {
                    case 0:
                        FeatureUploadManager.reportFeature(80705);
                        DataReporter.getInstance().report(0);
                        break;
                    case 1:
                        FeatureUploadManager.reportFeature(80116);
                        DataReporter.getInstance().report(1);
                        break;
                    case 2:
                        FeatureUploadManager.reportFeature(80701);
                        DataReporter.getInstance().report(2);
                        break;
                    case 3:
                        FeatureUploadManager.reportFeature(80700);
                        DataReporter.getInstance().report(3);
                        break;
                    case 4:
                        FeatureUploadManager.reportFeature(80702);
                        DataReporter.getInstance().report(4);
                        break;
                    case 5:
                        FeatureUploadManager.reportFeature(80115);
                        DataReporter.getInstance().report(5);
                        break;
                    case 6:
                        FeatureUploadManager.reportFeature(80703);
                        DataReporter.getInstance().report(6);
                        break;
                    case 7:
                        FeatureUploadManager.reportFeature(80704);
                        DataReporter.getInstance().report(7);
                        break;
                    case 8:
                        FeatureUploadManager.reportFeature(80705);
                        DataReporter.getInstance().report(8);
                        break;
                    default:
                        FeatureUploadManager.reportFeature(80705);
                        DataReporter.getInstance().report(bs);
                }
                // Reads isFirstStart before it is cleared below, so the parameter reflects whether
                // this is the first handled start.
                FeatureUploadManager.reportFeatureWithParam(81294,
                        ReportParamBuilder.build(bs, isFirstStart));

                if (FeatureUploadState.shouldUpload()) {
                    FeatureUploadManager.upload();
                }

                // Only bs == 1 is deferred; every other value starts the report immediately.
                if (bs == 1) {
                    if (handler != null) {
                        // delay the report by a random multiple of 10 seconds
                        long delay = RandomUtil.randomLong(0L, 20L) * 10L * 1000L;
                        // A zero multiplier becomes 100 ms rather than an immediate send. For
                        // example, a random value of 3 gives 3 × 10 × 1000 = 30000 ms.
                        if (delay == 0) {
                            delay = 100;
                        }
                        handler.sendEmptyMessageDelayed(1, delay);
                    }
                } else {
                    runDataReport();
                }

                // This line is reached only for a non-null intent with no exception earlier, so a
                // null intent or a thrown call leaves the flag true.
                if (isFirstStart) {
                    isFirstStart = false;
                }
            }

        } catch (Exception e) {
            // do nothing
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UploadReportEvent event) {
        int type = event.getType();
        switch (type) {
            case 0:
                LogUtil.d("testABC", "ReportService TYPE_UPLOAD_REPORT_OVER");
                stopSelf();
                break;
            case 1:
                LogUtil.d("testABC", "ReportService TYPE_UPLOAD_REPORT_FAILED reportCount = " + reportCount);
                // reportCount values 0, 1 and 2 each schedule a retry, so a fourth failure event
                // stops the service.
                if (reportCount < 3) {
                    // Clears any pending message, including a delayed what 1 from onStartCommand,
                    // so only one report is queued at a time.
                    handler.removeCallbacksAndMessages(null);
                    // randomBetween(3, 10) yields 3..9, so retries wait 3000 to 9000 ms.
                    handler.sendEmptyMessageDelayed(0, randomBetween(3, 10) * 1000);
                    reportCount++;
                } else {
                    stopSelf();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 产生一个随机数  最小值min 最大值是max的
     *
     * @param min 最小
     * @param max 不超过最大
     * @return int
     */
    private int randomBetween(int min, int max) {
        Random rand = new Random();
        // The result lies in 0..max-1 and is raised to min when smaller. With min 3 and max 10,
        // remainders 0, 1, 2 and 3 all give 3, so 3 comes up most often and 10 never does.
        int result = Math.abs(rand.nextInt() % max);
        result = result >= min ? result : min;
        return result;
    }

    /**
     * Both handler messages and every non-1 start end here, handing the actual report run to
     * FeatureUploadManager.
     */
    private void runDataReport() {
        LogUtil.d("testABC", "autoRun ReportService dataReport");
        FeatureUploadManager.startDataReport();
    }

}
