// Stand-in for the vendor-push SDK's Huawei client (com.tencent.ep.pushmanu.impl.vendor.huawei.HuaweiPushClient): no HMS
// here, so registration fails at once like the other clients do on an unsupported phone.
package com.tencent.ep.pushmanu.impl.vendor.huawei;

import android.content.Context;

import com.tencent.ep.pushmanu.impl.report.EventReportHelper;
import com.tencent.ep.pushmanu.impl.vendor.ManufacturePushClient;

public class HuaweiPushClient extends ManufacturePushClient {
    @Override
    public void onManufactureInit(Context context) {
        onRegisterFailed(101L, "Not support huawei push");
        EventReportHelper.getInstance().reportInitState(false, "huawei not support");
    }
}
