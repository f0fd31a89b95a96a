package com.tencent.tab.sdk.core.export.injector.report;

import androidx.annotation.NonNull;

/**
 * 上报能力接口
 */
public interface ITabReport {

    /**
     * 统计能力appkey,不区分渠道
     */
    String BEACON_TUNNEL_APP_KEY = "YOUR_BEACON_APP_KEY";

    /**
     * 统计渠道
     */
    String BEACON_TUNNEL_CHANNEL = "10000000";

    /**
     * 统计版本号
     */
    String BEACON_TUNNEL_VERSION = "3.2.0.9";

    /**
     * 进行信标点上报
     *
     * @param info 信标上报的功能信息
     * @return True代表成功，False代表失败
     */
    boolean reportBeaconEvent(@NonNull TabBeaconReportInfo info);
}
