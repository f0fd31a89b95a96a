/*
 * Singleton that starts vendor push for the app. init stores the context and SharkService in
 * GlobalConstants, detects the device type with ManuPushChecker, passes basic info to the
 * reporter, keeps the business services and calls initManuPush. initManuPush creates the matching
 * ManufacturePushClient and initialises it with the receive service. initFirstActivity then hands
 * the first Activity to that client for some types, and the open-URL field decides how
 * PushJumpProcessor turns a URL into an Intent.
 */
package com.tencent.ep.pushmanu.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.tencent.core.framework.api.app.AppEnvironment;
import com.tencent.core.shark.api.SharkService;
import com.tencent.tmf.push.api.IOpenUrlForPush;
import com.tencent.ep.pushmanu.api.config.ManufacturePushService;
import com.tencent.ep.pushmanu.impl.report.EventReportHelper;
import com.tencent.ep.pushmanu.impl.vendor.ManufacturePushClient;
import com.tencent.ep.pushmanu.impl.vendor.huawei.HuaweiPushClient;
import com.tencent.ep.pushmanu.impl.vendor.oppo.OppoPushClient;
import com.tencent.ep.pushmanu.impl.vendor.vivo.VivoPushClient;
import com.tencent.ep.pushmanu.impl.vendor.xiaomi.XiaomiPushClient;

public final class ManufacturePushManager {

    private static final String TAG = "PushManu_Manager";
    public static final String KEY_TMF_URI = "tmf_uri";
    public static final String KEY_DATA = "data";
    public static final String KEY_TMF_KV = "tmf_kv";
    public static final String KEY_CUSTOM_KV = "custom_kv";

    public static final String LAUNCHER = "LAUNCHER";

    private Application mApplication;

    private ManufacturePushClient mManuPushClient;
    private int mManufacture;
    /**
     * This flag is static, so once one initialisation succeeds, every later initManuPush call
     * returns at once.
     */
    private static boolean sIsManuPushInit;
    private IOpenUrlForPush sOpenUrlForPush;
    private ManufacturePushService mBusinessPushService;

    private EventReportHelper mReporter = EventReportHelper.getInstance();

    private interface HOLDER {

        ManufacturePushManager INSTANCE = new ManufacturePushManager();
    }

    public static ManufacturePushManager getInstance() {
        return HOLDER.INSTANCE;
    }

    public ManufacturePushClient getManufacturePushClient() {
        return mManuPushClient;
    }

    /**
     * 请在 application 的 onCreate 中调用
     */
    public void init(Application app, ManufacturePushService manuPushService) {
        // A null app falls back to the application from AppEnvironment.
        mApplication = app == null ? AppEnvironment.getApplication() : app;
        GlobalConstants.sAppContext = mApplication.getApplicationContext();
        GlobalConstants.sSharkService = AppEnvironment.getService(SharkService.class);

        String packageName = mApplication.getPackageName();
        int versionCode = AppEnvironment.getBuildInfo().versionCode;
        mManufacture = ManuPushChecker.getInstance().getPushManu();
        mReporter.initBasicInfo(packageName, versionCode, mManufacture);

        // init business implements
        mBusinessPushService = manuPushService;

        initManuPush(mApplication.getApplicationContext());

        PushReporterV2.getInstance().reportReportRecords(5000);
    }

    /**
     * 请在app启动的第一个activity的 onCreate() 参数:Activity 中调用
     */
    public void initFirstActivity(Activity activity) {
        // Only PUSH_HW and PUSH_OPPO clients get the Activity, and only after initManuPush has
        // created a client. Called before init, it does nothing.
        if (mManuPushClient != null &&
                (mManufacture == ManuPushChecker.PUSH_HW || mManufacture == ManuPushChecker.PUSH_OPPO)) {
            mManuPushClient.setActivity(activity);
        }
    }

    /**
     * Relies on init having set mManufacture and mBusinessPushService. PUSH_OTHER and any unknown
     * type create no client and report a failed init, and the flag is then set false, so the guard
     * does not block a later call.
     */
    public void initManuPush(Context context) {
        if (sIsManuPushInit) {
            return;
        }

        switch (mManufacture) {
            case ManuPushChecker.PUSH_HW:
                mManuPushClient = new HuaweiPushClient();
                // The HW client starts with a null Activity, and initFirstActivity supplies the
                // real one later.
                mManuPushClient.setActivity(null);
                break;

            case ManuPushChecker.PUSH_MI:
                mManuPushClient = new XiaomiPushClient();
                break;

            case ManuPushChecker.PUSH_OPPO:
                mManuPushClient = new OppoPushClient();
                break;

            case ManuPushChecker.PUSH_VIVO:
                mManuPushClient = new VivoPushClient();
                break;

            default:
                mReporter.reportInitState(false, "unknown manufacture: " + mManufacture);
                break;
        }
        // Success needs both a client and a receive service, and Builder.build already rejects a
        // null rcvService.
        if (mManuPushClient != null && mBusinessPushService.rcvService != null) {
            mManuPushClient.manufactureInit(context, mBusinessPushService.rcvService);
            sIsManuPushInit = true;
            mReporter.reportInitState(true, null);
        } else {
            sIsManuPushInit = false;
        }
    }

    /**
     * Installs a wrapper that delegates to webService, but only if one is configured; otherwise
     * any opener already set stays. It must be called explicitly, and a later setOpenUrlImpl call
     * replaces the wrapper.
     */
    public void setOpenUrl() {
        //默认使用IWebService进行page打开，如果调用方有需要，可以使用setOpenUrlImpl指定自己的实现来达到自定义控制的目的
        if (mBusinessPushService.webService != null) {
            sOpenUrlForPush = new IOpenUrlForPush() {
                @Override
                public Intent getIntent2OpenUrl(Context context, String uriStr) {
                    return mBusinessPushService.webService.getIntent2OpenUrl(context, uriStr);
                }
            };
        }
    }

    public IOpenUrlForPush getOpenUrlImpl() {
        return sOpenUrlForPush;
    }

    /**
     * 主要适用于：打开页面需要特殊逻辑
     */
    public void setOpenUrlImpl(IOpenUrlForPush openUrlImpl) {
        sOpenUrlForPush = openUrlImpl;
    }

}
