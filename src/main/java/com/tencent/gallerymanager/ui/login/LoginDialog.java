/*
 * Runs a login chooser activity that is laid out as a centred, transparent-backed dialog. It
 * offers the methods started by startWechatLogin, startQQLogin and startQQQuickLogin. Clicks start
 * one of these flows after a network check. Each flow shows a progress dialog through showProgress
 * and hides the choice content until the outcome returns. Outcomes come back as LoginEvent or
 * WechatLoginEvent posts delivered on the main thread, or through onActivityResult. Failures
 * restore the choices with a toast or alert, and success posts LoginEvent(200) and finishes. The
 * activity registers with the default EventBus in onCreate and unregisters in onDestroy, so the
 * handlers only run while it is alive.
 */
package com.tencent.gallerymanager.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import com.tencent.gallerymanager.ui.base.BaseActivity;
import com.tencent.gallerymanager.ui.dialog.DialogBuilder;
import com.tencent.gallerymanager.ui.dialog.DialogManager;
import com.tencent.gallerymanager.util.AppUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.wechat.AppConfig;
import com.tencent.wscl.base.log.Logger;

public class LoginDialog extends BaseActivity implements View.OnClickListener {

    private final static String TAG = LoginDialog.class.getSimpleName();
    private Window window;
    private TextView msgView;
    private CharSequence message;
    private Dialog progressDialog;
    /**
     * Records which flow owns the current progress dialog; showProgress sets it and
     * dismissProgress resets it to DialogTypeNone, and onStop reads it to decide whether to
     * restore the choices.
     */
    private DialogType dialogType = DialogType.DialogTypeNone;
    private TextView qqLoginBtnText;
    private TextView wxLoginBtnText;
    private TextView useWxText;
    private TextView useQqText;

    /**
     * Any exception from startActivity is caught and dropped, so callers never see a launch
     * failure.
     */
    public static void start(Activity activity) {
        try {
            activity.startActivity(new Intent(activity, LoginDialog.class));
        } catch (Exception e) {

        }
    }


    /**
     * The text is passed under the EXTRA_MSG key that initViews reads back; an empty or missing
     * value makes initViews fall back to the default dialog_login_msg string.
     */
    public static void startWithMessage(Activity activity, CharSequence msg) {
        try {
            Intent intent = new Intent(activity, LoginDialog.class);
            intent.putExtra("EXTRA_MSG", msg);
            activity.startActivity(intent);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before the views are built, so an event delivered on the main thread
        // after onCreate returns finds both registration and views in place.
        de.greenrobot.event.EventBus.getDefault().register(this);
        initWindow();
        initViews();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the progress of the startWechatLogin flow is torn down here, and the choices are
        // shown again, so returning to this activity does not leave it stuck behind a spinner;
        // progress of type DialogTypeQQuickQQ survives a stop.
        if (DialogType.DialogTypeWechat == dialogType) {
            dismissProgress();
            setContentVisible(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogManager.dismissDialogs(LoginDialog.class);
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        // The post comes after unregister, so this instance does not receive its own
        // LoginEvent(500); only other registered subscribers see it.
        de.greenrobot.event.EventBus.getDefault().post(new LoginEvent(500));
    }

    private void initViews() {
        Intent intent = getIntent();
        if (null != intent) {
            message = intent.getCharSequenceExtra("EXTRA_MSG");
        }
        msgView = (TextView) findViewById(R.id.dialog_login_select_msg);
        if (!TextUtils.isEmpty(message)) {
            msgView.setText(message);
        } else {
            msgView.setText(getString(R.string.dialog_login_msg));
        }
        qqLoginBtnText = (TextView) findViewById(R.id.qq_login_btn_text);
        wxLoginBtnText = (TextView) findViewById(R.id.wx_login_btn_text);
        useWxText = (TextView) findViewById(R.id.tv_login_use_wx);
        useQqText = (TextView) findViewById(R.id.tv_login_use_qq);
        // Value 0 shows only qqLoginBtnText plus the useWx link, 1 shows only wxLoginBtnText plus
        // the useQq link, and any other value shows both buttons with neither link; all four views
        // share the onClick handler below.
        int loginMode = InputValidator.getLastLoginType();
        switch (loginMode) {
            case 0:
                wxLoginBtnText.setVisibility(View.GONE);
                qqLoginBtnText.setVisibility(View.VISIBLE);
                useWxText.setVisibility(View.VISIBLE);
                useQqText.setVisibility(View.GONE);
                break;
            case 1:
                wxLoginBtnText.setVisibility(View.VISIBLE);
                qqLoginBtnText.setVisibility(View.GONE);
                useWxText.setVisibility(View.GONE);
                useQqText.setVisibility(View.VISIBLE);
                break;
            default:
                wxLoginBtnText.setVisibility(View.VISIBLE);
                qqLoginBtnText.setVisibility(View.VISIBLE);
                useWxText.setVisibility(View.GONE);
                useQqText.setVisibility(View.GONE);
                break;
        }
        qqLoginBtnText.setOnClickListener(this);
        wxLoginBtnText.setOnClickListener(this);
        useWxText.setOnClickListener(this);
        useQqText.setOnClickListener(this);
    }

    private void initWindow() {
        window = getWindow();
        // Window features must be requested before any content is added, which is why
        // setContentView is the last call here rather than in onCreate.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(R.color.transparent);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Offsets the centred window by a tenth of the container height from where CENTER gravity
        // would place it.
        params.verticalMargin = -0.1f;
        window.setAttributes(params);
        setContentView(R.layout.dialog_login_select);
    }

    /**
     * Handles the LoginEvent types 0, 1, 2, 3 and 110; any other type, including the 100–109 range
     * that LoginQQActivity handles and the 500 posted from onDestroy, is ignored here.
     */
    public void onEventMainThread(LoginEvent event) {
        switch (event.getType()) {
            case 0:
                dismissProgress();
                // Type 0 drops the progress and switches to the full LoginQQActivity form instead.
                startQQLogin();
                ReportFacade.report(80290);
                ReportFacade.report(80176);
                break;
            case 1:
                try {
                    // Request code 1 must match the case in onActivityResult. A launch failure
                    // restores the choices with a retry message.
                    startActivityForResult(event.getIntent(), 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissProgress();
                    setContentVisible(true);
                    ToastUtils.show(getString(R.string.str_login_failed_please_retry), Toast.LENGTH_LONG);
                }
                break;
            case 2:
                dismissProgress();
                setContentVisible(true);
                ToastUtils.show(getString(R.string.str_login_failed_please_retry), Toast.LENGTH_LONG);
                break;
            case 3:
                dismissProgress();
                // Success is re-broadcast as LoginEvent(200) before finishing.
                de.greenrobot.event.EventBus.getDefault().post(new LoginEvent(200));
                finish();
                break;
            // LoginQQActivity posts type 110 after its own success, so this chooser closes behind
            // it without posting 200 a second time.
            case 110:
                dismissProgress();
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Types 0 and 2 share the exception toast, and 1 shows the cancel toast. Type 3 mirrors
     * LoginEvent success, type 4 restores the choices and adds an alert, and type 5 re-shows the
     * progress. Other types are ignored.
     */
    public void onEventMainThread(WechatLoginEvent event) {
        switch (event.type) {
            case 0:
            case 2:
                dismissProgress();
                setContentVisible(true);
                ToastUtils.show(getString(R.string.str_login_exception_err), Toast.LENGTH_LONG);
                break;
            case 1:
                dismissProgress();
                setContentVisible(true);
                ToastUtils.show(getString(R.string.str_login_error_cancel), Toast.LENGTH_LONG);
                break;
            case 3:
                dismissProgress();
                de.greenrobot.event.EventBus.getDefault().post(new LoginEvent(200));
                finish();
                break;
            case 4:
                dismissProgress();
                setContentVisible(true);
                DialogBuilder dialogBuilder = new DialogBuilder(LoginDialog.this, LoginSelectActivity.class);
                dialogBuilder.setMessage(R.string.str_login_exception_err);
                dialogBuilder.setTitle(R.string.str_warmtip_title);
                dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                dialogBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                Dialog dialog = dialogBuilder.create(1);
                dialog.show();
                break;
            case 5:
                // showProgress does nothing if a progress dialog is already showing, so a type 5
                // event arriving during the startWechatLogin flow's own progress changes nothing.
                showProgress(getString(R.string.str_login_autologin_doing), DialogType.DialogTypeWechat);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info(TAG, "onActivityResult requestCode" + requestCode + ", resultCode " + resultCode);
        switch (requestCode) {
            case 1:
                try {
                    // A null Intent is treated as the user backing out: dialogs are cleared, the
                    // choices return, a cancel toast is shown and 80173 is reported; a non-null
                    // Intent is handed to SessionManager, whose outcome arrives later as an event.
                    if (data != null) {
                        SessionManager.getInstance().handleQuickLoginResult(data);
                    } else {
                        DialogManager.dismissDialogs(getClass());
                        setContentVisible(true);
                        ToastUtils.show(getString(R.string.quick_login_user_cancel), Toast.LENGTH_LONG);
                        ReportFacade.report(80173);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogManager.dismissDialogs(getClass());
                    setContentVisible(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_login_use_wx:
            case R.id.wx_login_btn_text:
                // Each button and its matching link run the same code; without a connection only
                // an orange toast is shown and no login state is started.
                if (NetworkUtils.isConnected(this)) {
                    CloudManager.onLoginStart();
                    startWechatLogin();
                } else {
                    ToastUtils.showWithType(R.string.dialog_net_access_err, ToastUtils.TipType.TYPE_ORANGE);
                }
                break;
            case R.id.tv_login_use_qq:
            case R.id.qq_login_btn_text:
                if (NetworkUtils.isConnected(this)) {
                    CloudManager.onLoginStart();
                    // The installed check picks the flow: without that package the full form in
                    // LoginQQActivity opens, with it the background quick login runs.
                    if (!AppUtils.isAppInstalled(this, "com.tencent.mobileqq")) {// qq 未安装
                        startQQLogin();
                    } else {// qq 已经安装
                        startQQQuickLogin();
                    }
                } else {
                    ToastUtils.showWithType(R.string.dialog_net_access_err, ToastUtils.TipType.TYPE_ORANGE);
                }
                break;

            default:
                break;
        }
    }

    private void startWechatLogin() {
        AppConfig config = AppConfig.getInstance();
        if (!config.isWechatInstalled()) {
            ReportFacade.report(80177);
            EventReporter.report(0, -100006);
            DialogBuilder builder = new DialogBuilder(this, LoginDialog.class);
            builder.setMessage(R.string.wx_login_first).setTitle(R.string.str_warmtip_title).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            Dialog dialog = builder.create(1);
            // The dialog is shown only if create returned one and the activity is not finishing;
            // showing a dialog on a finishing activity can fail its window token.
            if (null != dialog && !isFinishing()) {
                dialog.show();
            }
        } else {
            // Three outcomes: not installed, installed and supported, or installed but not
            // supported. The first and third both report 80177 but pass different codes to
            // EventReporter and show different messages.
            if (config.isWechatSupported()) {
                // The request is sent before the progress appears; the progress is typed
                // DialogTypeWechat so onStop can clear it when this activity leaves the
                // foreground.
                config.sendLoginRequest();
                showProgress(getString(R.string.str_login_autologin_doing), DialogType.DialogTypeWechat);
            } else {
                if (!isFinishing()) {
                    ReportFacade.report(80177);
                    EventReporter.report(0, -100007);
                    try {
                        DialogBuilder builder = new DialogBuilder(this, LoginDialog.class);
                        builder.setMessage(R.string.wx_update_first).setTitle(R.string.str_warmtip_title).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        Dialog dialog = builder.create(1);
                        dialog.show();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void startQQQuickLogin() {
        // The progress is shown on the main thread first, then the blocking SessionManager call
        // runs on a new thread; nothing here waits for it, and the UI changes again only when an
        // event or activity result arrives.
        showProgress(getString(R.string.str_login_autologin_doing), DialogType.DialogTypeQQuickQQ);
        new Thread(new Runnable() {
            @Override
            public void run() {
                SessionManager.getInstance().startQuickLogin();
            }
        }).start();
    }

    /**
     * QQ登录
     */
    private void startQQLogin() {
        Intent intent = new Intent();
        intent.setClass(this, LoginQQActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // onActivityResult has no case for request code 2; this screen instead learns of success
        // through LoginEvent(110) posted by LoginQQActivity.
        startActivityForResult(intent, 2);
    }


    private void showProgress(String message, final DialogType type) {
        // At most one progress dialog exists at a time: while one is showing, a second call
        // neither replaces it nor changes dialogType.
        if (!isFinishing() && (null == progressDialog || !progressDialog.isShowing())) {
            DialogBuilder builder = new DialogBuilder(this, LoginDialog.class);
            builder.setMessageText((CharSequence) message);
            progressDialog = builder.create(3);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            dialogType = type;
            // Hiding the choices while the progress is up keeps the two from overlapping; every
            // failure path calls setContentVisible(true) to bring them back.
            setContentVisible(false);
        }

    }

    private void dismissProgress() {
        // The field is nulled and the type reset only when a dialog was actually showing, so
        // repeated calls are harmless no-ops.
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
            dialogType = DialogType.DialogTypeNone;
        }
    }

    // 显示或隐藏图标和登录内容
    private void setContentVisible(boolean isVisible) {
        // INVISIBLE rather than GONE keeps the icon and content occupying their space, so the
        // dialog-sized window does not collapse while the progress dialog is shown.
        findViewById(R.id.dialog_icon).setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.dialog_login_content).setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }
}
