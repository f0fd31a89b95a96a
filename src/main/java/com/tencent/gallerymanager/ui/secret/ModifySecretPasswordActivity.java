/*
 * Runs a four-digit keypad screen that changes the secret password in three phases: check the old
 * password, type a new one, then type it again to confirm. Each keypad tap goes through
 * inputDigit, which raises digitCount, redraws the dot row and appends the digit to the buffer
 * chosen by newPasswordMode and confirmMode. The fourth digit triggers the check for the current
 * phase. A wrong old password restarts the old phase, while a mismatch or a failed save restarts
 * the new-password phase. A successful save posts a PasswordEvent carrying the caller's int extra
 * and finishes the activity.
 */
package com.tencent.gallerymanager.ui.secret;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.events.PasswordEvent;
import com.tencent.gallerymanager.util.PasswordManager;
import com.tencent.gallerymanager.ui.base.BaseActivity2;
import event.bus.core.EventBusHolder;

public class ModifySecretPasswordActivity extends BaseActivity2 {

    private View topbarLayout;

    /**
     * One digit buffer per phase. Only the current phase's buffer grows or shrinks, and both reset
     * methods empty all three.
     */
    private StringBuilder oldInput;
    private StringBuilder newInput;
    private StringBuilder confirmInput;
    /**
     * Digits typed in the current phase, kept within 0..4 by inputDigit and deleteDigit. It drives
     * the dot row, and reaching 4 ends the phase.
     */
    private int digitCount;
    /**
     * Both flags false means old-password entry, newPasswordMode alone means first new entry, and
     * both true means confirmation. confirmMode is read only while newPasswordMode is true.
     */
    private boolean newPasswordMode;
    private boolean confirmMode;

    private String infoOld;
    private String infoMismatch;
    private String infoNew;
    private String infoConfirm;
    private String infoError;

    /**
     * Filled and empty dot views for the four positions. refreshDots makes exactly one view of
     * each pair visible per slot.
     */
    private View[] codeViews;
    private View[] unsetCodeViews;
    /**
     * Caller-supplied value sent back in the PasswordEvent after a successful save. It is -1 when
     * the intent lacks the extra.
     */
    private int extraInfoValue;

    private final View.OnClickListener clickListener = new ModifyPasswordClickListener(this);

    // 供点击监听器输入数字
    static void dispatchDigit(ModifySecretPasswordActivity activity, int digit) {
        // Static bridge so the separate click listener class can reach the private inputDigit.
        activity.inputDigit(digit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        topbarLayout = findViewById(R.id.layout_password_topbar);
        findViewById(R.id.topbar_right_btn).setVisibility(View.INVISIBLE);

        // A missing or empty title leaves the top bar title blank.
        String title = getIntent().getStringExtra("extra_title_text");
        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        ((TextView) findViewById(R.id.topbar_title)).setText(title);

        infoOld = "";
        infoMismatch = "";
        infoNew = "";
        infoConfirm = "";
        infoError = "";
        // The array is used only when it holds exactly five strings, read as old prompt, wrong-old
        // message, new prompt, confirm prompt and mismatch error. Otherwise every prompt stays
        // empty.
        String[] info = getIntent().getStringArrayExtra("extra_info_text");
        if (info != null && info.length == 5) {
            infoOld = info[0];
            infoMismatch = info[1];
            infoNew = info[2];
            infoConfirm = info[3];
            infoError = info[4];
        }
        ((TextView) findViewById(R.id.password_info)).setText(infoOld);
        showOldInfo();

        extraInfoValue = getIntent().getIntExtra("extra_info2_text", -1);

        codeViews = new View[]{
                findViewById(R.id.password_code_1),
                findViewById(R.id.password_code_2),
                findViewById(R.id.password_code_3),
                findViewById(R.id.password_code_4)};
        unsetCodeViews = new View[]{
                findViewById(R.id.password_unset_code_1),
                findViewById(R.id.password_unset_code_2),
                findViewById(R.id.password_unset_code_3),
                findViewById(R.id.password_unset_code_4)
        };
        // Start with no filled dots. The empty-dot views keep their layout visibility until the
        // first refreshDots.
        codeViews[0].setVisibility(View.INVISIBLE);
        codeViews[1].setVisibility(View.INVISIBLE);
        codeViews[2].setVisibility(View.INVISIBLE);
        codeViews[3].setVisibility(View.INVISIBLE);

        // 点击事件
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

        newPasswordMode = false;
        oldInput = new StringBuilder();
        newInput = new StringBuilder();
        confirmInput = new StringBuilder();
        confirmMode = false;
        digitCount = 0;
        setStatusBarImmersive(true);
    }

    @Override
    protected void applyTopInset(View layout, int height) {
        if (topbarLayout != null) {
            // Pushes the top bar below the status bar by the inset height. The cast requires the
            // bar's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topbarLayout
                    .getLayoutParams();
            params.setMargins(0, height, 0, 0);
            topbarLayout.setLayoutParams(params);
        }
    }

    @Override
    protected void applyBottomInset(View layout, int height) {
    }

    @Override
    protected View getTopBarView() {
        return topbarLayout;
    }

    @Override
    protected View getBottomBarView() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the new-password buffers and the top bar reference. oldInput is left as is.
        newInput = null;
        confirmInput = null;
        topbarLayout = null;
    }

    /**
     * 输入一个数字
     */
    private void inputDigit(int digit) {
        digitCount++;
        // Clamped at 4 so the dot loops never index past the four views.
        if (digitCount > 4) {
            digitCount = 4;
        }
        refreshDots();
        recordDigit(digit);

        // The fourth digit ends the phase. Every branch below resets digitCount to 0, except a
        // successful save, which finishes the activity.
        if (digitCount >= 4) {
            // 输入满四位了
            if (!newPasswordMode) {
                // 输入旧密码，进行校验
                verifyOldPassword();
            } else if (!confirmMode) {
                // 输入新密码
                advanceToConfirm();
            } else {
                // 第二次输入新密码，进行校验
                checkConfirmation();
            }
        }
    }

    /**
     * 输入删除
     */
    final void deleteDigit() {
        // Clamped at 0, so a delete on an empty row is harmless. removeLastDigit likewise skips an
        // empty buffer.
        digitCount--;
        if (digitCount < 0) {
            digitCount = 0;
        }
        refreshDots();
        removeLastDigit();
    }

    /**
     * 刷新密码点点显示
     */
    private void refreshDots() {
        int i = 0;
        // Example: with digitCount 2, slots 0 and 1 are shown filled, and the second loop shows
        // slots 2 and 3 as empty.
        while (i < digitCount && i < 4) {
            unsetCodeViews[i].setVisibility(View.INVISIBLE);
            codeViews[i].setVisibility(View.VISIBLE);
            i++;
        }
        i = digitCount;
        while (i < 4) {
            unsetCodeViews[i].setVisibility(View.VISIBLE);
            codeViews[i].setVisibility(View.INVISIBLE);
            i++;
        }
    }

    /**
     * 记录输入的数字
     */
    private void recordDigit(int digit) {
        if (!newPasswordMode) {
            oldInput.append(digit);
        } else if (!confirmMode) {
            newInput.append(digit);
        } else {
            confirmInput.append(digit);
        }
    }

    /**
     * 删除输入的上一个数字
     */
    private void removeLastDigit() {
        if (!newPasswordMode) {
            if (oldInput.length() > 0) {
                oldInput.deleteCharAt(oldInput.length() - 1);
            }
        } else if (!confirmMode) {
            if (newInput.length() > 0) {
                newInput.deleteCharAt(newInput.length() - 1);
            }
        } else {
            if (confirmInput.length() > 0) {
                confirmInput.deleteCharAt(confirmInput.length() - 1);
            }
        }
    }

    /**
     * 校验旧密码
     */
    private void verifyOldPassword() {
        // 输入旧密码完整了，并且校验成功，进入输入新密码模式
        String old = oldInput.toString();
        // An empty buffer fails without calling PasswordManager. After four digits the buffer
        // holds four characters.
        final boolean bSame = !TextUtils.isEmpty(old) ? PasswordManager.getInstance().verifyPassword(old) : false;
        if (bSame) {
            // startNewEntry clears the old-password buffer, so the typed old password is not kept.
            startNewEntry();
            showNewInfo();
        } else {
            restartOldEntry();
            showMismatchInfo();
        }
    }

    /**
     * 进入再次输入确认模式
     */
    private void advanceToConfirm() {
        // Only the counter and dots reset here. newInput keeps the first entry so
        // checkConfirmation can compare against it.
        digitCount = 0;
        refreshDots();
        showConfirmInfo();
        confirmMode = true;
    }

    /**
     * 校验两次输入的新密码
     */
    private void checkConfirmation() {
        String first = newInput.toString();
        boolean bSame = false;
        String second = confirmInput.toString();
        // Both entries must be non-empty and equal. For example, 1234 followed by 1243 fails and
        // sends the user back to typing a new password, not the old one.
        if (!TextUtils.isEmpty(first) && !TextUtils.isEmpty(second) && first.equals(second)) {
            bSame = true;
        }
        if (bSame) {
            saveNewPassword(first);
        } else {
            showMismatch();
        }
    }

    /**
     * 保存新密码
     */
    private void saveNewPassword(String password) {
        boolean bResult = PasswordManager.getInstance().savePassword(password);
        // If savePassword returns false, the screen shows the same error text as a mismatch and
        // restarts new-password entry.
        if (bResult) {
            EventBusHolder
                    .getDefault()
                    .post(new PasswordEvent(extraInfoValue));
            finish();
        } else {
            showMismatch();
        }
    }

    /**
     * 密码设置不匹配显示
     */
    private void showMismatch() {
        startNewEntry();
        showErrorInfo();
    }

    /**
     * 重新输入旧密码
     */
    private void restartOldEntry() {
        // Returns to the first phase and empties every buffer, so a wrong old password discards
        // any partial progress.
        newPasswordMode = false;
        digitCount = 0;

        oldInput.delete(0, oldInput.length());

        confirmMode = false;
        newInput.delete(0, newInput.length());
        confirmInput.delete(0, confirmInput.length());
        refreshDots();
    }

    /**
     * 重新输入新密码
     */
    private void startNewEntry() {
        // Same reset as restartOldEntry, but it sets newPasswordMode, so the next four digits go
        // to newInput.
        newPasswordMode = true;
        oldInput.delete(0, oldInput.length());

        digitCount = 0;
        confirmMode = false;
        newInput.delete(0, newInput.length());
        confirmInput.delete(0, confirmInput.length());
        refreshDots();
    }

    /**
     * Each show method sets the single info TextView to one of the five prompts read from the
     * intent.
     */
    private void showOldInfo() {
        ((TextView) findViewById(R.id.password_info)).setText(infoOld);
    }

    private void showMismatchInfo() {
        ((TextView) findViewById(R.id.password_info)).setText(infoMismatch);
    }

    private void showNewInfo() {
        ((TextView) findViewById(R.id.password_info)).setText(infoNew);
    }

    private void showConfirmInfo() {
        ((TextView) findViewById(R.id.password_info)).setText(infoConfirm);
    }

    private void showErrorInfo() {
        ((TextView) findViewById(R.id.password_info)).setText(infoError);
    }

}
