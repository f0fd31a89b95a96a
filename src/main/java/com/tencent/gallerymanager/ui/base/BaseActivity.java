/*
 * Base activity that runs StatusBarUtil.init before the framework's onCreate and owns one Handler
 * bound to the main looper.
 */
package com.tencent.gallerymanager.ui.base;

import androidx.fragment.app.FragmentActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.gallerymanager.util.StatusBarUtil;

public abstract class BaseActivity extends FragmentActivity {
    /**
     * Created with the main looper, so posted tasks run on the UI thread whatever thread posts
     * them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Handler on the main thread, for delayed UI steps of the screen. */
    public Handler getMainHandler() {
        return mainHandler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarUtil.init(this);
        super.onCreate(savedInstanceState);
    }
}
