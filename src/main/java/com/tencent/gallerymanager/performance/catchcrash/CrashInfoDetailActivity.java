package com.tencent.gallerymanager.performance.catchcrash;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.tencent.gallerymanager.R;

/**
 * Shows the crash CrashHandler caught (extra "crash_model"); without one, a note that there is none.
 */
public class CrashInfoDetailActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(CrashHandler.theme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crash_info_detail);
        TextView detail = findViewById(R.id.tv_crash_detail);
        Object model = getIntent().getSerializableExtra("crash_model");
        if (model instanceof CrashModel) {
            detail.setText(((CrashModel) model).describe());
        } else {
            detail.setText(R.string.crash_info_none);
        }
    }
}
