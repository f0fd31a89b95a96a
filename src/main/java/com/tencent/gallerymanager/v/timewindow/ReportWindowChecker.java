/*
 * Starts or stops MonitorSwitch depending on whether the current time, in epoch seconds, falls
 * inside a window read from PrefStore.
 */
package com.tencent.gallerymanager.v.timewindow;

import com.tencent.gallerymanager.prefs.PrefStore;

import common.foundation.platform.app.base.context.AppContextHolder;
import common.framework.monitor.api.MonitorSwitch;

/**
 * 按时间窗口启停监控。
 * A_MO_SR_T: 窗口开始时间（秒级时间戳）
 * A_MO_SP_T: 窗口结束时间（秒级时间戳）
 */
public class ReportWindowChecker {
    public void runIfInWindow() {
        final int startReportTime = PrefStore.getInstance().getInt("A_MO_SR_T", 0);
        final int stopReportTime = PrefStore.getInstance().getInt("A_MO_SP_T", 0);
        final int now = (int) (System.currentTimeMillis() / 1000L);

        // The window includes its start and excludes its end. With both keys at their default 0,
        // now is past the end, so monitoring stops.
        if (startReportTime > now || now >= stopReportTime) {
            // 当前不在窗口内
            MonitorSwitch.stop();
            return;
        }

        // 当前在窗口内
        MonitorSwitch.start(AppContextHolder.appContext);
    }
}
