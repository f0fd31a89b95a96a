/*
 * Offers QQ and WeChat login choices and drives each login through loading dialogs, a background
 * quick-login thread, child activities and EventBus events. A click checks the network, calls
 * CloudManager.prepareForLogin, then takes one of three paths: QQ quick login on a new thread when
 * the QQ app is installed, the LoginQQActivity screen otherwise, or a WeChat request through
 * AppConfig. Progress comes back as LoginEvent and WechatLoginEvent posts handled on the main
 * thread, plus a request-code-1 activity result handed to SessionManager. loadingDialog and
 * dialogType are shared state: they are set together when the dialog is shown and cleared together
 * when it is dismissed. The activity registers with EventBus in onCreate and unregisters in
 * onDestroy.
 */
package com.tencent.gallerymanager.ui.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.account.InputValidator;
import com.tencent.gallerymanager.account.SessionManager;
import com.tencent.gallerymanager.cloud.CloudManager;
import com.tencent.gallerymanager.event.LoginEvent;
import com.tencent.gallerymanager.event.WechatLoginEvent;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.gallerymanager.report.EventReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.base.BaseActivity2;
import com.tencent.gallerymanager.ui.dialog.DialogBuilder;
import com.tencent.gallerymanager.ui.dialog.DialogManager;
import com.tencent.gallerymanager.util.AppUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.wechat.AppConfig;
import com.tencent.wscl.common.log.Logger;

public class LoginSelectActivity extends BaseActivity2 implements View.OnClickListener {
    /**
     * Records which login flow owns the current loading dialog. It goes back to DialogTypeNone
     * only when a showing dialog is dismissed, and onStop reads it so that only a WeChat dialog is
     * closed there.
     */
    private LoginDialogType dialogType = LoginDialogType.DialogTypeNone;
    private View qqLoginButton;
    private View wxLoginButton;
    private TextView qqLoginText;
    private TextView wxLoginText;
    private View titleBackView;
    /**
     * At most one loading dialog is tracked; showLoadingDialog will not replace one that is still
     * showing.
     */
    private Dialog loadingDialog;

    /**
     * The topView argument is ignored and titleBackView gets the margin instead; that field is
     * null until initViews assigns it, so earlier calls do nothing. setMargins replaces all four
     * margins and keeps only the top one. The cast requires the view's parent to be a
     * RelativeLayout.
     */
    @Override
    protected void adjustTopMargin(View topView, int topMargin) {
        if (titleBackView != null) {
            RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) titleBackView.getLayoutParams();
            mParams.setMargins(0, topMargin, 0, 0);
            titleBackView.setLayoutParams(mParams);
        }
    }

    /**
     * Unlike the top margin, the inset is added to the existing bottom margin, so calls stack: a
     * view at 16 px given 24 px ends at 40 px, and a second identical call gives 64 px. Left, top
     * and right margins are set to zero.
     */
    @Override
    protected void adjustBottomMargin(View bottomView, int bottomMargin) {
        if (bottomView != null) {
            RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) bottomView.getLayoutParams();
            mParams.setMargins(0, 0, 0, mParams.bottomMargin + bottomMargin);
            bottomView.setLayoutParams(mParams);
        }
    }

    @Override
    protected View getTopBarView() {
        return titleBackView;
    }

    /**
     * Looked up by id on every call rather than cached in a field.
     */
    @Override
    protected View getBottomBarView() {
        return findViewById(R.id.ly_logint_bottom);
    }

    /**
     * super.onCreate runs before initViews sets the layout, and event handlers start receiving
     * only after the views exist. Report 80171 is sent once per creation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.info("LoginSelectActivity", "onCreate");
        super.onCreate(savedInstanceState);
        initViews();
        de.greenrobot.event.EventBus.getDefault().register(this);
        ReportFacade.report(80171);
        setImmersive(true);
    }

    protected void initViews() {
        final Intent intent = getIntent();
        if (null != intent) {
        }
        setContentView(R.layout.activity_login_select);

        qqLoginButton = findViewById(R.id.qq_login_btn_text);
        qqLoginButton.setOnClickListener(this);
        wxLoginButton = findViewById(R.id.wx_login_btn_text);
        wxLoginButton.setOnClickListener(this);
        qqLoginText = (TextView) findViewById(R.id.tv_login_use_qq);
        qqLoginText.setOnClickListener(this);
        wxLoginText = (TextView) findViewById(R.id.tv_login_use_wx);
        wxLoginText.setOnClickListener(this);
        // getLoginType picks the layout. 0 shows the QQ button with a WeChat text link, 1 shows
        // the WeChat button with a QQ text link, and any other value shows both buttons and hides
        // both links. A button and the link for the same app share one case in onClick, so either
        // starts the same flow.
        switch (InputValidator.getLoginType()) {
            case 0:
                wxLoginButton.setVisibility(View.GONE);
                qqLoginButton.setVisibility(View.VISIBLE);
                qqLoginText.setVisibility(View.GONE);
                wxLoginText.setVisibility(View.VISIBLE);
                break;
            case 1:
                wxLoginButton.setVisibility(View.VISIBLE);
                qqLoginButton.setVisibility(View.GONE);
                qqLoginText.setVisibility(View.VISIBLE);
                wxLoginText.setVisibility(View.GONE);
                break;
            default:
                wxLoginButton.setVisibility(View.VISIBLE);
                qqLoginButton.setVisibility(View.VISIBLE);
                qqLoginText.setVisibility(View.GONE);
                wxLoginText.setVisibility(View.GONE);
        }
        // Assigned last, so adjustTopMargin and getTopBarView see null before this point.
        titleBackView = findViewById(R.id.login_select_title_back);
        titleBackView.setOnClickListener(new BackClickListener(this));
    }

    /**
     * A first Back press finishes the screen directly. Repeated key events, and presses while it
     * is already finishing, go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && !isFinishing()) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("LoginSelectActivity", "onActivityResult requestCode" + requestCode + ", resultCode " + resultCode);
        // Only request code 1 is handled, which is the intent launched for LoginEvent type 1.
        // Request code 2 from startQqLoginActivity and any other code fall through to default.
        switch (requestCode) {
            case 1: {
                // Any exception raised while handling the result, including one from
                // SessionManager, closes this class's dialogs without a toast.
                try {
                    if (data == null) {//失败，则去掉当前对话框
                        DialogManager.dismissDialogs(getClass());
                        ToastUtils.show(getString(R.string.quick_login_user_cancel), Toast.LENGTH_LONG);
                        ReportFacade.report(80173);
                    } else {
                        // A non-null result goes to SessionManager, and the loading dialog is not
                        // closed on this path.
                        SessionManager.getInstance().handleLoginResult(data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogManager.dismissDialogs(getClass());
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a WeChat loading dialog is closed when the screen stops; a QQ quick-login dialog
        // stays open across onStop.
        if (LoginDialogType.DialogTypeWechat == dialogType) {
            dismissLoadingDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the dialogs DialogManager keys by this class. LoginEvent(500) is posted after
        // unregister, so this instance never receives it, and no case below handles 500 in any
        // case.
        DialogManager.dismissDialogs(getClass());
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        de.greenrobot.event.EventBus.getDefault().post(new LoginEvent(500));
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_login_use_qq:
            case R.id.qq_login_btn_text: {
                // Both QQ controls share this path. Without a network only an orange toast
                // appears, and prepareForLogin is not called.
                if (NetworkUtils.isNetworkAvailable(this)) {
                    CloudManager.prepareForLogin();
                    // 判断手机QQ是否安装
                    if (AppUtils.isAppInstalled(this, "com.tencent.mobileqq")) {
                        startQqAutoLogin();
                        ReportFacade.report(80172);
                    } else {
                        startQqLoginActivity();
                        ReportFacade.report(80290);
                        ReportFacade.report(80176);
                    }
                    // Sent on every QQ click that has a network, whichever branch ran above.
                    ReportFacade.report(80618);
                } else {
                    ToastUtils.show(R.string.dialog_net_access_err, ToastUtils.TipType.TYPE_ORANGE);
                }
                break;
            }
            case R.id.wx_login_btn_text:
            case R.id.tv_login_use_wx: {
                // The WeChat path mirrors the QQ one. Report 80117 is sent even when
                // startWechatLogin only shows an install or update tip.
                if (NetworkUtils.isNetworkAvailable(this)) {
                    CloudManager.prepareForLogin();
                    startWechatLogin();
                    ReportFacade.report(80117);
                } else {
                    ToastUtils.show(R.string.dialog_net_access_err, ToastUtils.TipType.TYPE_ORANGE);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * The loading dialog is shown before the thread starts and is tagged DialogTypeQQuickQQ, so
     * onStop leaves it open.
     */
    private void startQqAutoLogin() {
        showLoadingDialog(getString(R.string.str_login_autologin_doing), LoginDialogType.DialogTypeQQuickQQ);
        Thread autoLogin = new Thread(new AutoLoginRunnable(this));
        autoLogin.start();
    }

    /**
     * Launched with request code 2 and an empty extras bundle. FLAG_ACTIVITY_CLEAR_TOP reuses a
     * LoginQQActivity already in the task and closes the activities above it.
     */
    private void startQqLoginActivity() {
        Intent loginIntent = new Intent();
        loginIntent.setClass(this, LoginQQActivity.class);
        Bundle bundle = new Bundle();
        loginIntent.putExtras(bundle);
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(loginIntent, 2);
    }

    /**
     * Does nothing while the screen is finishing or while a tracked dialog is still showing. In
     * that case dialogType keeps its old value, so a second call cannot retag a WeChat dialog as
     * QQ. Touches outside the dialog do not cancel it.
     */
    private void showLoadingDialog(String content, LoginDialogType type) {
        if (!isFinishing() && (loadingDialog == null || !loadingDialog.isShowing())) {
            DialogBuilder dialogBuilder = new DialogBuilder(this, LoginSelectActivity.class);
            dialogBuilder.setMessage(content);
            loadingDialog = dialogBuilder.create(3);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
            dialogType = type;
        }
    }

    /**
     * The reference and dialogType are cleared only when the dialog was showing; a dialog that was
     * created but is hidden keeps both.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
            dialogType = LoginDialogType.DialogTypeNone;
        }
    }

    /**
     * EventBus delivers this on the main thread. Types 0, 2, 3 and 110 close the loading dialog
     * first. Type 1 leaves it open while the external intent runs, unless the launch throws.
     */
    public void onEventMainThread(LoginEvent event) {
        switch (event.getType()) {
            // Falls back from quick login to the LoginQQActivity screen and sends the same two
            // reports as the no-QQ branch of onClick.
            case 0: {
                dismissLoadingDialog();
                startQqLoginActivity();
                ReportFacade.report(80290);
                ReportFacade.report(80176);
                break;
            }
            case 1: {
                try {
                    // Its result returns with request code 1 to onActivityResult. If the launch
                    // throws, the loading dialog is closed and a retry message is shown.
                    startActivityForResult(event.getIntent(), 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissLoadingDialog();
                    ToastUtils.show(getString(R.string.str_login_failed_please_retry), Toast.LENGTH_LONG);
                }
                break;
            }
            case 2: {
                dismissLoadingDialog();
                ToastUtils.show(getString(R.string.str_login_failed_please_retry), Toast.LENGTH_LONG);
                ReportFacade.report(80174);
                break;
            }
            // On success, LoginEvent(200) is posted for other subscribers before this activity
            // finishes.
            case 3: {
                dismissLoadingDialog();
                de.greenrobot.event.EventBus.getDefault().post(new LoginEvent(200));
                ReportFacade.report(80175);
                finish();
                break;
            }
            // Closes the screen with no toast, no report and no posted event.
            case 110: {
                dismissLoadingDialog();
                finish();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Three outcomes. If WeChat is not installed, a tip dialog appears. If the installed version
     * is unsupported, an update dialog appears. If it is supported, the request is sent and the
     * WeChat loading dialog is shown. Both tip branches send report 80177 and differ only in the
     * EventReporter code, -100006 or -100007.
     */
    private void startWechatLogin() {
        final AppConfig config = AppConfig.getInstance();
        if (!config.isWechatInstalled()) {
            ReportFacade.report(80177);
            EventReporter.report(0, -100006);
            final DialogBuilder dialogBuilder = new DialogBuilder(this, LoginSelectActivity.class);
            dialogBuilder.setMessage(R.string.wx_login_first).setTitle(R.string.str_warmtip_title).setPositiveButton(R.string.confirm, new ConfirmLoginListener(this));
            Dialog mNeedLoginTipDialog = dialogBuilder.create(1);
            // The dialog is shown only when create(1) returned one and the activity is not
            // finishing.
            if (null != mNeedLoginTipDialog && !isFinishing()) {
                mNeedLoginTipDialog.show();
            }
        } else if (config.isWechatVersionSupported()) {
            // The request goes out before the dialog appears. If the activity is finishing, the
            // request is still sent but no dialog is shown.
            config.sendLoginRequest();
            showLoadingDialog(getString(R.string.str_login_autologin_doing), LoginDialogType.DialogTypeWechat);
        } else {
            if (!isFinishing()) {
                ReportFacade.report(80177);
                EventReporter.report(0, -100007);
                // Any Throwable from building or showing the update dialog is printed and goes no
                // further.
                try {
                    final DialogBuilder builder = new DialogBuilder(this, LoginSelectActivity.class);
                    builder.setMessage(R.string.wx_update_first).setTitle(R.string.str_warmtip_title).setPositiveButton(R.string.confirm, new ConfirmUpdateListener(this));
                    final Dialog dialog = builder.create(1);
                    dialog.show();
                } catch (Throwable ignored) {
                    ignored.printStackTrace();
                }
            }
        }
    }

    /**
     * Mirrors the LoginEvent handler. Action 3 posts LoginEvent(200) and finishes the same way as
     * type 3, but sends no report.
     */
    public void onEventMainThread(WechatLoginEvent event) {
        switch (event.action) {
            case 3: {
                dismissLoadingDialog();
                de.greenrobot.event.EventBus.getDefault().post(new LoginEvent(200));
                finish();
                break;
            }
            // Actions 0 and 2 share the exception toast; action 1 below shows a cancel toast
            // instead.
            case 0:
            case 2: {
                dismissLoadingDialog();
                ToastUtils.show(getString(R.string.str_login_exception_err), Toast.LENGTH_LONG);
                break;
            }
            // Shows the WeChat loading dialog again; this does nothing when one is already
            // showing.
            case 5: {
                showLoadingDialog(getString(R.string.str_login_autologin_doing), LoginDialogType.DialogTypeWechat);
                break;
            }
            // Replaces the loading dialog with an alert that has a single confirm button.
            case 4: {
                dismissLoadingDialog();
                final DialogBuilder dialogBuilder = new DialogBuilder(this, LoginSelectActivity.class);
                dialogBuilder.setMessage(R.string.str_login_exception_err).setTitle(R.string.str_warmtip_title).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.confirm, new ConfirmErrorListener(this));
                Dialog mNeedLoginTipDialog = dialogBuilder.create(1);
                mNeedLoginTipDialog.show();
                break;
            }
            case 1: {
                dismissLoadingDialog();
                ToastUtils.show(getString(R.string.str_login_error_cancel), Toast.LENGTH_LONG);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Starts the screen from any context. Any exception from startActivity, such as from a
     * non-Activity context without FLAG_ACTIVITY_NEW_TASK, is dropped, so the caller sees no
     * failure.
     */
    public static void start(Context context) {
        try {
            Intent intent = new Intent(context, LoginSelectActivity.class);
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }
}
