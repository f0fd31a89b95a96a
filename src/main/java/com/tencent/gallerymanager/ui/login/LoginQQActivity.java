/*
 * Provides a form for logging in with an account and a password. It sends the attempt through
 * SessionManager on a background thread and reacts to the results that come back as LoginEvent
 * posts on the main thread. textWatcher keeps the login button's colour and click listener in step
 * with whether both fields hold text. attemptLogin validates the input, checks the network, starts
 * the login and shows a waiting dialog. onEventMainThread then either finishes with RESULT_OK or
 * shows an error through showErrorDialog. Event 103 opens a verification code dialog whose image
 * arrives later as event 105, and submitVcode sends the typed code back. progressDialog and
 * vcodeDialog are shared between these steps, each replaced only when not showing.
 */
package com.tencent.gallerymanager.ui.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.account.InputValidator;
import com.tencent.gallerymanager.account.SessionManager;
import com.tencent.gallerymanager.event.LoginEvent;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.base.BaseInsetActivity;
import com.tencent.gallerymanager.ui.dialog.DialogBuilder;
import com.tencent.gallerymanager.ui.dialog.DialogManager;
import com.tencent.gallerymanager.ui.dialog.VCodeDialog;
import com.tencent.gallerymanager.ui.dialog.VCodeInputFilter;
import com.tencent.gallerymanager.util.DensityUtil;
import com.tencent.gallerymanager.util.KeyboardUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.wscl.base.log.Logger;

public class LoginQQActivity extends BaseInsetActivity {

    Rect visibleRect;
    EditText accountEdit;
    EditText pwdEdit;
    private Dialog progressDialog;
    VCodeDialog vcodeDialog;
    ImageView clearAccountBtn;
    ImageView clearPwdBtn;
    private ImageView backButton;
    ImageView accountLine;
    ImageView pwdLine;
    View contentView;
    TextView loginButton = null;
    boolean loginInProgress = false;
    int keyboardOffset = 0;
    /**EditText输入监听*/
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        // Runs after every edit of either field and reads both, so the button state always
        // reflects the pair: removing the listener makes clicks do nothing, and restoring
        // clickListener routes them to attemptLogin.
        @Override
        public void afterTextChanged(Editable s) {
            String account = accountEdit.getText().toString();
            String pwd = pwdEdit.getText().toString();
            if(TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
                // 如果qq账号和密码其中一个输入框为空,登录按钮为不可用状态
                loginButton.setTextColor(getResources().getColor(R.color.common_bottom_disable_color));
                loginButton.setOnClickListener(null);
            } else {
                // 如果qq账号和密码两个输入框都有字符时,登录按钮可用
                loginButton.setTextColor(getResources().getColor(R.color.common_bottom_color));
                loginButton.setOnClickListener(clickListener);
            }
        }
    };
    /**点击监听*/
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_login_in://登录
                    attemptLogin();
                    break;
                case R.id.login_qq_clean_account://清除账号输入框字符
                    accountEdit.setText(null);
                    break;
                case R.id.login_qq_clean_pwd://清除密码输入框字符
                    pwdEdit.setText(null);
                    break;
                case R.id.title_back://返回键
                    onBackPressed();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug("LoginQQActivity", "onCreate");
        super.onCreate(savedInstanceState);
        initViews();
        // Registration follows initViews so any event handler that touches the fields or dialogs
        // finds them already bound.
        de.greenrobot.event.EventBus.getDefault().register(this);
        showKeyboard(true);
        addLayoutListener();
    }

    private void addLayoutListener() {
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            }
        });
    }

    @Override
    protected void setTopInset(View top, int inset) {
        // The back button may not be bound yet when an inset arrives, hence the null check; the
        // top inset becomes its top margin so it clears the status bar area.
        if(backButton != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
            lp.setMargins(0, inset, 0, 0);
            backButton.setLayoutParams(lp);
        }
    }

    @Override
    protected void onBottomInsetChanged(View bottom, int inset) {

    }

    @Override
    protected View getStatusBarView() {
        return null;
    }

    @Override
    protected View getNavigationView() {
        return null;
    }

    /**初始化所有非EditText的View并控制相关显示状态*/
    public void initViews() {
        setContentView(R.layout.layout_account_setting);
        backButton = (ImageView) findViewById(R.id.title_back);
        backButton.setOnClickListener(clickListener);
        loginButton = (TextView) findViewById(R.id.tv_login_in);
        loginButton.setOnClickListener(clickListener);
        clearAccountBtn = (ImageView) findViewById(R.id.login_qq_clean_account);
        clearPwdBtn = (ImageView) findViewById(R.id.login_qq_clean_pwd);
        clearAccountBtn.setOnClickListener(clickListener);
        clearPwdBtn.setOnClickListener(clickListener);
        accountLine = (ImageView) findViewById(R.id.login_qq_account_line);
        pwdLine = (ImageView) findViewById(R.id.login_qq_psw_line);
        contentView = findViewById(R.id.content_view);
        // bindInputs must stay last because it uses loginButton and both line views found above.
        bindInputs();
    }

    @Override
    protected void onStop() {
        // The waiting dialog is dismissed whenever the activity stops; the field keeps the
        // dismissed instance, and showWaitingDialog builds a new one because it checks isShowing.
        dismissProgress();
        super.onStop();
    }

    /**通过绑定EditText设置密码监听、焦点监听*/
    private void bindInputs() {
        accountEdit = (EditText) findViewById(R.id.EditText_Account);
        accountEdit.setTypeface(Typeface.SANS_SERIF);
        // The account field gets focus and the soft keyboard on a 300 ms delay; the button starts
        // in the disabled colour because both fields are empty at this point.
        KeyboardUtils.showSoftInput(this, accountEdit, 300);
        accountEdit.setSelectAllOnFocus(true);
        accountEdit.requestFocus();
        loginButton.setTextColor(getResources().getColor(R.color.common_bottom_disable_color));

        accountLine.getLayoutParams().height = DensityUtil.dpToPx(this, 1.0F);
        accountEdit.addTextChangedListener(textWatcher);
        //账号输入框焦点监听
        accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String account = accountEdit.getText().toString();
                if(hasFocus) {
                    // 账号输入框拥有焦点时,删除按钮的显示状态与输入框中是否有值相关
                    accountLine.setBackgroundResource(R.drawable.shape_line_bg_focus);
                    accountLine.getLayoutParams().height = DensityUtil.dpToPx(LoginQQActivity.this, 2);
                    if(TextUtils.isEmpty(account)) {
                        clearAccountBtn.setVisibility(View.GONE);
                    }else{
                        clearAccountBtn.setVisibility(View.VISIBLE);
                    }
                }else{
                    // 账号输入框没有焦点时,删除按钮不可见
                    accountLine.setBackgroundResource(R.drawable.shape_line_bg);
                    accountLine.getLayoutParams().height = DensityUtil.dpToPx(LoginQQActivity.this, 1);
                    clearAccountBtn.setVisibility(View.GONE);
                }
            }
        });

        pwdEdit = (EditText) findViewById(R.id.EditText_PWD);
        pwdEdit.setTypeface(Typeface.SANS_SERIF);
        pwdEdit.setSelectAllOnFocus(true);
        pwdEdit.addTextChangedListener(textWatcher);
        //密码输入框焦点监听
        pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String pwd = pwdEdit.getText().toString();
                if(hasFocus) {
                    // 密码输入框拥有焦点时,删除按钮的显示状态与输入框中是否有值相关
                    pwdLine.setBackgroundResource(R.drawable.shape_line_bg_focus);
                    pwdLine.getLayoutParams().height = DensityUtil.dpToPx(LoginQQActivity.this, 2);
                    if(TextUtils.isEmpty(pwd)) {
                        clearPwdBtn.setVisibility(View.GONE);
                    }else{
                        clearPwdBtn.setVisibility(View.VISIBLE);
                    }
                }else{
                    // 密码输入框没有焦点时,删除按钮不可见
                    pwdLine.setBackgroundResource(R.drawable.shape_line_bg);
                    pwdLine.getLayoutParams().height = DensityUtil.dpToPx(LoginQQActivity.this, 1);
                    clearPwdBtn.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean v;
        // Only the first press of the back key is consumed and turned into RESULT_CANCELED;
        // repeats from a held key and all other keys fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && !isFinishing()) {
            finishWithCancel();
            v = true;
        } else {
            v = super.onKeyDown(keyCode, event);
        }
        return v;
    }

    private void showWaitingDialog(String message) {
        // The cancel listener resets SessionManager's login state when the user dismisses the
        // waiting dialog; it does not stop a login thread that is already running.
        if (!isFinishing() && (null == progressDialog || !progressDialog.isShowing())) {
            DialogBuilder builder = new DialogBuilder(this, LoginQQActivity.class);
            builder.setMessageText((CharSequence) message).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    clearLoginState();
                }
            });
            progressDialog = builder.create(3);
            progressDialog.show();
        }
    }

    private void dismissProgress() {
        if(null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void requestVcodeBitmap() {
        Logger.debug("LoginQQActivity", "getVCodeBitmap");
        // 获取验证码
        new Thread(new Runnable() {
            @Override
            public void run() {
                SessionManager.getInstance().requestVerifyCode();
            }
        }).start();
    }

    final void retryVcodeBitmap() {
        Logger.debug("LoginQQActivity", "getVCodeBitmap");
        // 获取验证码
        new Thread(new Runnable() {
            @Override
            public void run() {
                SessionManager.getInstance().requestVerifyCode();
            }
        }).start();
    }

    private void showVcodeDialog() {
        // A fresh dialog is built whenever none is showing, so each event 103 gets a new instance
        // with cleared input. Confirm submits, cancel only dismisses, and the refresh control
        // fetches a new image. Input passes VCodeInputFilter and is capped at 16 characters.
        if(!this.isFinishing() && (null == vcodeDialog || !vcodeDialog.isShowing())) {
            DialogBuilder builder = new DialogBuilder(this, LoginQQActivity.class);
            builder.setTitle(R.string.str_vcode_tip3);
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    submitVcode();
                }
            });
            vcodeDialog = (VCodeDialog) builder.create(6);
            vcodeDialog.setOnRefreshListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    retryVcodeBitmap();
                }
            });
            vcodeDialog.resetInput();
            VCodeInputFilter vcodeFilter = new VCodeInputFilter();
            vcodeDialog.setInputFilters(new InputFilter[]{vcodeFilter, new InputFilter.LengthFilter(16)});
            vcodeDialog.show();
            KeyboardUtils.showSoftInputOnWindow(this, vcodeDialog.getWindow());
        }
    }

    private void showVcodeBitmap(Bitmap bitmap){
        // A null bitmap or a finishing activity is ignored; if the image arrives before
        // showVcodeDialog has run, it is only logged and dropped, which is why event 103 builds
        // the dialog before requesting the image.
        if(null != bitmap && !isFinishing()) {
            if(null == vcodeDialog) {
                Logger.error("LoginQQActivity", "null == vcodeDialog");
            } else {
                vcodeDialog.setVCodeBitmap(bitmap);
            }
        }
    }

    /**清除登录状态*/
    final void clearLoginState() {
        SessionManager.getInstance().resetLogin();
    }

    /**跳转到无线网设置页面*/
    final void openWirelessSettings() {
        try {
            // If no activity handles the wireless settings intent, startActivity throws and a
            // failure dialog is shown in its place.
            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            startActivity(intent);
        } catch(Exception e) {
            DialogBuilder builder = new DialogBuilder(this, LoginQQActivity.class);
            builder.setTitle(R.string.str_fail)
                    .setMessage(R.string.str_operation_cannot_support)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
            builder.create(1)
                    .show();
        }
    }

    /**错误弹窗提示*/
    private void showErrorDialog(int type, String message) {
        DialogBuilder builder = null;
        // Each type builds its own alert: 1 the password error, 2 and 5 the network failure, 3 the
        // code fetch error, 4 the offline message, 6 the given message and 7 the retry message.
        // Types 2 and 4 offer a button that opens wireless settings, type 5 has no icon and a
        // plain confirm, and any other type shows nothing.
        switch (type) {
            case 1:
                builder = new DialogBuilder(LoginQQActivity.this, LoginQQActivity.class);
                builder.setMessage(R.string.str_login_error_pwd)
                        .setTitle(R.string.str_warmtip_title)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                builder.create(1).show();
                break;
            case 2:
                builder = new DialogBuilder(LoginQQActivity.this, LoginQQActivity.class);
                builder.setMessage(R.string.str_login_error_network_fail)
                        .setTitle(R.string.str_warmtip_title)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.str_view_net_setting, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openWirelessSettings();
                            }
                        });
                builder.create(1).show();
                break;
            case 3:
                builder = new DialogBuilder(LoginQQActivity.this, LoginQQActivity.class);
                builder.setMessage(R.string.str_error_get_vcode)
                        .setTitle(R.string.str_warmtip_title)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        });
                builder.create(1).show();
                break;
            case 4:
                builder = new DialogBuilder(LoginQQActivity.this, LoginQQActivity.class);
                builder.setMessage(R.string.dialog_net_access_err)
                        .setTitle(R.string.str_warmtip_title)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.str_view_net_setting, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openWirelessSettings();
                            }
                        });
                builder.create(1).show();
                break;
            case 5:
                builder = new DialogBuilder(LoginQQActivity.this, LoginQQActivity.class);
                builder.setMessage(R.string.str_login_error_network_fail)
                        .setTitle(R.string.str_warmtip_title)
                        .setIcon(0)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                builder.create(1).show();
                break;
            case 6:
                // An empty or null message falls back to the generic retry string, so this dialog
                // never shows blank text.
                if(TextUtils.isEmpty(message)) {
                    message = getResources().getString(R.string.str_login_failed_please_retry);
                }
                builder = new DialogBuilder(LoginQQActivity.this, LoginQQActivity.class);
                builder.setMessageText((CharSequence) message)
                        .setTitle(R.string.str_warmtip_title)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                builder.create(1).show();
                break;
            case 7:
                builder = new DialogBuilder(LoginQQActivity.this, LoginQQActivity.class);
                builder.setMessage(R.string.str_login_failed_please_retry)
                        .setTitle(R.string.str_warmtip_title)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                builder.create(1).show();
                break;
        }
    }

    /**提交验证码而无需再次输入账号*/
    final void submitVcode(){
        // Both values are read into final locals on the main thread, so the background thread
        // never touches the views; an empty code shows a toast, clears the input and keeps the
        // dialog open.
        final String account = accountEdit.getText().toString();
        final String vcode = vcodeDialog.getInputText();
        if ("".equals(vcode)) {
            showToast(getResources().getString(R.string.str_warmtip_vcodeInvalidate));
            vcodeDialog.resetInput();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SessionManager.getInstance().submitVerifyCode(account, vcode);
                }
            }).start();
            // After the submission starts, the code dialog closes, the keyboard is hidden and the
            // waiting dialog takes over until the next LoginEvent.
            vcodeDialog.dismiss();
            KeyboardUtils.hideSoftInput(this);
            showWaitingDialog(getString(R.string.str_vcode_ing));
        }
    }

    /**土司提示*/
    private void showToast(String message) {
        ToastUtils.show(message, Toast.LENGTH_LONG);
    }

    /**
     * 给返回键添加返回值，并关闭当前页面
     */
    protected void finishWithCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogManager.dismissDialogs(LoginQQActivity.class);
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    /**
     * 尝试进行QQ号登录请求
     * */
    final void attemptLogin() {
        // Any previous session state is reset before validation, so even an attempt rejected below
        // starts from a clean state.
        SessionManager.getInstance().resetLogin();
        final String account = accountEdit.getText().toString();
        // Each invalid field shows its toast, shakes and takes focus, then returns early; the
        // account is checked before the password, so only the first bad field is flagged.
        if (!InputValidator.isValidAccount(account)) {// Check for a valid account, if the user entered one.
            ToastUtils.show(getString(R.string.str_warmtip_accountInvalidate), Toast.LENGTH_LONG);
            shakeView(accountEdit);
            accountEdit.requestFocus();
            return;
        }

        final String password = pwdEdit.getText().toString();
        if (!InputValidator.isValidPassword(password)) {
            ToastUtils.show(getString(R.string.str_warmtip_pwdInvalidate), Toast.LENGTH_LONG);
            shakeView(pwdEdit);
            pwdEdit.requestFocus();
            return;
        }

        // The password is checked for emptiness after isValidPassword, so this branch is reached
        // only if the validator accepts an empty string.
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(getString(R.string.str_password_tip), Toast.LENGTH_LONG);
            pwdEdit.requestFocus();
            pwdEdit.selectAll();
        } else {
            KeyboardUtils.hideSoftInput(this);
            // 没有网络的话
            if (!NetworkUtils.isNetworkAvailable()) {
                showErrorDialog(4, null);
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SessionManager.getInstance().login(account, password);
                    }
                }).start();
                showWaitingDialog(getString(R.string.str_login_autologin_doing));
            }
        }

    }

    /**控件按输入错误抖动*/
    private void shakeView(View view) {
        // CycleInterpolator(6) maps progress t to sin(2π·6·t), so the 0→20 px translation swings
        // the view between -20 and +20 px six times over 500 ms, about 83 ms per swing, and ends
        // back at 0.
        TranslateAnimation translateAnimation = new TranslateAnimation(0f, 20f, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(6));
        translateAnimation.setDuration(500);
        view.startAnimation(translateAnimation);
    }


    /**
     * LoginDialog is registered to the same bus, but none of the types handled here (100–109)
     * match its cases, and this switch ignores the types it handles; unknown types do nothing.
     */
    public void onEventMainThread(LoginEvent event) {
        switch (event.getType()) {
            case 100:
                // Success dismisses the waiting dialog, re-broadcasts as LoginEvent(200) and
                // returns RESULT_OK. finish() does not end the method, so LoginEvent(110) is still
                // posted afterwards and LoginDialog closes on it.
                dismissProgress();
                de.greenrobot.event.EventBus.getDefault().post(new LoginEvent(200));
                ReportFacade.report(80294);
                setResult(RESULT_OK);
                finish();
                // 发event以关闭对话框
                de.greenrobot.event.EventBus.getDefault().post(new LoginEvent(110));
                break;
            case 102:
                dismissProgress();
                // Error dialogs are guarded by isFinishing because a dialog cannot be shown on a
                // closing activity's window.
                if(!LoginQQActivity.this.isFinishing()) {
                    showErrorDialog(1, null);
                }
                break;
            case 103:
                dismissProgress();
                // The dialog is created before the image is requested, so the bitmap delivered by
                // event 105 has a dialog to land in.
                showVcodeDialog();
                requestVcodeBitmap();
                break;
            case 104:
                // Type 104 leaves any waiting dialog in place and only adds the error alert on
                // top.
                if(!LoginQQActivity.this.isFinishing()) {
                    showErrorDialog(3, null);
                }
                break;
            case 105:
                showVcodeBitmap(event.getBitmap());
                break;
            case 106:
                dismissProgress();
                if(!this.isFinishing()) {
                    showErrorDialog(6, event.getMessage());
                }
                break;
            case 108:
                dismissProgress();
                // Type 108 also resets SessionManager's login state before showing the network
                // failure alert.
                clearLoginState();
                if(!this.isFinishing()) {
                    showErrorDialog(5, null);
                }
                break;
            case 109:
                dismissProgress();
                Toast.makeText(this, getString(R.string.str_login_exception_err), Toast.LENGTH_LONG).show();
                break;
            case 101:
                dismissProgress();
                // Type 101 is the last case, so no break is needed; the report is sent whether or
                // not the dialog could be shown.
                if(!this.isFinishing()) {
                    showErrorDialog(7, null);
                }
                ReportFacade.report(80295);
        }
    }
}
