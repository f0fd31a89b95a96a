// Stand-in for the push core's notification click target (com.tencent.qqpimsecure.pushcore.ui.NotificationActivity):
// hands the click to the push handler service as event 6 (notification clicked) and 3 (open the content), then closes.
package com.tencent.qqpimsecure.pushcore.ui;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.qqpimsecure.pushcore.api.PushServiceCenter;
import com.tencent.qqpimsecure.pushcore.api.handle.IHandleBase;
import com.tencent.qqpimsecure.pushcore.api.handle.PushBundle;

public class NotificationActivity extends Activity {
    public static final String KEY_PUSH_BUNDLE = "key_push_bundle";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getIntent() == null ? null : getIntent().getBundleExtra(KEY_PUSH_BUNDLE);
        if (data != null) {
            data.setClassLoader(getClassLoader());
            PushBundle pushBundle = new PushBundle(data);
            try {
                IHandleBase handler = PushServiceCenter.getInstance().getService(10003);
                handler.handlePushEvent(6, pushBundle.getBusinessId(), pushBundle);
                handler.handlePushEvent(3, pushBundle.getBusinessId(), pushBundle);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
