/*
 * Walks the user through setting an unlock pattern in two steps: draw it, then draw it again to
 * confirm. The pattern view's listener drives a small state machine made of state, savedPath and
 * pendingState. After each finished drawing, postClearPattern schedules a runnable that clears the
 * grid and, through MSG_RESTORE_STATE on the handler, moves to the pending step. When the two
 * drawings match, the path goes into resultBundle and into the show screen's static holder, and
 * saveAndFinish hands the bundle to PasswordManager. Intent extras read in initData choose the
 * title, tip and sync note, and on each resume a guide screen may be launched first.
 */
package com.tencent.gallerymanager.password.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cloud.CloudSyncManager;
import com.tencent.gallerymanager.password.util.PasswordUtil;
import com.tencent.gallerymanager.password.manager.PasswordManager;
import com.tencent.gallerymanager.password.view.LockPatternView;
import com.tencent.gallerymanager.service.AppInstallChecker;
import com.tencent.qqpimsecure.uilib.components.QTextView;
import com.tencent.qqpimsecure.uilib.frame.UIActivity;
import com.tencent.tmsecure.log.DebugLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PrivacyPatternPasswordSettingActivity extends UIActivity {
    /* 标题文本区 */
    private ImageButton backButton;
    private QTextView titleText;

    /* 风格带信息区 */
    private QTextView tipText;
    private QTextView syncText;
    private ImageView stepImage;

    /*解锁图案区*/
    private LockPatternView patternView;

    /** 初始化第一次手势输入 */
    private final int STEP_DRAW_FIRST = 101;
    /** 再次确认 */
    private final int STEP_REDRAW = 103;

    /** 当前动作状态 **/
    private int state;
    //保存第一次划的密码
    private LinkedList<Integer> savedPath = new LinkedList<Integer>();

    private LayoutInflater layoutInflater;
    private Intent intent;
    private int loginAction;
    private int loginType;
    private boolean syncSetting;

    private PasswordManager passwordManager;
    private Bundle resultBundle;

    /**
     * Step to enter once the delayed clear runs; -1 means none, and then MSG_RESTORE_STATE leaves
     * the step alone. Every postClearPattern call sets it, so after the first drawing it is never
     * -1 again.
     */
    private int pendingState = -1;
    /**
     * The grid is cleared first and MSG_RESTORE_STATE is posted second, so the step switch happens
     * through the handler only after the grid is empty.
     */
    private Runnable clearPatternRunnable = new Runnable() {
        @Override
        public void run() {
            patternView.clearPattern();
            mHandler.sendEmptyMessage(MSG_RESTORE_STATE);
        }
    };

    private LockPatternView.PatternListener patternListener = new LockPatternView.PatternListener() {
        @Override
        public void onPatternStart() {
            // A new drawing cancels any pending clear, so the grid is not wiped and the step not
            // switched while the finger is down.
            patternView.removeCallbacks(clearPatternRunnable);
            tipText.setText(R.string.psw_setting_release_finger);
            tipText.setTextAppearance(getActivity(), R.style.f22_white_s);
        }

        @Override
        public void onPatternCleared() {
            patternView.removeCallbacks(clearPatternRunnable);
        }

        @Override
        public void onPatternDetected(List<LockPatternView.PatternCell> pattern) {
            LinkedList<Integer> tempPath = patternView.getCurrentPath();
            // Paths shorter than four cells are rejected in either step and send the user back to
            // the first drawing after 500 ms. For example, a three-cell path during confirmation
            // returns to step one rather than being compared.
            if (tempPath.size() < 4) {
                tipText.setText(R.string.psw_setting_atleast_four_point);
                tipText.setTextAppearance(getActivity(), R.style.f22_red);
                patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                postClearPattern(500, STEP_DRAW_FIRST);
            } else if (state == STEP_DRAW_FIRST) {
                savedPath.clear();
                // The list returned by getCurrentPath is kept as the first pattern, and the
                // confirmation drawing is compared against it.
                savedPath = tempPath;
                patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                postClearPattern(500, STEP_REDRAW);
            } else if (state == STEP_REDRAW) {
                // validInput compares the current drawing with the saved first path.
                if (patternView.validInput(savedPath)) {
                    tipText.setText(R.string.psw_setting_success);
                    // The confirmed path goes to the show screen's static holder, and a copy goes
                    // into resultBundle as an ArrayList, the type putIntegerArrayList requires.
                    PrivacyPatternPasswordShowActivity.setShowPattern(tempPath);
                    resultBundle.putIntegerArrayList("privacy_checker_patter_path", new ArrayList<Integer>(patternView.getCurrentPath()));
                    saveAndFinish();
                } else {
                    tipText.setText(R.string.psw_setting_draw_different);
                    tipText.setTextAppearance(getActivity(), R.style.f22_red);
                    patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    postClearPattern(500, STEP_DRAW_FIRST);
                    // On a mismatch the saved path is emptied and the manager is told. After the
                    // 500 ms clear, the user starts again from step one.
                    savedPath.clear();
                    passwordManager.notifyMismatch();
                }
            }
        }
    };

    private final int MSG_RESTORE_STATE = 1;
    private final int MSG_SAVE = 2;
    private final int MSG_GUIDE = 3;
    /**
     * Created on the activity's thread, so its messages run there. MSG_RESTORE_STATE completes a
     * delayed clear, and MSG_GUIDE may open the guide screen.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RESTORE_STATE:
                    if (pendingState != -1) {
                        setStep(pendingState);
                    }
                    break;

                case MSG_GUIDE:
                    // The guide opens when either check fails. STEP_DRAW_FIRST doubles as its
                    // request code, so onActivityResult matches the result as 101.
                    if (!AppInstallChecker.getInstance().isInstalled() || !CloudSyncManager.getInstance(null).isReady()) {
                        Intent intent_local = new Intent(getActivity(), PrivacyGuideActivity.class);
                        startActivityForResult(intent_local, STEP_DRAW_FIRST);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        DebugLog.d("PrivacyPatternPasswordSettingActivity", "startActivityForResult ---> requestCode:" + STEP_DRAW_FIRST);
                    }
                    break;

                case MSG_SAVE:
                    saveAndFinish();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.psw_privacy_pattern_set);

        // initData must run before initView, because initView inflates its views with the
        // layoutInflater that initData creates.
        initData();
        initView();
        setStep(STEP_DRAW_FIRST);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.d("PrivacyPatternPasswordSettingActivity", "onActivityResult ---> requestCode:" + requestCode + ",resultCode:" + resultCode);
        // This is the result from the guide screen. Any result other than RESULT_OK closes this
        // screen too, while success turns on the sync note and refreshes the texts.
        if (requestCode == STEP_DRAW_FIRST) {
            if (resultCode != Activity.RESULT_OK) {
                finish();
            } else {
                syncSetting = true;
                updateTitle();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, so returning from the guide runs the checks again.
        mHandler.sendEmptyMessage(MSG_GUIDE);
        updateTitle();
        patternView.clearPattern();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private Activity getActivity() {
        return this;
    }

    private void initData() {
        layoutInflater = LayoutInflater.from(getActivity());

        passwordManager = PasswordManager.getInstance(getActivity());
        resultBundle = new Bundle();
        intent = getIntent();
        if (intent != null) {
            loginAction = intent.getIntExtra("key_login_action", -1);
            loginType = intent.getIntExtra("key_login_type", -1);
            syncSetting = intent.getBooleanExtra("privacy_checker_setting_sync", false);
            // A key_login_from of 1 triggers extra handling in PasswordUtil; any other value,
            // including a missing extra read as 0, skips it.
            if(intent.getIntExtra("key_login_from", 0) == 1){
                PasswordUtil.handleLoginFrom(getActivity());
            }
        }
    }

    private void initView() {
        patternView = (LockPatternView) findViewById(R.id.patternOutputView);
        patternView.setOnPatternListener(patternListener);

        // The bar and header are inflated without a parent and handed to the pattern view to
        // place. Their child widgets are looked up from these views, not from the activity layout.
        View barView = layoutInflater.inflate(R.layout.psw_layout_bar, null);
        View headerView = layoutInflater.inflate(R.layout.psw_privacy_pattern_setting_header, null);
        patternView.setBarView(barView);
        patternView.setHeaderView(headerView);
        titleText = (QTextView) barView.findViewById(R.id.qtvBarTitle);
        backButton = (ImageButton) barView.findViewById(R.id.ibBarBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        tipText = (QTextView) headerView.findViewById(R.id.qtvHeaderTip);
        syncText = (QTextView) headerView.findViewById(R.id.qtvHeaderSync);
        stepImage = (ImageView) headerView.findViewById(R.id.ivStepTip);

        tipText.setText(R.string.psw_setting_header_tip);
    }

    private void updateTitle() {
        // Action 1 shows the open title; every other value, including the -1 default, shows the
        // change title.
        switch (loginAction) {
            case 1: {
                titleText.setText(R.string.psw_setting_open_title);
                break;
            }
            case 2:
            case 3:
            case 4:
            case 5: {
                titleText.setText(R.string.psw_setting_change_title);
                break;
            }
            default: {
                titleText.setText(R.string.psw_setting_change_title);
                break;
            }
        }
        if (loginType == 1) {
            tipText.setText(R.string.psw_setting_tip_from_privacyspace);
        }
        // With sync on, actions 1 and 4 get the initial-sync text and all others get the change
        // text. The note is only ever made visible here, never hidden.
        if (syncSetting) {
            if (loginAction == 1 || loginAction == 4) {
                syncText.setText(R.string.psw_setting_header_sync_init);
            } else {
                syncText.setText(R.string.psw_setting_header_sync_change);
            }
            syncText.setVisibility(View.VISIBLE);
        }
    }

    private void postClearPattern(long time, int nextState) {
        // Removing the pending runnable first keeps at most one clear queued, so a later call
        // replaces the earlier delay and next step.
        patternView.removeCallbacks(clearPatternRunnable);
        pendingState = nextState;
        patternView.postDelayed(clearPatternRunnable, time);
    }

    private void setStep(int state) {
        // The pattern listener reads state to tell whether a drawing is the first one or the
        // confirmation.
        this.state = state;
        switch (state) {
            case STEP_DRAW_FIRST:
                patternView.enableInput();
                stepImage.setImageResource(R.drawable.content_privacy_step_1);
                break;

            case STEP_REDRAW:
                patternView.enableInput();
                tipText.setText(R.string.psw_setting_redraw);
                stepImage.setImageResource(R.drawable.content_privacy_step_2);
                break;
        }
    }

    private void saveAndFinish() {
        // The sync flag joins the bundle that already holds the pattern path, so the manager
        // receives both.
        resultBundle.putBoolean("privacy_checker_setting_sync", syncSetting);
        passwordManager.notifyResult(resultBundle);

        finish();
        overridePendingTransition(0, R.anim.on_screen_hint_exit_fast);
    }

    private void goBack() {
        // The manager hears of the cancel before the screen finishes. The slide animation applies
        // only when loginType is 1.
        passwordManager.notifyCancel();
        finish();
        if (loginType == 1) {
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed through goBack, so a back press always reports a cancel.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
