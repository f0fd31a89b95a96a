/*
 * Holds the push SDK's process-wide static state. init stores the app context and transport in
 * GlobalConstants, keeps the receive service, starts DynamicLoadManager and schedules a
 * PushReporter retry. initFirstActivity then passes the first Activity to that same
 * DynamicLoadManager singleton. The remaining setters only swap static references that the getters
 * or ErrorLogger read, so a later call replaces an earlier value.
 */
package com.tencent.tmf.push.api;

import android.app.Activity;
import android.app.Application;

import app.service.contract.transport.JceTransport;

import com.tencent.tmf.push.api.dynamic.DynamicLoadConfig;
import com.tencent.tmf.push.api.dynamic.IExceptionService;
import com.tencent.tmf.push.impl.GlobalConstants;
import com.tencent.tmf.push.impl.dynamic.DynamicLoadManager;
import com.tencent.tmf.push.impl.PushReporter;
import com.tencent.tmf.push.util.log.ErrorLogger;

/**
 * 推送SDK的API接口类，负责管理整个SDK的生命周期。
 * 推荐的初始化时机是{@link android.app.Application#onCreate()}
 */
public class PushCenter {
    /**
     * Stays null until init runs; getTMFPushServiceImpl throws while it is null, so use before
     * init fails at once instead of later.
     */
    private static TMFPushRcvService sTMFPushServiceImpl;

    private static boolean sAllowInnerResolve;

    /**
     * 外部APP链接跳转接口
     */
    private static IOpenUrlForPush sOpenUrlForPush = null;

    /**
     * 获取外部APP链接跳转接口实例
     * @return 外部APP链接跳转接口实例
     */
    public static IOpenUrlForPush getOpenUrlImpl()
    {
        return sOpenUrlForPush;
    }

    public static TMFPushRcvService getTMFPushServiceImpl() {
        if (sTMFPushServiceImpl == null) {
            throw new RuntimeException("Please ensure to init push before you use it!");
        }

        return sTMFPushServiceImpl;
    }

    /**
     * 初始化推送SDK
     * 这里必须确保所有的参数都是非空，否则会出现各种异常
     * @param jceTransport 通用的tlv的jce接口
     */
    public static void init(Application application,
                            JceTransport jceTransport,
                            TMFPushRcvService tmfPushService,
                            DynamicLoadConfig dynamicLoadConfig) {
        // application must be non-null, or getApplicationContext throws NullPointerException
        // before any state has been stored.
        GlobalConstants.sAppContext = application.getApplicationContext();
        GlobalConstants.sSharkService = jceTransport;
        sTMFPushServiceImpl = tmfPushService;
        //dynamic
        DynamicLoadManager.getInstance().init(application, dynamicLoadConfig);

        // Runs last, after the context, transport and service are stored; the 5 * 1000 argument
        // evaluates to 5000 in scheduleRetry's own unit.
        PushReporter.getInstance().scheduleRetry(5 * 1000);
    }

    /**
     * 用于开启动态加载流程
     * 当在Application初始化完成之后调用
     */
    public static void initFirstActivity(Activity activity) {
        DynamicLoadManager.getInstance().onFirstActivity(activity);
    }
    /**
     * 目前该设置不生效，内部错误处理始终处于关闭状态。
     * @param allow true允许内部错误上报
     */
    public static void setAllowResolveInnerError(boolean allow)
    {
    }

    public static boolean isAllowResolveInnerError()
    {
        return sAllowInnerResolve;
    }

    /**
     * 设置请求跳转应用的接口
     * @param openUrl IOpenUrlForPush实例
     */
    public static void setOpenUrlImpl(IOpenUrlForPush openUrl)
    {
        sOpenUrlForPush = openUrl;
    }

    /**
     * 设置错误处理接口
     * @param service IExceptionService实例
     */
    public static void setExceptionService(IExceptionService service)
    {
        // Kept in a static field of ErrorLogger, so each call replaces the service set by the
        // previous one.
        ErrorLogger.exceptionService = service;
    }
}
