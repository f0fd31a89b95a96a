/*
 * Checks a typed password against two stored hashes passed in the intent and reports the outcome
 * to PasswordManager. Until the guide returns RESULT_OK, each resume posts a message that launches
 * PrivacyGuideActivity for a result. The launch is skipped while AppInstallChecker reports
 * installed and a cloud sync is running. A non-OK guide result closes this page. The OK button
 * normalizes and hashes the input, then finishes on a match or marks the field in red on a
 * mismatch. A forget link, shown only for a valid safe QQ, records action 2 and closes the page.
 */
package com.tencent.gallerymanager.password.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.a.CloudSyncManager;
import com.tencent.gallerymanager.gallery.c.QqPathChecker;
import com.tencent.gallerymanager.password.a.PasswordHasher;
import com.tencent.gallerymanager.password.a.PasswordSettings;
import com.tencent.gallerymanager.password.a.PasswordUtil;
import com.tencent.gallerymanager.password.b.PasswordManager;
import com.tencent.gallerymanager.service.AppInstallChecker;
import com.tencent.qqpimsecure.uilib.components.QEditText;
import com.tencent.qqpimsecure.uilib.components.QOperationBar;
import com.tencent.qqpimsecure.uilib.components.QTextView;
import com.tencent.qqpimsecure.uilib.components.model.ButtonModel;
import com.tencent.tmsecure.d.DebugLog;

import java.util.LinkedList;

/**
 * 隐私箱验证时进入的页面
 */
public class PrivacyVerifyPasswordActivity extends Activity {
    private ImageButton backButton;
    private QTextView titleText;
    private LinkedList<ButtonModel> buttonList;
    private TextView forgetText;
    private QOperationBar operationBar;
    private ButtonModel okButton;

    private QEditText passwordInput;
    private RelativeLayout barLayout;
    private PasswordManager passwordManager;
    private Intent intent;

    /**
     * When the extras are absent, loginType defaults to -1 and loginEvent to 1.
     */
    private int loginType;
    private int loginEvent;

    /**
     * Stored password hashes from the intent. checkPassword overwrites them with their normalized
     * forms on every call.
     */
    private String filePassword;
    private String secureSpacePassword;
    private String safeQQ;

    private final int mode = 1;

    /**
     * Set once the guide returns RESULT_OK, which stops onResume from launching it again.
     */
    private boolean guideDone;

    /**
     * Passed to PasswordSettings.vibrate, with -1 as the second argument, on every OK press.
     */
    private final long[] vibratePattern = new long[]{
            0, 30, 80};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.privacy_psw_verify);
        intent = getIntent();
        if (intent != null) {
            loginType = intent.getIntExtra("key_login_type", -1);
            loginEvent = intent.getIntExtra("key_login_event", 1);
            filePassword = intent.getStringExtra("privacy_checker_file_safe_password");
            secureSpacePassword = intent.getStringExtra("privacy_checker_secure_space_password");
            safeQQ = intent.getStringExtra("privacy_checker_safe_qq");
            int loginFrom = intent.getIntExtra("key_login_from", 0);
            // Only the value 1 triggers setLoginFrom. A missing extra gives 0.
            if (loginFrom == 1) {
                PasswordUtil.setLoginFrom(getActivity());
            }
        }
        passwordManager = PasswordManager.getInstance(getActivity());
        initViews();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.debug("VerifyPrivacyPasswordActivity", "onActivityResult ---> requestCode:" + requestCode
                + ",resultCode:" + resultCode);
        switch (requestCode) {
            case REQUEST_PRIVACY_GUIDE:
                // Any result other than RESULT_OK closes this page too, including RESULT_CANCELED
                // from backing out of the guide.
                if (resultCode != RESULT_OK) {
                    finish();
                } else {
                    // onActivityResult runs before the onResume that follows, so the flag is
                    // already set when that resume checks it.
                    guideDone = true;
                }
                break;
        }
    }

    private Activity getActivity() {
        return this;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!guideDone) {
            // The guide is launched from a posted message, after onResume has returned, not
            // inline.
            mHandler.sendEmptyMessage(1);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // register(null) is used here only to read isSyncing. While a sync runs, the
                    // guide is skipped for this resume and tried again on the next.
                    if (AppInstallChecker.getInstance().isInstalled() && CloudSyncManager.register(null).isSyncing()) {
                        return;
                    }
                    Intent intent = new Intent(getActivity(), PrivacyGuideActivity.class);
                    startActivityForResult(intent, REQUEST_PRIVACY_GUIDE);
                    overridePendingTransition(R.anim.slide_in_right,
                            R.anim.slide_out_left);
                    DebugLog.debug("VerifyPrivacyPasswordActivity", "startActivityForResult ---> requestCode:" + REQUEST_PRIVACY_GUIDE);
                    break;
                default:
                    break;
            }
        }

    };

    private void initViews() {
        barLayout = (RelativeLayout) findViewById(R.id.inBarVerify);
        backButton = (ImageButton) barLayout.findViewById(R.id.ibBarBack);
        titleText = (QTextView) barLayout.findViewById(R.id.qtvBarTitle);
        titleText.setText(R.string.setting_verify_psw_title);
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                exitPage();
            }
        });
        forgetText = (TextView) findViewById(R.id.tvForget);
        passwordInput = (QEditText) findViewById(R.id.etLockviewPwd);
        passwordInput.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch switches the field to numeric input. Returning false lets normal
                // touch handling such as focus and cursor placement continue.
                passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                return false;
            }
        });
        operationBar = (QOperationBar) findViewById(R.id.btSure);
        buttonList = new LinkedList<ButtonModel>();
        okButton = new ButtonModel(getResources().getString(R.string.ok),
                Gravity.CENTER, new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                verifyInput();
                // Vibration follows the check whatever its outcome.
                PasswordSettings.getInstance().vibrate(vibratePattern, -1);
            }

        });
        buttonList.add(okButton);
        operationBar.setDataModel(buttonList);
        // Starts disabled. The watcher below enables it for any non-empty text and disables it
        // again when the field is emptied.
        operationBar.getButton(okButton).setEnabled(false);
        passwordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                String s = passwordInput.getText().toString();
                boolean enable = s.length() > 0;
                operationBar.getButton(okButton).setEnabled(enable);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }

        });
        setupForgetLink();
    }

    private void setupForgetLink() {
        boolean set = PasswordUtil.isValid(safeQQ);
        // INVISIBLE keeps the link's layout space when there is no valid safe QQ.
        forgetText.setVisibility(set ? View.VISIBLE : View.INVISIBLE);
        forgetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validity is checked again at click time. Otherwise the click does nothing.
                if (PasswordUtil.isValid(safeQQ)) {
                    passwordManager.recordAction(2);
                    finish();
                }
            }
        });
    }

    private void verifyInput() {
        String input = passwordInput.getText().toString();
        // Input is normalized the same way as the stored values in checkPassword before comparing.
        input = QqPathChecker.normalize(input);
        if (checkPassword(input)) {
            finish();
            // finish only schedules closing, so the PasswordManager call still runs. Example:
            // loginEvent 1, which is also the default, records action 3. Any other value calls
            // onVerified(null).
            if (loginEvent == 1) {
                passwordManager.recordAction(3);
            } else {
                passwordManager.onVerified(null);
            }
        } else {
            // A wrong password clears the text so the red error hint becomes visible in the empty
            // field.
            passwordInput.getText().clear();
            passwordInput.setHintTextColor(Color.RED);
            passwordInput.setHint(R.string.setting_verify_psw_error);
            passwordManager.onVerifyFailed();
        }
    }

    /**
     * 判断保密箱和私密照片的密码
     */
    private boolean checkPassword(String password) {
        // Input that PasswordUtil rejects fails before any hashing.
        if (!PasswordUtil.isValid(password)) {
            return false;
        }
        filePassword = QqPathChecker.normalize(filePassword);
        secureSpacePassword = QqPathChecker.normalize(secureSpacePassword);
        // The input is hashed once and accepted if it equals either stored value, so either
        // password unlocks the page.
        String hashed = PasswordHasher.hash(password);
        return hashed.equals(filePassword) || hashed.equals(secureSpacePassword);
    }

    /**
     * Request code that ties the guide's result to the branch in onActivityResult.
     */
    private static final int REQUEST_PRIVACY_GUIDE = 102;

    private void exitPage() {
        finish();
        // overridePendingTransition is called right after finish, so the slide-up animation
        // applies to this exit. Only loginType 1 gets it.
        if (loginType == 1) {
            overridePendingTransition(R.anim.slide_in_up,
                    R.anim.slide_out_up);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back is consumed and goes through exitPage, so its animation rule applies. Other keys
        // keep default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPage();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

}
