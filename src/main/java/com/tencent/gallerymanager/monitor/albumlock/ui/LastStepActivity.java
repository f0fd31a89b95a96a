/*
 * Shows a screen asking the user to grant usage access, with a button that opens the system
 * usage-access settings. Each time the screen resumes it checks the grant, and once it is granted
 * it sets result 1 and closes, so coming back from settings ends the flow by itself. The back
 * arrow and the bottom area close it with RESULT_CANCELED.
 */
package com.tencent.gallerymanager.monitor.albumlock.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.business.permission.PermissionSettingsHelper;
import com.tencent.gallerymanager.notification.desktop.permission.UsageAccessChecker;
import com.tencent.gallerymanager.ui.base.BaseActivity;

public class LastStepActivity extends BaseActivity implements View.OnClickListener {

    private View topBar;
    private View bottomBar;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);

        initViews();
        ReportFacade.report(81269);
    }

    protected void initViews() {
        setContentView(R.layout.layout_usagestats_setting);
        findViewById(R.id.button_usage_setting).setOnClickListener(this);
        findViewById(R.id.iv_top_back).setOnClickListener(this);
        topBar = findViewById(R.id.top_bar);
        bottomBar = findViewById(R.id.rl_bottom);
        bottomBar.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs on the first display, so if access is already granted the screen closes
        // at once, with result 1 rather than RESULT_OK.
        if (UsageAccessChecker.isUsageAccessGranted(this)) {
            setResult(1);
            ReportFacade.report(81305);
            finish();
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_top_back:
                // 返回
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.rl_bottom:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.button_usage_setting:
                // 跳转到设置
                PermissionSettingsHelper.openUsageAccessSettings(this);
                // The screen stays open here so that onResume can see the grant when the user
                // returns.
                ReportFacade.report(81304);
                break;
            default:
                break;
        }
    }
}
