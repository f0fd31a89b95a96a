/*
 * Asks the user to re-enter the password of the bound account and runs a login through the shared
 * SessionManager singleton on worker threads. The results come back as LoginEvent objects in
 * onEventMainThread. The normal path starts when the set button calls verifyPassword, which
 * validates the input and the network, starts a login thread and shows a progress dialog.
 * onEventMainThread then shows an error dialog, opens a verification-code dialog, or, on code 400,
 * posts a RelationEvent, sets RESULT_OK and finishes. In the code path, 103 opens vcodeDialog and
 * calls fetchVCode, 105 puts a bitmap into it, and submitVCode logs in with the bound account and
 * the typed code. Every worker thread calls clear() on the session before setting new login data.
 */
package com.tencent.gallerymanager.ui.secret;

import android.app.Activity;
import android.app.Dialog;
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

import com.tencent.framework.base.device.network.NetworkUtil;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.event.LoginEvent;
import com.tencent.gallerymanager.event.RelationEvent;
import com.tencent.gallerymanager.login.InputValidator;
import com.tencent.gallerymanager.login.SessionManager;
import com.tencent.gallerymanager.privacy.PasswordManager;
import com.tencent.gallerymanager.ui.base.BaseActivity2;
import com.tencent.gallerymanager.ui.dialog.DialogBuilder;
import com.tencent.gallerymanager.ui.dialog.DialogManager;
import com.tencent.gallerymanager.ui.dialog.VCodeDialog;
import com.tencent.gallerymanager.ui.dialog.VCodeInputFilter;
import com.tencent.gallerymanager.util.KeyboardUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.wscl.common.log.Logger;

public class VerifyRelationQQActivity extends BaseActivity2 {

    private static final String TAG = VerifyRelationQQActivity.class.getSimpleName();
    /**
     * Single progress dialog reused by showProgressDialog. It stays null until the first show, so
     * dismissProgressDialog checks both null and isShowing.
     */
    private Dialog progressDialog = null;
    /**
     * Clear button beside the password field. It is shown only while the field holds text, and the
     * focus listener also hides it when the field loses focus.
     */
    ImageView cleanPwdView;
    Button button = null;
    EditText passwordEdit;
    /**
     * Created by showVCodeDialog when code 103 arrives. submitVCode and showVCode read it
     * directly, so submitVCode depends on that dialog having been built first.
     */
    VCodeDialog vcodeDialog;

    /**
     * Appended to the info label. initViews replaces a missing extra with an empty string, so it
     * is never null afterwards.
     */
    String infoText;
    /**
     * Read from extra_info2_text, defaulting to -1, and sent back in the RelationEvent on success.
     * start7 does not put this extra, so screens launched through it carry -1.
     */
    private int infoValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        this.initViews();
        // Paired with the unregister(this) call in onDestroy on the same EventBus.getDefault() instance. Keep the
        // two calls matched if either one moves.
        de.greenrobot.event.EventBus.getDefault().register(this);
        setImmersive(true);
    }

    /**
     * Assigned in initViews. Until then, adjustTopMargin does nothing and getTopBarView returns
     * null.
     */
    private View topBarLayout;

    @Override
    protected void adjustTopMargin(View top_view, int margin) {
        if (null != topBarLayout) {
            // The cast requires the top bar's parent to be a RelativeLayout. Only the top margin
            // takes the given value; the other three margins become 0.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topBarLayout.getLayoutParams();
            params.setMargins(0, margin, 0, 0);
            topBarLayout.setLayoutParams(params);
        }
    }

    @Override
    protected void onTopMarginChanged(View top_view, int margin) {

    }

    @Override
    protected View getTopBarView() {
        return topBarLayout;
    }

    @Override
    protected View getBottomView() {
        return null;
    }

    /**
     * Reads the launch extras and looks up cleanPwdView before calling initPasswordInput. That
     * order matters because initPasswordInput uses infoText, and its listeners use cleanPwdView.
     */
    public void initViews() {
        setContentView(R.layout.activity_verify_relation_qq);

        ImageView backBtn = (ImageView) findViewById(R.id.topbar_back_btn);
        backBtn.setOnClickListener(clickListener);

        View setBtn = findViewById(R.id.set_button);
        setBtn.setOnClickListener(clickListener);

        infoText = getIntent().getStringExtra("extra_info1_text");
        if (infoText == null)
            infoText = "";
        infoValue = getIntent().getIntExtra("extra_info2_text", -1);

        topBarLayout = findViewById(R.id.layout_relation_qq_topbar);
        cleanPwdView = (ImageView) findViewById(R.id.login_qq_clean_pwd);
        cleanPwdView.setOnClickListener(clickListener);

        initPasswordInput();
    }

    /**
     * Dismissing here keeps the progress dialog from staying up while the activity is not visible.
     * The activity stays registered until onDestroy, so a later LoginEvent calls
     * dismissProgressDialog again, which then does nothing because isShowing is false.
     */
    @Override
    protected void onStop() {
        dismissProgressDialog();
        super.onStop();
    }

    /**
     * Starts this screen for a result, passing the account text as extra_info1_text and setting
     * FLAG_ACTIVITY_CLEAR_TOP. If starting throws, the exception is only printed, and the caller
     * never receives a result for requestCode.
     */
    public static void start7(Activity context, String info1, int requestCode) {
        try {
            Intent intent = new Intent(context, VerifyRelationQQActivity.class);
            intent.putExtra("extra_info1_text", info1);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows the fixed prompt followed by infoText. It then ties the clear button to the field in
     * two ways: pwdWatcher reacts to edits, and the focus listener reacts to focus changes.
     */
    private void initPasswordInput() {
        TextView info = (TextView) findViewById(R.id.text_verify_relation_qq_info);
        info.setText(getString(R.string.str_verify_relation_qq_info) + infoText);
        passwordEdit = (EditText) findViewById(R.id.EditText_PWD);
        passwordEdit.setTypeface(Typeface.SANS_SERIF);
        passwordEdit.setSelectAllOnFocus(true);
        passwordEdit.addTextChangedListener(pwdWatcher);
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Example: a field holding "abc" that gains focus shows the clear button, and the
                // same field losing focus hides it even though text remains.
                if (hasFocus && passwordEdit.getText().toString().length() > 0) {
                    cleanPwdView.setVisibility(View.VISIBLE);
                } else {
                    cleanPwdView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Only the first Back press (repeat count 0) on a screen that is not already finishing
        // closes it and consumes the key. Repeats and all other keys go to the base class.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0
                && !this.isFinishing()) {
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    private void showProgressDialog(String msg) {
        // A new dialog is built only when none is showing, so back-to-back calls do not stack
        // dialogs. The builder is given this class, the same key that onDestroy passes to
        // DialogManager.removeDialogs.
        if (!this.isFinishing() && (progressDialog == null || !progressDialog.isShowing())) {
            DialogBuilder builder = new DialogBuilder(this, VerifyRelationQQActivity.class);
            builder.setMessage((CharSequence) msg);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            progressDialog = builder.create(3);
            progressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Shared by the back button, the set button and the clear button. Any other id falls to
     * default and is ignored.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.topbar_back_btn:
                    finish();
                    break;
                case R.id.set_button:
                    verifyPassword();
                    break;
                case R.id.login_qq_clean_pwd:
                    passwordEdit.setText("");
                    break;
                default:
                    break;
            }
        }

    };


    /**
     * Called on code 103 right after showVCodeDialog, so the dialog already exists when a bitmap
     * reaches showVCode. The uin and code are read after clear(), so they are whatever the session
     * still holds after clearing, and the login then runs off the UI thread.
     */
    private void fetchVCode() {
        Logger.i(TAG, "getVCodeBitmap");

        new Thread(new Runnable() {

            @Override
            public void run() {
                SessionManager sessionManager = SessionManager.getInstance();
                sessionManager.clear();
                sessionManager.setLoginInfo(sessionManager.getUin(), sessionManager.getVCode());
                sessionManager.login();
            }
        }).start();
    }

    /**
     * Triggered by the dialog's refresh action. Like fetchVCode, it clears and re-seeds the
     * session on a worker thread, but it then asks for a new code for that uin rather than running
     * a full login.
     */
    final void refreshVCode() {
        Logger.i(TAG, "getVCodeBitmap");

        new Thread(new Runnable() {

            @Override
            public void run() {
                SessionManager sessionManager = SessionManager.getInstance();
                sessionManager.clear();
                String repeatedUid = sessionManager.getUin();
                sessionManager.setLoginInfo(repeatedUid, sessionManager.getVCode());
                sessionManager.refreshVCode(repeatedUid);
            }
        }).start();
    }


    private void showVCodeDialog() {
        // Guarded like showProgressDialog, so only one code dialog shows at a time. The builder
        // buttons and the VCodeDialog listener lead to the same actions: cancel clears the
        // session, and confirm submits.
        if (!this.isFinishing() && (vcodeDialog == null || !vcodeDialog.isShowing())) {
            DialogBuilder builder = new DialogBuilder(this, VerifyRelationQQActivity.class);
            builder.setTitle(R.string.str_vcode_tip3);
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    clearSession();
                }
            });
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    submitVCode();
                }
            });
            // The cast relies on create(6) returning a VCodeDialog.
            vcodeDialog = (VCodeDialog) builder.create(6);
            vcodeDialog.setVCodeListener(new VCodeDialog.OnVCodeClickListener() {
                @Override
                public void onCancel() {
                    clearSession();
                }

                @Override
                public void onOK() {
                    submitVCode();
                }

                @Override
                public void onRefresh() {
                    refreshVCode();
                }
            });
            // Input is emptied before showing, then limited by VCodeInputFilter and to 16
            // characters. For example, a 20-character paste keeps only the first 16 that fit.
            vcodeDialog.clearInput();
            VCodeInputFilter allowLetterNumInputFilter = new VCodeInputFilter();
            vcodeDialog.setInputFilters(new InputFilter[]{allowLetterNumInputFilter,
                    new InputFilter.LengthFilter(16)});
            vcodeDialog.show();
            KeyboardUtils.showSoftInput(this, vcodeDialog.getWindow());
        }
    }

    private void showVCode(Bitmap bitmap) {
        // Drops null bitmaps and calls made while finishing. If no code dialog exists yet, the
        // image is not shown and only an error is logged.
        if (bitmap == null || this.isFinishing())
            return;

        if (vcodeDialog == null) {
            Logger.e(TAG, "null == vcodeDialog");
        } else {
            vcodeDialog.setVCodeBitmap(bitmap);
        }
    }

    /**
     * Only afterTextChanged does work: any non-empty content shows the clear button and empty
     * content hides it, whatever the focus.
     */
    private final TextWatcher pwdWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s != null && s.length() > 0) {
                cleanPwdView.setVisibility(View.VISIBLE);
            } else {
                cleanPwdView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Run when the user cancels the code dialog, from either its button or its listener.
     */
    final void clearSession() {
        SessionManager.getInstance().clear();
    }

    /**
     * Opens the system wireless settings. If starting that activity throws, for example because no
     * activity handles the action, a one-button failure dialog is shown instead.
     */
    final void openWirelessSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            this.startActivity(intent);
        } catch (Exception e) {
            DialogBuilder builder = new DialogBuilder(this, VerifyRelationQQActivity.class);
            builder.setTitle(R.string.str_fail).setMessage(R.string.str_operation_cannot_support);
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create(1).show();
        }
    }

    /**
     * 浏览提示框
     *
     * @param type 提示框类型
     * @param tip  浏览提示文字，当为null时，取默认字符
     */
    private void showErrorDialog(int type, String tip) {
        // Every handled type builds a one-button dialog with create(1), and an unknown type shows
        // nothing. Types 2 and 4 open wireless settings from their button, type 5 has no icon, and
        // only type 6 reads tip.
        DialogBuilder builder = new DialogBuilder(this, VerifyRelationQQActivity.class);

        switch (type) {
            case 1:
                builder.setMessage(R.string.str_login_error_pwd).setTitle(R.string.str_warmtip_title).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create(1).show();
                break;
            case 2:
                builder.setMessage(R.string.str_login_error_network_fail).setTitle(R.string.str_warmtip_title).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.str_view_net_setting, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        openWirelessSettings();
                    }
                });
                builder.create(1).show();
                break;
            case 3:
                builder.setMessage(R.string.str_error_get_vcode).setTitle(R.string.str_warmtip_title).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create(1).show();
                break;
            case 4:
                builder.setMessage(R.string.dialog_net_access_err).setTitle(R.string.str_warmtip_title).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.str_view_net_setting, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        openWirelessSettings();
                    }
                });
                builder.create(1).show();
                break;
            case 5:
                builder.setMessage(R.string.str_login_error_network_fail).setTitle(R.string.str_warmtip_title).setIcon(0).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create(1).show();
                break;
            case 6: {
                String msg;
                // Empty and null tips both fall back to the generic retry text. For example, a 106
                // event with a blank message shows str_login_failed_please_retry.
                if (TextUtils.isEmpty(tip)) {
                    msg = getResources().getString(R.string.str_login_failed_please_retry);
                } else {
                    msg = tip;
                }
                builder.setMessage((CharSequence) msg).setTitle(R.string.str_warmtip_title).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create(1).show();
                break;
            }
            case 7:
                builder.setMessage(R.string.str_relation_failed).setTitle(R.string.str_warmtip_title).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create(1).show();
                break;
        }
    }

    /**
     * Must run only after showVCodeDialog has created vcodeDialog. An empty code keeps the dialog
     * open with a toast. Otherwise the login starts on a worker thread, while the dialog and
     * keyboard close and the progress dialog waits for the next LoginEvent.
     */
    final void submitVCode() {
        // The account comes from PasswordManager, not the session. Both values are captured in
        // final locals on the UI thread before the worker starts.
        final String uin = PasswordManager.getInstance().getBoundAccount();
        final String vcode = vcodeDialog.getInputText();
        boolean illegal = "".equals(vcode);

        if (illegal) {
            showToast(getResources().getString(R.string.str_warmtip_vcodeInvalidate));
            vcodeDialog.clearInput();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SessionManager sessionManager = SessionManager.getInstance();
                    sessionManager.clear();
                    sessionManager.setLoginInfo(uin, vcode);
                    sessionManager.login();
                }
            }).start();
            vcodeDialog.dismiss();
            KeyboardUtils.hideSoftInput(this);
            showProgressDialog(getString(R.string.str_vcode_ing));
        }
    }

    private void showToast(String msg) {
        ToastUtils.show(msg, ToastUtils.TipType.TYPE_ORANGE);
    }

    @Override
    protected void onDestroy() {
        // Removes the dialogs built with this class as key, then unregisters so later LoginEvents
        // are no longer delivered here.
        super.onDestroy();
        DialogManager.removeDialogs(VerifyRelationQQActivity.class);
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    /**
     * Clears the session first, then rejects a password that fails InputValidator or is empty by
     * toasting and selecting the field text for retyping. A valid password hides the keyboard. If
     * the network is down it shows error type 4 and starts no login; otherwise the worker logs in
     * with only the password set.
     */
    final void verifyPassword() {
        SessionManager sessionManager = SessionManager.getInstance();
        sessionManager.clear();

        final String password = passwordEdit.getText().toString();
        boolean isVap = InputValidator.isValidPassword(password);

        if (!isVap) {
            ToastUtils.show(getString(R.string.str_warmtip_pwdInvalidate), ToastUtils.TipType.TYPE_ORANGE);

            passwordEdit.requestFocus();
            passwordEdit.selectAll();
        } else {

            if (TextUtils.isEmpty(password)) {
                ToastUtils.show(getString(R.string.str_password_tip), ToastUtils.TipType.TYPE_ORANGE);

                passwordEdit.requestFocus();
                passwordEdit.selectAll();
            } else {
                KeyboardUtils.hideSoftInput(this);
                if (!NetworkUtil.isNetworkAvailable()) {
                    this.showErrorDialog(4, null);
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SessionManager sessionManager = SessionManager.getInstance();
                            sessionManager.clear();
                            sessionManager.setPassword(password);
                            sessionManager.login();
                        }
                    }).start();
                    // This dialog is dismissed by every result code handled in onEventMainThread
                    // except 104 and 105, which leave it showing.
                    showProgressDialog(getString(R.string.str_relation_verify_waiting));
                }
            }
        }
    }

    /**
     * Runs on the main thread, so it touches dialogs directly. Error dialogs are skipped while the
     * activity is finishing, so no window opens over a closing screen.
     */
    public void onEventMainThread(LoginEvent event) {
        // Result codes reported by the login module
        switch (event.getType()) {
            case 101:
                dismissProgressDialog();
                if (!this.isFinishing()) {
                    this.showErrorDialog(7, null);
                }
                break;

            case 102:
                dismissProgressDialog();
                if (!this.isFinishing()) {
                    this.showErrorDialog(1, null);
                }
                break;
            // The login needs a verification code: the code dialog opens first, then fetchVCode
            // starts a background request for its image.
            case 103:
                dismissProgressDialog();
                showVCodeDialog();
                fetchVCode();
                break;
            case 104:
                if (!this.isFinishing()) {
                    this.showErrorDialog(3, null);
                }
                break;
            case 105:
                showVCode(event.getBitmap());
                break;
            case 106:
                dismissProgressDialog();
                if (!this.isFinishing()) {
                    this.showErrorDialog(6, event.getMessage());
                }
                break;
            // 108 also clears the shared session before showing the plain network-failure dialog.
            case 108:
                dismissProgressDialog();
                SessionManager sessionManager = SessionManager.getInstance();
                sessionManager.clear();
                if (!this.isFinishing()) {
                    this.showErrorDialog(5, null);
                }
                break;
            case 109:
                dismissProgressDialog();
                Toast.makeText(this, getString(R.string.str_login_exception_err), Toast.LENGTH_LONG)
                        .show();
                break;
            // The success path. RelationEvent carries infoValue to EventBus subscribers. RESULT_OK
            // reaches the caller of start7, which for VerifySecretPasswordActivity means opening
            // the reset-password screen.
            case 400:
                dismissProgressDialog();
                de.greenrobot.event.EventBus.getDefault().post(new RelationEvent(infoValue));
                this.setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }
}
