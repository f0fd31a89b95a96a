/*
 * Opens a 1x1-pixel window in the top-left corner that stays only while the screen is off, since
 * an interactive screen at creation makes it finish at once. The static instance lets a broadcast
 * on the CLOSE_KEEP_ALIVE action finish it from anywhere. The receiver is registered in onCreate
 * and unregistered in onDestroy.
 */
package com.tencent.gallerymanager.monitor.albumlock.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;

public class KeepAliveActivity extends BaseFragmentTintBarActivity {

    private final String TAG = KeepAliveActivity.class.getSimpleName();
    /**
     * Holds the latest created instance, which CloseReceiver finishes.
     */
    public static KeepAliveActivity instance;
    private CloseReceiver closeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = KeepAliveActivity.this;

        // 将当前窗口移动到左上角，且高度宽度为1px
        Window window = getWindow();
        window.setGravity(Gravity.LEFT | Gravity.TOP);

        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.height = 1;
        params.width = 1;

        try {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            // Uses isInteractive on API 20 and later, and the older isScreenOn before that.
            boolean isScreenOn = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? pm.isInteractive() : pm.isScreenOn();
            if (isScreenOn) {
                finish();
            }
        } catch (Throwable e) {

        }

        window.setAttributes(params);

        closeReceiver = new CloseReceiver();
        registerReceiver(this.closeReceiver, new IntentFilter("com.tencent.gallerymanager.CLOSE_KEEP_ALIVE"));
    }

    /**
     * Static, so it holds no activity reference and finishes whichever instance is stored when the
     * broadcast arrives.
     */
    private static class CloseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (instance != null) {
                instance.finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only when it still points here, so a newer instance is not forgotten.
        if (instance == this) instance = null;
        try {
            unregisterReceiver(closeReceiver);
        } catch (Throwable e) {

        }
    }

}
