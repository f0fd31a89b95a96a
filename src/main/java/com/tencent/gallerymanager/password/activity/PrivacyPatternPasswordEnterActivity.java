/*
 * Screen where the user draws a lock pattern to unlock. The drawn path is turned into a string and
 * compared with the safe password passed in the launching intent. On a match the path is handed to
 * PrivacyPatternPasswordShowActivity and an unlock animation plays; when it ends, the screen
 * finishes and calls passwordManager.onUnlocked. A mismatch shows the wrong state, clears the
 * pattern after 500 ms and calls onWrongPattern. Each onResume clears the pattern and posts a
 * check that opens PrivacyGuideActivity with request code 100 when the app is not installed or no
 * session is logged in; any result other than RESULT_OK there makes this screen exit through
 * onCancel.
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
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.secure.CloudSyncManager;
import com.tencent.gallerymanager.password.util.PasswordUtil;
import com.tencent.gallerymanager.password.manager.PasswordManager;
import com.tencent.gallerymanager.password.view.LockPatternView;
import com.tencent.gallerymanager.service.AppInstallChecker;
import com.tencent.qqpimsecure.uilib.components.QTextView;
import com.tencent.tmsecure.log.DebugLog;

import java.util.LinkedList;
import java.util.List;

public class PrivacyPatternPasswordEnterActivity extends Activity {
    private PasswordManager passwordManager;
    private LayoutInflater inflater;
    private Intent intent;

    private LockPatternView patternView;
    private ImageButton backButton;
    private ImageView lockIcon;
    private QTextView barTitle;
    private QTextView headerTip;
    private QTextView forgetText;

    /**
     * Path read from the view when a pattern is detected; the same list is handed to the show
     * screen on success.
     */
    private LinkedList<Integer> currentPath;
    /**
     * From extra key_login_type, default -1. Values 1 and 2 choose the bar title in refreshHeader,
     * and 1 also chooses the slide-up exit animation.
     */
    private int loginType;
    /**
     * From extra key_login_event, default 1. A value of 2 switches the header tip to
     * psw_enter_different.
     */
    private int loginEvent;
    /**
     * Compared for exact equality with the drawn pattern string; if the extra is missing, no drawn
     * pattern can match it.
     */
    private String safePassword;
    /**
     * Controls only whether the forget link is visible.
     */
    private String safeQq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.psw_privacy_pattern_enter);

        initData();
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.d("PrivacyPatternPasswordEnterActivity", "onActivityResult ---> requestCode:" + requestCode + ",resultCode:" + resultCode);
        // 100 is the request code used by the msgCheckGuide branch. Leaving the guide with
        // anything but RESULT_OK, including pressing back, also closes this screen and calls
        // onCancel.
        if (requestCode == 100) {
            if (resultCode != RESULT_OK) {
                exit();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.patternView.clearPattern();
        // The install/login check is posted through mHandler, so any guide launch happens after
        // onResume returns. It repeats on every resume, including the return from the guide.
        this.refreshHeader();

        // 未安装或未登录时进入引导页
        mHandler.sendEmptyMessage(msgCheckGuide);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private Activity getActivity() {
        return this;
    }

    /**
     * Message codes for mHandler. msgResetPattern is sent by clearPatternTask and needs no further
     * work in the handler.
     */
    private final int msgResetPattern = 1;
    private final int msgShowPattern = 2;
    private final int msgCheckGuide = 3;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case msgResetPattern:
                    break;
                case msgShowPattern:
                    startUnlockAnimation();
                    break;
                case msgCheckGuide:
                    // The guide opens if either check fails; when the app is installed and a
                    // session is logged in, nothing happens.
                    if (!AppInstallChecker.getInstance().isInstalled() || !CloudSyncManager.getInstance(null).isLoggedIn()) {
                        Intent intent = new Intent(getActivity(), PrivacyGuideActivity.class);
                        startActivityForResult(intent, 100);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        DebugLog.d("PrivacyPatternPasswordEnterActivity", "startActivityForResult ---> requestCode:100");
                    }
                    break;
            }
        }
    };

    private void initData() {
        this.passwordManager = PasswordManager.getInstance(getActivity());
        this.inflater = LayoutInflater.from(getActivity());
        this.intent = getIntent();

        if (this.intent != null) {
            this.loginType = this.intent.getIntExtra("key_login_type", -1);
            this.loginEvent = this.intent.getIntExtra("key_login_event", 1);
            this.safePassword = this.intent.getStringExtra("privacy_checker_file_safe_password");
            this.safeQq = this.intent.getStringExtra("privacy_checker_safe_qq");

            // Only key_login_from == 1 runs PasswordUtil.prepareEntry; the default 0 skips it.
            int loginFrom = this.intent.getIntExtra("key_login_from", 0);
            if (loginFrom == 1) {
                PasswordUtil.prepareEntry(getActivity());
            }
        }
    }

    private void initViews() {
        // Bar, header and footer are inflated without a parent and given to LockPatternView to
        // place. Their child views are therefore found in these inflated trees, not through the
        // activity's findViewById.
        View bar = this.inflater.inflate(R.layout.psw_layout_bar, null);
        View header = this.inflater.inflate(R.layout.psw_privacy_pattern_header, null);
        View footer = this.inflater.inflate(R.layout.psw_privacy_pattern_footer, null);

        this.patternView = (LockPatternView) this.findViewById(R.id.patternOutputView);
        this.patternView.setOnPatternListener(this.patternListener);
        this.patternView.setBarView(bar);
        this.patternView.setHeaderView(header);
        this.patternView.setFooterView(footer);

        this.lockIcon = (ImageView) header.findViewById(R.id.ivHeaderLockicon);
        this.headerTip = (QTextView) header.findViewById(R.id.qtvHeaderTip);
        this.headerTip.setText(R.string.psw_enter_draw_to_unlock);

        this.forgetText = (QTextView) footer.findViewById(R.id.tv_forget);

        this.barTitle = (QTextView) bar.findViewById(R.id.qtvBarTitle);
        this.backButton = (ImageButton) bar.findViewById(R.id.ibBarBack);
        this.barTitle.setText(R.string.psw_enter_bar_title);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exit();
            }
        });

        this.initForgetButton();
    }

    /**
     * loginType 1 or 2 replaces the bar title, and any other value keeps the one set in initViews.
     * loginEvent 2 then replaces the header tip, independent of loginType.
     */
    private void refreshHeader() {
        switch (this.loginType) {
            case 1:
                barTitle.setText(R.string.psw_enter_bar_title);
                break;
            case 2:
                barTitle.setText(R.string.psw_show_title_settings);
                break;
            default:
                break;
        } if (this.loginEvent == 2) {
            headerTip.setText(R.string.psw_enter_different);
        }
    }

    private void initForgetButton() {
        // INVISIBLE keeps the link's space in the footer even when there is no safeQq.
        this.forgetText.setVisibility(PasswordUtil.isNotEmpty(this.safeQq) ? View.VISIBLE : View.INVISIBLE);
        this.forgetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike exit, this finishes without onCancel and hands over to
                // passwordManager.switchMode(2).
                finish();
                passwordManager.switchMode(2);
            }
        });
    }

    private LockPatternView.PatternListener patternListener = new LockPatternView.PatternListener() {
        @Override
        public void onPatternStart() {
            // A new stroke restores the normal tip style after a wrong attempt turned it red. It
            // also cancels the pending clear so that the clear cannot wipe the stroke being drawn.
            headerTip.setTextAppearance(getActivity(), R.style.f22_white_s);
            patternView.removeCallbacks(clearPatternTask);
        }

        @Override
        public void onPatternCleared() {
            patternView.removeCallbacks(clearPatternTask);
        }

        @Override
        public void onPatternDetected(List<LockPatternView.PatternCell> pattern) {
            currentPath = patternView.getCurrentPath();
            // patternToString turns the path into the same string form as the safePassword extra,
            // and equality must be exact.
            if(PasswordUtil.patternToString(currentPath).equals(safePassword)) {
                headerTip.setText(R.string.psw_enter_header_right);
                // The path is handed to the show screen through its static setter before
                // startUnlockAnimation clears the view.
                PrivacyPatternPasswordShowActivity.setShowPattern(currentPath);

                startUnlockAnimation();
                return;
            }

            // Wrong attempt: red pattern, red tip, wrong icon, and a clear scheduled 500 ms later,
            // all before PasswordManager is told.
            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            showWrongPattern();

            headerTip.setTextAppearance(getActivity(), R.style.f22_red);
            headerTip.setText(R.string.psw_enter_header_wrong);
            lockIcon.setImageResource(R.drawable.drawing_icon_wrong);

            passwordManager.onWrongPattern();
        }
    };

    private Runnable clearPatternTask = new Runnable() {
        @Override
        public void run() {
            patternView.clearPattern();

            mHandler.sendEmptyMessage(msgResetPattern);
        }
    };

    private void startUnlockAnimation() {
        patternView.clearPattern();
        patternView.startAnim(new UnlockAnimationListener());
    }

    /**
     * Removing the pending clear first keeps only one queued, so each wrong attempt gets a full
     * 500 ms before the pattern is wiped.
     */
    private void showWrongPattern() {
        patternView.removeCallbacks(clearPatternTask);
        patternView.postDelayed(clearPatternTask, 500);
    }

    /**
     * Finishes and reports a cancel to PasswordManager. The slide-up animation is used only for
     * loginType 1; other types keep the default transition.
     */
    private void exit() {
        finish();

        this.passwordManager.onCancel();

        if(this.loginType == 1) {
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Input stays disabled from the start of the animation, so no second pattern can be detected
     * while it plays. When it ends, the screen finishes and onUnlocked receives a new empty
     * Bundle.
     */
    private class UnlockAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
            patternView.disableInput();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            finish();

            Bundle resultData = new Bundle();
            passwordManager.onUnlocked(resultData);

            // 0 means no enter animation for the screen underneath; only this screen's exit
            // animation plays.
            overridePendingTransition(0, R.anim.on_screen_hint_exit_fast);
        }
    }
}
