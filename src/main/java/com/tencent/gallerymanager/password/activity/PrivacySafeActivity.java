/*
 * Verifies the user by logging in with the QQ number from the intent and a password typed on
 * screen. Login and image-code checks run as TaskRunner jobs. Each job reports back to mHandler
 * with a LOGIN_SUCCESS, LOGIN_FAIL or LOAD_VERIFY_IMAGE message, so all UI work happens in
 * handleMessage. On success PasswordManager.onVerified is called and the page finishes. A failure
 * status becomes a toast and may open an image-verification dialog, whose code goes back through
 * loginHelper.verify and the same messages. progressDialog and verifyImage are shared between the
 * methods that post jobs and the handler.
 */
package com.tencent.gallerymanager.password.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.gallery.b.ShortcutUtils;
import com.tencent.gallerymanager.gallery.d.TaskRunner;
import com.tencent.gallerymanager.gallery.d.TaskRunner.Job;
import com.tencent.gallerymanager.gallery.d.TaskRunner.JobContext;
import com.tencent.gallerymanager.password.a.PasswordChecker;
import com.tencent.gallerymanager.password.b.PasswordManager;
import com.tencent.qqpim.account.model.LoginModel;
import com.tencent.qqpim.c.LoginHelper;
import common.foundation.platform.app.base.context.AppContextHolder;
import com.tencent.qqpimsecure.uilib.components.MessageDialog;
import com.tencent.qqpimsecure.uilib.components.QEditText;
import com.tencent.qqpimsecure.uilib.components.QOperationBar;
import com.tencent.qqpimsecure.uilib.components.QTextView;
import com.tencent.qqpimsecure.uilib.components.ToastUtil;
import com.tencent.qqpimsecure.uilib.components.WaitDialog;
import com.tencent.qqpimsecure.uilib.components.model.ButtonModel;
import com.tencent.qqpimsecure.uilib.frame.UIActivity;

import java.util.ArrayList;
import java.util.List;

public class PrivacySafeActivity extends UIActivity {

    private ImageButton backButton;
    private QTextView titleText;
    private QTextView connectQQTip;
    private QTextView forgetPasswordText;
    private QOperationBar operationBar;
    private List<ButtonModel> buttonList;
    private ButtonModel finishButton;
    private PasswordManager passwordManager;
    private LayoutInflater inflater;
    /**
     * Set only when the verify dialog is built. Until then, LOAD_VERIFY_IMAGE messages change
     * nothing on screen.
     */
    private ImageView verifyImage;

    private QEditText qqPasswordInput;
    /**
     * QQ number from the "privacy_checker_safe_qq" extra. It is both the account logged in to and
     * the value shown in the connect tip. It stays null when the intent lacks the extra.
     */
    private String safeQQ;
    private LoginHelper loginHelper;
    /**
     * Runs the login, verify and image-fetch jobs. Their results reach the views only through
     * mHandler messages.
     */
    private TaskRunner mTaskRunner;

    /**
     * Replaced by each login or verify attempt and cleared by closeDialog, so it refers only to
     * the most recent wait dialog.
     */
    private WaitDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.psw_forget_safeqq);
        Intent intent = getIntent();
        if (intent != null) {
            // safeQQ is read here, before initViews formats it into the connect tip.
            safeQQ = intent.getStringExtra("privacy_checker_safe_qq");
        }
        initData();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a wait dialog that is still showing, so it is not left attached to a finished
        // activity's window.
        closeDialog();
    }

    private Activity getActivity() {
        return this;
    }

    private void initViews() {
        RelativeLayout barForget = (RelativeLayout) findViewById(R.id.barForget);
        backButton = (ImageButton) barForget.findViewById(R.id.ibBarBack);
        titleText = (QTextView) barForget.findViewById(R.id.qtvBarTitle);
        titleText.setText(R.string.psw_forget_bar_title);

        connectQQTip = (QTextView) findViewById(R.id.tvConnectQQTip);
        qqPasswordInput = (QEditText) findViewById(R.id.qq_psw);
        forgetPasswordText = (QTextView) findViewById(R.id.tvForgetPassword);
        operationBar = (QOperationBar) findViewById(R.id.btFinish);
        buttonList = new ArrayList<>();
        finishButton = new ButtonModel(getResources().getString(R.string.psw_forget_finish),
                Gravity.CENTER, new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                checkPassword();
            }

        });
        buttonList.add(finishButton);
        operationBar.setDataModel(buttonList);
        // Finish starts disabled. inputWatcher enables it once the field holds any text.
        operationBar.getButton(finishButton).setEnabled(false);

        // Builds an anchor from two resource strings. LinkMovementMethod below makes the HTML link
        // respond to taps.
        String s = String.format("<a href='%s'>%s</a>",
                getResources().getString(R.string.psw_forget_link_href),
                getResources().getString(R.string.psw_forget_link_text));
        forgetPasswordText.setText(Html.fromHtml(s));
        forgetPasswordText.setMovementMethod(LinkMovementMethod.getInstance());
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                exitPage();
            }
        });
        // safeQQ fills the placeholder in the connect-tip string.
        connectQQTip.setText(String.format(
                getActivity().getResources().getString(R.string.psw_forget_qq_connect), safeQQ));
        qqPasswordInput.requestFocus();
        qqPasswordInput.addTextChangedListener(inputWatcher);
    }

    private void initData() {
        passwordManager = PasswordManager.getInstance(getActivity());
        inflater = LayoutInflater.from(getActivity());
        mTaskRunner = new TaskRunner();
        AppContextHolder.context = getApplicationContext();
        // AppContextHolder.context is assigned on the line above, before the login helper is
        // obtained.
        loginHelper = LoginModel.getLoginHelper(getActivity());
    }

    /**
     * Enables finish exactly when the field is non-empty. It reads the field itself, not the
     * callback arguments.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String input = qqPasswordInput.getText().toString();
            boolean enable = (input.length() > 0);
            operationBar.getButton(finishButton).setEnabled(enable);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 检查输入的密码是否正确
     */
    private void checkPassword() {
        String password = qqPasswordInput.getText().toString();
        // The network check comes before the empty check, so an offline user gets the settings
        // dialog even with an empty field.
        if (!PasswordChecker.isNetworkConnected(getActivity())) {
            showNetworkErrorDialog();
        } else if (password.equals("")) {
            ToastUtil.show(getActivity(), R.string.psw_forget_enter_password);
        } else {
            loginWithQQ(safeQQ, password);
        }

    }

    /**
     * Shows a cancellable wait dialog, then runs the login as a job. Status 0 posts LOGIN_SUCCESS.
     * Any other status posts LOGIN_FAIL with the status boxed as an Integer in msg.obj.
     */
    private void loginWithQQ(final String qq, final String password) {
        progressDialog = new WaitDialog(getActivity());
        progressDialog.setTitle(R.string.psw_forget_dialog_tips);
        progressDialog.setMessage(R.string.psw_forget_dialog_login);
        progressDialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling stops the helper's login in progress and then dismisses the dialog. A
                // stopped login can still post its result afterward.
                if (loginHelper != null) {
                    loginHelper.stop();
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

        });

        progressDialog.show();
        mTaskRunner.submit(new Job<Void>() {

            @Override
            public Void run(JobContext jc) {
                int stat = loginHelper.login(qq, password);
                if (stat == 0) {
                    Message message = mHandler.obtainMessage(LOGIN_SUCCESS);
                    mHandler.sendMessage(message);
                } else {
                    Message message = mHandler.obtainMessage(LOGIN_FAIL, stat);
                    mHandler.sendMessage(message);
                }
                return null;
            }
        });
    }

    /**
     * Turns a login or verify status into user feedback and is called from the LOGIN_FAIL branch
     * of mHandler. Example: 203 shows the wrong-password toast. 101 opens the image dialog with no
     * toast. 209 does both. An unlisted value such as 7 is formatted into the unknown-error
     * string.
     */
    private void handleLoginResult(int result) {
        switch (result) {
            case 0: // success
                break;
            case 205: // wrong account
                ToastUtil.show(getActivity(), R.string.psw_forget_wrong_account);
                break;
            case 209: // wrong image verification code
                ToastUtil.show(getActivity(), R.string.psw_forget_wrong_verify_code);
                showVerifyImageDialog();
                break;
            case 203: // wrong password
                ToastUtil.show(getActivity(), R.string.psw_forget_wrong_password);
                break;
            case 101: // image verification code needed
                showVerifyImageDialog();
                break;
            // Reposted as LOGIN_SUCCESS, so the page closes through the success path. The handler
            // also skips onVerifyFailed for this code.
            case 1003: // treated as a successful login
                Message message = mHandler.obtainMessage(LOGIN_SUCCESS);
                mHandler.sendMessage(message);
                break;
            case -1000: // cancelled by the user
                ToastUtil.show(getActivity(), R.string.psw_forget_login_cancel);
                break;
            case -100: // network error
                ToastUtil.show(getActivity(),
                        R.string.psw_forget_mobileregister_err_neterr);
                break;
            default:
                ToastUtil.showText(getActivity(), String.format(getActivity().getResources()
                        .getString(R.string.psw_forget_unknow_error), result));
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back is consumed and routed through exitPage, so PasswordManager hears onExit. Other
        // keys keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPage();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Builds the image-verification dialog and keeps its ImageView in verifyImage. It asks for a
     * fresh image before showing, so the placeholder drawable is visible until LOAD_VERIFY_IMAGE
     * arrives.
     */
    private void showVerifyImageDialog() {
        View dialogView = inflater.inflate(R.layout.psw_dialog_login_verify_image, null);
        verifyImage = (ImageView) dialogView.findViewById(R.id.ivVerifyImage);
        verifyImage.setImageResource(R.drawable.login_verify_image);
        Button btRefresh = (Button) dialogView.findViewById(R.id.btChangeImage);
        btRefresh.setText(R.string.psw_forget_change_verify);
        btRefresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap submits another fetch job. Each result overwrites the image in arrival
                // order.
                refreshVerifyImage();
            }
        });
        final EditText inputVerifyCode = (EditText) dialogView.findViewById(R.id.etVerifyCode);

        refreshVerifyImage();

        final MessageDialog verifyDialog = new MessageDialog(getActivity());
        verifyDialog.setTitle(R.string.psw_forget_image_verify);
        verifyDialog.setContentView(dialogView);
        verifyDialog.addPrimaryButton(R.string.ok,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Submits whatever text is typed, even empty, and closes the dialog. The
                        // outcome comes back as LOGIN_SUCCESS or LOGIN_FAIL.
                        verifyCode(inputVerifyCode.getText().toString());
                        verifyDialog.dismiss();
                    }
                });

        verifyDialog.addSecondaryButton(R.string.cancel,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        verifyDialog.dismiss();
                    }
                });
        verifyDialog.show();
    }

    /**
     * Takes the image bytes from loginHelper, decodes them with ShortcutUtils and posts the
     * Bitmap. The handler treats a null Bitmap as a failed load.
     */
    private void refreshVerifyImage() {
        mTaskRunner.submit(new Job<Void>() {
            @Override
            public Void run(JobContext jc) {
                Bitmap bitmap = ShortcutUtils.decodeBitmap(loginHelper.getVerifyImageData());
                Message message = mHandler.obtainMessage(LOAD_VERIFY_IMAGE, bitmap);
                mHandler.sendMessage(message);
                return null;
            }
        });
    }

    /**
     * Same flow as loginWithQQ but through loginHelper.verify with false as the second argument.
     * This wait dialog gets no cancel listener.
     */
    private void verifyCode(final String code) {
        progressDialog = new WaitDialog(getActivity());
        progressDialog.setTitle(R.string.psw_forget_dialog_tips);
        progressDialog.setMessage(R.string.psw_forget_dialog_verifying);
        progressDialog.show();
        mTaskRunner.submit(new Job<Void>() {
            @Override
            public Void run(JobContext jc) {
                int result = loginHelper.verify(code, false);
                if (result == 0) {
                    Message message = mHandler.obtainMessage(LOGIN_SUCCESS);
                    mHandler.sendMessage(message);
                } else {
                    Message message = mHandler.obtainMessage(LOGIN_FAIL, result);
                    mHandler.sendMessage(message);
                }
                return null;
            }
        });
    }

    /**
     * Message codes shared by the worker jobs and mHandler. They only need to differ from one
     * another.
     */
    private final static int LOGIN_SUCCESS = 100000;
    private final static int LOGIN_FAIL = 100001;
    private final static int LOAD_VERIFY_IMAGE = 100002;
    /**
     * The no-argument Handler binds to the thread that constructs the activity, so messages posted
     * from jobs are handled there and may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOGIN_SUCCESS:
                    // The wait dialog is closed before finish. onVerified receives an empty
                    // Bundle.
                    closeDialog();
                    Bundle args = new Bundle();
                    passwordManager.onVerified(args);
                    finish();
                    break;
                case LOGIN_FAIL:
                    closeDialog();
                    // Unboxes the status that loginWithQQ, verifyCode or nothing else placed in
                    // msg.obj. A LOGIN_FAIL without an Integer would fail here.
                    int result = (Integer) msg.obj;
                    handleLoginResult(result);
                    if (result != 1003) {
                        passwordManager.onVerifyFailed();
                    }
                    break;
                case LOAD_VERIFY_IMAGE:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    // Nothing changes while verifyImage is null. A null Bitmap shows the failure
                    // drawable plus a toast.
                    if (verifyImage != null && bitmap != null) {
                        verifyImage.setImageBitmap(bitmap);
                    } else if (verifyImage != null && bitmap == null) {
                        verifyImage.setImageResource(R.drawable.login_verify_image_fail);
                        ToastUtil
                                .show(getActivity(), R.string.psw_forget_load_verify_code_fail);
                    }
                    break;
            }
        }
    };

    /**
     * Dismisses only if showing, then drops the reference. A second call finds null and does
     * nothing.
     */
    public void closeDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Offers to open wireless settings or to cancel, and returns the dialog already shown.
     */
    private MessageDialog showNetworkErrorDialog() {
        final MessageDialog networkDialog = new MessageDialog(getActivity());
        networkDialog.setTitle(R.string.psw_forget_error_not_connet_net);
        networkDialog.setMessage(R.string.psw_forget_error_net_setting);
        networkDialog.addPrimaryButton(R.string.psw_forget_net_work_setting,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        networkDialog.dismiss();
                        openWirelessSettings(getActivity());
                    }
                });
        networkDialog.addNeutralButton(R.string.cancel, new OnClickListener() {
            @Override
            public void onClick(View v) {
                networkDialog.dismiss();
            }
        });
        networkDialog.show();
        return networkDialog;
    }

    /**
     * Returns true only when the settings activity was started. A null context or
     * ActivityNotFoundException gives false.
     */
    private boolean openWirelessSettings(Context context) {
        boolean ret = false;
        Intent mIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        if (context != null) {
            try {
                context.startActivity(mIntent);
                ret = true;
            } catch (ActivityNotFoundException e) {

            }
        }

        return ret;
    }

    /**
     * Reports to PasswordManager that the page was left without verifying, then closes it.
     */
    private void exitPage() {
        passwordManager.onExit();
        finish();
    }
}
