/*
 * Collects an account and password, checks them locally, and starts a background LoginTask while a
 * loading dialog is shown. onEventMainThread then reacts to LoginEvent objects posted on EventBus:
 * it closes the loading dialog, shows one of the error dialogs from showErrorDialog, opens a
 * verification-code dialog, or finishes with RESULT_OK. Verification-code handling is a loop.
 * Event 103 opens the code dialog and starts a fetch thread, event 105 hands over the image, and
 * the confirm button runs submitVCode on another thread. The error dialogs' buttons either reset
 * the SessionManager session, fetch a new code image, or open the system wireless settings.
 */
package com.tencent.gallerymanager.ui.secret;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.framework.base.net.util.NetworkUtil;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.event.LoginEvent;
import com.tencent.gallerymanager.event.RelationQQEvent;
import com.tencent.gallerymanager.login.InputValidator;
import com.tencent.gallerymanager.login.SessionManager;
import com.tencent.gallerymanager.ui.base.BaseActivity2;
import com.tencent.gallerymanager.ui.dialog.DialogBuilder;
import com.tencent.gallerymanager.ui.dialog.DialogManager;
import com.tencent.gallerymanager.ui.dialog.VCodeDialog;
import com.tencent.gallerymanager.ui.dialog.VCodeInputFilter;
import com.tencent.gallerymanager.util.KeyboardUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.LogUtil;

import de.greenrobot.event.EventBus;

/**
 * Screen for linking an account. It is registered as an EventBus subscriber from onCreate until
 * onDestroy.
 */
public class SetRelationQQActivity extends BaseActivity2 {
    private static final String TAG = SetRelationQQActivity.class.getSimpleName();
    EditText etAccount;
    EditText etPassword;
    Button button = null;
    ImageView cleanAccountButton;
    ImageView cleanPwdButton;
    VCodeDialog vcodeDialog;
    private Dialog loadingDialog;
    private View topBarLayout;
    /**
     * Taken from the "extra_info2_text" extra, or -1 when absent. It is forwarded in
     * RelationQQEvent on events 100 and 401.
     */
    private int relationType;

    /**
     * A single watcher serves both input fields. It tells them apart by comparing the Editable
     * instance it receives.
     */
    private final TextWatcher textWatcher = new AccountTextWatcher();
    /**
     * A single listener serves every clickable view in the layout and dispatches on the view id.
     */
    private final View.OnClickListener clickListener = new TopBarClickListener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // The views are looked up before registering with EventBus, so the event handlers find
        // relationType and the fields already set.
        initViews();
        EventBus.getDefault().register(this);
        setStatusBarImmersive(true);
    }

    @Override
    protected void applyTopInset(View v, int systemBarLayout) {
        // Pushes the top bar below the system bar by setting its top margin to the inset height.
        // The cast requires the bar's parent to be a RelativeLayout.
        if (topBarLayout != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topBarLayout.getLayoutParams();
            layoutParams.setMargins(0, systemBarLayout, 0, 0);
            topBarLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * The bottom inset is ignored; getBottomInsetView also returns null.
     */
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

    public void initViews() {
        setContentView(R.layout.activity_set_relation_qq);

        //返回键监听
        ((ImageView) findViewById(R.id.topbar_back_btn)).setOnClickListener(clickListener);
        //标题栏按钮设置监听
        findViewById(R.id.set_button).setOnClickListener(clickListener);
        //无需关联按钮
        TextView noRalativeTV = (TextView) findViewById(R.id.topbar_no_relative_btn);
        // The boolean extra decides whether the skip button can be seen. When hidden it is
        // INVISIBLE, so it keeps its layout space, and it gets no click listener.
        boolean isShow = getIntent().getBooleanExtra("extra_info_text", false);
        if (isShow) {
            noRalativeTV.setVisibility(View.VISIBLE);
            noRalativeTV.setOnClickListener(clickListener);

        } else {
            noRalativeTV.setVisibility(View.INVISIBLE);
        }

        relationType = getIntent().getIntExtra("extra_info2_text", -1);

        topBarLayout = findViewById(R.id.layout_relation_qq_topbar);
        cleanAccountButton = (ImageView) findViewById(R.id.login_qq_clean_account);
        cleanPwdButton = (ImageView) findViewById(R.id.login_qq_clean_pwd);
        cleanAccountButton.setOnClickListener(clickListener);
        cleanPwdButton.setOnClickListener(clickListener);

        initInputs();
    }

    @Override
    protected void onStop() {
        // Closes any loading dialog when the screen leaves the foreground, so it is not left
        // attached to a stopped activity.
        dismissLoadingDialog();
        super.onStop();
    }

    /**
     * Any exception from building or starting the intent is caught and printed, so the caller gets
     * no sign that the launch failed.
     */
    public static void start6(Context context, boolean isShowNoRelation, int relationType) {
        try {
            Intent intent = new Intent(context, SetRelationQQActivity.class);
            intent.putExtra("extra_info_text", isShowNoRelation);
            intent.putExtra("extra_info2_text", relationType);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initInputs() {
        etAccount = (EditText) findViewById(R.id.EditText_Account);
        etAccount.setTypeface(Typeface.SANS_SERIF);
        etAccount.setSelectAllOnFocus(true);
        // The account field takes initial focus, and select-all-on-focus makes typing replace the
        // previous value.
        etAccount.requestFocus();
        etAccount.addTextChangedListener(textWatcher);
        etAccount.setOnFocusChangeListener(new AccountFocusListener());

        etPassword = (EditText) findViewById(R.id.EditText_PWD);
        etPassword.setTypeface(Typeface.SANS_SERIF);
        etPassword.setSelectAllOnFocus(true);
        etPassword.addTextChangedListener(textWatcher);
        etPassword.setOnFocusChangeListener(new PasswordFocusListener());
    }

    /**
     * Only the first back press finishes the screen (repeat count 0, not already finishing).
     * Held-key repeats and presses during finishing go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandle = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getRepeatCount() == 0 && !isFinishing()) {
                    finish();
                    isHandle = true;
                }
                break;
        }
        return isHandle || super.onKeyDown(keyCode, event);
    }

    /**
     * Does nothing while finishing. If a loading dialog is already showing, it is reused and its
     * message is not changed, so repeated calls do not stack dialogs.
     */
    private void showLoadingDialog(String message) {
        if (isFinishing()) {
            return;
        }

        if (loadingDialog == null || !loadingDialog.isShowing()) {
            DialogBuilder dlgBuider = new DialogBuilder(this, SetRelationQQActivity.class);
            // The cancel listener is empty, so cancelling only closes the dialog; nothing here
            // stops the running background task.
            dlgBuider.setMessage((CharSequence) message).setCancelListener(new LoadingDialogCancelListener());
            loadingDialog = dlgBuider.create(3);
            loadingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    /**
     * Each call starts a new thread; concurrent fetches are not de-duplicated.
     */
    private void fetchVCodeBitmap() {
        LogUtil.debug(TAG, "getVCodeBitmap");
        new Thread(new VCodeFetchTask(this)).start();
    }

    final void refreshVCodeBitmap() {
        LogUtil.debug(TAG, "getVCodeBitmap");
        new Thread(new VCodeRefreshTask(this)).start();
    }

    /**
     * The dialog is built only when none is showing. Its input is filtered by VCodeInputFilter and
     * capped at 16 characters, and the soft keyboard is raised for the dialog's window.
     */
    private void showVCodeDialog() {
        if (isFinishing()) {
            return;
        }

        if (vcodeDialog == null || !vcodeDialog.isShowing()) {
            DialogBuilder builder = new DialogBuilder(this, SetRelationQQActivity.class);
            builder.setTitleId(R.string.str_vcode_tip3);
            builder.setNegativeButton(R.string.cancel, new VCodeCancelListener());
            builder.setPositiveButton(R.string.confirm, new VCodeConfirmListener());
            vcodeDialog = (VCodeDialog) builder.create(6);
            vcodeDialog.setDismissCallback(new VCodeDismissListener());
            vcodeDialog.clearInput();
            VCodeInputFilter vcodeFilter = new VCodeInputFilter();
            // The filter array replaces whatever filters the dialog input had before.
            vcodeDialog.setInputFilters(new InputFilter[]{vcodeFilter, new InputFilter.LengthFilter(16)});
            vcodeDialog.show();
            KeyboardUtils.showSoftInput(this, vcodeDialog.getWindow());
        }
    }

    /**
     * A null bitmap is ignored. An image that arrives before vcodeDialog was ever created is
     * logged and dropped.
     */
    private void setVCodeBitmap(Bitmap bmp) {
        if (bmp == null || isFinishing()) {
            return;
        }

        if (vcodeDialog == null) {
            LogUtil.error(TAG, "null == vcodeDialog");
        } else {
            vcodeDialog.setVCodeImage(bmp);
        }
    }

    final void clearSession() {
        SessionManager.getInstance().resetSession();
    }

    /**
     * If no activity can handle the wireless-settings intent, startActivity throws. A failure
     * dialog is then shown, and its OK button does nothing.
     */
    final void openWirelessSettings() {
        try {
            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        } catch (Exception e) {
            DialogBuilder builder = new DialogBuilder(this, SetRelationQQActivity.class);
            builder.setTitleId(R.string.str_fail);
            builder.setMessageId(R.string.str_operation_cannot_support);
            builder.setPositiveButton(R.string.confirm, new SettingsFailListener());
            Dialog dialog = builder.create(1);
            dialog.show();
        }
    }

    /**
     * errorCode chooses the message and the button action. Codes 1, 6 and 7 reset the session, 2,
     * 4 and 5 open wireless settings, and 3 fetches a new code image. Any other code shows
     * nothing, and errorMessage is read only by code 6.
     */
    private void showErrorDialog(int errorCode, String errorMessage) {
        switch (errorCode) {
            case 1: {
                DialogBuilder builder = new DialogBuilder(this, SetRelationQQActivity.class);
                builder.setMessageId(R.string.str_login_error_pwd);
                builder.setTitleId(R.string.str_warmtip_title);
                builder.setIconId(android.R.drawable.ic_dialog_alert);
                builder.setPositiveButton(R.string.confirm, new PasswordErrorListener());
                Dialog dialog = builder.create(1);
                dialog.show();
                break;
            }
            case 2: {
                DialogBuilder builder = new DialogBuilder(this, SetRelationQQActivity.class);
                builder.setMessageId(R.string.str_login_error_network_fail);
                builder.setTitleId(R.string.str_warmtip_title);
                builder.setIconId(android.R.drawable.ic_dialog_alert);
                builder.setPositiveButton(R.string.str_view_net_setting, new NetworkErrorListener());
                Dialog dialog = builder.create(1);
                dialog.show();
                break;
            }
            case 3: {
                DialogBuilder builder = new DialogBuilder(this, SetRelationQQActivity.class);
                builder.setMessageId(R.string.str_error_get_vcode);
                builder.setTitleId(R.string.str_warmtip_title);
                builder.setIconId(android.R.drawable.ic_dialog_alert);
                builder.setPositiveButton(R.string.confirm, new VCodeErrorListener());
                Dialog dialog = builder.create(1);
                dialog.show();
                break;
            }
            case 4: {
                DialogBuilder builder = new DialogBuilder(this, SetRelationQQActivity.class);
                builder.setMessageId(R.string.dialog_net_access_err);
                builder.setTitleId(R.string.str_warmtip_title);
                builder.setIconId(android.R.drawable.ic_dialog_alert);
                builder.setPositiveButton(R.string.str_view_net_setting, new NetAccessErrorListener());
                Dialog dialog = builder.create(1);
                dialog.show();
                break;
            }
            case 5: {
                DialogBuilder builder = new DialogBuilder(this, SetRelationQQActivity.class);
                builder.setMessageId(R.string.str_login_error_network_fail);
                builder.setTitleId(R.string.str_warmtip_title);
                builder.setIconId(0);
                builder.setPositiveButton(R.string.confirm, new ErrorConfirmListener());
                Dialog dialog = builder.create(1);
                dialog.show();
                break;
            }
            case 6: {
                // A null or empty server message falls back to the generic retry string.
                if (TextUtils.isEmpty(errorMessage)) {
                    errorMessage = getResources().getString(R.string.str_login_failed_please_retry);
                }
                DialogBuilder builder = new DialogBuilder(this, SetRelationQQActivity.class);
                builder.setMessage((CharSequence) errorMessage);
                builder.setTitleId(R.string.str_warmtip_title);
                builder.setIconId(android.R.drawable.ic_dialog_alert);
                builder.setPositiveButton(R.string.confirm, new LoginFailListener());
                Dialog dialog = builder.create(1);
                dialog.show();
                break;
            }
            case 7: {
                DialogBuilder builder = new DialogBuilder(this, SetRelationQQActivity.class);
                builder.setMessageId(R.string.str_relation_failed);
                builder.setTitleId(R.string.str_warmtip_title);
                builder.setIconId(android.R.drawable.ic_dialog_alert);
                builder.setPositiveButton(R.string.confirm, new RelationFailListener());
                Dialog dialog = builder.create(1);
                dialog.show();
                break;
            }
        }
    }

    /**
     * Posts RelationQQEvent(1), unlike events 100 and 401, which post relationType.
     */
    final void finishWithSuccess() {
        EventBus.getDefault().post(new RelationQQEvent(1));
        finish();
    }

    /**
     * Must only run while vcodeDialog exists; it is reached from that dialog's confirm button. An
     * empty code keeps the dialog open and clears it after a toast. Otherwise the current account
     * text and the code go to a SubmitVCodeTask thread, and the dialog closes before the loading
     * dialog appears.
     */
    final void submitVCode() {
        String account = etAccount.getText().toString();
        String code = vcodeDialog.getInputText();
        if ("".equals(code)) {
            showToast(getResources().getString(R.string.str_warmtip_vcodeInvalidate));
            vcodeDialog.clearInput();
        } else {
            new Thread(new SubmitVCodeTask(this, account, code)).start();
            // Dismissing also fires VCodeDismissListener, which hides the keyboard.
            vcodeDialog.dismiss();
            KeyboardUtils.hideSoftInput(this);
            showLoadingDialog(getString(R.string.str_vcode_ing));
        }
    }

    private void showToast(String message) {
        ToastUtils.show(message, ToastUtils.TipType.TYPE_ORANGE);
    }

    /**
     * Shows a field's clear button only while that field holds text. getText returns the field's
     * own Editable, so the identity checks find the right field.
     */
    private final class AccountTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable == etAccount.getText()) {
                if (TextUtils.isEmpty(editable)) {
                    cleanAccountButton.setVisibility(View.INVISIBLE);
                } else {
                    cleanAccountButton.setVisibility(View.VISIBLE);
                }
            }
            if (editable == etPassword.getText()) {
                if (TextUtils.isEmpty(editable)) {
                    cleanPwdButton.setVisibility(View.INVISIBLE);
                } else {
                    cleanPwdButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Losing focus hides the clear button even when the field still has text. On regaining focus,
     * the button is shown again only if the field is non-empty.
     */
    private final class AccountFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (etAccount == view) {
                if (hasFocus) {
                    String accountString = etAccount.getText().toString();
                    if (!accountString.equals("")) {
                        cleanAccountButton.setVisibility(View.VISIBLE);
                    } else {
                        cleanAccountButton.setVisibility(View.INVISIBLE);
                    }
                } else {
                    cleanAccountButton.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Same rule as the account listener, applied to the password field and its clear button.
     */
    private final class PasswordFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (etPassword == view) {
                if (hasFocus) {
                    String passwordString = etPassword.getText().toString();
                    if (!passwordString.equals("")) {
                        cleanPwdButton.setVisibility(View.VISIBLE);
                    } else {
                        cleanPwdButton.setVisibility(View.INVISIBLE);
                    }
                } else {
                    cleanPwdButton.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Hides the keyboard however the code dialog closes: cancel, confirm or back.
     */
    private final class VCodeDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            KeyboardUtils.hideSoftInput(SetRelationQQActivity.this);
        }
    }

    /**
     * OK on the code-fetch error dialog (code 3) starts a new image fetch.
     */
    private final class VCodeErrorListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            refreshVCodeBitmap();
        }
    }

    private final class VCodeConfirmListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            submitVCode();
        }
    }

    /**
     * Login-failure, password-error, code-cancel and relation-failure buttons all reset the
     * session; the user stays on this screen.
     */
    private final class LoginFailListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dlg, int which) {
            clearSession();
        }
    }

    /**
     * Every network-related error button leads to openWirelessSettings.
     */
    private final class ErrorConfirmListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            openWirelessSettings();
        }
    }

    private final class PasswordErrorListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dlg, int which) {
            clearSession();
        }
    }

    private final class VCodeCancelListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            clearSession();
        }
    }

    private final class NetAccessErrorListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dlg, int which) {
            openWirelessSettings();
        }
    }

    /**
     * The clear buttons empty their field; the watcher then hides the button. The skip button
     * returns RESULT_OK with an empty intent. The back button finishes without setting a result.
     */
    private final class TopBarClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.login_qq_clean_pwd: {
                    etPassword.setText("");
                }
                break;
                case R.id.login_qq_clean_account: {
                    etAccount.setText("");
                }
                break;
                case R.id.set_button: {
                    verifyAndSubmit();
                    break;
                }
                case R.id.topbar_no_relative_btn: {
                    setResult(RESULT_OK, new Intent());
                    finish();
                }
                case R.id.topbar_back_btn:
                    finish();
                    break;
            }
        }
    }

    private final class SettingsFailListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dlg, int which) {
        }
    }

    private final class NetworkErrorListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dlg, int which) {
            openWirelessSettings();
        }
    }

    private final class RelationFailListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dlg, int which) {
            clearSession();
        }
    }

    /**
     * Empty, so cancelling the loading dialog has no other effect.
     */
    private final class LoadingDialogCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dlg) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases what DialogManager holds for this class, which is the key given to every
        // DialogBuilder in this screen.
        DialogManager.release(SetRelationQQActivity.class);
        EventBus.getDefault().unregister(this);
    }

    /**
     * The session is reset first, so each attempt starts clean. Checks run in order: account
     * format, password format, empty password. The first failure shows a toast and focuses and
     * selects that field.
     */
    final void verifyAndSubmit() {
        SessionManager.getInstance().resetSession();

        String account = etAccount.getText().toString();
        if (!InputValidator.isValidAccount(account)) {
            //账户格式错误
            ToastUtils.show(getString(R.string.str_warmtip_accountInvalidate), ToastUtils.TipType.TYPE_ORANGE);
            etAccount.requestFocus();
            etAccount.selectAll();
            return;
        }
        String pwd = etPassword.getText().toString();
        if (!InputValidator.isValidPassword(pwd)) {
            //密码格式错误
            ToastUtils.show(getString(R.string.str_warmtip_pwdInvalidate), ToastUtils.TipType.TYPE_ORANGE);
            etPassword.requestFocus();
            etPassword.selectAll();
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.show(getString(R.string.str_password_tip), ToastUtils.TipType.TYPE_ORANGE);
            //密码为空
            etPassword.requestFocus();
            etPassword.selectAll();
            return;
        }
        KeyboardUtils.hideSoftInput(this);
        // Without a network, error dialog 4 is shown and no thread is started.
        if (!NetworkUtil.isAvailable()) { // check network
            showErrorDialog(4, null);
        } else {
            // The thread is started before the loading dialog appears, so the task begins even if
            // showLoadingDialog returns early because the screen is finishing.
            new Thread(new LoginTask(this, account, pwd)).start();
            showLoadingDialog(getString(R.string.str_relation_set_waiting));
        }
    }

    /**
     * EventBus calls onEventMainThread methods on the main thread, so dialogs and views can be
     * touched here. Event types with no case, such as 200, are ignored.
     */
    public void onEventMainThread(LoginEvent event) {
        switch (event.getType()) {
            case 100: {
                dismissLoadingDialog();
                // Posts LoginEvent(200) and the relation event before finishing; this screen has
                // no case for 200, so it does not react to its own post.
                EventBus.getDefault().post(new LoginEvent(200));
                EventBus.getDefault().post(new RelationQQEvent(relationType));
                setResult(RESULT_OK);
                ToastUtils.show(getString(R.string.str_set_relative_qq_success), ToastUtils.TipType.TYPE_GREEN);
                finish();
                break;
            }
            case 101:
                dismissLoadingDialog();
                // relation fail
                if (!isFinishing()) {
                    showErrorDialog(7, null);
                }
                break;
            case 102:
                // password wrong
                dismissLoadingDialog();
                if (!isFinishing()) {
                    showErrorDialog(1, null);
                }
                break;
            case 103:
                dismissLoadingDialog();
                // The dialog is created before the fetch starts, so the image delivered by event
                // 105 finds vcodeDialog already set.
                showVCodeDialog();
                fetchVCodeBitmap();
                break;
            // Unlike the other error cases, this one leaves any loading dialog open.
            case 104:
                if (!isFinishing()) {
                    showErrorDialog(3, null);
                }
                break;
            case 105:
                setVCodeBitmap(event.getBitmap());
                break;
            case 106:
                dismissLoadingDialog();
                if (!isFinishing()) {
                    showErrorDialog(6, event.getMessage());
                }
                break;
            case 108: {
                dismissLoadingDialog();
                // Resets the session before showing dialog 5, whose OK button opens wireless
                // settings.
                SessionManager.getInstance().resetSession();
                if (!isFinishing()) {
                    showErrorDialog(5, null);
                }
                break;
            }
            case 109: { // exception
                dismissLoadingDialog();
                Toast.makeText(this, getString(R.string.str_login_exception_err), Toast.LENGTH_LONG).show();
                break;
            }
            // Same as event 100, except that no LoginEvent(200) is posted.
            case 401:
                dismissLoadingDialog();
                EventBus.getDefault().post(new RelationQQEvent(relationType));
                setResult(RESULT_OK);
                ToastUtils.show(getString(R.string.str_set_relative_qq_success), ToastUtils.TipType.TYPE_GREEN);
                finish();
                break;
        }

    }

}
