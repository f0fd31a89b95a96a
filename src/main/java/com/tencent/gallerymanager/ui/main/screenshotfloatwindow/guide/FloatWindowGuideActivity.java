/*
 * Guides the user through turning on the accessibility access that the screenshot floating window
 * needs, offering either a one-key route or a manual route through system settings. initView asks
 * an OemGuide for a Solution and closes at once when access is already on or no route is flagged;
 * otherwise it posts message 1 so refreshUi picks the route from guideState.flags. The open button
 * posts guideType (10 or 30), and handleMessage2 drives everything after that: GuideCallback
 * results arrive as codes 11, 12 and 99, a launched screen triggers the 31 tip dialog, and
 * onStop/onResume detect the user coming back. Code 99 shows the outcome, starts screenshot
 * watching on success and finishes after 500 ms.
 */
package com.tencent.gallerymanager.ui.main.screenshotfloatwindow.guide;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.service.ScreenShotService;
import com.tencent.gallerymanager.service.screenshot.ScreenshotWatcher;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.main.screenshotfloatwindow.guide.solution.BaseGuide;
import com.tencent.gallerymanager.ui.main.screenshotfloatwindow.guide.solution.GuideCallback;
import com.tencent.gallerymanager.ui.main.screenshotfloatwindow.guide.solution.GuideProvider;
import com.tencent.gallerymanager.ui.main.screenshotfloatwindow.guide.solution.OemGuide;
import com.tencent.gallerymanager.ui.main.screenshotfloatwindow.guide.solution.Solution;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.event2.TextEvent;
import common.foundation.platform.app.base.context.AppContextHolder;
import org.greenrobot.eventbus.EventBus;

/**
 * Each GuideCallback method only posts a message code, so the reaction to every presenter result
 * happens in handleMessage2.
 */
public class FloatWindowGuideActivity
        extends BaseFragmentTintBarActivity implements View.OnClickListener, GuideCallback {
    private Resources resources;
    private GuideProvider presenter;
    /**
     * Solution from the presenter; its flags bits choose the route, and reportStep passes it to
     * clearFlag.
     */
    private Solution guideState;
    private TextView openButton;
    private TextView tipsText;
    private ImageView guideImage;
    private Drawable guideDrawable;
    private String actionText;
    private String guideText;
    private String openingText;
    /**
     * Message code posted when the open button is tapped: 10 for one-key, 30 for the origin route,
     * set by the matching setup method.
     */
    private int guideType;
    /**
     * Together with currentStep, stops onResume from rebuilding the UI more than once per attempt:
     * currentStep is the route last started, lastStep the one already refreshed for, and -1 means
     * none yet.
     */
    private int lastStep = -1;
    private int currentStep;
    /**
     * Set true in onStop and cleared at the end of onResume, so onResume only acts when the
     * activity comes back to the front after being hidden, as after the user leaves the launched
     * settings screen.
     */
    private boolean returnedFromSettings = false;
    /**
     * Optional image path from the launching intent; on success it is posted in two TextEvents.
     */
    private String filePath;
    private AccessHelper.TipsWindow accessDialog;
    private View topBar;

    private void setupOriginStyle() {
        // actionText and openingText use the same string here, so the button label stays the same
        // on tap for this route; the picture comes from the presenter rather than a fixed
        // resource.
        guideType = 30;
        guideText = resources.getString(R.string.floating_origin_open_guide);
        actionText = resources.getString(R.string.floating_origin_open_now);
        openingText = resources.getString(R.string.floating_origin_open_now);
        guideDrawable = resources.getDrawable(presenter.getIconRes());
    }

    private void setupOneKeyStyle() {
        guideType = 10;
        guideText = resources.getString(R.string.floating_one_key_open_guide);
        actionText = resources.getString(R.string.floating_guide_open_now);
        openingText = resources.getString(R.string.floating_guide_opening);
        guideDrawable = getResources().getDrawable(R.mipmap.miui_pic1);
    }

    /**
     * The one-key bit is tested first, so it wins when both are set: flags 3 gives the one-key
     * style, flags 1 the origin style. With neither bit, code 99 with arg1 0 is posted, which
     * re-checks access and finishes.
     */
    private void refreshUi() {
        if (guideState == null) return;
        // bit 2: one-key solution, bit 1: launch system settings
        if ((guideState.flags & 2) != 0) {
            setupOneKeyStyle();
        } else if ((guideState.flags & 1) != 0) {
            setupOriginStyle();
        } else {
            handler.sendMessage(handler.obtainMessage(99));
            return;
        }
        guideImage.setBackgroundDrawable(guideDrawable);
        tipsText.setText(guideText);
        openButton.setText(actionText);
        openButton.setEnabled(true);
    }

    private void reportStep(int step) {
        // Hands the step value and the current solution to BaseGuide.clearFlag; refreshUi later
        // reads guideState.flags again.
        BaseGuide.clearFlag(guideState, step);
    }

    private void dismissAccessDialog() {
        if (accessDialog != null) {
            accessDialog.dismiss();
            accessDialog = null;
        }
    }

    private void initView() {
        resources = getResources();
        // Because presenter is set before this check, onDestroy still releases it when the
        // activity finishes here.
        presenter = new OemGuide(this, this);
        if (presenter.isAccessibilityReady()) {
            finish();
            return;
        }
        if (getIntent() != null) {
            // Any Throwable from reading the extra leaves filePath null instead of stopping
            // creation.
            try {
                filePath = getIntent().getStringExtra("path");
            } catch (Throwable ignored) {
            }
        }
        topBar = findViewById(R.id.main_top_bar);
        guideImage = findViewById(R.id.iv_guide);
        tipsText = findViewById(R.id.tv_guide_tips);
        openButton = findViewById(R.id.tv_open);
        openButton.setOnClickListener(this);
        findViewById(R.id.main_title_more_btn).setVisibility(View.GONE);
        findViewById(R.id.main_title_back_btn).setOnClickListener(this);
        ((TextView) findViewById(R.id.main_title_tv)).setText(
                getString(R.string.floating_access_open_guide_title));
        guideState = presenter.getSolution();
        // A null solution or flags 0 leaves no route, so the activity closes. Otherwise step 2
        // goes to clearFlag when no su binary is found, step 4 always does, and only then does
        // message 1 build the UI.
        if (guideState == null || guideState.flags == 0) {
            finish();
        } else {
            if (!RootChecker.getInstance().isRooted()) reportStep(2);
            reportStep(4);
            handler.sendEmptyMessage(1);
            ReportFacade.addItem(80327);
        }
    }

    private void showAccessDialog(String text) {
        // The dialog object is reused while it exists; dismissAccessDialog drops it, so the next
        // call creates a new one.
        if (accessDialog == null) accessDialog = new AccessHelper.TipsWindow();
        accessDialog.show(this, text, -1L, -1, -1);
    }

    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            case 3: // MSG_DISMISS_ACCESS_DIALOG
                dismissAccessDialog();
                break;
            case 30: // TYPE_ORIGIN
                currentStep = msg.what;
                presenter.launchSolution(guideState);
                break;
            case 31: // MSG_ORIGIN_SHOW_DIALOG
                // With no tip text nothing is shown. onLaunchIntent posts this code with arg1 0,
                // so that path gets the manual-guide prefix. Any queued dismissal is removed
                // before a fresh 8 s one is queued, so an older timer can't close the newer dialog
                // early.
                if (!TextUtils.isEmpty(guideState.tipText)) {
                    boolean manualGuide = msg.arg1 == 0;
                    String tip = (manualGuide
                            ? getString(R.string.floating_origin_manual_guide_pre)
                            : getString(R.string.floating_origin_after_access_guide_pre)) +
                            guideState.tipText;
                    dismissAccessDialog();
                    showAccessDialog(tip);
                    handler.removeMessages(3);
                    handler.sendEmptyMessageDelayed(3, 8000L);
                }
                break;
            case 10: // TYPE_ONEKEY
                currentStep = msg.what;
                presenter.executeSolution(guideState);
                // The root tips toast shows only once: the preference defaults to true and is
                // written false before the toast appears.
                if (PrefStore.getInstance().getBoolean("IS_SS_S_F_W_F_T", true)) {
                    PrefStore.getInstance().putBoolean("IS_SS_S_F_W_F_T", false);
                    ToastUtils.showCustomToast(getString(R.string.floating_get_root_tips),
                            Toast.LENGTH_LONG);
                }
                break;
            case 11: // MSG_ONEKEY_SUCCESS
                // Success is forwarded as 99 with arg1 1, which skips the accessibility re-check
                // there.
                Message fallbackMsg = handler.obtainMessage(99, 1, 0);
                handler.sendMessage(fallbackMsg);
                ReportFacade.addItem(80332);
                break;
            case 12: // MSG_ONEKEY_FAILED
                // After a failure the step goes to clearFlag and the UI is rebuilt 500 ms later
                // from the updated flags, which also re-enables the button for another try.
                reportStep(2);
                handler.sendEmptyMessageDelayed(1, 500);
                ReportFacade.addItem(80333);
                break;
            case 99: // MSG_FLOAT_WINDOW_ACCESS_OPEN_STATUS
                dismissAccessDialog();
                // arg1 1 means success is already known; with arg1 0, as from onFallback,
                // refreshUi or onLaunchIntent's error path, access is checked directly.
                boolean success = msg.arg1 == 1;
                if (!success) success = presenter.isAccessibilityReady();
                ToastUtils.showCustomToast(success
                                ? getString(R.string.floating_open_success)
                                : getString(R.string.floating_open_fail),
                        Toast.LENGTH_LONG);
                if (success) {
                    ScreenshotWatcher.setEnabled(true);
                    ScreenShotService.startScreenShot(AppContextHolder.appContext);
                    // When the intent carried a path, it is posted twice on the default EventBus,
                    // as TextEvent types 1 and 4.
                    if (!TextUtils.isEmpty(filePath)) {
                        TextEvent event = new TextEvent(1);
                        event.message = filePath;
                        EventBus.getDefault().post(event);
                        TextEvent event2 = new TextEvent(4);
                        event2.message = filePath;
                        EventBus.getDefault().post(event2);
                    }
                }
                // The per-route report fires only for the origin route, while the overall success
                // or failure report below fires for either route.
                if (currentStep == 30) {
                    if (success) ReportFacade.addItem(80330);
                    else ReportFacade.addItem(80331);
                }
                if (success) ReportFacade.addItem(80334);
                else ReportFacade.addItem(80335);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 500);
                break;
            case 1:
                refreshUi();
                break;
        }
    }

    @Override
    public void onFallback() {
        handler.sendEmptyMessage(99);
    }

    @Override
    public void onFailure() {
        handler.sendEmptyMessage(12);
    }

    @Override
    public void onSuccess() {
        handler.sendEmptyMessage(11);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_title_back_btn:
                finish();
                break;
            case R.id.tv_open:
                // Disabling the button stops a second tap from posting another start while this
                // attempt runs; refreshUi enables it again. lastStep is reset so the next return
                // to the activity refreshes once more.
                openButton.setEnabled(false);
                openButton.setText(openingText);
                lastStep = -1;
                handler.sendEmptyMessage(guideType);
                if (guideType == 10) ReportFacade.addItem(80329);
                else if (guideType == 30) ReportFacade.addItem(80328);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_floatwindow_guide);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        dismissAccessDialog();
        // Acts only after the activity was hidden: if access is now on, success is reported;
        // otherwise the UI is refreshed once per started route. Example: after tapping one-key,
        // currentStep is 10 and lastStep -1, so the first return refreshes and sets lastStep to
        // 10; a second return without another tap does nothing.
        if (returnedFromSettings) {
            if (presenter.isAccessibilityReady())
                handler.sendMessage(handler.obtainMessage(99, 1, 0));
            else if (lastStep != currentStep) {
                lastStep = currentStep;
                handler.sendEmptyMessage(1);
            }
        }
        returnedFromSettings = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        returnedFromSettings = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) presenter.release();
    }

    public static void start(Context context, String path) {
        // Any failure to start the activity is printed and swallowed; an empty path adds no extra.
        try {
            Intent intent = new Intent(context, FloatWindowGuideActivity.class);
            if (!TextUtils.isEmpty(path)) intent.putExtra("path", path);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLaunchIntent(Intent intent) {
        // Called by the presenter with an intent to launch; once it starts, code 31 shows the tip
        // dialog, and if starting throws, 99 with arg1 0 falls back to checking access directly.
        try {
            startActivity(intent);
            handler.sendEmptyMessage(31);
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(99);
        }
    }
}
