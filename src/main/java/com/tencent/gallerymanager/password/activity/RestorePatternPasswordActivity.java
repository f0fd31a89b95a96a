/*
 * Asks the user to redraw the stored unlock pattern and, on a match, finishes with RESULT_OK and a
 * "key_restore_finish" extra set to true. The LockPatternView reports drawing events to
 * patternListener. A match plays the view's animation and returns the result when the animation
 * ends. A mismatch shows the Wrong display mode and schedules resetPatternTask, which clears the
 * drawing after 500 ms and, through mHandler, restores the hint text. onCreate loads the stored
 * passwords before initViews, because initViews reads hasSafeguard to decide whether the title
 * bar's other button, which switches to RestorePrivacySafeQQActivity, is shown.
 */
package com.tencent.gallerymanager.password.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.dao.DaoFactory;
import com.tencent.gallerymanager.dao.DataRange;
import com.tencent.gallerymanager.password.util.PasswordUtil;
import com.tencent.gallerymanager.password.view.LockPatternView;
import com.tencent.qqpimsecure.uilib.components.QTextView;
import com.tencent.qqpimsecure.uilib.frame.UIActivity;

import java.util.List;

/**
 * 输入图案
 */

public class RestorePatternPasswordActivity extends UIActivity {
    /**
     * Encoded form of the stored pattern, set once in loadPasswords and compared with
     * PasswordUtil.encodePattern of each drawn path.
     */
    protected String patternPassword;
    private DataRange settings;
    private LayoutInflater inflater;
    private QTextView titleView;
    private ImageButton backButton;
    private ImageButton otherButton;
    private TextView forgetView;
    private TextView messageView;

    private LockPatternView patternView;

    protected String qqPassword;
    /**
     * True only when the stored safeguard account is non-null and non-empty; for example null or
     * "" both give false, which leaves the title bar's other button hidden.
     */
    protected boolean hasSafeguard;

    /**
     * Receives the view's drawing callbacks; a new stroke or a clear cancels any pending
     * resetPatternTask, so a delayed wipe cannot erase a pattern that is being drawn.
     */
    private LockPatternView.PatternListener patternListener = new LockPatternView.PatternListener() {
        @Override
        public void onPatternStart() {
            patternView.removeCallbacks(resetPatternTask);
            // Restores the normal white style, since a previous wrong attempt may have left the
            // message in the red style.
            messageView.setTextAppearance(RestorePatternPasswordActivity.this, R.style.f22_white_s);
        }

        @Override
        public void onPatternCleared() {
            patternView.removeCallbacks(resetPatternTask);
        }

        // Compares the encoding of the view's current path, rather than the pattern argument, with
        // the stored encoding using String.equals.
        @Override
        public void onPatternDetected(List<LockPatternView.PatternCell> pattern) {
            if (PasswordUtil.encodePattern(patternView.getCurrentPath()).equals(patternPassword)) {
                // 密码正确
                messageView.setText(getResources().getString(R.string.pattern_psw_right));
                patternView.clearPattern();
                // Input is disabled as the animation starts so no further attempt can be drawn,
                // and the result is returned only once the animation has finished.
                patternView.startAnim(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        patternView.disableInput();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // 返回恢复成功
                        returnRestoreResult();
                    }
                });
            } else {
                // 密码错误
                patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                // Schedules the wipe of the wrong pattern; the red message set below stays until
                // the reset task's handler message puts the hint back.
                postResetPattern();
                messageView.setTextAppearance(RestorePatternPasswordActivity.this, R.style.f22_red);
                messageView.setText(getResources().getString(R.string.pattern_psw_wrong));
            }
        }
    };

    /**
     * Runs on the UI thread through patternView.postDelayed; it clears the drawing and then sends
     * resetMessage so mHandler restores the hint.
     */
    private Runnable resetPatternTask = new Runnable() {
        @Override
        public void run() {
            patternView.clearPattern();
            mHandler.sendEmptyMessage(resetMessage);
        }
    };

    /**
     * Must be a compile-time constant (final with a literal initializer) because mHandler uses it
     * as a case label.
     */
    private final int resetMessage = 1;

    /**
     * Created as a field when the activity is instantiated, so it is bound to the main thread's
     * looper and handleMessage can change views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case resetMessage:
                    showOldPatternHint();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.restore_privacy_pattern_enter_psw);
        settings = DaoFactory.getPatternSettings();
        inflater = LayoutInflater.from(this);

        // Passwords are loaded first because initViews reads hasSafeguard.
        loadPasswords();
        initViews();
    }

    private void loadPasswords() {
        patternPassword = DaoFactory.getPasswordDao().getPatternPassword();
        qqPassword = DaoFactory.getPasswordDao().getSafeQQ();
        hasSafeguard = qqPassword != null && !qqPassword.equals("");
    }

    private void initViews() {
        View headerView = inflater.inflate(R.layout.restore_privacy_pattern_header_view, null);
        View footerView = inflater.inflate(R.layout.restore_privacy_pattern_footer_view, null);

        patternView = (LockPatternView) findViewById(R.id.patternOutputView);
        patternView.setOnPatternListener(patternListener);
        patternView.setHeaderView(headerView);
        patternView.setFooterView(footerView);
        forgetView = (TextView) findViewById(R.id.tv_forget);

        backButton = (ImageButton) findViewById(R.id.title_bar).findViewById(R.id.ibBarBack);
        titleView = (QTextView) findViewById(R.id.title_bar).findViewById(R.id.qtvBarTitle);
        otherButton = (ImageButton) findViewById(R.id.title_bar).findViewById(R.id.ibBarOther);
        titleView.setText(R.string.pattern_psw);

        // Tactile feedback and stealth mode are only switched on when the stored settings enable
        // them; a false setting leaves the view's default.
        boolean tactileFeedback = settings.isTactileFeedbackEnabled();
        boolean stealth = settings.isStealthMode();

        if (tactileFeedback) {
            patternView.setTactileFeedbackEnabled(true);
        }
        if (stealth) {
            patternView.setInStealthMode(true);
        }

        messageView = (TextView) findViewById(R.id.textView1);
        showOldPatternHint();

        // With a safeguard account present, the title bar's other button opens the account
        // password screen in place of this one.
        if (hasSafeguard) {
            forgetView.setText(getResources().getString(R.string.switch_to_old_psw_safeguard));

            otherButton.setVisibility(View.VISIBLE);
            otherButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSafeQQActivity();
                }
            });
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 隐藏忘记密码
        forgetView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any pattern left drawn when the activity returns to the foreground.
        patternView.clearPattern();
    }

    private void showOldPatternHint() {
        messageView.setText(getResources().getString(R.string.restore_data_use_old_pattern_psw));
        messageView.setTextAppearance(this, R.style.f22_white_s);
    }

    /**
     * FLAG_ACTIVITY_FORWARD_RESULT hands this activity's result target to the new activity, and
     * finish removes this screen, so the caller receives the result set by
     * RestorePrivacySafeQQActivity.
     */
    private void openSafeQQActivity() {
        Intent intent = new Intent(this, RestorePrivacySafeQQActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }

    /**
     * Same result shape as RestorePrivacySafeQQActivity.onRestoreSuccess, so the caller sees one
     * outcome whichever screen succeeded.
     */
    private void returnRestoreResult() {
        Intent intent = new Intent();
        intent.putExtra("key_restore_finish", true);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Cancelling before posting makes repeated wrong attempts restart the 500 ms delay instead of
     * stacking resets; for example, two failures 300 ms apart clear the view 500 ms after the
     * second one.
     */
    private void postResetPattern() {
        patternView.removeCallbacks(resetPatternTask);
        patternView.postDelayed(resetPatternTask, 500);
    }
}
