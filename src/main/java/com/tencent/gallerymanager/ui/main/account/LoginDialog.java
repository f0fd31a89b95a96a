/*
 * Runs as an activity styled as a centered dialog that asks the user to sign in with QQ or WeChat,
 * gated by a user-agreement checkbox. The static start methods put the texts, login type and
 * display type into intent extras. initWindow reads those extras, sizes the window and inflates
 * the layout; initViews then chooses which buttons and tip wordings appear. A login click checks
 * the checkbox and the network, posts EventMessage 506, then either runs the QQ login on a pool
 * thread or hands off to WechatManager while a progress dialog hides the content. The two onEvent
 * handlers, registered in onCreate and unregistered in onDestroy, either restore the content with
 * a toast or dialog, or post EventMessage 200 and finish.
 */
package com.tencent.gallerymanager.ui.main.account;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.gallerymanager.util.LogUtil;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.event2.EventMessage;
import com.tencent.gallerymanager.event2.NamedStatusEvent;
import com.tencent.gallerymanager.wechat.WechatManager;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.main.account.login.QQLoginManager;
import com.tencent.gallerymanager.ui.main.account.login.VipExpiryNotifier;
import com.tencent.gallerymanager.ui.main.webview.SecureWebViewActivity;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginDialog extends BaseFragmentActivity implements View.OnClickListener {
    private static final String TAG = LoginDialog.class.getSimpleName();
    /**
     * Progress dialog for the login in flight; only dismissDialog clears it, and only when it is
     * still showing at that moment.
     */
    private Dialog mProgressDilaod = null;
    /**
     * Kind of progress dialog currently shown; onStop acts only on DialogTypeWechat, and
     * dismissDialog resets it to DialogTypeNone.
     */
    private DialogType mShowDialogType = DialogType.DialogTypeNone;
    private TextView mWXLoginBtn = null;
    private TextView mQQLoginBtn = null;
    private TextView mUseWXText = null;
    private TextView mUseQQText = null;
    private TextView mSelectMsgText = null;
    private Window mWindow;
    private CharSequence mMsg;
    private CharSequence mMsgSub1;
    private CharSequence mMsgSub2;
    /**
     * Defaults to true; only false makes initWindow apply the theme that keeps outside touches
     * from closing the window.
     */
    private boolean mOutSideCancel = true;
    /**
     * Controls the two tip wordings only for login types 1 and 2; type 0 leaves them as the layout
     * has them, and the gold view always shows them.
     */
    private boolean mMsgSub2Visible = false;
    private int mLoginType = 0; //0:双通道  1：QQ 2：微信
    /**
     * Holds a DisplayType ordinal because it travels as an int extra, so reordering that enum
     * changes which layout a passed int selects.
     */
    private int mViewType = LoginPrompt.DisplayType.TYPE_SMALL_VIEW.ordinal();
    private ImageView mUserCheck;
    private ImageView mAgreeTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window is fetched and requestFeature is called before super.onCreate because Android
        // rejects feature requests once content has been added.
        mWindow = getWindow();
        mWindow.requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // initWindow must run first: it reads the extras initViews branches on and calls
        // setContentView, without which the findViewById calls below return null.
        initWindow();
        initViews();
    }

    private void initViews() {
        mSelectMsgText = (TextView) findViewById(R.id.dialog_login_select_msg);
        // A missing or empty EXTRA_MSG falls back to the default prompt string.
        if (!TextUtils.isEmpty(mMsg)) {
            mSelectMsgText.setText(mMsg);
        } else {
            mSelectMsgText.setText(getString(R.string.dialog_login_msg));
        }

        mQQLoginBtn = (TextView) findViewById(R.id.qq_login_btn_text);
        mWXLoginBtn = (TextView) findViewById(R.id.wx_login_btn_text);
        mUseWXText = (TextView) findViewById(R.id.tv_login_use_wx);
        mUseQQText = (TextView) findViewById(R.id.tv_login_use_qq);
        mAgreeTips = findViewById(R.id.img_login_agree_tips);
        // Type 0 shows one main button plus a link to the other provider. A saved type of 1 makes
        // the WX button main with the QQ link; any other saved value gives the QQ button with the
        // WX link.
        if (mLoginType == 0) {
            if (1 == VipExpiryNotifier.readSavedLoginType()) {
                mWXLoginBtn.setVisibility(View.VISIBLE);
                mQQLoginBtn.setVisibility(View.GONE);
                mUseQQText.setVisibility(View.VISIBLE);
                mUseWXText.setVisibility(View.GONE);
            } else {
                mWXLoginBtn.setVisibility(View.GONE);
                mQQLoginBtn.setVisibility(View.VISIBLE);
                mUseQQText.setVisibility(View.GONE);
                mUseWXText.setVisibility(View.VISIBLE);
            }
        } else if (mLoginType == 1) { // QQ
            // A fixed provider hides both alternate links, leaving a single button.
            mWXLoginBtn.setVisibility(View.GONE);
            mUseWXText.setVisibility(View.GONE);
            mQQLoginBtn.setVisibility(View.VISIBLE);
            mUseQQText.setVisibility(View.GONE);
            findViewById(R.id.account_tips_wording)
                    .setVisibility(mMsgSub2Visible ? View.VISIBLE : View.GONE);
            findViewById(R.id.account_tips_wording2)
                    .setVisibility(mMsgSub2Visible ? View.VISIBLE : View.GONE);
        } else if (mLoginType == 2) { // 微信
            mWXLoginBtn.setVisibility(View.VISIBLE);
            mUseWXText.setVisibility(View.GONE);
            mQQLoginBtn.setVisibility(View.GONE);
            mUseQQText.setVisibility(View.GONE);
            findViewById(R.id.account_tips_wording)
                    .setVisibility(mMsgSub2Visible ? View.VISIBLE : View.GONE);
            findViewById(R.id.account_tips_wording2)
                    .setVisibility(mMsgSub2Visible ? View.VISIBLE : View.GONE);
        }
        // All four views are wired even when hidden, and onClick handles each main button and its
        // matching link in the same case.
        mQQLoginBtn.setOnClickListener(this);
        mWXLoginBtn.setOnClickListener(this);
        mUseQQText.setOnClickListener(this);
        mUseWXText.setOnClickListener(this);
        // The gold view hides the main message and always shows both wordings, even when
        // mMsgSub2Visible is false. It gives the gold background to the buttons the login type can
        // show: both buttons for type 0.
        if (mViewType == LoginPrompt.DisplayType.TYPE_GOLD_VIEW.ordinal()) {
            ((ImageView) findViewById(R.id.dialog_icon)).setImageResource(R.mipmap.img_login_dialog_pay_tips);
            findViewById(R.id.dialog_login_select_msg).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.account_tips_wording)).setText(mMsgSub1);
            ((TextView) findViewById(R.id.account_tips_wording2)).setText(mMsgSub2);
            findViewById(R.id.account_tips_wording).setVisibility(View.VISIBLE);
            findViewById(R.id.account_tips_wording2).setVisibility(View.VISIBLE);
            if (mLoginType == 1) {
                mQQLoginBtn.setBackgroundResource(R.drawable.dialog_gradient_gold_selector);
            } else if (mLoginType == 2) {
                mWXLoginBtn.setBackgroundResource(R.drawable.dialog_gradient_gold_selector);
            } else {
                mQQLoginBtn.setBackgroundResource(R.drawable.dialog_gradient_gold_selector);
                mWXLoginBtn.setBackgroundResource(R.drawable.dialog_gradient_gold_selector);
            }

        } else if (mViewType == LoginPrompt.DisplayType.TYPE_SMALL_VIEW.ordinal()) {
            // Custom wordings replace the defaults only when both are non-empty. For example, sub1
            // "A" with sub2 null shows both default strings. View types other than gold and small
            // keep the wording from the layout.
            if (!TextUtils.isEmpty(mMsgSub1) && !TextUtils.isEmpty(mMsgSub2)) {
                ((TextView) findViewById(R.id.account_tips_wording)).setText(mMsgSub1);
                ((TextView) findViewById(R.id.account_tips_wording2)).setText(mMsgSub2);
            } else {
                ((TextView) findViewById(R.id.account_tips_wording)).setText(R.string.login_account_tips1);
                ((TextView) findViewById(R.id.account_tips_wording2)).setText(R.string.login_account_tips2);
            }
        }

        TextView userProtocol = (TextView) findViewById(R.id.login_user_protocol);
        TextView userAcept = (TextView) findViewById(R.id.login_user_acept);
        mUserCheck = (ImageView) findViewById(R.id.login_user_check);
        // The text and the checkbox both flip the same selected state, which onClick reads as
        // agreement. Selecting hides the warning; deselecting does not bring it back until a login
        // click does.
        userAcept.setOnClickListener(this::toggleAgreeFromText);
        mUserCheck.setOnClickListener(this::toggleAgreeFromCheck);
        userProtocol.setOnClickListener(this::openUserProtocol);
    }

    private void initWindow() {
        Intent nowIntent = getIntent();
        if (null != nowIntent) {
            // If reading an extra throws, fields already read keep their new values and the rest
            // keep their field defaults.
            try {
                mMsg = nowIntent.getCharSequenceExtra("EXTRA_MSG");
                mMsgSub1 = nowIntent.getCharSequenceExtra("EXTRA_MSG_SUB1");
                mMsgSub2 = nowIntent.getCharSequenceExtra("EXTRA_MSG_SUB2");
                mMsgSub2Visible = nowIntent.getBooleanExtra("EXTRA_MSG_SUB2_VISIBLE",
                                                            false);
                mOutSideCancel = nowIntent.getBooleanExtra("EXTRA_OUTSIDE_CANCEL", true);
                // Only 0, 1 and 2 match a branch in initViews; any other value leaves button
                // visibility as the layout defines it.
                mLoginType = nowIntent.getIntExtra("EXTRA_LOGIN_TYPE", 0);
                mViewType = nowIntent.getIntExtra("EXTRA_VIEW_TYPE",
                                                  LoginPrompt.DisplayType.TYPE_SMALL_VIEW.ordinal());
            } catch (Throwable e) {}
        }

        mWindow.setGravity(Gravity.CENTER); //将dialog窗口设置成居中
        mWindow.setBackgroundDrawableResource(R.color.transparent);

        // The theme is applied before setContentView so the layout inflates with it.
        if (!mOutSideCancel) {
            setTheme(R.style.LoginDialogThemeNotCloseTouchOutSide);
        }

        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.FILL_PARENT; // 设置窗口的宽度
        lp.verticalMargin = -0.1f;
        mWindow.setAttributes(lp);
        setContentView(R.layout.dialog_login_select);
    }
    /**
     * Identical to toggleAgreeFromCheck, so tapping the text or the box behaves the same.
     */
    private void toggleAgreeFromText(View view) {
        this.mUserCheck.setSelected(!this.mUserCheck.isSelected());
        if (this.mUserCheck.isSelected()) {
            this.mAgreeTips.setVisibility(View.GONE);
        }
    }

    private void toggleAgreeFromCheck(View view) {
        this.mUserCheck.setSelected(!this.mUserCheck.isSelected());
        if (this.mUserCheck.isSelected()) {
            this.mAgreeTips.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the privacy policy page in the in-app web view with no title.
     */
    private void openUserProtocol(View view) {
        SecureWebViewActivity.startBasic(this, 0, "",
                "https://privacy.example/document/policy");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String logStr =
                "onActivityResult requestCode" + requestCode + ", resultCode " + resultCode;
        // Every result is forwarded to QQLoginManager whatever the request code; loginWithQq
        // passes this activity to its login call.
        QQLoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back press posts 501 and then finishes; onDestroy later posts 500, so listeners see 501
        // before 500.
        EventBus.getDefault().post(new EventMessage(501));
        finish();
    }

    private void loginWithQq() {
        // The progress dialog is shown on the calling thread first, hiding the content. The login
        // itself runs as a pool task named "wtlogin", off the main thread.
        showProgressDialog(getString(R.string.str_login_autologin_doing), DialogType.DialogTypeQQuickQQ);

        LogUtil.i(QQLoginManager.logTag, "wtLogin");
        ThreadPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                LogUtil.i(QQLoginManager.logTag, "wtLogin run");
                QQLoginManager.getInstance().login(LoginDialog.this);
            }
        }, "wtlogin");
    }

    private void loginWithWechat() {
        WechatManager wechatManager = WechatManager.getInstance();
        // When WeChat is not installed, the failure is reported and an alert is shown, and the
        // method returns without showing a progress dialog.
        if (!wechatManager.isWxInstalled()) {
            LogUtil.i(QQLoginManager.logTag, "loginForWechat wx not install");
            ReportFacade.addItem(80177);
            BeaconReporter.reportLoginResult(0, -100006);

            DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(this, LoginDialog.class);
            dialogBuilder.setMessageRes(R.string.wx_login_first);
            dialogBuilder.setTitleRes(R.string.str_warmtip_title);
            dialogBuilder.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            Dialog dialog = dialogBuilder.createDialog(1);
            // The alert is shown only if it was created and the activity is not finishing.
            if (null != dialog && !isFinishing()) {
                dialog.show();
            }
            return;
        }

        // The WeChat login is started before the progress dialog appears. The DialogTypeWechat tag
        // lets onStop clear that dialog once this activity stops, for example behind WeChat.
        if (wechatManager.isWxApiSupported()) {
            LogUtil.i(QQLoginManager.logTag, "loginForWechat isWxSupportAPI true");
            wechatManager.startWechatLogin();
            showProgressDialog(getString(R.string.str_login_autologin_doing), DialogType.DialogTypeWechat);
        } else {
            LogUtil.i(QQLoginManager.logTag, "loginForWechat isWxSupportAPI false");
            if (!isFinishing()) {
                ReportFacade.addItem(80177);
                BeaconReporter.reportLoginResult(0, -100007);

                // Any exception thrown while building or showing the update alert is caught and
                // printed, so the click handler does not crash.
                try {
                    DialogManager.DialogBuilder dialogBuilder = new DialogManager
                            .DialogBuilder(this, LoginDialog.class);
                    dialogBuilder.setMessageRes(R.string.wx_update_first);
                    dialogBuilder.setTitleRes(R.string.str_warmtip_title);
                    dialogBuilder.setNegativeButton(R.string.confirm,
                            (dialog, which) -> dialog.dismiss());
                    Dialog dialog = dialogBuilder.createDialog(1);
                    dialog.show();
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.qq_login_btn_text:
            case R.id.tv_login_use_qq: {
                ReportFacade.addItem(80618);
                // A null or unselected checkbox counts as not agreed: report 85183, toast, show
                // the warning, and go no further. Agreement reports 85184 and moves on to the
                // network check.
                if (mUserCheck == null || !mUserCheck.isSelected()) {
                    ReportFacade.addItem(85183);
                    Toast.makeText(this, R.string.login_toast_tips, Toast.LENGTH_SHORT).show();
                    mAgreeTips.setVisibility(View.VISIBLE);
                } else {
                    ReportFacade.addItem(85184);
                    if (NetworkUtils.isNetConnected(this)) {
                        // 506 is posted only after both the agreement and network checks pass,
                        // just before the login starts.
                        EventBus.getDefault().post((new EventMessage((506))));
                        loginWithQq();
                    } else {
                        ToastUtils.showBottomTipByRes(R.string.dialog_net_access_err, ToastUtils.TipType
                                .TYPE_ORANGE);
                        ReportFacade.addItem(80174);
                    }
                }
            }
            break;
            case R.id.tv_login_use_wx:
            case R.id.wx_login_btn_text: {
                ReportFacade.addItem(80117);
                // Same gate as the QQ case. The order of the offline report and the tip differs,
                // but the result is the same.
                if (mUserCheck == null || !mUserCheck.isSelected()) {
                    ReportFacade.addItem(85183);
                    Toast.makeText(this, R.string.login_toast_tips, Toast.LENGTH_SHORT).show();
                    mAgreeTips.setVisibility(View.VISIBLE);
                } else {
                    ReportFacade.addItem(85184);
                    if (NetworkUtils.isNetConnected(this)) {
                        EventBus.getDefault().post((new EventMessage((506))));
                        loginWithWechat();
                    } else {
                        ReportFacade.addItem(80147);
                        ToastUtils.showBottomTipByRes(R.string.dialog_net_access_err, ToastUtils.TipType
                                .TYPE_ORANGE);
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the icon and content sizes in the layout, so the window
     * does not shrink while the progress dialog covers it.
     */
    private void showLoadingState(boolean isShowing) {
        findViewById(R.id.dialog_icon).setVisibility(isShowing ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.dialog_login_content).setVisibility(isShowing ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Only the login type is sent. initWindow then uses its defaults: outside touch cancels, small
     * view, and default texts.
     */
    public static void start(Context context, int loginType) {
        try {
            Intent intent = new Intent(context, LoginDialog.class);
            // NEW_TASK lets a non-activity Context start this activity; any failure to start it is
            // swallowed.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("EXTRA_LOGIN_TYPE", loginType);
            context.startActivity(intent);
        } catch (Exception e) {}
    }

    public static void startWithMessage(Context context, CharSequence msg,
                                        CharSequence msgSub1, CharSequence msgSub2, boolean outsideCancel, int loginType,
                                        int vipType, boolean msgSub2Visible) {
        try {
            Intent intent = new Intent(context, LoginDialog.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("EXTRA_MSG", msg);
            intent.putExtra("EXTRA_MSG_SUB1", msgSub1);
            intent.putExtra("EXTRA_MSG_SUB2", msgSub2);
            intent.putExtra("EXTRA_MSG_SUB2_VISIBLE", msgSub2Visible);
            intent.putExtra("EXTRA_LOGIN_TYPE", loginType);
            intent.putExtra("EXTRA_OUTSIDE_CANCEL", outsideCancel);
            // vipType is read back as mViewType, so it must be a DisplayType ordinal to match
            // either layout branch.
            intent.putExtra("EXTRA_VIEW_TYPE", vipType);
            context.startActivity(intent);
        } catch (Exception e) {}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes any DialogManager dialogs tagged with this class, such as progress or alerts, so
        // none stays tied to a destroyed activity. It then unregisters and posts 500.
        DialogManager.dismissDialog(LoginDialog.class);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        EventBus.getDefault().post(new EventMessage(500));
    }

    /**
     * Only DialogTypeWechat is checked, in onStop, so a QQ progress dialog stays up when the
     * activity stops.
     */
    private enum DialogType {
        DialogTypeNone,
        DialogTypeQQuickQQ,
        DialogTypeWechat
    }

    private void showProgressDialog(String tip, DialogType type) {
        if (isFinishing()) {
            return;
        }

        // If a progress dialog is already showing, this returns without changing mShowDialogType.
        // For example, status 5 arriving while the WeChat spinner is up does nothing.
        if (null != mProgressDilaod && mProgressDilaod.isShowing()) {
            return;
        }

        DialogManager.DialogBuilder dialogBuilder = new DialogManager
                .DialogBuilder(this, LoginDialog.class);
        dialogBuilder.setMessage(tip);
        // Outside touches cannot close the spinner, so only dismissDialog, DialogManager or onStop
        // can remove it.
        mProgressDilaod = dialogBuilder.createDialog(3);
        mProgressDilaod.setCanceledOnTouchOutside(false);
        mProgressDilaod.show();
        mShowDialogType = type;
        // The content stays hidden until a handler or onStop calls showLoadingState(true).
        showLoadingState(false);
    }

    private void dismissDialog() {
        // Fields are reset only if the dialog is still showing; a dialog already closed another
        // way keeps its reference and type.
        if (null != mProgressDilaod && mProgressDilaod.isShowing()) {
            mProgressDilaod.dismiss();
            mProgressDilaod = null;
            mShowDialogType = DialogType.DialogTypeNone;
        }
    }

    /**
     * Runs on the main thread, so the view and dialog calls below are made there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage e) {
        switch (e.getId()) {
            case 4:
                // Closes dialogs through DialogManager by class instead of dismissDialog(), so
                // mProgressDilaod and mShowDialogType keep their values. A later
                // showProgressDialog still works because it checks isShowing rather than null.
                DialogManager.dismissDialog(getClass());
                showLoadingState(true);
                ToastUtils.showCustomToast(getString(R.string.quick_login_user_cancel), Toast.LENGTH_LONG);
                break;
            case 2:
                dismissDialog();
                showLoadingState(true);
                ToastUtils.showCustomToast(getString(R.string.str_login_failed_please_retry), Toast.LENGTH_LONG);
                break;
            case 3:
                dismissDialog();
                // The success path resets LoginPrompt.skipPrompt, posts 200, finishes, and then
                // posts 500.
                LoginPrompt.skipPrompt = false;
                EventBus.getDefault().post(new EventMessage(200));
                finish();
                EventBus.getDefault().post(new EventMessage(500));
                break;
            case 7:
                dismissDialog();
                showLoadingState(true);
                // getData() is cast to String, so a payload of any other type throws
                // ClassCastException here.
                com.tencent.gallerymanager.ui.main.account.destory.AccountDestroyHelper.INSTANCE.showWaitingDialog((String) e.getData(), this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the WeChat spinner and restores the content when the activity stops.
        if (DialogType.DialogTypeWechat == mShowDialogType) {
            dismissDialog();
            showLoadingState(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NamedStatusEvent e) {
        switch (e.status) {
            case 0:
            // Statuses 0 and 2 get the same exception toast; status 1 gets the cancel toast.
            case 2: {
                dismissDialog();
                showLoadingState(true);
                ToastUtils.showCustomToast(getString(R.string.str_login_exception_err), Toast.LENGTH_LONG);
            }
            break;
            case 1: {
                dismissDialog();
                showLoadingState(true);
                ToastUtils.showCustomToast(getString(R.string.str_login_error_cancel), Toast.LENGTH_LONG);
            }
            break;
            case 3: {
                // Same success sequence as EventMessage case 3.
                dismissDialog();
                LoginPrompt.skipPrompt = false;
                EventBus.getDefault().post(new EventMessage(200));
                finish();
                EventBus.getDefault().post(new EventMessage(500));
            }
            break;
            case 4: {
                dismissDialog();
                showLoadingState(true);

                // The alert is built only while the activity is alive; its confirm listener does
                // nothing itself.
                if (!isFinishing()) {
                    DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(this,
                            LoginDialog.class);
                    dialogBuilder.setMessageRes(R.string.str_login_exception_err);
                    dialogBuilder.setTitleRes(R.string.str_warmtip_title);
                    dialogBuilder.setIconRes(android.R.drawable.ic_dialog_alert);
                    dialogBuilder.setNegativeButton(R.string.confirm, (dialog, which) -> {
                    });
                    Dialog dialog = dialogBuilder.createDialog(1);
                    dialog.show();
                }
            }
            break;
            case 5: {
                // Reopens the WeChat-type spinner; this does nothing if a progress dialog is
                // already showing.
                showProgressDialog(getString(R.string.str_login_autologin_doing), DialogType.DialogTypeWechat);
            }
            break;
            case 6: {
                dismissDialog();
                showLoadingState(true);
                // Passes the event's name field where EventMessage case 7 passes its data.
                com.tencent.gallerymanager.ui.main.account.destory.AccountDestroyHelper.INSTANCE.showWaitingDialog(e.name, this);
            }
            break;
            default:
                break;
        }
    }
}
