// Stand-in for the OPPO (ColorOS) push SDK's message service (vendor push, not available here): plain, the SDK's callbacks are called directly.
package com.coloros.mcssdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.coloros.mcssdk.e.a_2;
import com.coloros.mcssdk.e.b_2;
import com.coloros.mcssdk.e.d_2;

public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** command message (register results and the like) */
    public void a(Context context, b_2 commandMessage) {
    }

    /** app message */
    public void a(Context context, a_2 appMessage) {
    }

    /** pass-through data message */
    public void a(Context context, d_2 sptDataMessage) {
    }
}
