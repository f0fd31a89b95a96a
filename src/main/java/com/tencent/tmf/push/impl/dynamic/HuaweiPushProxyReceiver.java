/*
 * Supplies DynamicProxyReceiver with the fully qualified Huawei push receiver class name.
 */
package com.tencent.tmf.push.impl.dynamic;

public class HuaweiPushProxyReceiver extends DynamicProxyReceiver {
    @Override
    protected String getReceiverClassName() {
        return "com.tencent.tmf.push.impl.huawei.HuaweiPushReceiver";
    }
}
