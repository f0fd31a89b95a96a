/*
 * Walks the user through turning on the floating window permission, using a GuideController for
 * the permission check and guide data and a GuideHandler that receives numbered messages. On
 * creation it finishes at once if permission is already granted or the guide info has no flags;
 * otherwise it posts message 1. The open button sends the current guide mode, 10 for one-key or 30
 * for the origin guide, and controller callbacks become messages 11, 12, 31 or 99. onStop marks
 * the activity as left, and the next onResume re-checks the permission or re-posts message 1.
 */
package com.tencent.gallerymanager.floatwindow.guide;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.floatwindow.guide.controller.DefaultGuideController;
import com.tencent.gallerymanager.floatwindow.guide.controller.GuideCallback;
import com.tencent.gallerymanager.floatwindow.guide.controller.GuideController;
import com.tencent.gallerymanager.floatwindow.guide.controller.GuideInfo;
import com.tencent.gallerymanager.floatwindow.guide.controller.GuideStepHelper;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.base.BaseActivity2;
import com.tencent.gallerymanager.util.DensityUtil;

public class FloatWindowGuideActivity extends BaseActivity2 implements View.OnClickListener, GuideCallback {
    String filePath;
    GuideController guideController;
    GuideInfo guideState;
    int currentMode;
    private int guideMode;
    private Drawable guideDrawable;
    private IntentLauncher intentLauncher;
    private String openingLabel;
    private String buttonLabel;
    private String tips;

    private Resources resources;
    /**
     * Set by every onStop and cleared at the end of every onResume, so it is true only on the
     * first resume after the activity was stopped.
     */
    private boolean resumedFromSettings = false;
    private TextView openButton;
    private TextView tipsView;
    private ImageView guideImage;
    private View topBar;
    Handler handler = new GuideHandler(this);
    /**
     * Holds the currentMode seen at the last resume that re-posted message 1; -1 forces the next
     * such resume to re-post.
     */
    private int lastMode = -1;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_floatwindow_guide);
        initViews();
    }

    private void initViews() {
        this.resources = getResources();
        this.guideController = new DefaultGuideController(this, this);
        this.guideController.init();
        // Finishing here returns before any view is bound, so no later step runs.
        if (this.guideController.isPermissionGranted()) {
            finish();
            return;
        }
        if (getIntent() != null) {
            this.filePath = getIntent().getStringExtra("path");
        }
        this.topBar = findViewById(R.id.main_top_bar);
        this.guideImage = (ImageView) findViewById(R.id.iv_guide);
        this.tipsView = (TextView) findViewById(R.id.tv_guide_tips);
        this.openButton = (TextView) findViewById(R.id.tv_open);
        this.openButton.setOnClickListener(this);
        findViewById(R.id.main_title_more_btn).setVisibility(View.GONE);
        findViewById(R.id.main_title_back_btn).setOnClickListener(this);
        ((TextView) findViewById(R.id.main_title_tv)).setText(getString(R.string.floating_access_open_guide_title));
        setFitsInsets(true);
        this.guideState = this.guideController.getGuideInfo();
        // Flags of 0 mean neither the one-key bit nor the origin bit is set, so there is nothing
        // to show.
        if (this.guideState == null || this.guideState.flags == 0) {
            finish();
            return;
        }
        // Step 2 is applied only while GuideRecord has nothing recorded; step 4 is applied every
        // time.
        if (!GuideRecord.getInstance().isRecorded()) {
            applyGuideStep(2);
        }
        applyGuideStep(4);
        this.handler.sendEmptyMessage(1);
        ReportFacade.report(80327);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any launch still pending from openSettings is cancelled on every resume and the launcher
        // dropped, so the next openSettings builds a new one.
        cancelLaunch();
        // If permission is granted after returning, 99 is sent with arg1 set to 1. If not, message
        // 1 is re-posted only when currentMode differs from lastMode. For example, after a click
        // lastMode is -1, so a currentMode of 30 re-posts once and then matches.
        if (this.resumedFromSettings) {
            if (this.guideController.isPermissionGranted()) {
                this.handler.sendMessage(this.handler.obtainMessage(99, 1, 0));
            } else if (this.lastMode != this.currentMode) {
                this.lastMode = this.currentMode;
                this.handler.sendEmptyMessage(1);
            }
        }
        this.resumedFromSettings = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        this.resumedFromSettings = true;
    }

    private void openSettings(String target) {
        if (this.intentLauncher == null) {
            this.intentLauncher = new IntentLauncher();
        }
        this.intentLauncher.launch(this, target, -1L, -1, -1);
    }

    final void cancelLaunch() {
        if (this.intentLauncher != null) {
            this.intentLauncher.cancel();
            this.intentLauncher = null;
        }
    }

    private void setupOneKeyGuide() {
        this.guideMode = 10;
        this.tips = this.resources.getString(R.string.floating_one_key_open_guide);
        this.buttonLabel = this.resources.getString(R.string.floating_guide_open_now);
        this.openingLabel = this.resources.getString(R.string.floating_guide_opening);
        this.guideDrawable = getResources().getDrawable(R.mipmap.miui_pic1);
    }

    private void setupOriginGuide() {
        this.guideMode = 30;
        this.tips = this.resources.getString(R.string.floating_origin_open_guide);
        this.buttonLabel = this.resources.getString(R.string.floating_origin_open_now);
        this.openingLabel = this.resources.getString(R.string.floating_origin_open_now);
        this.guideDrawable = this.resources.getDrawable(this.guideController.getGuideImageRes());
    }

    final void refreshGuide() {
        if (this.guideState != null) {
            // The one-key bit is checked first, so flags 3 picks mode 10, flags 1 picks mode 30,
            // and flags 4 sends 99 without touching the views.
            if ((this.guideState.flags & 2) != 0) {
                setupOneKeyGuide();
            } else if ((this.guideState.flags & 1) != 0) {
                setupOriginGuide();
            } else {
                this.handler.sendMessage(this.handler.obtainMessage(99));
                return;
            }
            this.guideImage.setBackgroundDrawable(this.guideDrawable);
            this.tipsView.setText(this.tips);
            this.openButton.setText(this.buttonLabel);
            this.openButton.setEnabled(true);
        }
    }

    private void applyGuideStep(int i) {
        GuideStepHelper.apply(this.guideState, i);
    }

    @Override
    protected View getTopInsetView() {
        return this.topBar;
    }

    @Override
    protected void applyTopInset(View view, int i) {
        if (this.topBar != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.topBar.getLayoutParams();
            layoutParams.setMargins(0, i, 0, 0);
            this.topBar.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected View getBottomInsetView() {
        return this.openButton;
    }

    @Override
    protected void applyBottomInset(View view, int i) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.openButton.getLayoutParams();
        // The bottom margin is 20dp, converted by dip2px, plus the inset, so the button keeps the
        // same gap above whatever the inset covers.
        layoutParams.bottomMargin = DensityUtil.dip2px(this, 20.0f) + i;
        this.openButton.setLayoutParams(layoutParams);
        this.openButton.requestLayout();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_open) {
            // Disabling the button stops repeated clicks from sending the mode message again until
            // refreshGuide enables it.
            this.openButton.setEnabled(false);
            this.openButton.setText(this.openingLabel);
            // Resetting lastMode makes the next resume without permission re-post message 1.
            this.lastMode = -1;
            this.handler.sendEmptyMessage(this.guideMode);
            if (this.guideMode == 10) {
                ReportFacade.report(80329);
            } else if (this.guideMode == 30) {
                ReportFacade.report(80328);
            }
        } else if (id == R.id.main_title_back_btn) {
            finish();
        }
    }

    @Override
    public void onOneKeyOpenSucceeded() {
        this.handler.sendEmptyMessage(11);
    }

    @Override
    public void onOneKeyOpenFailed() {
        this.handler.sendEmptyMessage(12);
    }

    @Override
    public void onStartGuideIntent(Intent intent) {
        try {
            startActivity(intent);
            // Message 31 is sent only after startActivity succeeds; a failure sends 99 instead.
            this.handler.sendEmptyMessage(31);
        } catch (Exception e) {
            e.printStackTrace();
            this.handler.sendEmptyMessage(99);
        }
    }

    @Override
    public void onGuideFinished() {
        this.handler.sendEmptyMessage(99);
    }

    public static void startGuide(Context context, String path) {
        try {
            // Unlike DeskGuideActivity's launchers, no task flags are set, and any exception from
            // startActivity is only printed.
            Intent intent = new Intent(context, FloatWindowGuideActivity.class);
            if (!TextUtils.isEmpty(path)) {
                intent.putExtra("path", path);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
