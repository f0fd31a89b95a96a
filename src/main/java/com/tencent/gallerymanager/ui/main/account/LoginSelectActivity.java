/*
 * Full-screen login chooser offering QQ and WeChat login, gated by an agreement checkbox. A button
 * click checks the agreement and the network, posts EventMessage 506, then starts QQ login on a
 * background thread or hands off to WeChat, with a loading dialog shown meanwhile. Login managers
 * report back through EventBus events (EventMessage and NamedStatusEvent) delivered on the main
 * thread; these dismiss the dialog, show a toast or finish the screen. On success it resets
 * LoginPrompt.skipPrompt and posts 200. Back press posts 501, and every destruction posts 500,
 * which LoginPrompt turns into the final callback.
 */
package com.tencent.gallerymanager.ui.main.account;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.event2.EventMessage;
import com.tencent.gallerymanager.event2.NamedStatusEvent;
import com.tencent.gallerymanager.wechat.WechatManager;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager.DialogBuilder;
import com.tencent.gallerymanager.ui.main.account.destory.AccountDestroyHelper;
import com.tencent.gallerymanager.ui.main.account.login.QQLoginManager;
import com.tencent.gallerymanager.ui.main.account.login.VipExpiryNotifier;
import com.tencent.gallerymanager.ui.main.webview.SecureWebViewActivity;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginSelectActivity extends BaseFragmentTintBarActivity implements View.OnClickListener {

    private static final String TAG = LoginSelectActivity.class.getSimpleName();
    private View wxLoginButton, qqLoginButton;
    private View titleBackView;
    private Dialog loadingDialog4;
    /**
     * Records which login flow opened the loading dialog, so that onStop can dismiss only the
     * WeChat one; it is DialogTypeNone whenever no dialog is tracked.
     */
    private DialogType dialogType = DialogType.DialogTypeNone;
    private TextView useQqText;
    private TextView useWxText;
    private View agreeTipsView;
    private View agreeCheckBox;

    /**
     * Does nothing while a dialog is already showing, so the dialogType of the first caller is
     * kept. For example, NamedStatusEvent 5 arriving during a WeChat load leaves the existing
     * dialog untouched.
     */
    private void showLoadingDialog(String tips, DialogType type) {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog4 != null && loadingDialog4.isShowing()) {
            return;
        }
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, LoginSelectActivity.class);
        builder.setMessage(tips);
        loadingDialog4 = builder.createDialog(3);
        loadingDialog4.setCanceledOnTouchOutside(false);
        loadingDialog4.show();
        dialogType = type;
    }

    /**
     * NEW_TASK is added because LoginPrompt calls this with an application context, which cannot
     * start an activity without it. Launch failures are only printed.
     */
    public static void start(Context context) {
        try {
            Intent intent = new Intent(context, LoginSelectActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is shown on the main thread first; the blocking QQ login call then runs on a
     * pooled background thread under the task label "wtlogin".
     */
    private void startQuickLogin() {
        showLoadingDialog(getString(R.string.str_login_autologin_doing), DialogType.DialogTypeQQuickQQ);
        ThreadPoolManager.getInstance().submitBackground(() -> requestLogin(), "wtlogin");
    }

    /**
     * Three outcomes: WeChat missing reports -100006 and shows an install tip; WeChat able to log
     * in starts the WeChat flow and a loading dialog; otherwise -100007 is reported and an update
     * tip is shown.
     */
    private void startWechatLogin() {
        WechatManager wxm = WechatManager.getInstance();
        if (!wxm.isWxInstalled()) {
            ReportFacade.addItem(80177);
            BeaconReporter.reportLoginResult(0, -100006);
            DialogBuilder builder = new DialogBuilder(this, LoginSelectActivity.class);
            builder.setMessageRes(R.string.wx_login_first);
            builder.setTitleRes(R.string.str_warmtip_title);
            builder.setNegativeButton(R.string.confirm, (dialogInterface, i) -> dialogInterface.dismiss());
            Dialog dialog = builder.createDialog(1);
            if (dialog != null && !isFinishing()) {
                dialog.show();
            }
            return;
        }

        // The WeChat login is started before the loading dialog appears. The dialog is typed as
        // WeChat so that onStop removes it once WeChat comes to the foreground.
        if (wxm.supportsLogin()) {
            wxm.startWechatLogin();
            showLoadingDialog(getString(R.string.str_login_autologin_doing), DialogType.DialogTypeWechat);
            return;
        }
        if (!isFinishing()) {
            ReportFacade.addItem(80177);
            BeaconReporter.reportLoginResult(0, -100007);
            try {
                DialogBuilder builder = new DialogBuilder(this, LoginSelectActivity.class);
                builder.setMessageRes(R.string.wx_update_first);
                builder.setTitleRes(R.string.str_warmtip_title);
                builder.setNegativeButton(R.string.confirm, (dialogInterface, i) -> dialogInterface.dismiss());
                Dialog tipsDialog = builder.createDialog(1);
                tipsDialog.show();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Resets the reference and type only if the dialog is still showing. A dialog that was
     * dismissed some other way leaves both fields as they were.
     */
    private void dismissLoadingDialog4() {
        if (loadingDialog4 != null && loadingDialog4.isShowing()) {
            loadingDialog4.dismiss();
            loadingDialog4 = null;
            dialogType = DialogType.DialogTypeNone;
        }
    }

    /**
     * Offers the other login method. The format receives the non-chosen method's tip first and
     * third and the chosen one second. Confirming starts that login only when the network is
     * connected.
     */
    private void showLoginTips(boolean isQq) {
        String hotTips, mainTips;
        if (isQq) {
            mainTips = getString(R.string.dialog_login_tips_qq);
            hotTips = getString(R.string.dialog_login_tips_wx);
        } else {
            mainTips = getString(R.string.dialog_login_tips_wx);
            hotTips = getString(R.string.dialog_login_tips_qq);
        }
        String msg = String.format(getString(R.string.dialog_login_tips_content), hotTips, mainTips, hotTips);
        DialogBuilder builder = new DialogBuilder(this, LoginSelectActivity.class);
        builder.setTitle(getString(R.string.dialog_login_tips_title));
        builder.setMessage(msg);
        builder.setNegativeButton(R.string.dialog_login_tips_go, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (NetworkUtils.isNetConnected(LoginSelectActivity.this)) {
                    if (isQq) {
                        startQuickLogin();
                        ReportFacade.addItem(80172);
                    } else {
                        startWechatLogin();
                    }
                } else {
                    ToastUtils.showBottomTipByRes(R.string.dialog_net_access_err, ToastUtils.TipType.TYPE_ORANGE);
                }
            }
        });
        // The cancel button only closes the dialog.
        builder.setPositiveButton(R.string.cancel, (dialogInterface, i) -> {
        });
        Dialog dialog = builder.createDialog(2);
        dialog.show();

    }

    private void requestLogin() {
        QQLoginManager.getInstance().login(this);
    }

    private void onBackClicked(View v) {
        finish();
    }

    /**
     * Tapping the agreement text toggles the same checkbox. Selecting it hides the warning, while
     * deselecting leaves the warning hidden until a login button is pressed.
     */
    private void onAgreeViewClicked(View v) {
        agreeCheckBox.setSelected(!agreeCheckBox.isSelected());
        if (agreeCheckBox.isSelected()) {
            agreeTipsView.setVisibility(View.GONE);
        }
    }

    /**
     * 协议模块click
     */
    private void onCheckClicked(View v) {
        agreeCheckBox.setSelected(!agreeCheckBox.isSelected());
        if (agreeCheckBox.isSelected()) {
            agreeTipsView.setVisibility(View.GONE);
        }
    }

    private void onProtocolClicked(View v) {
        // Opens the user agreement in the in-app web view.
        SecureWebViewActivity.startBasic(this, 0, "", "https://privacy.example/document/priview/1c9e9b0957df4ea38825a16da4cfe004");
    }

    protected void initViews() {
        setContentView(R.layout.activity_login_select);
        qqLoginButton = findViewById(R.id.qq_login_btn_text);
        qqLoginButton.setOnClickListener(this);

        wxLoginButton = findViewById(R.id.wx_login_btn_text);
        wxLoginButton.setOnClickListener(this);

        useQqText = findViewById(R.id.tv_login_use_qq);
        useQqText.setOnClickListener(this);

        useWxText = findViewById(R.id.tv_login_use_wx);
        useWxText.setOnClickListener(this);
        agreeTipsView = findViewById(R.id.img_login_agree_tips);

        // Any value other than 1 falls to the else branch, making QQ the main button with a link
        // to WeChat.
        int loginType = VipExpiryNotifier.readSavedLoginType();
        // 1: the last login used WeChat
        if (loginType == 1) {
            wxLoginButton.setVisibility(View.VISIBLE);
            qqLoginButton.setVisibility(View.GONE);
            useQqText.setVisibility(View.VISIBLE);
            useWxText.setVisibility(View.GONE);
        } else {
            wxLoginButton.setVisibility(View.GONE);
            qqLoginButton.setVisibility(View.VISIBLE);
            useQqText.setVisibility(View.GONE);
            useWxText.setVisibility(View.VISIBLE);
        }

        titleBackView = findViewById(R.id.login_select_title_back);
        titleBackView.setOnClickListener(v -> onBackClicked(v));
        TextView protocolTextView = findViewById(R.id.login_user_protocol);
        TextView agreeView = findViewById(R.id.login_user_acept);
        agreeCheckBox = findViewById(R.id.login_user_check);
        agreeView.setOnClickListener(v -> onAgreeViewClicked(v));
        agreeCheckBox.setOnClickListener(v -> onCheckClicked(v));
        protocolTextView.setOnClickListener(v -> onProtocolClicked(v));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String message = "onActivityResult requestCode" + requestCode + ", resultCode " + resultCode;
        // Forwarded so that the QQ login flow can complete after its external screen returns a
        // result.
        QQLoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        EventBus.getDefault().post(new EventMessage(501));
    }

    @Override
    public void onClick(View view) {
        // Every branch first reports which button was tapped, then requires the agreement
        // checkbox. Without it, the branch reports 85183, shows a toast and reveals the agreement
        // warning; return and break have the same effect here.
        int id = view.getId();
        switch (id) {
            case R.id.qq_login_btn_text: {
                ReportFacade.addItem(80618);
                if (agreeCheckBox != null && agreeCheckBox.isSelected()) {

                    ReportFacade.addItem(85184);
                    if (NetworkUtils.isNetConnected(this)) {
                        // 506 is posted before the login starts, so onLoginStarted fires even if
                        // the login later fails.
                        EventBus.getDefault().post(new EventMessage(506));
                        startQuickLogin();
                        ReportFacade.addItem(80172);
                    } else {
                        ToastUtils.showBottomTipByRes(R.string.dialog_net_access_err, ToastUtils.TipType.TYPE_ORANGE);
                    }
                } else {
                    ReportFacade.addItem(85183);
                    Toast.makeText(this, R.string.login_toast_tips, Toast.LENGTH_SHORT).show();
                    agreeTipsView.setVisibility(view.VISIBLE);
                }
            }
            break;
            case R.id.tv_login_use_qq: {
                ReportFacade.addItem(80618);
                if (agreeCheckBox != null && agreeCheckBox.isSelected()) {

                    ReportFacade.addItem(85184);
                    // This path opens the tips dialog instead of logging in directly; the login
                    // begins only if the user confirms it there.
                    showLoginTips(true);
                } else {
                    ReportFacade.addItem(85183);
                    Toast.makeText(this, R.string.login_toast_tips, Toast.LENGTH_SHORT).show();
                    agreeTipsView.setVisibility(view.VISIBLE);
                    return;
                }
            }
            break;
            case R.id.tv_login_use_wx: {
                ReportFacade.addItem(80117);
                if (agreeCheckBox != null && agreeCheckBox.isSelected()) {

                    ReportFacade.addItem(85184);
                    showLoginTips(false);
                } else {
                    ReportFacade.addItem(85183);
                    Toast.makeText(this, R.string.login_toast_tips, Toast.LENGTH_SHORT).show();
                    agreeTipsView.setVisibility(view.VISIBLE);
                    return;
                }
            }
            break;
            case R.id.wx_login_btn_text: {
                ReportFacade.addItem(80117);
                if (agreeCheckBox != null && agreeCheckBox.isSelected()) {

                    ReportFacade.addItem(85184);
                    if (NetworkUtils.isNetConnected(this)) {

                        EventBus.getDefault().post(new EventMessage(506));
                        startWechatLogin();
                    } else {
                        ToastUtils.showBottomTipByRes(R.string.dialog_net_access_err, ToastUtils.TipType.TYPE_ORANGE);
                    }

                } else {
                    ReportFacade.addItem(85183);
                    Toast.makeText(this, R.string.login_toast_tips, Toast.LENGTH_SHORT).show();
                    agreeTipsView.setVisibility(view.VISIBLE);
                    return;
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are set up before registering, so that events handled after registration can reach
        // the loading dialog and other views.
        initViews();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        ReportFacade.addItem(80171);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any dialogs created with this class as their owner, so none outlive the
        // activity.
        DialogManager.dismissDialog(this.getClass());
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Sent on every destruction, whether the activity finished through success, back or a
        // finish event. LoginPrompt then checks the login state to choose between a success report
        // and onLoginSkipped.
        EventBus.getDefault().post(new EventMessage(500));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage event) {
        int type = event.getType();

        switch (type) {
            // Successful login: clears the shared skip flag, posts 200, and finishes, so the 500
            // from onDestroy reports success through LoginPrompt.
            case 3: {
                dismissLoadingDialog4();
                LoginPrompt.skipPrompt = false;
                EventBus.getDefault().post(new EventMessage(200));
                finish();
            }
            break;
            // Failure keeps the screen open so the user can try again.
            case 2: {
                dismissLoadingDialog4();
                ToastUtils.showCustomToast(this.getString(R.string.str_login_failed_please_retry), Toast.LENGTH_LONG);
            }
            break;
            // The event data is cast to String for the account-destruction waiting dialog, so this
            // event must carry a String or null.
            case 7: {
                dismissLoadingDialog4();
                AccountDestroyHelper.INSTANCE.showWaitingDialog((String) event.getData(), this);
            }
            break;
            // Closes the screen without a toast; LoginPrompt still receives 500 from onDestroy.
            case 110: {
                dismissLoadingDialog4();
                finish();
            }
            break;
            case 4: {
                dismissLoadingDialog4();
                String toastMsg = getString(R.string.quick_login_user_cancel);
                ToastUtils.showCustomToast(toastMsg, Toast.LENGTH_LONG);
                break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key press is handled, by finishing directly and returning true
        // without calling super. Repeated presses and other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (!isFinishing()) {
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The WeChat flow moves the user into WeChat, which stops this activity, so its loading
        // dialog is removed at that point. A QQ quick-login dialog stays up across onStop.
        if (DialogType.DialogTypeWechat == dialogType) {
            dismissLoadingDialog4();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NamedStatusEvent event) {
        switch (event.status) {
            // Statuses 0 and 2 share the generic exception toast.
            case 0:
            case 2:
                this.dismissLoadingDialog4();
                ToastUtils.showCustomToast(this.getString(R.string.str_login_exception_err), Toast.LENGTH_LONG);
                break;
            case 1:
                dismissLoadingDialog4();
                ToastUtils.showCustomToast(this.getString(R.string.str_login_error_cancel), Toast.LENGTH_LONG);
                break;
            // Same success handling as EventMessage 3.
            case 3:
                dismissLoadingDialog4();
                LoginPrompt.skipPrompt = false;
                EventBus.getDefault().post(new EventMessage(200));
                finish();
                break;
            case 4:
                dismissLoadingDialog4();
                final DialogBuilder builder = new DialogBuilder(this, LoginSelectActivity.class);
                builder.setMessageRes(R.string.str_login_exception_err);
                builder.setTitleRes(R.string.str_warmtip_title);
                builder.setIconRes(android.R.drawable.ic_dialog_alert);
                builder.setNegativeButton(R.string.confirm, (dialogInterface, i) -> {
                });
                builder.createDialog(1).show();
                break;
            // Shows the WeChat loading dialog again, for example after onStop removed it when
            // WeChat took over.
            case 5:
                showLoadingDialog(getString(R.string.str_login_autologin_doing), DialogType.DialogTypeWechat);
                break;
            // The account-destruction waiting dialog uses the event's name as its argument.
            case 6:
                dismissLoadingDialog4();
                AccountDestroyHelper.INSTANCE.showWaitingDialog(event.name, this);
                break;
            default:

        }
    }

    /**
     * Which flow owns the loading dialog; DialogTypeNone means no tracked dialog.
     */
    private enum DialogType {
        DialogTypeNone, DialogTypeQQuickQQ, DialogTypeWechat
    }
}
