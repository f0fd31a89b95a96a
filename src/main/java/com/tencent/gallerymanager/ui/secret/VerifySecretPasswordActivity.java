/*
 * Four-digit keypad screen that checks the entered code with PasswordManager and, on a match,
 * posts a PasswordEvent carrying secretType and closes. Digit buttons go through onDigitInput,
 * which keeps inputCount and inputBuilder in step, redraws the four markers and verifies once four
 * digits are in. A miss clears the entry and swaps the info text to secondInfo. When an account is
 * bound, the top-right button opens VerifyRelationQQActivity with request code 1. Its RESULT_OK
 * opens SetSecretPasswordActivity with request code 2, whose RESULT_OK posts the same event and
 * finishes.
 */
package com.tencent.gallerymanager.ui.secret;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.event.PasswordEvent;
import com.tencent.gallerymanager.privacy.PasswordManager;
import com.tencent.gallerymanager.ui.base.BaseActivity2;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.ToastUtils;

public class VerifySecretPasswordActivity extends BaseActivity2 {

    /**
     * Filled markers for positions 0 to 3. Once updateCodeViews has run, marker i is visible
     * exactly when i is below inputCount, and unsetCodeViews shows the opposite.
     */
    private View[] codeViews;
    private View[] unsetCodeViews;
    /**
     * Digits typed so far, kept in step with inputCount by onDigitInput, deleteDigit and
     * resetInput. It is set to null in onDestroy.
     */
    private StringBuilder inputBuilder;
    private int inputCount;
    /**
     * Filled only from a two-element extra_info_text array; any other shape, or no array, leaves
     * both prompts empty. firstInfo shows at start and secondInfo after a wrong code.
     */
    private String firstInfo;
    private String secondInfo;
    /**
     * From extra_info2_text, defaulting to -1, and passed unchanged in every PasswordEvent this
     * screen posts.
     */
    private int secretType;
    private View topBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        topBar = findViewById(R.id.layout_password_topbar);

        if (PasswordManager.getInstance().hasBoundAccount()) {
            // INVISIBLE rather than GONE keeps the button's layout space when no account is bound.
            findViewById(R.id.topbar_right_btn).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.topbar_right_btn).setVisibility(View.INVISIBLE);
        }

        String title = getIntent().getStringExtra("extra_title_text");
        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        TextView record = (TextView) findViewById(R.id.topbar_title);
        record.setText(title);
        firstInfo = "";
        secondInfo = "";
        String[] infoArr = getIntent().getStringArrayExtra("extra_info_text");
        if (infoArr != null && infoArr.length == 2) {
            firstInfo = infoArr[0];
            secondInfo = infoArr[1];
        }
        TextView info = (TextView) findViewById(R.id.password_info);
        info.setText(firstInfo);
        showFirstInfo();
        secretType = getIntent().getIntExtra("extra_info2_text", -1);
        codeViews = new View[]{findViewById(R.id.password_code_1),
                findViewById(R.id.password_code_2), findViewById(R.id.password_code_3),
                findViewById(R.id.password_code_4)};
        unsetCodeViews = new View[]{findViewById(R.id.password_unset_code_1),
                findViewById(R.id.password_unset_code_2),
                findViewById(R.id.password_unset_code_3),
                findViewById(R.id.password_unset_code_4)};
        // Filled markers start hidden. The unfilled markers keep their layout state until
        // updateCodeViews first runs.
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

        inputBuilder = new StringBuilder();
        inputCount = 0;
        setImmersive(true);
    }

    @Override
    protected void adjustTopMargin(View top_view, int margin) {
        if (null != topBar) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topBar.getLayoutParams();
            params.setMargins(0, margin, 0, 0);
            topBar.setLayoutParams(params);
        }
    }

    @Override
    protected void onTopMarginChanged(View top_view, int margin) {

    }

    @Override
    protected View getTopBarView() {
        return topBar;
    }

    @Override
    protected View getBottomView() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        inputBuilder = null;
        topBar = null;
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.topbar_back_btn:
                    finish();
                    break;
                case R.id.topbar_right_btn:
                    startVerifyRelation();
                    break;
                case R.id.password_input_0:
                    onDigitInput(0);
                    break;
                case R.id.password_input_1:
                    onDigitInput(1);
                    break;
                case R.id.password_input_2:
                    onDigitInput(2);
                    break;
                case R.id.password_input_3:
                    onDigitInput(3);
                    break;
                case R.id.password_input_4:
                    onDigitInput(4);
                    break;
                case R.id.password_input_5:
                    onDigitInput(5);
                    break;
                case R.id.password_input_6:
                    onDigitInput(6);
                    break;
                case R.id.password_input_7:
                    onDigitInput(7);
                    break;
                case R.id.password_input_8:
                    onDigitInput(8);
                    break;
                case R.id.password_input_9:
                    onDigitInput(9);
                    break;
                case R.id.password_input_delete:
                    deleteDigit();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Passes the bound account, or an empty string when there is none, with request code 1, which
     * onActivityResult matches.
     */
    final void startVerifyRelation() {
        String qq = PasswordManager.getInstance().getBoundAccount();
        if (qq == null) {
            qq = "";
        }
        VerifyRelationQQActivity.start7(this, qq, 1);
    }

    /**
     * Opens the reset screen with a title, three prompt strings and request code 2. It runs only
     * after verification returned RESULT_OK.
     */
    private void startResetPassword() {
        SetSecretPasswordActivity.start(
                this,
                getString(R.string.str_reset_password_title),
                new String[]{getString(R.string.str_reset_first_password),
                        getString(R.string.str_reset_second_password),
                        getString(R.string.str_set_failed_password)}, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and unknown request codes leave this screen as it is. Only request
        // code 2 with RESULT_OK finishes it.
        switch (requestCode) {
            case 1: {
                if (resultCode == RESULT_OK) {
                    startResetPassword();
                }
            }
            break;
            case 2: {
                if (resultCode == RESULT_OK) {
                    de.greenrobot.event.EventBus.getDefault().post(new PasswordEvent(secretType));
                    ToastUtils.show(getString(R.string.str_reset_password_success),
                            ToastUtils.TipType.TYPE_GREEN);
                    finish();
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * The counter is raised and capped at 4 before the markers are redrawn, then the digit is
     * appended, and a full entry is checked at once. Example: presses 1, 2, 3, 4 give inputCount 4
     * and the builder "1234", which verifyInput checks.
     */
    private void onDigitInput(int digit) {
        inputCount++;

        if (inputCount > 4) {
            inputCount = 4;
        }

        updateCodeViews();
        appendDigit(digit);

        if (inputCount >= 4) {
            verifyInput();
        }
    }

    /**
     * Mirror of onDigitInput with a floor of 0. On an empty entry the count stays 0, and
     * removeLastDigit finds nothing to delete.
     */
    final void deleteDigit() {
        inputCount--;

        if (inputCount < 0) {
            inputCount = 0;
        }

        updateCodeViews();
        removeLastDigit();
    }

    /**
     * The first loop fills positions below inputCount and the second clears the rest, continuing
     * from the same i. For example, inputCount 2 shows filled markers 0 and 1 and unfilled markers
     * 2 and 3.
     */
    private void updateCodeViews() {
        int i = 0;

        for (i = 0; i < inputCount && i < 4; i++) {
            unsetCodeViews[i].setVisibility(View.INVISIBLE);
            codeViews[i].setVisibility(View.VISIBLE);
        }

        for (; i < 4; i++) {
            unsetCodeViews[i].setVisibility(View.VISIBLE);
            codeViews[i].setVisibility(View.INVISIBLE);
        }
    }

    private void appendDigit(int digit) {
        inputBuilder.append(digit);
    }

    private void removeLastDigit() {
        if (inputBuilder.length() > 0) {
            inputBuilder.deleteCharAt(inputBuilder.length() - 1);
        }
    }

    /**
     * An empty builder never reaches checkPassword and counts as a failure. A wrong code resets
     * the count, digits and markers together and shows secondInfo, leaving the screen open for
     * another try.
     */
    private void verifyInput() {
        String input = inputBuilder.toString();
        boolean passed = false;

        if (!TextUtils.isEmpty(input)) {
            passed = PasswordManager.getInstance().checkPassword(input);
        }

        if (passed) {
            de.greenrobot.event.EventBus.getDefault().post(new PasswordEvent(secretType));
            finish();
        } else {
            resetInput();
            showSecondInfo();
        }
    }

    private void resetInput() {
        inputCount = 0;
        inputBuilder.delete(0, inputBuilder.length());
        updateCodeViews();
    }

    private void showFirstInfo() {
        TextView info = (TextView) findViewById(R.id.password_info);
        info.setText(firstInfo);
    }

    private void showSecondInfo() {
        TextView info = (TextView) findViewById(R.id.password_info);
        info.setText(secondInfo);
    }
}
