/*
 * Starts the push SDK through PushCenter and decides whether its dynamically loaded code must be
 * refreshed. init stores the application and PushConfig, builds a DynamicLoadConfig whose
 * downloader and load callback are wired to PushManuDownloadUtil and PushQualityMonitor, registers
 * the exception service, then starts PushCenter. Update detection compares the configured build
 * number and the device fingerprint with the values ConfigDao saved after the last successful
 * load. The nested receiver forwards push events to pushConfig.receiver, and handleException
 * funnels errors caught by the other classes to pushConfig.errorHandler.
 */
package dorvera;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.ep.dorvera.impl.shell.ActivityThreadHook;
import com.tencent.tmf.push.api.IOpenUrlForPush;
import com.tencent.tmf.push.api.PushCenter;
import com.tencent.tmf.push.api.TMFPushRcvService;
import com.tencent.tmf.push.api.dynamic.DynamicLoadConfig;
import com.tencent.tmf.push.api.dynamic.IDynamicDownloader;
import com.tencent.tmf.push.api.dynamic.IDynamicLoadCallback;
import com.tencent.tmf.push.api.dynamic.IExceptionService;

import app.push.base.PushConfig;
import app.service.ServiceManager;
import app.service.contract.transport.JceTransport;
import app.framework.core.common.util.PushLogger;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;
import com.tencent.gallerymanager.util.NetworkUtils;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class DorveRaMgr {

    private static final String TAG = "TMF_PUSH_DorveRaMgr";

    /**
     * Set by init; hasUpdate, updateVersionCache and handleException check it for null, while the
     * remaining methods and the receiver dereference it directly.
     */
    private PushConfig pushConfig;
    private Application application;
    /**
     * Holds the hasUpdate result from the latest createLoadConfig; the load callback reads it
     * later to decide whether to save the new versions.
     */
    private AtomicBoolean needRenameDex = new AtomicBoolean(false);
    private String romVersion = "";

    /**
     * Example: stored build_no 0 and pushConfig.buildNo 5 gives true; after updateVersionCache
     * saves 5 and the fingerprint, the next start gives false until either changes. An empty
     * fingerprint skips the second comparison.
     */
    private boolean hasUpdate(Context context) {
        int daoBuildNo = ConfigDao.getBuildNo(context);
        if (pushConfig != null && pushConfig.buildNo != daoBuildNo) {
            return true;
        }
        String romVersion = getRomVersion();
        if (!TextUtils.isEmpty(romVersion)) {
            String daoRomVersion = ConfigDao.getRomVersion(context);
            PushLogger.info(TAG, "hasUpdate, \n romVersion = " + romVersion + " \n daoVersion = " + daoRomVersion);
            if (!TextUtils.equals(romVersion, daoRomVersion)) {
                return true;
            }
        }
        return false;
    }

    private static class InstanceHolder {
        private static final DorveRaMgr instance = new DorveRaMgr();

    }

    private DorveRaMgr() {

    }

    /**
     * Saves the versions the just-loaded code belongs to, so hasUpdate reports no change next
     * time; an empty fingerprint is not written and the old stored value stays.
     */
    private void updateVersionCache(Context context) {
        if (pushConfig != null) {
            ConfigDao.setBuildNo(context, pushConfig.buildNo);
        }

        String romVersion = getRomVersion();
        if (!TextUtils.isEmpty(romVersion)) {
            ConfigDao.setRomVersion(context, romVersion);
        }
    }

    public static DorveRaMgr getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Tries the build fingerprint property, then DeviceInfoUtil.getRomVersion. Only a non-empty
     * result is served from the cache, so an empty one is looked up again on the next call.
     */
    private String getRomVersion() {
        if (!TextUtils.isEmpty(romVersion)) {
            return romVersion;
        }
        String finger = DeviceInfoUtil.getSystemProperty("ro.build.fingerprint");
        if (TextUtils.isEmpty(finger)) {
            finger = DeviceInfoUtil.getRomVersion();
        }
        romVersion = finger;

        return finger;
    }

    /**
     * Matches the lowercased Build.BRAND against two names; any Throwable from PushCenter is
     * routed to handleException so startup continues.
     */
    private void initHuaweiActivity() {
        String brand = Build.BRAND.toLowerCase();
        boolean isHuaweiOrHonor = "huawei".equals(brand) || "honor".equals(brand);

        if (isHuaweiOrHonor) {
            try {
                PushCenter.initFirstActivity(null);
            } catch (Throwable t) {
                handleException(t);
            }
        }
    }

    /**
     * Needs init to have set application first. Reports whether the download directory already
     * holds a file, then builds the config so downloads land in that same directory and load
     * results go to PushQualityMonitor.
     */
    public DynamicLoadConfig createLoadConfig() {
        final Context context = application.getApplicationContext();
        String path = PushManuDownloadUtil.getDownloadDir(context);
        boolean hasVersion = false;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists() && file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    hasVersion = true;
                }
            }
        }
        PushQualityMonitor.getInstance().onInit(hasVersion);

        // Must be set before the builder runs, because setNeedRenameDex reads the flag at build
        // time while the callback reads it when loading finishes.
        needRenameDex.set(hasUpdate(context));
        NetworkUtils.NetworkType2 payloadItem = NetworkUtils.getNetType(context);
        // Captured once here, so every load result is reported with the network type at config
        // creation, not at load time.
        final String cid = String.valueOf(payloadItem);
        return DynamicLoadConfig.builder(context)
                .setDynamicEnabled(true)
                .setJarPath(path)
                .setDynamicDownloader(new IDynamicDownloader() {
                    @Override
                    public void startDownload(String url, String name, String md5, String version, IDownloadCallback callback) {
                        PushLogger.log(TAG, "startDownload url=" + url + "|fileName=" + name + "|md5=" + md5 + "|version=" + version);
                        PushManuDownloadUtil.download(context, url, name, md5, version, callback);
                    }
                }).setDynamicLoadCallback(new IDynamicLoadCallback() {
                    @Override
                    public void onResult(int cId) {
                        PushLogger.log(TAG, "IDynamicLoadCallback resultCode=" + cId + "|" + cid);
                        PushQualityMonitor.getInstance().onSdkLoad(cId, cid);
                        // Versions are saved only for a result code other than -992 and only when
                        // an update was detected.
                        if (cId != -992 && needRenameDex.get()) {
                            // loadsdk完成后更新
                            updateVersionCache(context);
                        }
                    }
                }).setNeedRenameDex(needRenameDex.get())
                .build();
    }


    /**
     * Fields must be set before createLoadConfig reads them; the exception service is registered
     * before PushCenter.init, and the brand setup and URL handler run after it.
     */
    public void init(Application application, PushConfig pushConfig) {
        this.application = application;
        this.pushConfig = pushConfig;

        ActivityThreadHook.install(application);

        DynamicLoadConfig cfg = createLoadConfig();

        PushReceiver receiver = new PushReceiver();
        PushCenter.setExceptionService(new ExceptionHandler());

        PushCenter.init(application, ServiceManager.getService(JceTransport.class), receiver, cfg);

        initHuaweiActivity();

        setOpenUrlHandler();
    }


    /**
     * Ignores null. Anything the configured errorHandler throws is printed and swallowed, so
     * callers such as HttpDownloadUtil never get a second exception from reporting.
     */
    public void handleException(Throwable t) {
        if (t != null) {
            PushLogger.log(TAG, PushLogger.stackTrace(t));
        } else {
            return;
        }
        if (pushConfig != null && pushConfig.errorHandler != null) {
            try {
                pushConfig.errorHandler.onException(t);
            } catch (Throwable ignored) {
                ignored.printStackTrace();
            }
        }
    }


    public boolean isErrorReportEnabled() {
        return pushConfig.errorHandler != null && pushConfig.errorHandler.isEnabled();
    }

    /**
     * Registers an opener only when an intentFactory is configured; the factory is read from
     * pushConfig on each call.
     */
    public void setOpenUrlHandler() {
        if (pushConfig.intentFactory != null) {
            PushCenter.setOpenUrlImpl(new IOpenUrlForPush() {
                @Override
                public Intent getIntent2OpenUrl(Context context, String url) {
                    return pushConfig.intentFactory.createIntent(context, url);
                }
            });
        }
    }

    public class PushReceiver extends TMFPushRcvService {
        @Override
        public void onRegisterResult(long errorCode, String s) {
            PushLogger.info(TAG, "onRegisterResult errorCode:" + errorCode + ",errorReason:" + s);
            PushQualityMonitor.getInstance().onPushRegister(errorCode);
            pushConfig.receiver.onStatus(errorCode, s);
        }

        @Override
        public void onReceivePushMsg(String s) {
            PushLogger.info(TAG, "onReceivePushMsg:" + s);
            pushConfig.receiver.onAlias(s);
        }

        @Override
        public void onNewToken(String s) {
            PushLogger.info(TAG, "onNewToken:" + s);
            pushConfig.receiver.onToken(s);
        }

        @Override
        public void onNotificationMsgArrived(int cmd, int bid, String extfield) {
            PushLogger.info(TAG, "onNotificationMsgArrived cmd:" + cmd);
            PushLogger.info(TAG, "onNotificationMsgArrived bid:" + bid);
            PushLogger.info(TAG, "onNotificationMsgArrived jsonExtra:" + extfield);
            pushConfig.receiver.onNotify(cmd, bid, extfield);
        }

        @Override
        public void onNotificationMsgClicked(int cmd, int bid, String extfield) {
            PushLogger.info(TAG, "onNotificationMsgClicked cmd:" + cmd);
            PushLogger.info(TAG, "onNotificationMsgClicked bid:" + bid);
            PushLogger.info(TAG, "onNotificationMsgClicked jsonExtra:" + extfield);

            // Extras starting with errorCode= carry a status code: the part after the first = is
            // reported and the receiver gets an empty click (0, 0, ""). Example: errorCode=12
            // reports 12; errorCode= or errorCode=abc fail to parse and report 0; errorCode=3=4
            // reports 3.
            if (extfield != null && extfield.startsWith("errorCode=")) {
                int cid = 0;
                try {
                    String errorCodeStr = extfield.split("=")[1];
                    cid = Integer.parseInt(errorCodeStr);
                } catch (Throwable ignore) {
                    ignore.printStackTrace();
                }
                PushQualityMonitor.getInstance().onNtClick(cid);
                pushConfig.receiver.onMessageClicked(0, 0, "");
                return;
            }
            pushConfig.receiver.onMessageClicked(cmd, bid, extfield == null ? "" : extfield);
        }

        @Override
        public void onUpgrade(int uiFunc) {
            PushLogger.info(TAG, "onUpgrade:" + uiFunc);
            pushConfig.receiver.onErrorCode(uiFunc);
        }
    }

    /**
     * Sends errors PushCenter catches through the singleton's handleException; needHandleException
     * always returns true.
     */
    public class ExceptionHandler implements IExceptionService {
        @Override
        public void handleCatchException(Throwable throwable) {
            DorveRaMgr.getInstance().handleException(throwable);
        }

        @Override
        public boolean needHandleException() {
            return true;
        }
    }

}
