/*
 * Asks a remote service about plugin priority and reports the answer to the rest of the app as
 * CodeHolder events on the default EventBus. Each public method runs its request as a
 * ThreadPoolManager task. Because sendData hands back the response directly, each task waits for
 * the reply. The check path sends command 7084 and the info paths send 7082, and each request
 * carries the device common info from DeviceInfoUtil.
 */
package com.tencent.gallerymanager.pluginpriority;

import BELNONOR.GetMMGRPluginPriorityInfoReq;
import BELNONOR.GetMMGRPluginPriorityInfoResp;
import BELNONOR.GetMMGRPluginPriorityReq;
import BELNONOR.GetMMGRPluginPriorityResp;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.event2.CodeHolder;
import com.tencent.gallerymanager.backup.request.SharkSender;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import org.greenrobot.eventbus.EventBus;

public class PluginPriority {

    /**
     * 查询插件优先级
     */
    static void checkPluginPriority() {
        // Runs the request on the calling thread; scheduleCheckPriority runs the same work on the
        // pool.
        queryPluginPriority();
    }

    /**
     * 查询插件优先级，并通过事件通知查询结果
     */
    private static void queryPluginPriority() {
        GetMMGRPluginPriorityReq req = new GetMMGRPluginPriorityReq();
        req.comm = DeviceInfoUtil.getCommInfo();
        GetMMGRPluginPriorityResp resp = (GetMMGRPluginPriorityResp) SharkSender.sendData(7084, req, new
                GetMMGRPluginPriorityResp());
        // Status 3 posts code 2 and records report item 81252. A null response, a nonzero result
        // or any other status posts code 3, so listeners get exactly one event per check.
        if (resp != null && resp.result == 0 && resp.status == 3) {
            EventBus.getDefault().post(new CodeHolder(2));
            ReportFacade.addItem(81252);
        } else {
            EventBus.getDefault().post(new CodeHolder(3));
        }
    }

    /**
     * 将任务放入队列
     */
    public static void scheduleCheckPriority() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                checkPluginPriority();
            }
        });
    }


    /**
     * 查询
     */
    public static void queryPluginPriorityInfo() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                GetMMGRPluginPriorityInfoReq req = new GetMMGRPluginPriorityInfoReq();
                req.comm = DeviceInfoUtil.getCommInfo();
                GetMMGRPluginPriorityInfoResp resp = (GetMMGRPluginPriorityInfoResp) SharkSender.sendData(7082, req, new GetMMGRPluginPriorityInfoResp());
                // Status 2 posts code 5 and status 3 posts code 4. Any other status, a null
                // response or a nonzero result posts nothing.
                if (resp != null && resp.result == 0) {
                    int status = resp.status;
                    if (status == 2) {
                        EventBus.getDefault().post(new CodeHolder(5));
                    } else if (status == 3) {
                        EventBus.getDefault().post(new CodeHolder(4));
                    }
                }
            }
        });
    }

    /**
     * 查询到Priority后直接通知
     */
    public static void queryPriorityInfoAndNotify(final boolean notify) {
        // Runs as a named pool task and posts only on status 2: code 5 when notify is true, code 1
        // otherwise. Every other outcome posts nothing.
        ThreadPoolManager.getInstance().executeWithName(new Runnable() {
            @Override
            public void run() {
                GetMMGRPluginPriorityInfoReq req = new GetMMGRPluginPriorityInfoReq();
                req.comm = DeviceInfoUtil.getCommInfo();
                GetMMGRPluginPriorityInfoResp resp = (GetMMGRPluginPriorityInfoResp) SharkSender.sendData(7082, req,
                        new GetMMGRPluginPriorityInfoResp());
                if (resp != null && resp.result == 0 && resp.status == 2) {
                    if (notify) {
                        EventBus.getDefault().post(new CodeHolder(5));
                    } else {
                        EventBus.getDefault().post(new CodeHolder(1));
                    }
                }
            }
        }, "querryMMGRPluginProirityInfo");
    }
}
