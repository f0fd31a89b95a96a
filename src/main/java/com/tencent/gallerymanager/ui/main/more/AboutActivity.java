/*
 * Shows the about screen: the app version, links to the user agreement and privacy policy pages,
 * and an account-destroy entry behind a login prompt. onCreate calls setupViews first, which may
 * schedule an update prompt and then inflates the layout and wires the click and long-click
 * handlers. showVersion runs after it, because it looks up a view that exists only once the layout
 * is set. Long presses on the logo, the title back button and two text views clear image caches,
 * open the app settings or show an app info dialog.
 */
package com.tencent.gallerymanager.ui.main.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import common.foundation.platform.app.base.context.AppContextHolder;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.business.update.SoftUpdateManager;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.CloudConfigReader;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.main.account.destory.AccountDestroyActivity;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.webview.SecureWebViewActivity;
import com.tencent.gallerymanager.util.AppVersionUtil;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

public class AboutActivity extends BaseFragmentTintBarActivity implements View.OnClickListener {

    private TextView utuText;
    private View aboutBtnText;
    private View privacyBtnText;
    private View titleBackView;
    private View aboutBottomLayout;

    /**
     * When getVersionString returns null or empty, the label is set to an empty string rather than
     * to the prefix alone.
     */
    private void showVersion() {
        String versionName = AppVersionUtil.getVersionString(AppContextHolder.context);
        if (!TextUtils.isEmpty(versionName)) {
            versionName = getString(R.string.more_string_version_show) + versionName;
        } else {
            versionName = "";
        }

        TextView versionText = (TextView) findViewById(R.id.about_version_text);
        versionText.setText(versionName);
    }

    private void closeSelf(View v) {
        this.finish();
    }

    /**
     * Glide's clearMemory must run on the main thread and clearDiskCache off it, so the memory
     * cache is cleared here and the disk cache on a pool thread in clearCacheAndNotify. Returning
     * true consumes the long press, so no click follows it.
     */
    private boolean onCacheLongClick(View v) {
        Glide.get(getApplicationContext()).clearMemory();
        ThreadPoolManager.getInstance().submitLegacyCommon(() ->
                clearCacheAndNotify());
        return true;
    }

    /**
     * Returns false, so the long press is reported as not consumed. onAboutBtnLongClick below
     * behaves the same way.
     */
    private boolean onUtuLongClick(View v) {
        GalleryActionUtils.showAppInfoDialog(AboutActivity.this);
        return false;
    }

    private boolean onAboutBtnLongClick(View v) {
        GalleryActionUtils.showAppInfoDialog(AboutActivity.this);
        return false;
    }

    /**
     * Runs on a pool thread, so the toast is posted back through the activity handler to reach the
     * main thread.
     */
    private void clearCacheAndNotify() {
        Glide.get(getApplicationContext()).clearDiskCache();
        getHandler().post(() ->
                ToastUtils.showBottomTip(GalleryActionUtils.getStringRes(R.string.cleanup_cache),
                        ToastUtils.TipType.TYPE_GREEN));
    }

    protected void setupViews() {
        final Intent intent = getIntent();
        if (intent != null) {
            try {
                // An int extra equal to 1 schedules an optional-update prompt one second later. A
                // missing extra (default 0), any other value or a null intent skips it, and any
                // throwable while reading the extra is swallowed.
                int extra = intent.getIntExtra("extra_new_version", 0);
                if (1 == extra) {
                    final Activity activity = this;
                    // new Handler() binds to the current thread's looper, here the main thread, so
                    // the prompt runs there after the layout has been set below.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SoftUpdateManager.getInstance().promptOptionalUpdate(activity);
                        }
                    }, 1000);
                }
            } catch (Throwable e) {

            }
        }

        setContentView(R.layout.layout_about);

        aboutBottomLayout = findViewById(R.id.about_bottom_layout);
        aboutBtnText = findViewById(R.id.about_btn_text);
        aboutBtnText.setOnClickListener(this);

        privacyBtnText = findViewById(R.id.privacy_btn_text);
        privacyBtnText.setOnClickListener(this);

        findViewById(R.id.tv_about_destroy).setOnClickListener(this);

        findViewById(R.id.about_select_title_back).setOnClickListener(v -> closeSelf(v));

        findViewById(R.id.about_logo).setOnLongClickListener(v -> onCacheLongClick(v));

        // This is the same view that got the finishing click listener above. Its long click opens
        // the app settings and consumes the press.
        titleBackView = findViewById(R.id.about_select_title_back);
        titleBackView.setOnLongClickListener(v -> {
            GalleryActionUtils.openAppSettings();
            return true;
        });

        utuText = (TextView) findViewById(R.id.utu_tv);
        utuText.setOnLongClickListener(v -> onUtuLongClick(v));

        aboutBtnText.setOnLongClickListener(v -> onAboutBtnLongClick(v));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_btn_text:
                // Mode 1 loads the agreement address supplied by cloud config; the privacy case
                // below passes mode 0 with a fixed address.
                SecureWebViewActivity.startBasic(this, 1,
                        getString(R.string.about_string_customer_protocol),
                        CloudConfigReader.getAgreementUrl());
                break;
            case R.id.privacy_btn_text:
                SecureWebViewActivity.startBasic(this, 0,
                        getString(R.string.privacy_politics),
                        "https://privacy.example/document/priview/1c9e9b0957df4ea38825a16da4cfe004");
                break;

            case R.id.tv_about_destroy:
                LoginPrompt prompt = LoginPrompt.fromActivity(this);
                prompt.setTitle("请先登录");
                prompt.setDisplayType(LoginPrompt.DisplayType.TYPE_FULLSCREEN);
                // The callback opens AccountDestroyActivity for both true and false results. The
                // report item below is added as soon as the prompt is shown.
                prompt.show(new LoginCallback() {
                    @Override
                    public void onLoginResult(boolean successful) {
                        AccountDestroyActivity.start(AboutActivity.this);
                    }
                });

                ReportFacade.addItem(83687);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();

        showVersion();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of a Back press (repeat count 0) is consumed, and only while
        // the activity is not already finishing. Repeats and other keys go to the superclass.
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0 && !isFinishing()) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
