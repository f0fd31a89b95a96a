/*
 * Registers one listener for three push command ids and turns arriving push payloads into a system
 * notification or a desktop floating tip, adding report items along the way. requestPushConfig
 * must run first, since it is what hands the shared SharkPushCmdListener to the network manager.
 * The listener routes 10320 to handleUnitePushResp and 17648 to handleIxnoVelResp, and ignores any
 * other id. When permission state 5 is 0, handleIxnoVelResp posts a NotificationRunnable to the
 * main-thread handler. The runnable shows a FloatingTipView whose click opens the jump URL and
 * whose timeout falls back to a notification. Target "19001" adds extra report items at each of
 * these stages.
 */
package com.tencent.push.dispatch;

import MUnitePush.CSUnitePushReq;

import BELNONOR.AndroidQianStruct;
import BELNONOR.GallerymPushABTestIdStruct;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.qq.taf.jce.JceStruct;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.business.notification.NotificationHelper;
import com.tencent.gallerymanager.jump.router.UniJumper;
import com.tencent.gallerymanager.net.http.ResponseCallback;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;
import com.tencent.gallerymanager.notification.desktop.FloatingTipView;
import com.tencent.gallerymanager.permission.PermissionManager;
import com.tencent.gallerymanager.ui.main.FrameActivity;
import common.foundation.platform.app.base.context.AppContextHolder;

public class PushDispatcher {
    private static final String TAG = "a";
    private static PushDispatcher INSTANCE;

    private PushDispatcher() {

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static PushDispatcher getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PushDispatcher();
        }
        return INSTANCE;
    }

    /**
     * One callback object is shared by all three listenPush registrations, so onFinish must tell
     * the payloads apart by cmdId.
     */
    private SharkPushCmdListener listener = new SharkPushCmdListener();
    /**
     * Bound to the main looper, so posted runnables run on the main thread whichever thread
     * delivered the push.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Acts only when retCode is 0 and the payload is a CSUnitePushReq; instanceof is already false
     * for null. It shows a notification from titil, description and url_param, then adds two
     * report items. dataRetCode is not read.
     */
    private void handleUnitePushResp(int retCode, int dataRetCode, JceStruct response){
        if (retCode == 0 && response != null
                && response instanceof CSUnitePushReq) {
            CSUnitePushReq req = (CSUnitePushReq) response;
            String tag = TAG + "PushConst";
            String log = "handleUnitPushResp title = " + req.titil + ", des = " + req.description + ", param = " + req.url_param;
            NotificationHelper.getInstance(AppContextHolder.mAppContext).showUnitPushNotification(req.titil, req.description, req.url_param);
            ReportFacade.addItem(82542);
            ReportFacade.addItem(82552);
        }
    }


    /**
     * Shows nothing unless retCode is 0, the payload is an AndroidQianStruct, and both title and
     * jumpUrl are non-empty. Otherwise it either only builds the error string or silently returns.
     */
    public void handleIxnoVelResp(int retCode, int dataRetCode, JceStruct response) {
        if (retCode == 0 && response != null && response instanceof AndroidQianStruct) {
            AndroidQianStruct req = (AndroidQianStruct) response;
            String threadName=Thread.currentThread().getName();
            String log = "handleIxnoVelResp title = " + req.title + ", des = " + req.subTitle + ", param = " + req.jumpUrl+" ThreadName="+threadName;
            if (!TextUtils.isEmpty(req.title) && !TextUtils.isEmpty(req.jumpUrl)) {
                PermissionManager.getPermissionState(8);
                // The extracted target drives the "19001" reporting below and is recorded as the
                // parameter value for item 82552.
                String targetStr = UniJumper.extractTarget(req.jumpUrl);
                // state 0 of permission 5 shows the desktop floating tip, otherwise a notification
                if (PermissionManager.getPermissionState(5) == 0)
                {
                    // The floating tip is not built here but posted to the main-thread handler,
                    // because this method can run on the network callback thread, whose name is
                    // logged above.
                    handler.post(new NotificationRunnable(this,targetStr, req));
                } else {
                    // On the notification path the "19001" reports are added here. On the
                    // floating-tip path the runnable adds its own once the tip is shown.
                    if ("19001".equals(targetStr)) {
                        ReportFacade.addItem(84992);
                        ReportFacade.addItem(84998);
                        ReportFacade.addItem(85000);
                    }
                    NotificationHelper.getInstance(AppContextHolder.mAppContext).showUnitPushNotification(req.title, req.subTitle, req.jumpUrl);
                }
                // Runs on both paths, so every shown push records its target, followed by the
                // extra "19001" items.
                ReportFacade.addParamValues(82552, targetStr);
                if ("19001".equals(targetStr)) {
                    ReportFacade.addItem(83969);
                    ReportFacade.addItem(83736);
                }
            }
        } else {
            String log = "error:" + retCode;
        }
    }

    /**
     * Registers payload templates for command ids 17602, 10320 and 17648, all with the same
     * listener. Pushes arriving before this call are not routed to this class.
     */
    public void requestPushConfig(){
        GallerymPushABTestIdStruct abTestIdStruct = new GallerymPushABTestIdStruct();
        SharkNetworkManager.getInstance().listenPush(17602, abTestIdStruct, listener);

        CSUnitePushReq push = new CSUnitePushReq();
        SharkNetworkManager.getInstance().listenPush(10320, push, listener);

        AndroidQianStruct pushApp = new AndroidQianStruct();
        SharkNetworkManager.getInstance().listenPush(17648, pushApp, listener);
    }

    private final class SharkPushCmdListener implements ResponseCallback {
        @Override
        public void onFinish(int seqNo, int cmdId, int cmdRet, int subCmdRet, JceStruct response) {
            String log = "SharkPushCmdListener onFinish seqNo|cmdId|retCode|dataRetCode="+seqNo+"|"+cmdId+"|"+cmdRet+"|"+subCmdRet;
            // Dispatches by command id. cmdRet and subCmdRet are passed on as retCode and
            // dataRetCode.
            if (cmdId == 10320) {
                handleUnitePushResp(cmdRet, subCmdRet, response);
            } else if (cmdId == 17648) {
                handleIxnoVelResp(cmdRet, subCmdRet, response);
            }
        }
    }

    /**
     * Carries the extracted target and the push payload to the main thread. The outer instance
     * parameter is accepted but not stored.
     */
    static class NotificationRunnable implements Runnable {
        final String target;
        final AndroidQianStruct push;

        NotificationRunnable(PushDispatcher outer, String target, AndroidQianStruct push) {
            this.target = target;
            this.push = push;
        }

        /**
         * Handles a tap on the floating tip by starting an activity from the application context.
         */
        static class ClickListener implements View.OnClickListener {
            final NotificationRunnable runnable;
            ClickListener(NotificationRunnable runnable) {
                this.runnable = runnable;
            }

            @Override
            public void onClick(View v) {
                if ("19001".equals(runnable.target)) {
                    ReportFacade.addItem(84995);
                }
                String url = runnable.push.jumpUrl;
                Intent intent = new Intent();
                // NEW_TASK is needed because the activity is started from the application context,
                // not from an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // With no jump URL the tap opens FrameActivity. Otherwise the URL is opened as an
                // ACTION_VIEW intent.
                if (TextUtils.isEmpty(url)) {
                    intent.setClass(AppContextHolder.mAppContext, FrameActivity.class);
                } else {
                    // Appends the parameters with "&", so a jump URL that has no query part yet
                    // gets them glued onto its path.
                    url = url + "&push_from=1&desktop=1";
                    Uri uri = Uri.parse(url);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                }
                AppContextHolder.mAppContext.startActivity(intent);
            }
        }

        /**
         * When the floating tip times out without a tap, the same push is shown as a system
         * notification instead.
         */
        static class DesktopCallback implements FloatingTipView.TimeoutListener {
            final NotificationRunnable runnable;
            DesktopCallback(NotificationRunnable runnable) {
                this.runnable = runnable;
            }

            @Override
            public void onTimeout() {
                String url = runnable.push.jumpUrl;
                // Only a non-empty URL gets the "&desktop=2" marker. An empty one is passed to the
                // notification as it is.
                if (!TextUtils.isEmpty(url)) {
                    url = url + "&desktop=2";
                }

                NotificationHelper.getInstance(AppContextHolder.mAppContext).showUnitPushNotification(
                        runnable.push.title, runnable.push.subTitle, url);
                if ("19001".equals(runnable.target)) {
                    ReportFacade.addItem(84996);
                    ReportFacade.addItem(85000);
                    ReportFacade.addItem(84998);
                }
            }
        }

        /**
         * Builds the tip with both callbacks, shows the title and subtitle with a null third
         * argument, then reports the "19001" display items.
         */
        @Override
        public void run() {
            FloatingTipView view = new FloatingTipView(AppContextHolder.mAppContext,
                new ClickListener(this), new DesktopCallback(this));
            view.show(push.title, push.subTitle, null);

            if ("19001".equals(target)) {
                ReportFacade.addItem(84994);
                ReportFacade.addItem(84998);
            }
        }
    }
}
