/*
 * Installs a Handler.Callback on the process's ActivityThread message handler so that, before a
 * broadcast or service-creation message is processed, a component class that cannot be loaded is
 * swapped for ShellReceiver or ShellService. install finds the current ActivityThread by
 * reflection, puts HandlerCallbackHook into the mCallback field of its mH handler, and then reads
 * the handler's RECEIVER and CREATE_SERVICE message codes into static fields. For each message the
 * callback compares what against those codes, rewrites the component info held in msg.obj, and
 * then runs the handler's own handleMessage itself. Failures are passed to DorveRaMgr's exception
 * handler rather than thrown.
 */
package com.tencent.ep.dorvera.impl.shell;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.framework.core.common.util.PushLogger;

import dorvera.DorveRaMgr;
import dorvera.PushQualityMonitor;

/**
 * 在ActivityThread的H中，将找不到的service和receiver类替换为壳类
 */

public class ActivityThreadHook {
    /**
     * Wraps the hook in a catch-all so install itself never throws to its caller.
     */
    public static void install(Context context){
        try {
            hookActivityThread(context);
        }
        catch (Throwable e){
            DorveRaMgr.getInstance().handleException(e);
        }
    }

    /**
     * Default codes used until hookActivityThread reads the real RECEIVER and CREATE_SERVICE
     * constants; if that read fails, the null result fails to unbox and is caught, so these
     * defaults stay in effect.
     */
    private static int receiverCode = 113;
    private static int createServiceCode = 114;


    private static void hookActivityThread(Context context){
        try {
           Object  at;
            // Above API 17 the static sCurrentActivityThread field is read directly; older
            // releases go through the static currentActivityThread() method instead.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                at = ReflectionHelper.getStaticField("android.app.ActivityThread", "sCurrentActivityThread");
            }
            else {
                at = ReflectionHelper.invokeNoArgStaticMethod("android.app.ActivityThread", "currentActivityThread");
            }

            Object mH = ReflectionHelper.getInstanceField(at, "mH");
            // The field is looked up on Handler.class because getDeclaredField does not see
            // inherited fields. Handler.dispatchMessage consults mCallback first and skips its own
            // handleMessage when the callback returns true.
            ReflectionHelper.setFieldValue(Handler.class, mH, "mCallback", new HandlerCallbackHook((Handler) mH) );
            // These reads come after the callback is installed, so any message handled before they
            // finish is compared against the defaults 113 and 114.
            receiverCode = (Integer) ReflectionHelper.getInstanceField(mH, "RECEIVER");
            createServiceCode= (Integer) ReflectionHelper.getInstanceField(mH, "CREATE_SERVICE");
        }
        catch (Throwable e){
            DorveRaMgr.getInstance().handleException(e);
        }
    }

    /**
     * Keeps the hooked handler so every message can still be processed after any class rewrite.
     */
    public static class HandlerCallbackHook implements Handler.Callback {
        Handler originalHandler;

        public HandlerCallbackHook(Handler handler) {
            originalHandler= handler;
        }


        /**
         * msg.obj is the framework's pending-broadcast record, and its info and intent fields are
         * read reflectively. If Class.forName cannot load info.name, the name is reported to
         * PushQualityMonitor and info.name is pointed at ShellReceiver. When an intent and a
         * non-empty package name exist, the intent's component is set to the same class. A class
         * that loads leaves the message untouched.
         */
        private  void replaceReceiverClass(Message msg){
            Object receiver = msg.obj;
            PushLogger.log("HookHelper", receiver.toString());

            ActivityInfo info = (ActivityInfo) ReflectionHelper.getInstanceField( receiver, "info");
            Intent intent = (Intent) ReflectionHelper.getInstanceField(receiver, "intent");
            if( info != null &&   info.name != null){
                String clsName = info.name;
                Class stubClz = null;
                try {
                    stubClz = Class.forName(clsName);
                }
                catch (Throwable e){
                    DorveRaMgr.getInstance().handleException(e);
                }
                // Class.forName either returns a class or throws, so null here means the load
                // threw.
                if( stubClz == null){  //指定类找不到

                    PushQualityMonitor.getInstance().onClsLoad(info.name);
                    info.name =  "com.tencent.ep.dorvera.impl.shell.ShellReceiver";
                    if( intent != null) {
                        ApplicationInfo applicationInfo = info.applicationInfo;
                        if (applicationInfo != null && !TextUtils.isEmpty(applicationInfo.packageName)) {
                            intent.setClassName(info.applicationInfo.packageName, "com.tencent.ep.dorvera.impl.shell.ShellReceiver");
                        }
                    }

                }
            }
        }


        /**
         * Same check as for receivers, applied to the service-creation record's ServiceInfo; only
         * info.name is rewritten because there is no intent to update.
         */
        private  void replaceServiceClass(Message msg){
            Object service = msg.obj;
            PushLogger.log("HookHelper", service.toString());
            ServiceInfo info = (ServiceInfo) ReflectionHelper.getInstanceField( service, "info");
            if( info != null &&   info.name != null){
                String clsName = info.name;
                Class stubClz = null;
                try {
                    stubClz = Class.forName(clsName);
                }
                catch (Throwable e){
                    DorveRaMgr.getInstance().handleException(e);
                }
                if( stubClz == null){  //指定类找不到

                    PushQualityMonitor.getInstance().onClsLoad(info.name);
                    info.name =  "com.tencent.ep.dorvera.impl.shell.ShellService";
                }
            }
        }

        /**
         * Rewrite errors are caught apart from forwarding, so a failed rewrite still lets the
         * message be handled. Returning true keeps Handler.dispatchMessage from calling
         * handleMessage a second time.
         */
        @Override
        public boolean handleMessage(Message msg) {
            PushLogger.log("HookHelper", "HandlerHooker " + msg.what);
            int what = msg.what;
            try {
                if (what == receiverCode) {
                    replaceReceiverClass(msg);
                }
                else if (what == createServiceCode){
                    replaceServiceClass(msg);
                }
            }
            catch (Throwable e){
                DorveRaMgr.getInstance().handleException(e);
            }
            try {
                originalHandler.handleMessage(msg);
            }
            catch (Throwable e){
                DorveRaMgr.getInstance().handleException(e);
            }
            return  true;
        }

    }
}
