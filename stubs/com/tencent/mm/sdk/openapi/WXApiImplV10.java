// Stand-in for the old WeChat open SDK's API object (sign-in/share service, plain): only its lifecycle-callback holder.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXApiImplV10 {
    /** The registered lifecycle callback; none is registered here. */
    static ActivityLifecycleCb activityCb;

    static class ActivityLifecycleCb {
        Context context;
        boolean isForeground;
    }
}
