// Stand-in for the TMF push SDK's vendor client interface (com.tencent.tmf.push.impl.IManuPushClient).
package com.tencent.tmf.push.impl;

import android.app.Activity;
import android.app.Application;

public interface IManuPushClient {
    void manuInit(Application application);

    void initFirstActivity(Activity activity);
}
