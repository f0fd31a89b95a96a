/*
 * Runs the screen that gates entry into the private space and keeps a private-space account in
 * sync with the signed-in account. The mutable state field (one of the STATE_* constants) decides
 * which views updateStateView shows, which inputs onClick and getAccountInput read, and which
 * message variant isBindingMode picks. onCreate loads the avatar and calls checkAccountState.
 * Login work runs on background threads through SessionManager and ImageSelectionManager, and the
 * results come back as LoginEvent and LoginEvent2 on the event bus, handled in the two
 * onEventMainThread methods. enterType, read from the launching Intent, decides how a successful
 * entry closes the screen.
 */
package com.tencent.gallerymanager.ui.secret;

import com.tencent.gallerymanager.util.DensityUtil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.common.net.util.state.NetworkUtil;
import com.tencent.common.thread.pool.TaskExecutor;
import common.foundation.platform.app.base.context.AppContextHolder;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.account.AccountManager;
import com.tencent.gallerymanager.account.InputValidator;
import com.tencent.gallerymanager.account.SessionManager;
import com.tencent.gallerymanager.event.ExitEvent;
import com.tencent.gallerymanager.event.LoginEvent;
import com.tencent.gallerymanager.event.LoginEvent2;
import com.tencent.gallerymanager.privacy.ImageSelectionManager;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.base.BaseActivity2;
import com.tencent.gallerymanager.ui.dialog.DialogBuilder;
import com.tencent.gallerymanager.ui.dialog.DialogManager;
import com.tencent.gallerymanager.ui.dialog.VCodeDialog;
import com.tencent.gallerymanager.ui.dialog.VCodeInputFilter;
import com.tencent.gallerymanager.ui.login.LoginDialogBuilder;
import com.tencent.gallerymanager.ui.view.CircleImageView;
import com.tencent.gallerymanager.util.BitmapUtils;
import com.tencent.gallerymanager.util.DelayUtils;
import com.tencent.gallerymanager.util.KeyboardUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.LogUtil;

import java.io.File;

import lib.event.bus.EventBusHolder;

public class PrivacyEnterActivity extends BaseActivity2 implements View.OnClickListener {

    private static final String TAG = PrivacyEnterActivity.class.getSimpleName();
    /**
     * Intent extra key written by launch and launchForResult and read in onCreate; its value is
     * one of the ENTER_TYPE_* constants.
     */
    private static final String KEY_EXTRA_ENTER_TYPE = "ENTER_TYPE";

    /**
     * The verification-code dialog that is open, or null. showVCodeDialog checks it to avoid
     * stacking a second dialog, setVCodeBitmap drops bitmaps while it is null, and the cancel
     * button sets it back to null.
     */
    VCodeDialog vcodeDialog;
    /**
     * Shared by the binding and password states; the wrong-password dialog clears it.
     */
    EditText passwordEdit;

    private Context context;
    private TextView titleText;
    private View topBar;
    private View privacyIconLayout;
    private CircleImageView iconImage;
    private CircleImageView qqIcon;
    private TextView nameText;
    private TextView numberText;
    private TextView wordingText;
    private EditText accountEdit;
    private View accountLayout;
    private View passwordLayout;
    private TextView loginButton;

    /**
     * Written by updateStateView and directly by the LoginEvent2 handler; read whenever behaviour
     * depends on which screen is showing.
     */
    private int state;
    /**
     * Java allows this reference to a constant declared further down because the ENTER_TYPE_*
     * fields are compile-time constants. onCreate overwrites the value from the Intent, using the
     * same default.
     */
    private int enterType = ENTER_TYPE_FROM_ICON;

    /**
     * The single progress dialog. showProgressDialog will not open another while this one is
     * showing, and each result handler dismisses it.
     */
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before initViews, because every findViewById there would
        // otherwise return null.
        super.onCreate(savedInstanceState);
        context = PrivacyEnterActivity.this;
        setContentView(R.layout.activity_privacy_enter);
        initViews();

        enterType = getIntent().getIntExtra(KEY_EXTRA_ENTER_TYPE, ENTER_TYPE_FROM_ICON);

        // Registers before any login or query starts, so that results posted by SessionManager
        // reach onEventMainThread; onDestroy unregisters.
        EventBusHolder.getInstance().register(this);

        // Hides every section until checkAccountState or an event picks the real state.
        updateStateView(STATE_INIT, null);

        // When no one is signed in, a login dialog is offered with an empty finish action, and
        // this activity closes right away instead of waiting for the result.
        if (!AccountManager.getInstance().isLoggedIn()) {
            // 未登录
            LoginDialogBuilder.from(this).login(new LoginDialogBuilder.OnActionListener() {
                @Override
                public void onFinishAction() {

                }
            });
            finish();
        } else {
            AccountManager accountManager = AccountManager.getInstance();
            nameText.setText(accountManager.getNickName());

            // The avatar cache is a file named after the account in the app files directory, e.g.
            // filesDir/12345 for account "12345". It is decoded at 35dp by 35dp.
            String path = AppContextHolder.appContext.getFilesDir() + File.separator + accountManager.getAccount();
            try {
                Bitmap icon = BitmapUtils.decodeBitmap(path
                        , DensityUtil.dpToPx(AppContextHolder.appContext, 35.0f)
                        , DensityUtil.dpToPx(AppContextHolder.appContext, 35.0f)
                        , false);
                // A null decode falls back to the AccountManager avatar. Any Throwable, including
                // running out of memory while decoding, shows the default image instead.
                if (icon != null) {
                    setIconBitmap(icon);
                } else {
                    setIconBitmap(accountManager.getAvatar());
                }
            } catch (Throwable e) {
                iconImage.setImageResource(R.mipmap.account_default);
            }

            checkAccountState();

            setImmersive(true);
        }

    }


    /**
     * Resets to STATE_INIT, then branches on whether a private-space account is already stored. If
     * one is, it goes straight to password entry with that account shown in numberText. If not, it
     * shows a waiting dialog and starts a query whose listener does nothing, so the screen stays
     * blank until the LoginEvent2 handler switches the state. The error dialogs for a server
     * exception and for an unsynced account call this again to retry.
     */
    final void checkAccountState() {
        state = STATE_INIT;
        String privacyAccount = AccountManager.getInstance().getPrivacyAccount();
        if (!TextUtils.isEmpty(privacyAccount)) {
            // 已有私密空间账号，直接输入密码
            state = STATE_PRIVACY_INPUT_PWD;
        } else {
            showProgressDialog(getString(R.string.str_privacy_waiting_query_account), 0);
            ImageSelectionManager.getInstance().queryPrivacyAccount(new ImageSelectionManager.OnPrivacyQQInfoSyncListener() {
                @Override
                public void onSyncResult(String account, String sid) {
                }
            });
        }

        // An empty account always pairs with STATE_INIT, so nothing shows; a stored account fills
        // numberText, which onClick later reads back as the login account.
        updateStateView(state, privacyAccount);

        setImmersive(true);
    }

    /**
     * True in the two states that link an account. showErrorDialog, verifyAndLogin and the
     * LoginEvent handler use it to choose between the "bind" and "verify" wording of a message.
     */
    private final boolean isBindingMode() {
        return state == STATE_PRIVACY_VERIFY_QQ || state == STATE_PRIVACY_BINDING;
    }

    /**
     * Ignores a null bitmap or a missing view. If toRoundBitmap returns null, the square bitmap is
     * shown as it is.
     */
    private void setIconBitmap(Bitmap icon) {
        if (null == icon || null == iconImage) {
            return;
        }
        Bitmap circleIcon = BitmapUtils.toRoundBitmap(icon);
        if (circleIcon != null) {
            icon = circleIcon;
        }
        iconImage.setImageBitmap(icon);
    }


    /**
     * Fetches the avatar on a TaskExecutor thread and hands it to setIconBitmap on the UI thread,
     * because views may only be touched there. The account argument is not read.
     */
    private void submitTask(final String account) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap icon = AccountManager.getInstance().getAvatar();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setIconBitmap(icon);
                    }
                });
            }
        });
    }

    /**
     * Only the back button and the login button get a click listener, and both are routed to
     * onClick by view id.
     */
    private void initViews() {
        titleText = (TextView) findViewById(R.id.main_title_tv);
        topBar = findViewById(R.id.privacy_space_topbar);
        privacyIconLayout = findViewById(R.id.rl_privacy_icon);
        findViewById(R.id.main_title_back_btn).setOnClickListener(this);
        iconImage = (CircleImageView) findViewById(R.id.iv_privacy_icon);
        qqIcon = (CircleImageView) findViewById(R.id.iv_privacy_qq);
        nameText = (TextView) findViewById(R.id.tv_privacy_name);
        numberText = (TextView) findViewById(R.id.tv_privacy_number);
        wordingText = (TextView) findViewById(R.id.tv_privacy_wordind);
        accountEdit = (EditText) findViewById(R.id.EditText_Account);
        passwordEdit = (EditText) findViewById(R.id.EditText_PWD);
        loginButton = (TextView) findViewById(R.id.tv_login_in);

        accountLayout = findViewById(R.id.account_relative);
        passwordLayout = findViewById(R.id.pwd_relative);

        loginButton.setOnClickListener(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every DialogBuilder in this class is built with PrivacyEnterActivity.class, the same key
        // passed to dismissAll here.
        DialogManager.dismissAll(PrivacyEnterActivity.class);
        EventBusHolder.getInstance().unregister(this);
    }

    @Override
    protected void applyTopOffset(View view, int margin) {
        if (view == null) {
            return;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        lp.setMargins(0, margin, 0, 0);
        view.setLayoutParams(lp);
    }

    @Override
    protected void applyBottomOffset(View view, int margin) {
        if (view == null) {
            return;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        lp.setMargins(0, 0, 0, margin);
        view.setLayoutParams(lp);
    }

    @Override
    protected View getTopInsetView() {
        return topBar;
    }

    @Override
    protected View getBottomInsetView() {
        return null;
    }

    // 页面状态
    private static final int STATE_INIT = 0;
    /**
     * 0 hides everything. 1 shows the signed-in account with a confirm button and no input fields.
     * 2 asks for an account and a password. 3 asks only for the password of a known account.
     */
    private static final int STATE_PRIVACY_VERIFY_QQ = 1;
    private static final int STATE_PRIVACY_BINDING = 2;
    private static final int STATE_PRIVACY_INPUT_PWD = 3;

    /**
     * Assigns state before switching, so callers may just pass the new state. Each case sets
     * visibility, the icon size and the icon block's top margin: 69.5dp and 99.5dp in state 1,
     * 59.5dp and 4.5dp in state 2, 59.5dp and 15.5dp in state 3. Views a case does not touch keep
     * their earlier visibility, so STATE_INIT never changes qqIcon, and STATE_PRIVACY_BINDING
     * leaves qqIcon and titleText's previous settings alone apart from those it sets.
     */
    private void updateStateView(int newState, String currentAccount) {
        // One LayoutParams object is edited and reassigned; setLayoutParams makes the new width
        // and height take effect.
        ViewGroup.LayoutParams layoutParams = iconImage.getLayoutParams();
        state = newState;
        switch (newState) {
            case STATE_INIT:
                privacyIconLayout.setVisibility(View.GONE);
                nameText.setVisibility(View.GONE);
                numberText.setVisibility(View.GONE);
                accountLayout.setVisibility(View.GONE);
                passwordLayout.setVisibility(View.GONE);
                loginButton.setVisibility(View.GONE);
                wordingText.setVisibility(View.GONE);
                break;

            case STATE_PRIVACY_VERIFY_QQ:
                privacyIconLayout.setVisibility(View.VISIBLE);
                nameText.setVisibility(View.VISIBLE);
                numberText.setVisibility(View.VISIBLE);
                loginButton.setVisibility(View.VISIBLE);

                titleText.setText(getText(R.string.subscrib_privacy_space));
                loginButton.setText(R.string.relating_qq);
                layoutParams.height = DensityUtil.dpToPx(context, 69.5f);
                layoutParams.width = DensityUtil.dpToPx(context, 69.5f);
                iconImage.setLayoutParams(layoutParams);
                RelativeLayout.LayoutParams privacyIconLayoutLayoutParams =
                        (RelativeLayout.LayoutParams) privacyIconLayout.getLayoutParams();
                privacyIconLayoutLayoutParams.topMargin = DensityUtil.dpToPx(context, 99.5f);
                privacyIconLayout.setLayoutParams(privacyIconLayoutLayoutParams);
                qqIcon.setVisibility(View.GONE);
                // INVISIBLE keeps the input rows' space in the layout, unlike the GONE used in the
                // password state.
                accountLayout.setVisibility(View.INVISIBLE);
                passwordLayout.setVisibility(View.INVISIBLE);
                // In this state numberText holds the account that onClick and getAccountInput send
                // to login.
                numberText.setText(currentAccount);
                wordingText.setVisibility(View.VISIBLE);
                break;
            case STATE_PRIVACY_BINDING:
                privacyIconLayout.setVisibility(View.VISIBLE);
                numberText.setVisibility(View.VISIBLE);
                accountLayout.setVisibility(View.VISIBLE);
                passwordLayout.setVisibility(View.VISIBLE);
                loginButton.setVisibility(View.VISIBLE);

                titleText.setText(getText(R.string.subscrib_privacy_space));
                loginButton.setText(R.string.relating_qq);
                layoutParams.height = DensityUtil.dpToPx(context, 59.5f);
                layoutParams.width = DensityUtil.dpToPx(context, 59.5f);
                iconImage.setLayoutParams(layoutParams);
                RelativeLayout.LayoutParams layoutParams2 =
                        (RelativeLayout.LayoutParams) privacyIconLayout.getLayoutParams();
                layoutParams2.topMargin = DensityUtil.dpToPx(context, 4.5f);
                privacyIconLayout.setLayoutParams(layoutParams2);
                nameText.setVisibility(View.GONE);
                // Here numberText holds a prompt, not an account, which is why onClick and
                // getAccountInput read accountEdit in this state.
                numberText.setText(getText(R.string.need_qq_relating));
                wordingText.setVisibility(View.GONE);

                // Opens the keyboard on the account field 100 ms later.
                KeyboardUtils.showKeyboardDelayed(this, accountEdit, 100);
                break;

            case STATE_PRIVACY_INPUT_PWD:
                privacyIconLayout.setVisibility(View.VISIBLE);
                numberText.setVisibility(View.VISIBLE);
                passwordLayout.setVisibility(View.VISIBLE);
                loginButton.setVisibility(View.VISIBLE);

                titleText.setText(getText(R.string.enter_privacy_space));
                loginButton.setText(R.string.confirm);
                layoutParams.height = DensityUtil.dpToPx(context, 59.5f);
                layoutParams.width = DensityUtil.dpToPx(context, 59.5f);
                iconImage.setLayoutParams(layoutParams);
                RelativeLayout.LayoutParams privacyIconLayoutLayoutParams2 =
                        (RelativeLayout.LayoutParams) privacyIconLayout.getLayoutParams();
                privacyIconLayoutLayoutParams2.topMargin = DensityUtil.dpToPx(context, 15.5f);
                privacyIconLayout.setLayoutParams(privacyIconLayoutLayoutParams2);
                qqIcon.setVisibility(View.GONE);
                nameText.setVisibility(View.GONE);
                accountLayout.setVisibility(View.GONE);
                numberText.setText(currentAccount);
                wordingText.setVisibility(View.GONE);

                // Same delayed keyboard, aimed at the password field because the account is
                // already fixed.
                KeyboardUtils.showKeyboardDelayed(this, passwordEdit, 100);
                break;

            default:
                break;
        }
    }


    /**
     * Passes enterType through the Intent. Any exception from startActivity is printed and
     * swallowed, so the caller gets no sign of failure.
     */
    public static void launch(Activity context, int enterType) {
        Intent intent = new Intent();
        intent.setClass(context, PrivacyEnterActivity.class);
        intent.putExtra(KEY_EXTRA_ENTER_TYPE, enterType);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_title_back_btn:
                finishWithResult();
                break;

            case R.id.tv_login_in:
                // The three states map to different inputs. Password state sends numberText and
                // the password. Verify state sends numberText with a null password, which
                // verifyAndLogin does not check in that state. Binding sends both edit fields.
                // STATE_INIT does nothing.
                if (state == STATE_PRIVACY_INPUT_PWD) {
                    verifyAndLogin(numberText.getText().toString(), passwordEdit.getText().toString());
                } else if (state == STATE_PRIVACY_VERIFY_QQ) {
                    verifyAndLogin(numberText.getText().toString(), null);
                } else if (state == STATE_PRIVACY_BINDING) {
                    verifyAndLogin(accountEdit.getText().toString(), passwordEdit.getText().toString());
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // System back takes the same path as the title back button, so ExitEvent is posted either
        // way.
        finishWithResult();
    }

    /**
     * Only ENTER_TYPE_FOR_RESULT sets RESULT_CANCELED; other types leave the result unset.
     * ExitEvent(23) is posted for every enter type before finishing.
     */
    private void finishWithResult() {
        if (enterType == ENTER_TYPE_FROM_ICON) {
            // do nothing
        } else if (enterType == ENTER_TYPE_FOR_RESULT) {
            setResult(Activity.RESULT_CANCELED);
        }
        EventBusHolder.getInstance().post(new ExitEvent(23));
        finish();
    }


    /**
     * Does nothing when finishing or when a progress dialog is already showing, so the new hint is
     * dropped and the old text stays. updateActionType 2, which only submitVCode passes, makes the
     * dialog's finish action clear the login session; 0 from checkAccountState and 1 from
     * verifyAndLogin do not.
     */
    private void showProgressDialog(String hint, final int updateActionType) {
        // && binds tighter than ||, so this reads isFinishing() || (progressDialog != null &&
        // progressDialog.isShowing()).
        if (isFinishing() || null != progressDialog && progressDialog.isShowing()) {
            return;
        }
        DialogBuilder mProgressDialog = new DialogBuilder(this, PrivacyEnterActivity.class);
        mProgressDialog.setMessage((CharSequence) hint).setOnActionListener(new DialogBuilder.OnActionListener() {
            @Override
            public void onFinishAction() {
                if (updateActionType == 2) {
                    clearLoginCache();
                }
            }
        });
        progressDialog = mProgressDialog.create(3);
        // Taps outside cannot close it; handlers in this class dismiss it through
        // dismissProgressDialog.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    final void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Loads the first code image on a new Thread and posts it to the UI thread. It differs from
     * refreshVCodeBitmap only in calling getVCodeBitmap instead of refreshVCodeBitmap.
     */
    private void fetchVCodeBitmap() {
        LogUtil.debug(TAG, "getVCodeBitmap");
        new Thread(new Runnable() {

            @Override
            public void run() {
                final Bitmap bmp = SessionManager.getInstance().getVCodeBitmap();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setVCodeBitmap(bmp);
                    }
                });
            }
        }).start();
    }

    /**
     * Called by the dialog's refresh listener and by the confirm button of the wrong-code dialog.
     */
    final void refreshVCodeBitmap() {
        LogUtil.debug(TAG, "getVCodeBitmap");
        new Thread(new Runnable() {

            @Override
            public void run() {
                final Bitmap bmp = SessionManager.getInstance().refreshVCodeBitmap();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setVCodeBitmap(bmp);
                    }
                });
            }
        }).start();
    }

    /**
     * Builds the code dialog: cancel drops the dialog reference and clears the session, and
     * confirm calls submitVCode.
     */
    private void showVCodeDialog() {
        if (isFinishing()) {
            return;
        }
        if (null != vcodeDialog && vcodeDialog.isShowing()) {
            return;
        }
        DialogBuilder dialog = new DialogBuilder(this, PrivacyEnterActivity.class);
        dialog.setTitle(R.string.str_vcode_tip3);
        dialog.setNegativeButton(R.string.cancel, new DialogBuilder.OnActionListener() {

            @Override
            public void onFinishAction() {
                vcodeDialog = null;
                clearLoginCache();
            }
        });
        dialog.setPositiveButton(R.string.confirm, new DialogBuilder.OnActionListener() {

            @Override
            public void onFinishAction() {
                submitVCode();
            }
        });

        // The cast assumes the dialog built here is a VCodeDialog; anything else would throw
        // ClassCastException.
        vcodeDialog = (VCodeDialog) dialog.create(6);
        vcodeDialog.setOnRefreshListener(new com.tencent.gallerymanager.ui.dialog.OnActionListener() {

            @Override
            public void onFinishAction() {
                refreshVCodeBitmap();
            }
        });
        // Clears earlier input, then accepts only what VCodeInputFilter lets through, up to 16
        // characters.
        vcodeDialog.resetInput();
        InputFilter inputFilter = new VCodeInputFilter();
        vcodeDialog.setInputFilters(new InputFilter[] {inputFilter, new InputFilter.LengthFilter(16)});
        vcodeDialog.show();
        KeyboardUtils.showKeyboard(this, vcodeDialog.getWindow());
    }

    /**
     * Drops null bitmaps and bitmaps that arrive while finishing. A bitmap that arrives after the
     * dialog was cancelled, and so set to null, is only logged.
     */
    private void setVCodeBitmap(Bitmap bmpTemp) {
        if (bmpTemp == null || isFinishing()) {
            return;
        }
        if (vcodeDialog == null) {
            LogUtil.error(TAG, "null == vcodeDialog");
            return;
        } else {
            vcodeDialog.setVCodeBitmap(bmpTemp);
        }
    }

    /**
     * Called from the code dialog's cancel button, from LoginEvent type 108, and from the finish
     * action of a type 2 progress dialog.
     */
    final void clearLoginCache() {
        // 清空登录缓存
        SessionManager.getInstance().clear();
    }

    /**
     * startActivity throws when no activity handles the settings Intent; that case shows a failure
     * dialog whose button only closes it.
     */
    final void openWirelessSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            startActivity(intent);
        } catch (Exception e) {
            DialogBuilder dialog = new DialogBuilder(this, PrivacyEnterActivity.class);
            dialog.setTitle(R.string.str_fail).setMessageRes(R.string.str_operation_cannot_support)
                    .setPositiveButton(R.string.confirm, new DialogBuilder.OnActionListener() {
                        @Override
                        public void onFinishAction() {
                            // do nothing
                        }
                    });
            dialog.create(1).show();
        }
    }

    /**
     * Maps an ERR_* code to a warning dialog built with create(1). Wrong password clears the
     * password field. The two network codes open wireless settings. A wrong code refreshes the
     * code image. Server exception and not-synced rerun checkAccountState. The rest only close.
     * Unknown codes show nothing. errMsg is read only for ERR_USER_NOTE_EXIST.
     */
    private void showErrorDialog(int errCode, String errMsg) {
        switch (errCode) {
            case ERR_WRONG_PWD:
                DialogBuilder dialog = new DialogBuilder(this, PrivacyEnterActivity.class);
                dialog.setMessageRes(R.string.str_login_error_pwd).setTitle(R.string.str_warmtip_title)
                        .setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.confirm, new DialogBuilder.OnActionListener() {
                    @Override
                    public void onFinishAction() {
                        passwordEdit.setText("");
                    }
                });
                dialog.create(1).show();
                break;

            case ERR_NET_ERROR:
                dialog = new DialogBuilder(this, PrivacyEnterActivity.class);
                dialog.setMessageRes(R.string.str_login_error_network_fail).setTitle(R.string.str_warmtip_title)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.str_view_net_setting, new DialogBuilder.OnActionListener() {
                            @Override
                            public void onFinishAction() {
                                openWirelessSettings();
                            }
                        });
                dialog.create(1).show();
                break;

            case ERR_VCODE_ERROR:
                // The binding and verify states get different wording; every other state uses the
                // verify text.
                final int vCodeTitle = isBindingMode() ? R.string.str_privacy_vcode_err_bind
                        : R.string.str_privacy_vcode_err_verify;
                dialog = new DialogBuilder(this, PrivacyEnterActivity.class);
                dialog.setMessageRes(vCodeTitle).setTitle(R.string.str_warmtip_title).setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.confirm, new DialogBuilder.OnActionListener() {
                            @Override
                            public void onFinishAction() {
                                refreshVCodeBitmap();
                            }
                        });
                dialog.create(1).show();
                break;

            case ERR_NET_ERROR_RETRY:
                final int message = isBindingMode() ? R.string.str_privacy_net_err_bind
                        : R.string.str_privacy_net_err_verify;
                dialog = new DialogBuilder(this, PrivacyEnterActivity.class);
                dialog.setMessageRes(message).setTitle(R.string.str_warmtip_title).setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.str_view_net_setting, new DialogBuilder.OnActionListener() {
                            @Override
                            public void onFinishAction() {
                                openWirelessSettings();
                            }
                        });
                dialog.create(1).show();
                break;

            case ERR_IO_ERROR:
                dialog = new DialogBuilder(this, PrivacyEnterActivity.class);
                dialog.setMessageRes(R.string.str_login_error_network_fail).setTitle(R.string.str_warmtip_title)
                        .setIcon(0x0).setPositiveButton(R.string.confirm, new DialogBuilder.OnActionListener() {
                    @Override
                    public void onFinishAction() {
                    }
                });
                dialog.create(1).show();

                break;

            case ERR_USER_NOTE_EXIST:
                final int errTitle = isBindingMode() ? R.string.str_privacy_bind_err : R.string.str_privacy_verify_err;
                // TextUtils.isEmpty treats null and "" alike, so a missing server message falls
                // back to the bind or verify error string.
                errMsg = TextUtils.isEmpty(errMsg) ? getResources().getString(errTitle) : errMsg;

                dialog = new DialogBuilder(this, PrivacyEnterActivity.class);
                dialog.setMessage((CharSequence) errMsg).setTitle(R.string.str_warmtip_title).setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.confirm, new DialogBuilder.OnActionListener() {
                            @Override
                            public void onFinishAction() {
                            }
                        });
                dialog.create(1).show();

                break;

            case ERR_VERIFY_SERVER_EXCEPTION:
                // On confirm the account check runs again, which may reset the screen to a
                // different state.
                final int finalMessage = isBindingMode() ? R.string.str_privacy_bind_err : R.string.str_privacy_verify_err;
                dialog = new DialogBuilder(this, PrivacyEnterActivity.class);
                dialog.setMessageRes(finalMessage).setTitle(R.string.str_warmtip_title).setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.confirm, new DialogBuilder.OnActionListener() {
                            @Override
                            public void onFinishAction() {
                                checkAccountState();
                            }
                        });
                dialog.create(1).show();

                break;
            case ERR_DID_NOT_SYNC:
                dialog = new DialogBuilder(this, PrivacyEnterActivity.class);
                dialog.setMessageRes(R.string.str_privacy_query_account_failed).setTitle(R.string.str_warmtip_title)
                        .setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.confirm, new DialogBuilder.OnActionListener() {
                    @Override
                    public void onFinishAction() {
                        checkAccountState();
                    }
                });
                dialog.create(1).show();
                break;

            default:
                break;
        }

    }

    private String getAccountInput() {
        // Mirrors onClick's choice of account: numberText in the password and verify states,
        // accountEdit in binding, and "" in STATE_INIT.
        return state == STATE_PRIVACY_INPUT_PWD ? numberText.getText().toString(): state == STATE_PRIVACY_VERIFY_QQ ? numberText.getText().toString(): state == STATE_PRIVACY_BINDING ? accountEdit.getText().toString(): "";
    }

    /**
     * Called only from the code dialog's confirm button, so vcodeDialog is set. An empty code
     * shows a toast, clears the field and keeps the dialog open. Otherwise the code is checked on
     * a new Thread, the dialog is dismissed without being nulled, and a type 2 progress dialog is
     * shown, so closing it clears the session.
     */
    final void submitVCode() {
        final String userName = getAccountInput();

        final String vCode = vcodeDialog.getInputCode();
        if ("".equals(vCode)) {
            showOrangeToast(getResources().getString(R.string.str_warmtip_vcodeInvalidate));
            vcodeDialog.resetInput();
            return;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                SessionManager.getInstance().verifyVCode(userName, vCode);
            }
        }).start();
        vcodeDialog.dismiss();
        KeyboardUtils.hideKeyboard(this);
        showProgressDialog(getString(R.string.str_vcode_ing), 2);
    }

    private void showOrangeToast(String msg) {
        ToastUtils.showToast(msg, ToastUtils.TipType.TYPE_ORANGE);
    }

    /**
     * Clears the session before validating, so even rejected input leaves no earlier login data.
     * The account format is always checked. The password is checked only in the password and
     * binding states, which is why verify state may pass null.
     */
    private void verifyAndLogin(String account, String pwd) {
        // 登录前清空登录信息
        SessionManager.getInstance().clear();
        // 校验账号和密码输入格式是否合法
        if (!InputValidator.isValidAccount(account)) {
            ToastUtils.showToast(getString(R.string.str_warmtip_accountInvalidate), ToastUtils.TipType.TYPE_ORANGE);
            accountEdit.requestFocus();
            accountEdit.selectAll();
            return;
        }
        if (state == STATE_PRIVACY_INPUT_PWD || state == STATE_PRIVACY_BINDING) {
            if (!InputValidator.isValidPassword(pwd)) {
                ToastUtils.showToast(getString(R.string.str_warmtip_pwdInvalidate), ToastUtils.TipType.TYPE_ORANGE);
                passwordEdit.requestFocus();
                passwordEdit.selectAll();
                return;
            }
            // Reached only when isValidPassword accepted pwd; an empty value that got through gets
            // its own tip.
            if (TextUtils.isEmpty(pwd)) {
                ToastUtils.showToast(getString(R.string.str_password_tip), ToastUtils.TipType.TYPE_ORANGE);
                passwordEdit.requestFocus();
                passwordEdit.selectAll();
                return;
            }
        }

        KeyboardUtils.hideKeyboard(this);
        // With no network, nothing is sent and the retry-style error dialog offers the settings
        // screen.
        if (!NetworkUtil.isNetworkConnected()) {
            showErrorDialog(ERR_NET_ERROR_RETRY, null);
        } else {
            // account and pwd are never reassigned, so this anonymous class may capture them as
            // effectively final parameters (Java 8 or later).
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SessionManager.getInstance().login(account, pwd);
                }
            }).start();

            // Type 1 means closing this dialog leaves the session alone; the wording follows
            // isBindingMode.
            showProgressDialog(getString(isBindingMode() ? R.string.str_privacy_bind_waiting
                    : R.string.str_relation_verify_waiting), 1);
        }
    }

    /**
     * Handles SessionManager results by type code. Most failure codes dismiss the progress dialog
     * and show an error dialog only if the activity is not finishing. Types 104 and 105 leave the
     * progress dialog open. Type 108 also clears the session.
     */
    public void onEventMainThread(LoginEvent loginEvent) {
        switch (loginEvent.getType()) {
            case 101:
                dismissProgressDialog();
                if (!isFinishing()) {
                    showErrorDialog(ERR_VERIFY_SERVER_EXCEPTION, null);
                }
                break;

            case 102:
                dismissProgressDialog();
                if (!isFinishing()) {
                    showErrorDialog(ERR_WRONG_PWD, null);
                }
                break;

            case 103:
                dismissProgressDialog();
                // The dialog is created before the fetch starts, so vcodeDialog is already set
                // when the bitmap is posted back and setVCodeBitmap does not drop it.
                showVCodeDialog();
                fetchVCodeBitmap();
                break;
            case 104:
                if (!isFinishing()) {
                    showErrorDialog(ERR_VCODE_ERROR, null);
                }
                break;
            case 105:
                showOrangeToast(loginEvent.getMessage());
                break;
            case 106:
                dismissProgressDialog();
                if (!isFinishing()) {
                    showErrorDialog(ERR_USER_NOTE_EXIST, loginEvent.getData());
                }
                break;
            case 108:
                dismissProgressDialog();
                clearLoginCache();
                if (!isFinishing()) {
                    showErrorDialog(ERR_IO_ERROR, null);
                }
                break;
            case 109:
                dismissProgressDialog();
                Toast.makeText(
                        this,
                        getString(isBindingMode() ? R.string.str_privacy_bind_failed
                                : R.string.str_privacy_verify_exception_err), Toast.LENGTH_LONG).show();
                break;
            case 400:
                // In the password state a success leaves the screen according to enterType. For
                // ENTER_TYPE_FROM_ICON the album opens only when DelayUtils.canProceed allows it;
                // otherwise the screen stays open with the progress dialog gone. An enterType
                // outside the four constants closes nothing.
                if (state == STATE_PRIVACY_INPUT_PWD) {
                    dismissProgressDialog();
                    if (enterType == ENTER_TYPE_FROM_ICON) {
                        if (DelayUtils.canProceed((Context) this)) {
                            PrivacyAlbumActivity.launch(this);
                            finish();
                        }
                    } else if (enterType == ENTER_TYPE_FROM_ENCRYPT) {
                        finish();
                    } else if (enterType == ENTER_TYPE_FROM_APP_PRIVACY) {
                        finish();
                    } else if (enterType == ENTER_TYPE_FOR_RESULT) {
                        setResult(RESULT_OK);
                        finish();
                    }
                } else if (state == STATE_PRIVACY_VERIFY_QQ || state == STATE_PRIVACY_BINDING) {
                    // In the linking states a successful login is not the end: the progress dialog
                    // stays up while the account is synced, and the outcome arrives as a
                    // LoginEvent2.
                    ImageSelectionManager.getInstance().syncPrivacyAccount(loginEvent.getData(), loginEvent.getExtra());
                }

                break;
            default:
                break;
        }
    }

    /**
     * Handles results of the account query and sync. 0 moves to password entry for the given
     * account. 1 picks binding or verify from AccountManager; when neither needBindQQ nor
     * isQQAccount holds, the progress dialog closes and the screen stays blank. 3 reports, then
     * leaves exactly as LoginEvent 400 does. 4 offers a login dialog, and 5 shows a toast.
     */
    public void onEventMainThread(LoginEvent2 loginEvent2) {
        switch (loginEvent2.state) {
            case 0:
                dismissProgressDialog();
                state = STATE_PRIVACY_INPUT_PWD;
                updateStateView(state, loginEvent2.account);
                break;

            case 1:

                dismissProgressDialog();
                AccountManager accountManager = AccountManager.getInstance();
                if (accountManager.needBindQQ()) {
                    state = STATE_PRIVACY_BINDING;
                    updateStateView(state, "");
                    ReportFacade.report(80646);
                } else if (accountManager.isQQAccount()) {
                    state = STATE_PRIVACY_VERIFY_QQ;
                    updateStateView(state, accountManager.getAccount());
                    ReportFacade.report(80644);
                }
                break;

            case 2:
                // With reason 2 only the expiry login dialog is offered and the progress dialog
                // stays. Other reasons close it and show a dialog whose confirm reruns
                // checkAccountState.
                if (loginEvent2.reason == 2) {

                    LoginDialogBuilder.from(this).setMessage(getString(R.string.cloud_album_expire))
                            .login(new LoginDialogBuilder.OnActionListener() {
                                @Override
                                public void onFinishAction() {
                                }
                            });

                } else {
                    ToastUtils.showToastRes(R.string.str_privacy_server_err_verify, ToastUtils.TipType.TYPE_ORANGE);
                    dismissProgressDialog();
                    showErrorDialog(ERR_DID_NOT_SYNC, null);
                }
                break;

            case 3:
                dismissProgressDialog();
                if (state == STATE_PRIVACY_VERIFY_QQ) {
                    ReportFacade.report(80645);
                } else if (state == STATE_PRIVACY_BINDING) {
                    ReportFacade.report(80647);
                }

                // Same exit rules as the password-state success in the LoginEvent handler,
                // including staying open when DelayUtils.canProceed returns false.
                if (enterType == ENTER_TYPE_FROM_ICON) {
                    if (DelayUtils.canProceed((Context) this)) {
                        PrivacyAlbumActivity.launch(this);
                        finish();
                    }
                } else if (enterType == ENTER_TYPE_FROM_ENCRYPT) {
                    finish();
                } else if (enterType == ENTER_TYPE_FROM_APP_PRIVACY) {
                    finish();
                } else if (enterType == ENTER_TYPE_FOR_RESULT) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;

            case 4:
                LoginDialogBuilder.from(this).login(new LoginDialogBuilder.OnActionListener() {
                    @Override
                    public void onFinishAction() {
                    }
                });
                break;

            case 5:
                dismissProgressDialog();
                ToastUtils.showToastRes(R.string.str_privacy_bind_failed, ToastUtils.TipType.TYPE_ORANGE);
                break;
            default:
                break;
        }
    }

    /**
     * Values carried in the KEY_EXTRA_ENTER_TYPE extra. Only ENTER_TYPE_FOR_RESULT sets a result,
     * RESULT_OK on success or RESULT_CANCELED on back.
     */
    private static final int ENTER_TYPE_FROM_ICON = 0;
    private static final int ENTER_TYPE_FROM_ENCRYPT = 1;
    private static final int ENTER_TYPE_FROM_APP_PRIVACY = 2;
    private static final int ENTER_TYPE_FOR_RESULT = 3;

    /**
     * Local codes that select a case in showErrorDialog; they are separate from the event type
     * numbers handled above.
     */
    private static final int ERR_WRONG_PWD = 1;
    private static final int ERR_NET_ERROR = 2;
    private static final int ERR_VCODE_ERROR = 3;
    private static final int ERR_NET_ERROR_RETRY = 4;
    private static final int ERR_IO_ERROR = 5;
    private static final int ERR_USER_NOTE_EXIST = 6;
    private static final int ERR_VERIFY_SERVER_EXCEPTION = 7;
    private static final int ERR_DID_NOT_SYNC = 8;

    /**
     * Always launches with ENTER_TYPE_FOR_RESULT and request code 1, so the caller receives
     * RESULT_OK or RESULT_CANCELED under that code. Exceptions from startActivityForResult are
     * printed and swallowed.
     */
    public static void launchForResult(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, PrivacyEnterActivity.class);
        intent.putExtra(KEY_EXTRA_ENTER_TYPE, ENTER_TYPE_FOR_RESULT);
        try {
            activity.startActivityForResult(intent, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
