/*
 * Checks the user by logging in with the stored safeguard account number and the password typed
 * here, and on success finishes with RESULT_OK and a "key_restore_finish" extra set to true.
 * submitPassword checks the network first. loginWithQQ then shows a progress dialog and runs the
 * login on a worker thread, which posts its integer result to mHandler; on the main thread the
 * handler either finishes or passes the code to handleLoginResult. Some codes open an image
 * verification dialog; its picture is fetched on another worker thread, and the entered code is
 * checked by submitVerifyCode, which reports back through the same handler messages. The title
 * bar's other button switches to RestorePatternPasswordActivity and forwards the caller's result
 * to it.
 */
package com.tencent.gallerymanager.password.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.dao.DaoFactory;
import com.tencent.gallerymanager.gallery.util.ShortcutUtils;
import com.tencent.gallerymanager.password.util.PasswordChecker;
import com.tencent.qqpim.account.model.LoginModel;
import com.tencent.qqpim.login.LoginHelper;
import com.tencent.qqpimsecure.uilib.components.QButton;
import com.tencent.qqpimsecure.uilib.components.QDialog;
import com.tencent.qqpimsecure.uilib.components.QEditText;
import com.tencent.qqpimsecure.uilib.components.QOperationBar;
import com.tencent.qqpimsecure.uilib.components.QProgressDialog;
import com.tencent.qqpimsecure.uilib.components.QTextView;
import com.tencent.qqpimsecure.uilib.components.ToastHelper;
import com.tencent.qqpimsecure.uilib.components.model.ButtonModel;
import com.tencent.qqpimsecure.uilib.frame.UIActivity;

import java.util.ArrayList;

/**
 * 输入 QQ 密码
 */

public class RestorePrivacySafeQQActivity extends UIActivity {
    private ImageButton backButton;
    private ImageButton otherButton;
    private QTextView titleView;

    private TextView connectQQView;
    /**
     * Account number read once in onCreate from the password store; used for the login call and in
     * the connect label.
     */
    protected String qqNumber;
    private QEditText passwordInput;
    private TextView forgetView;
    private QOperationBar operationBar;
    private ButtonModel finishButton;

    /**
     * Holds whichever progress dialog is current; each login or verification attempt replaces it,
     * and closeDialog dismisses and nulls it.
     */
    private QProgressDialog progressDialog;
    /**
     * Points at the image view of the most recently built verification dialog;
     * ACTION_VERIFY_IMAGE_LOAD writes into it, so an image that arrives after a newer dialog was
     * built lands in the newer dialog.
     */
    private ImageView verifyImageView;

    /**
     * Shared by the login, verification and image-fetch threads and by the progress dialog's
     * cancel listener, which calls stop on it.
     */
    private LoginHelper loginModel;
    /**
     * Counts failed attempts; handleLoginResult increments it for most error codes but not for the
     * code that only opens the verification dialog.
     */
    private int failCount;
    private LayoutInflater inflater;

    /**
     * Keeps the finish button enabled only while the field holds text: length 0 disables it and
     * "ab" (length 2) enables it; the button starts disabled in initViews.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int inputLength = passwordInput.getText().toString().length();
            operationBar.getButton(finishButton).setEnabled((inputLength > 0));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Message codes sent from the worker threads to mHandler; the fail and image codes work out to
     * 100001 and 100002.
     */
    private static final int ACTION_LOGIN_SUCCESS = 100000;
    private static final int ACTION_LOGIN_FAIL = ACTION_LOGIN_SUCCESS + 1;
    private static final int ACTION_VERIFY_IMAGE_LOAD = ACTION_LOGIN_SUCCESS + 2;

    /**
     * Initialized as a field on the main thread, so messages posted by the worker threads are
     * handled on the UI thread, where dialogs and views may be changed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_LOGIN_SUCCESS:
                    // 登陆成功
                    onRestoreSuccess();
                    break;
                // The progress dialog is closed before the code is handled; msg.obj carries the
                // result that the worker thread boxed as an Integer.
                case ACTION_LOGIN_FAIL:
                    // 登陆失败
                    // 关闭登陆对话框
                    closeDialog();

                    // 处理登陆错误的情况
                    handleLoginResult((Integer) msg.obj);
                    break;
                // A null bitmap swaps in the failure drawable and shows a toast; if no
                // verification dialog has been built yet, nothing happens.
                case ACTION_VERIFY_IMAGE_LOAD:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    if (verifyImageView != null && bitmap != null) {
                        verifyImageView.setImageBitmap(bitmap);
                    } else if (verifyImageView != null && bitmap == null) {
                        verifyImageView.setImageDrawable(getResources().getDrawable(R.drawable.login_verify_image_fail));
                        ToastHelper.showToast(RestorePrivacySafeQQActivity.this, R.string.sync_load_verify_code_fail);
                    }
                    break;
            }
        }
    };

    private void loadQQNumber() {
        qqNumber = DaoFactory.getPasswordDao().getSafeQQ();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.restore_privacy_qq_safe);

        inflater = LayoutInflater.from(this);
        // The login helper is obtained before initViews, whose buttons can start a login.
        loginModel = LoginModel.getLoginHelper(this);
        failCount = 0;
        loadQQNumber();
        initViews();
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.title_bar).findViewById(R.id.ibBarBack);
        titleView = (QTextView) findViewById(R.id.title_bar).findViewById(R.id.qtvBarTitle);
        otherButton = (ImageButton) findViewById(R.id.title_bar).findViewById(R.id.ibBarOther);
        connectQQView = (TextView) findViewById(R.id.connect_qq);
        passwordInput = (QEditText) findViewById(R.id.qq_psw);
        operationBar = (QOperationBar) findViewById(R.id.bottom_operation_bar);
        titleView.setText(R.string.psw_protect);

        otherButton.setBackgroundResource(R.drawable.content_icon_password_button_selector);
        otherButton.setVisibility(View.VISIBLE);
        otherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPatternActivity();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RestorePrivacySafeQQActivity.this.finish();
            }
        });

        ArrayList<ButtonModel> list = new ArrayList<ButtonModel>();
        finishButton = new ButtonModel(getResources().getString(R.string.WAN_CHENG), 19, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPassword();
            }
        });
        finishButton.setEnabled(false);
        list.add(finishButton);
        operationBar.setDataModel(list);

        passwordInput.requestFocus();
        passwordInput.addTextChangedListener(inputWatcher);

        // The connect_qq resource is a format string filled with the stored account number.
        connectQQView.setText(String.format(getResources().getString(R.string.connect_qq), qqNumber));

        forgetView = (TextView) findViewById(R.id.forget_psw);
        // Builds an HTML anchor from two string resources and sets LinkMovementMethod so that
        // tapping the text follows the link.
        String link = String.format("<a href='%s'>%s</a>", getResources().getString(R.string.psw_forget_link_href), getResources().getString(R.string.psw_forget_link_text));
        forgetView.setText(Html.fromHtml(link));
        forgetView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void increaseFailCount() {
        failCount++;
    }

    /**
     * Network availability is checked before emptiness: with no network the error dialog shows
     * even for an empty field, while an empty field with a network only shows a toast.
     */
    private void submitPassword() {
        String inputPassword = passwordInput.getText().toString();
        // 检查网络连接情况
        if (PasswordChecker.isNetworkAvailable(this)) {
            // 验证密码
            if (inputPassword.equals("")) {
                ToastHelper.showToast(this, R.string.please_enter_psw);
            } else {
                loginWithQQ(qqNumber, inputPassword);
            }
        } else {
            showNetworkErrorDialog();
        }
    }

    /**
     * The positive button dismisses the dialog and opens the system wireless settings; the
     * negative button only dismisses it.
     */
    private QDialog showNetworkErrorDialog() {
        final QDialog dialog = new QDialog(this);
        dialog.setTitle(R.string.str_qq_error_not_connet_net);
        dialog.setMessageRes(R.string.str_qq_error_net_setting);
        dialog.setPositiveButton(R.string.str_qq_net_work_setting, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                openWirelessSettings(RestorePrivacySafeQQActivity.this);
            }
        });
        dialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Returns true only if the settings activity was started; a null context or an
     * ActivityNotFoundException gives false without throwing.
     */
    private boolean openWirelessSettings(Context context) {
        boolean result = false;
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        if (context != null) {
            try {
                context.startActivity(intent);
                result = true;
            } catch (ActivityNotFoundException e) {
            }
        }
        return result;
    }

    /**
     * Cancelling the progress dialog asks the login helper to stop; the worker thread still posts
     * whatever result login returns.
     */
    private void loginWithQQ(final String qq, final String password) {
        progressDialog = new QProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.sync_dialog_tips));
        progressDialog.setMessage(getResources().getString(R.string.sync_dialog_login));
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (loginModel != null)
                    loginModel.stop();

                if (progressDialog != null)
                    progressDialog.dismiss();
            }
        });

        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread; 0 means success, and any other value is forwarded as
                // the message object for handleLoginResult.
                int result = loginModel.login(qq, password);
                if (result == 0) {
                    Message message = mHandler.obtainMessage(ACTION_LOGIN_SUCCESS);
                    mHandler.sendMessage(message);
                } else {
                    Message message = mHandler.obtainMessage(ACTION_LOGIN_FAIL, result);
                    mHandler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * Sets the result before finish so the caller, or the activity that forwarded its result here,
     * receives RESULT_OK with key_restore_finish; closeDialog makes sure no progress dialog is
     * still showing.
     */
    protected void onRestoreSuccess() {
        //返回结果
        Intent intent = new Intent();
        intent.putExtra("key_restore_finish", true);
        setResult(Activity.RESULT_OK, intent);

        closeDialog();
        finish();
    }

    /**
     * Maps result codes to feedback as the case comments describe: -100, -1000, 203, 205, 209 and
     * unknown codes raise failCount; 101 only opens the verification dialog; 1003 counts as
     * success; unknown codes show their number in a formatted toast.
     */
    private void handleLoginResult(int result) {
        switch (result) {
            case 0:
                break;
            case -100:
                ToastHelper.showToast(this, R.string.str_mobileregister_err_neterr);
                increaseFailCount();
                break;
            case -1000:
                // 取消
                ToastHelper.showToast(this, R.string.str_login_cancel);
                increaseFailCount();
                break;
            case 101:
                // 验证码
                showVerifyImageDialog();
                break;
            case 203:
                // 密码错误
                ToastHelper.showToast(this, R.string.wrong_password);
                // Clearing the field also disables the finish button again through inputWatcher.
                passwordInput.setText("");
                increaseFailCount();
                break;
            case 205:
                // 账号错误
                ToastHelper.showToast(this, R.string.sync_wrong_account);
                increaseFailCount();
                break;
            case 209:
                // 验证码错误
                ToastHelper.showToast(this, R.string.sync_wrong_verify_code);
                // A wrong code opens a fresh verification dialog with a newly fetched image.
                showVerifyImageDialog();
                increaseFailCount();
                break;
            case 1003:
                // 视为登陆成功
                Message message = mHandler.obtainMessage(ACTION_LOGIN_SUCCESS);
                // Takes the same ACTION_LOGIN_SUCCESS path as a 0 result; the fail branch has
                // already closed the progress dialog before this method ran.
                mHandler.sendMessage(message);
                break;
            default:
                ToastHelper.showText(this, String.format(getResources().getString(R.string.sync_unknow_error), result));
                increaseFailCount();
        }
    }

    /**
     * Builds the dialog anew each time and repoints verifyImageView at its image view; the
     * placeholder drawable shows until loadVerifyImage's result arrives, and the change button
     * fetches another image.
     */
    private void showVerifyImageDialog() {
        View v = inflater.inflate(R.layout.dialog_login_verify_image, null, false);
        verifyImageView = (ImageView) v.findViewById(R.id.verifyImage);
        verifyImageView.setImageDrawable(getResources().getDrawable(R.drawable.login_verify_image));
        QButton qButton = (QButton) v.findViewById(R.id.changeImageButton);
        qButton.setText(getResources().getString(R.string.sync_change_verify_image));
        qButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadVerifyImage();
            }
        });

        final EditText verifyCodeInput = (EditText) v.findViewById(R.id.verifyCode);
        loadVerifyImage();

        final QDialog verifyDialog = new QDialog(this);
        verifyDialog.setTitle(getResources().getString(R.string.sync_image_verify));
        verifyDialog.setContentView(v);
        verifyDialog.setPositiveButton(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The code is read when OK is pressed and is submitted without any check that it
                // is non-empty.
                String verifyCode = verifyCodeInput.getText().toString();
                submitVerifyCode(verifyCode);
                verifyDialog.dismiss();
            }
        });
        verifyDialog.setNeutralButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyDialog.dismiss();
            }
        });
        verifyDialog.show();
    }

    /**
     * Fetches and decodes the image on a worker thread and posts ACTION_VERIFY_IMAGE_LOAD every
     * time, with a null bitmap when decoding yields none.
     */
    private void loadVerifyImage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp = ShortcutUtils.decodeBitmap(loginModel.getVerifyImage());
                Message message = mHandler.obtainMessage(ACTION_VERIFY_IMAGE_LOAD, bmp);
                mHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Works like loginWithQQ but calls verify; its results go through the same success and fail
     * messages, so a 209 reply reopens the verification dialog.
     */
    private void submitVerifyCode(final String verifyCode) {
        progressDialog = new QProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.sync_dialog_tips));
        progressDialog.setMessage(getResources().getString(R.string.sync_dialog_verifying));
        progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                int result = loginModel.verify(verifyCode, false);
                if (result == 0) {
                    Message message = mHandler.obtainMessage(ACTION_LOGIN_SUCCESS);
                    mHandler.sendMessage(message);
                } else {
                    Message message = mHandler.obtainMessage(ACTION_LOGIN_FAIL, result);
                    mHandler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * Nulling the field means that repeated calls, as from the fail handler, onRestoreSuccess and
     * onDestroy, do nothing after the first.
     */
    public void closeDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closeDialog();
    }

    /**
     * As on the pattern screen, FLAG_ACTIVITY_FORWARD_RESULT plus finish lets the pattern activity
     * deliver its result to this activity's caller.
     */
    private void openPatternActivity() {
        Intent intent = new Intent(this, RestorePatternPasswordActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }
}
