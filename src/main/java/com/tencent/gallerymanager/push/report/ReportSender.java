/*
 * Sends push result reports on a pool thread, letting one send run at a time and answering
 * overlapping requests through the callback.
 */
package com.tencent.gallerymanager.push.report;

import Protocol.MManufacturerPush.CSManuPushResultReport;
import Protocol.MManufacturerPush.SCTokenReport;

import com.tencent.gallerymanager.backup.request.SharkSender;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * notification消息的上报发送类
 */
public class ReportSender {

    /**
     * True while a send runs; compareAndSet claims it, so a concurrent task gets code 4 with its
     * request and sends nothing.
     */
    public AtomicBoolean sending = new AtomicBoolean(false);

    public static final ReportSender getInstance() {
        return SingletonHolder.instance;
    }


    public void sendReport(CSManuPushResultReport req, ReportCallback callback) {
        ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
            @Override
            public void run() {
                //有上报任务，则直接返回失败
                if (!sending.compareAndSet(false, true)) {
                    if (callback != null) callback.onResult(4, req);
                } else {
                    sending.set(true);
                    // Command 1115 goes out with a fresh SCTokenReport as the response holder.
                    // Code 0 is reported once sendData returns, and sending is cleared after the
                    // callback.
                    SharkSender.sendData(1115, req, new SCTokenReport());
                    if (callback != null) callback.onResult(0, req);
                    sending.set(false);
                }
            }
        });


    }

    /**
     * The field is built when the JVM first initializes this interface on getInstance, giving a
     * lazy single instance without locking.
     */
    private interface SingletonHolder {
        ReportSender instance = new ReportSender();
    }

    private ReportSender() {
    }
}
