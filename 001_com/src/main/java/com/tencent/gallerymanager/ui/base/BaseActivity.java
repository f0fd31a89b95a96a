package com.tencent.gallerymanager.ui.base;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.gallerymanager.util.StatusBarUtil;

public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Status bar setup runs before super.onCreate. Keep that order.
        StatusBarUtil.init(this);
        super.onCreate(savedInstanceState);
    }
}
