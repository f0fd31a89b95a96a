/*
 * Formats one semicolon-separated line of online-time and app-setup figures, together with the
 * device model and the SDK and OS version. The fields are in a fixed order, and whatever reads the
 * line depends on that order.
 */
package com.tencent.gallerymanager.report.log;

import com.tencent.gallerymanager.util.DeviceInfo2;

import com.tencent.gallerymanager.net.device.DeviceInfoUtil;

public class ReportLineBuilder {
    public static String buildReportLine(String os,
                                         int productId,
                                         int targetId,
                                         int onlineCount,
                                         long avgOnlineTime,
                                         long totalOnlineTime,
                                         int newCyUserCount,
                                         boolean newDevice,
                                         long waitTimeBeforeOnlineReport,
                                         int appCount,
                                         long totalSetAppItem,
                                         int rate) {
        StringBuilder sb = new StringBuilder();
        sb.append(os);
        sb.append(";");
        sb.append(productId);
        sb.append(";");
        sb.append(targetId);
        sb.append(";");
        sb.append(onlineCount);
        sb.append(";");
        // Time inputs are divided by 1000.0F and written as floats, so 1500 becomes 1.5.
        sb.append(avgOnlineTime / 1000.0F);
        sb.append(";");
        final float totalOnlineS = totalOnlineTime / 1000.0F;
        sb.append(totalOnlineS);
        sb.append(";");
        // This average is written as 0.0 when onlineCount is zero or negative, which avoids
        // dividing by zero: totalOnlineTime 6000 with onlineCount 3 writes 6.0 and then 2.0.
        sb.append(onlineCount > 0 ? totalOnlineS / onlineCount : 0.0F);
        sb.append(";");
        sb.append(DeviceInfo2.getModel());
        sb.append(";");
        // SDK level and OS release are joined by '-' so they stay in one ';' field.
        sb.append(android.os.Build.VERSION.SDK_INT).append("-").append(DeviceInfoUtil.getBuildRelease());
        sb.append(";");
        sb.append(newCyUserCount);
        sb.append(";");
        sb.append(newDevice ? 1 : 0);
        sb.append(";");
        final float waitTimeS = waitTimeBeforeOnlineReport / 1000.0F;
        sb.append(waitTimeS);
        sb.append(";");
        final float delayS = (float) (0.033);
        sb.append(delayS);
        sb.append(";");
        sb.append(appCount);
        sb.append(";");
        final float totalSetAppItemS = totalSetAppItem / 1000.0F;
        sb.append(totalSetAppItemS);
        sb.append(";");
        float avgSetAppItemS = 0;
        // The same guard applies to appCount: totalSetAppItem 4000 over 2 apps writes 4.0 and then
        // 2.0, and 0 apps writes 0.0.
        if (appCount > 0) {
            avgSetAppItemS = totalSetAppItemS / appCount;
        }
        sb.append(avgSetAppItemS);
        sb.append(";");
        sb.append(rate);
        String log = "report str:" + sb.toString();
        return sb.toString();
    }
}
