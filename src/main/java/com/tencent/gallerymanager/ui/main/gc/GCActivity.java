/*
 * Finishes at once on creation and then asks the Java runtime to run garbage collection, showing
 * no UI.
 */
package com.tencent.gallerymanager.ui.main.gc;

import android.app.Activity;
import android.os.Bundle;

/**
 * 手动触发GC的入口
 */
public class GCActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
        Runtime.getRuntime().gc();
    }
}
