/*
 * Builds a report tag from the app's version, channel and build number, an optional tid and the
 * source. For source home, tab 2 and an empty tid, the tag ends -psourcehome-wx. A tab other than
 * 1, 2 or 4 leaves a trailing dash.
 */
package vip.pay;

import android.text.TextUtils;

import vip.pay.core.VipManager;

/**
 * 生成支付上报用的来源标记, tab 为 1 或 4 时追加 qq, 为 2 时追加 wx
 */
public class ReportTagBuilder {
    public static String buildSourceTag(String source, int tab, String tid) {
        String tag = "vip_m-midas_android" + "-version" +
                VipManager.getInstance().appInfo.getVersion() +
                "-channel" +
                VipManager.getInstance().appInfo.getChannel() +
                "-build" +
                VipManager.getInstance().appInfo.getBuildNo() +
                (TextUtils.isEmpty(tid) ? "" : "-tid" + tid) +
                "-psource" +
                source + "-";
        if (tab == 4 || tab == 1) {
            tag = tag + "qq";
        } else if (tab == 2) {
            tag = tag + "wx";
        }
        return tag;
    }
}
