/*
 * Sends push lifecycle events to the EventReporter service under one component name, each event
 * name suffixed with a brand from getReportBrand. Every report is skipped unless isMonitorReady
 * finds error reporting enabled in DorveRaMgr and an EventReporter present. onInit uses
 * ConfigDao's init time to mark repeat inits within a day.
 */
package dorvera;

import android.os.Build;
import android.text.TextUtils;

import app.service.ServiceManager;
import app.service.contract.EventReporter;
import common.foundation.platform.app.base.context.AppContextHolder;
import app.framework.core.common.util.PushLogger;
import tellelix.util.DateUtil;

public class PushQualityMonitor {

    private static final String TAG = "TMF_PUSH_PushQualityMonitor";

    private String componentName = "dorvera";
    private String[] brandList = new String[]{"vivo", "oppo", "huawei", "honor", "xiaomi", "redmi", "samsung", "oneplus", "realme"};

    /**
     * Exact match against brandList, so an unlisted brand, or one that only contains a listed
     * name, is reported as other.
     */
    private String getReportBrand() {
        String brand = Build.BRAND.toLowerCase();
        boolean trueBrand = false;
        for (int i = 0; i < brandList.length; i++) {
            if (TextUtils.equals(brandList[i], brand)) {
                trueBrand = true;
                break;
            }
        }
        return trueBrand ? brand : "other";
    }

    public static PushQualityMonitor getInstance() {
        return InstanceHolder.instance;
    }

    private static final class InstanceHolder {
        private static final PushQualityMonitor instance = new PushQualityMonitor();
    }

    /**
     * Runs once, when the singleton is first created; the label event is sent only if monitoring
     * is ready at that moment.
     */
    private PushQualityMonitor() {
        if (isMonitorReady()) {
            PushLogger.info(TAG, "monitorComponent: epName:" + componentName + ", proguardPrefix:eppdm, version:1.3.2");
            ServiceManager.getService(EventReporter.class).reportEventWithLabel(componentName, "eppdm", "1.3.2");
        }
    }

    /**
     * True only when a stored init time falls on the same day as now by DateUtil.daysBetween.
     * Otherwise the current time is stored and false returned, so the first call of a new day
     * resets the time and later calls that day return true.
     */
    private boolean isFirstDay() {
        long initTime = ConfigDao.getInitTime(AppContextHolder.appContext);
        boolean firstDay = initTime > 0 && (initTime <= 0 || DateUtil.daysBetween(initTime, System.currentTimeMillis()) == 0);
        if (!firstDay) {
            initTime = System.currentTimeMillis();
            ConfigDao.setInitTime(AppContextHolder.appContext, initTime);
        }
        return firstDay;
    }

    private boolean isMonitorReady() {
        // Reading errorHandler requires DorveRaMgr to hold a pushConfig.
        return DorveRaMgr.getInstance().isErrorReportEnabled() && ServiceManager.getService(EventReporter.class) != null;
    }

    /**
     * 下载dex时上报
     *
     * @param cid 0开始下载、1成功、-1失败
     */
    public void onDownload(int cid) {
        if (isMonitorReady()) {
            String brand = getReportBrand();
            PushLogger.info(TAG, "onDownload: cid:" + cid + ", brand:" + brand);
            ServiceManager.getService(EventReporter.class).onEvent(componentName, "onDownload_" + brand, String.valueOf(cid));
        }
    }

    /**
     * loadSdk完成后调用
     *
     * @param cid status码
     */
    public void onSdkLoad(int cid, String networkType) {
        if (isMonitorReady()) {
            String brand = getReportBrand();
            PushLogger.info(TAG, "onSdkLoad: cid:" + cid + ", networkType:" + networkType + ", brand:" + brand);
            // Example: code 0 on an unlisted brand with network type X becomes event
            // onSdkLoad_other_X with value 0.
            ServiceManager.getService(EventReporter.class).onEvent(componentName, "onSdkLoad_" + brand + "_" + networkType, String.valueOf(cid));
        }
    }

    /**
     * 通知栏点击
     *
     * @param cid 点击内容中携带的errorCode
     */
    public void onNtClick(long cid) {
        if (isMonitorReady()) {
            String brand = getReportBrand();
            PushLogger.info(TAG, "onNtClick: cid:" + cid + ", brand:" + brand);
            ServiceManager.getService(EventReporter.class).onEvent(componentName, "onNtClick_" + brand, String.valueOf(cid));
        }
    }

    /**
     * 类加载事件上报
     */
    public void onClsLoad(String cid) {
        // Empty codes are dropped before the readiness check; this event alone adds the SDK level
        // to the brand and uses the four-argument onEvent with 2 as the last argument.
        if (TextUtils.isEmpty(cid)) {
            return;
        }
        if (isMonitorReady()) {
            String brand = getReportBrand() + "_" + Build.VERSION.SDK_INT;
            PushLogger.info(TAG, "onClsLoad: cid:" + cid + ", brand:" + brand);
            ServiceManager.getService(EventReporter.class).onEvent(componentName, "onClsLoad_" + brand, cid, 2);
        }
    }

    /**
     * 初始化调用
     * cid：有dex为1、无dex为-1；当天已初始化过时为2、-2
     *
     * @param hasDex 存在dex文件
     */
    public void onInit(boolean hasDex) {
        if (isMonitorReady()) {
            String brand = getReportBrand();
            // Example: with a dex present, the first init of a day reports 1 and later inits that
            // day report 2.
            int cid = hasDex ? 1 : -1;
            if (isFirstDay()) {
                cid = hasDex ? 2 : -2;
            }
            PushLogger.info(TAG, "onInit: hasDex:" + hasDex + ", brand:" + brand + ", cid:" + cid);
            ServiceManager.getService(EventReporter.class).onEvent(componentName, "onInit_" + brand, String.valueOf(cid));
        }
    }

    /**
     * 注册结果回调
     *
     * @param cid 注册结果errorCode
     */
    public void onPushRegister(long cid) {
        if (isMonitorReady()) {
            String brand = getReportBrand();
            PushLogger.info(TAG, "onPushRegister: cid:" + cid + ", brand:" + brand);
            ServiceManager.getService(EventReporter.class).onEvent(componentName, "onPushRegister_" + brand, String.valueOf(cid));
        }
    }
}
