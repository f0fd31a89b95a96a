/*
 * Shows the About screen: the app version, a support credit rendered from HTML, and a button that
 * opens the customer agreement in SecureWebViewActivity. onCreate builds the views, fills in the
 * version text and turns on immersive mode, while the base class positions the title and bottom
 * bars through the margin hooks. When the screen is launched with extra_new_version set to 1, it
 * also schedules a delayed VersionPopupRunnable.
 */
package com.tencent.gallerymanager.ui.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.foundation.platform.app.base.context.AppContextHolder;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.SecureWebViewActivity;
import com.tencent.gallerymanager.ui.base.BaseActivity2;
import com.tencent.gallerymanager.util.AppInfoUtil;
import com.tencent.wscl.common.log.Logger;

/**
 * 关于界面
 *
 */
public class AboutActivity extends BaseActivity2 implements View.OnClickListener {

    private View protocolButton;
    private View titleBackView;
    private View bottomLayout;
    private TextView utuText;

    /**
     * Ignores topView and moves titleBackView, which is null before initViews. Every margin except
     * the top one is reset to zero.
     */
    @Override
    protected void adjustTopMargin(View topView, int topMargin) {
        if (titleBackView != null) {
            RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) titleBackView.getLayoutParams();
            mParams.setMargins(0, topMargin, 0, 0);
            titleBackView.setLayoutParams(mParams);
        }
    }

    /**
     * Adds the inset to bottomLayout's current bottom margin, so repeated calls accumulate: two 48
     * px calls take it from 0 to 48 to 96 px.
     */
    @Override
    protected void adjustBottomMargin(View bottomView, int bottomMargin) {
        if (bottomLayout != null) {
            RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
            mParams.setMargins(0, 0, 0, mParams.bottomMargin + bottomMargin);
            bottomLayout.setLayoutParams(mParams);
        }
    }

    @Override
    protected View getTopBarView() {
        return titleBackView;
    }

    @Override
    protected View getBottomBarView() {
        return bottomLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.info("AboutActivity", "onCreate");
        super.onCreate(savedInstanceState);
        initViews();
        showVersion();
        setImmersive(true);
    }

    protected void initViews() {
        final Intent intent = getIntent();
        if (intent != null) {
            int newVersionFlag = intent.getIntExtra("extra_new_version", 0);
            // Only the value 1 triggers the popup, and a missing extra reads as 0. The runnable is
            // posted before setContentView but runs one second later on the main looper, after the
            // layout is set.
            if (1 == newVersionFlag) {
                // 延迟显示新版本提示
                Handler handler = new Handler();
                handler.postDelayed(new VersionPopupRunnable(this, this), 1000);
            }
        }
        setContentView(R.layout.layout_about);

        bottomLayout = findViewById(R.id.about_bottom_layout);
        protocolButton = findViewById(R.id.about_btn_text);
        protocolButton.setOnClickListener(this);
        titleBackView = findViewById(R.id.about_select_title_back);
        titleBackView.setOnClickListener(new BackClickListener(this));
        utuText = (TextView) findViewById(R.id.utu_tv);
        // The string resource is parsed as HTML, so its markup is rendered rather than shown as
        // raw text.
        utuText.setText(Html.fromHtml(getString(R.string.str_support_by_utu)));
    }

    private void showVersion() {
        String versionName = AppInfoUtil.getVersionName(AppContextHolder.appContext);

        String versionStr = "";
        // A null or empty version name leaves the label blank instead of showing the prefix alone.
        if (!TextUtils.isEmpty(versionName)) {
            versionStr = getString(R.string.more_string_version_show) + versionName;
        }
        TextView versionText = (TextView) findViewById(R.id.about_version_text);
        versionText.setText(versionStr);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && !isFinishing()) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only the agreement button is handled and other ids are ignored. It passes 1, the agreement
     * title and the agreement page address to SecureWebViewActivity.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.about_btn_text:// 客户协议
                SecureWebViewActivity.start4(AboutActivity.this, 1, getString(R.string.about_string_customer_protocol), "http://misc.example/g/agreement/index.jsp?id=30");
                break;
        }
    }
}
