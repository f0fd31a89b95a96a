/*
 * Runs a four-digit keypad flow for choosing a secret password: a first entry, then a confirmation
 * entry that reuses the same four dots. Keys append to firstInput or confirmInput depending on the
 * confirming flag, and digitCount drives the dots. When the two entries match, PasswordManager
 * stores the password, SecretPasswordSetEvent carries the request code, and the screen returns
 * RESULT_OK. A mismatch or a failed save clears both buffers and starts over, with the third
 * caption as the prompt.
 */
package com.tencent.gallerymanager.ui.secret;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.event.SecretPasswordSetEvent;
import com.tencent.gallerymanager.security.PasswordManager;
import com.tencent.gallerymanager.ui.base.BaseActivity2;

import de.greenrobot.event.EventBus;

public class SetSecretPasswordActivity extends BaseActivity2 {

    private View topBarLayout;

    /**
     * Captions for the first entry, the confirmation and the retry prompt; each is empty unless
     * the caller supplies all three.
     */
    private String firstInfo;
    private String secondInfo;
    private String thirdInfo;

    /**
     * Read from "extra_info2_text" (-1 when absent) and echoed in SecretPasswordSetEvent.
     */
    private int requestCode;

    /**
     * Parallel four-slot arrays: slot i shows either its empty marker or its filled dot, never
     * both.
     */
    private View[] unsetCodeViews;
    private View[] codeViews;

    private StringBuilder firstInput;
    private StringBuilder confirmInput;

    private boolean confirming;
    /**
     * Ranges from 0 to 4 and counts the digits of the current entry only; it is reset to 0 when
     * confirmation begins.
     */
    private int digitCount;

    private final View.OnClickListener clickListener = new PasswordKeyListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        topBarLayout = findViewById(R.id.layout_password_topbar);
        findViewById(R.id.topbar_right_btn).setVisibility(View.INVISIBLE);
        String title = getIntent().getStringExtra("extra_title_text");
        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        ((TextView) findViewById(R.id.topbar_title)).setText(title);

        firstInfo = "";
        secondInfo = "";
        thirdInfo = "";
        String[] info = getIntent().getStringArrayExtra("extra_info_text");
        // An array of any length other than three is ignored, leaving all captions empty.
        if (null != info && info.length == 3) {
            firstInfo = info[0];
            secondInfo = info[1];
            thirdInfo = info[2];
        }
        ((TextView) findViewById(R.id.password_info)).setText(firstInfo);
        showFirstInfo();
        requestCode = getIntent().getIntExtra("extra_info2_text", -1);

        unsetCodeViews = new View[4];
        unsetCodeViews[0] = findViewById(R.id.password_unset_code_1);
        unsetCodeViews[1] = findViewById(R.id.password_unset_code_2);
        unsetCodeViews[2] = findViewById(R.id.password_unset_code_3);
        unsetCodeViews[3] = findViewById(R.id.password_unset_code_4);

        codeViews = new View[4];
        codeViews[0] = findViewById(R.id.password_code_1);
        codeViews[1] = findViewById(R.id.password_code_2);
        codeViews[2] = findViewById(R.id.password_code_3);
        codeViews[3] = findViewById(R.id.password_code_4);
        // Every filled dot starts hidden, matching digitCount 0.
        codeViews[0].setVisibility(View.INVISIBLE);
        codeViews[1].setVisibility(View.INVISIBLE);
        codeViews[2].setVisibility(View.INVISIBLE);
        codeViews[3].setVisibility(View.INVISIBLE);

        findViewById(R.id.topbar_back_btn).setOnClickListener(clickListener);
        findViewById(R.id.topbar_right_btn).setOnClickListener(clickListener);
        findViewById(R.id.password_input_0).setOnClickListener(clickListener);
        findViewById(R.id.password_input_1).setOnClickListener(clickListener);
        findViewById(R.id.password_input_2).setOnClickListener(clickListener);
        findViewById(R.id.password_input_3).setOnClickListener(clickListener);
        findViewById(R.id.password_input_4).setOnClickListener(clickListener);
        findViewById(R.id.password_input_5).setOnClickListener(clickListener);
        findViewById(R.id.password_input_6).setOnClickListener(clickListener);
        findViewById(R.id.password_input_7).setOnClickListener(clickListener);
        findViewById(R.id.password_input_8).setOnClickListener(clickListener);
        findViewById(R.id.password_input_9).setOnClickListener(clickListener);
        findViewById(R.id.password_input_delete).setOnClickListener(clickListener);

        firstInput = new StringBuilder();
        confirmInput = new StringBuilder();
        confirming = false;
        digitCount = 0;
        setStatusBarImmersive(true);
    }

    @Override
    protected void applyTopInset(View v, int systemBarLayout) {
        if (topBarLayout != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topBarLayout.getLayoutParams();
            layoutParams.setMargins(0, systemBarLayout, 0, 0);
            topBarLayout.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void applyBottomInset(View v, int systemBarLayout) {

    }

    @Override
    protected View getTopInsetView() {
        return topBarLayout;
    }

    @Override
    protected View getBottomInsetView() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        firstInput = null;
        confirmInput = null;
        topBarLayout = null;
    }

    /**
     * requestCode is both the result request code and an extra. FLAG_ACTIVITY_CLEAR_TOP clears
     * activities above an existing instance. Launch exceptions are printed, not thrown.
     */
    public static void start(Activity mActivity, String topText, String[] textInfoArray, int requestCode) {
        try {
            Intent intent = new Intent(mActivity, SetSecretPasswordActivity.class);
            intent.putExtra("extra_title_text", topText);
            intent.putExtra("extra_info_text", textInfoArray);
            intent.putExtra("extra_info2_text", requestCode);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mActivity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The count is capped at 4, the dots are redrawn, then the digit is appended to the active
     * buffer. Example: on the fourth first-entry digit, digitCount becomes 4 and switchToConfirm
     * runs. In the confirming phase the fourth digit triggers the comparison instead.
     */
    private void inputDigit(int index) {
        digitCount = digitCount + 1;
        if (digitCount > 4) {
            digitCount = 4;
        }
        refreshCodeViews();
        appendDigit(index);
        if (digitCount >= 4) {
            if (!confirming) {
                switchToConfirm();
            } else {
                checkConfirmation();
            }
        }
    }

    /**
     * The count never drops below 0, and deleteLastDigit skips an empty buffer, so delete with
     * nothing entered changes nothing.
     */
    final void removeLastDigit() {
        digitCount = digitCount - 1;
        if (digitCount < 0) {
            digitCount = 0;
        }
        refreshCodeViews();
        deleteLastDigit();
    }

    /**
     * Example: with digitCount 2, slots 0 and 1 show filled dots and slots 2 and 3 show empty
     * markers.
     */
    private void refreshCodeViews() {
        for (int i = 0; i < digitCount && i < 4; i++) {
            unsetCodeViews[i].setVisibility(View.INVISIBLE);
            codeViews[i].setVisibility(View.VISIBLE);
        }
        for (int i = digitCount; i < 4; i++) {
            unsetCodeViews[i].setVisibility(View.VISIBLE);
            codeViews[i].setVisibility(View.INVISIBLE);
        }
    }

    private void appendDigit(int index) {
        if (!confirming) {
            firstInput.append(index);
        } else {
            confirmInput.append(index);
        }
    }

    private void deleteLastDigit() {
        if (!confirming) {
            if (firstInput.length() > 0) {
                firstInput.deleteCharAt(firstInput.length() - 1);
            }
        } else if (confirmInput.length() > 0) {
            confirmInput.deleteCharAt(confirmInput.length() - 1);
        }
    }

    /**
     * Keeps firstInput for the comparison, clears the dots, and shows the second caption.
     * confirming is set last, so the next key goes to confirmInput.
     */
    private void switchToConfirm() {
        digitCount = 0;
        refreshCodeViews();
        showSecondInfo();
        confirming = true;
    }

    private void checkConfirmation() {
        String firstString = firstInput.toString();
        String secondString = confirmInput.toString();
        // Both strings must be non-empty and equal. For example, "1234" then "1243" fails and
        // resets the flow.
        boolean isMatch = !TextUtils.isEmpty(firstString) && !TextUtils.isEmpty(secondString) && firstString.equals
                (secondString);
        if (isMatch) {
            submitPassword(firstString);
        } else {
            resetAfterMismatch();
        }
    }

    /**
     * A failed save is handled like a mismatch: the flow restarts with the third caption.
     */
    private void submitPassword(String password) {
        boolean isSuccess = PasswordManager.getInstance().setPassword(password);
        if (isSuccess) {
            EventBus.getDefault().post(new SecretPasswordSetEvent(requestCode));
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            resetAfterMismatch();
        }
    }

    private void resetAfterMismatch() {
        resetInput();
        showThirdInfo();
    }

    /**
     * Returns to the first-entry state with empty buffers and four empty markers.
     */
    private void resetInput() {
        digitCount = 0;
        confirming = false;
        firstInput.delete(0, firstInput.length());
        confirmInput.delete(0, confirmInput.length());
        refreshCodeViews();
    }

    private void showFirstInfo() {
        TextView tvInfo = (TextView) findViewById(R.id.password_info);
        tvInfo.setText(firstInfo);
    }

    private void showSecondInfo() {
        TextView tvInfo = (TextView) findViewById(R.id.password_info);
        tvInfo.setText(secondInfo);
    }

    private void showThirdInfo() {
        TextView tvInfo = (TextView) findViewById(R.id.password_info);
        tvInfo.setText(thirdInfo);
    }

}
