/*
 * Collects an SMS verification code for a phone number and binds that number to the account. The
 * static show method puts the number into the dialog's message, and setupButton copies it into a
 * text view; both click paths read it back from that view. Network calls run on a pool thread, and
 * their callbacks post MSG_* codes to mHandler, so onMessage updates the views on the thread that
 * built the dialog. Each bind result goes to the PhoneNumberActivity callback taken at
 * construction, and only a success closes the dialog.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.accountsecurity.MobilePhoneHelper;
import com.tencent.gallerymanager.privacygesture.ui.PhoneNumberActivity;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.UiUtils;
import com.tencent.gallerymanager.event2.EventMessage;

import org.greenrobot.eventbus.EventBus;

public class BindPhoneNumDialog extends BaseDialog implements android.view.View.OnClickListener {

    /**
     * Message codes for mHandler: the ASK pair reports the SMS request and the BIND pair reports
     * the bind attempt; arg1 carries the result's retCode where one is sent.
     */
    private static final int MSG_JUST_BIND_OK = 4;
    private static final int MSG_JUST_BIND_FAIL = 5;
    private static final int MSG_ASK_FAIL = 3;
    private static final int MSG_ASK_OK = 2;
    private static final int RETRY_TIME = 60; //重试时间
    private Handler mHandler;

    /**
     * Seconds left before another code may be requested. Only disableGetSmsCodeButton and
     * countDown change it.
     */
    private int mCountDown;
    private PhoneNumberActivity.PhoneNumberCallback mCallback;
    private String mSms;
    private EditText mSmsCode;
    private TextView mGetCodeFromSMS;
    private TextView phoneNumTv;

    public BindPhoneNumDialog(Context context, DialogParams dialogParams) {
        super(context, dialogParams);
        mDialogParams = dialogParams;
        installContent();
        setupView();
        setupButton();
        // Takes the callback held by PhoneNumberActivity.Launcher. onOk and onWrong allow for it
        // being null.
        mCallback = PhoneNumberActivity.Launcher.takeCallback();

        // Requests a code automatically. On the first pre-draw the listener removes itself, so it
        // fires once, then simulates a tap on the get-code view, which runs sendSmsCode.
        mGetCodeFromSMS.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        mGetCodeFromSMS.getViewTreeObserver().removeOnPreDrawListener(this);

                        mGetCodeFromSMS.performClick();
                        return true;
                    }
                });
        // The Handler binds to the looper of the constructing thread, so pool-thread callbacks
        // reach onMessage there. It is created after the pre-draw listener is registered, but that
        // listener cannot fire until the window draws later.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                onMessage(msg);
            }
        };
    }

    /**
     * Runs once per second. Each tick decrements the count, shows it through the retrive_x format
     * and posts itself again; once the count is already 0 it re-enables the view and stops. From
     * 60 the ticks show 59 down to 0, and the view becomes usable again about 61 seconds after the
     * request.
     */
    private void countDown() {
        if (mCountDown < 1) {
            enableGetSmsCodeButton();
        } else {
            mCountDown = mCountDown - 1;

            mGetCodeFromSMS.setText(String.format(GalleryActionUtils.getStringRes(R.string.retrive_x), mCountDown));
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    countDown();
                }
            }, 1000);
        }
    }

    /**
     * Locks the get-code view and starts a fresh countdown. The first tick comes one second later
     * and shows 59.
     */
    private void disableGetSmsCodeButton() {
        mGetCodeFromSMS.setEnabled(false);
        mCountDown = RETRY_TIME;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                countDown();
            }
        }, 1000);
    }

    private void enableGetSmsCodeButton() {
        mGetCodeFromSMS.setEnabled(true);
        mGetCodeFromSMS.setText(GalleryActionUtils.getStringRes(R.string.get_verification));
    }

    private void installContent() {
        mWindow.setGravity(Gravity.CENTER);
        mWindow.setContentView(R.layout.dialog_bind_photo);
        WindowManager.LayoutParams windowParames = mWindow.getAttributes();
        // verticalMargin is a fraction of the screen height, so -0.08 moves the centred window off
        // centre by 8% of that height.
        windowParames.verticalMargin = -0.08f;

        mWindow.setAttributes(windowParames);
    }

    /**
     * The bind button stays disabled until a bind result arrives. onMessage re-enables it for both
     * success and failure. Without a network it is enabled again at once and nothing is sent.
     */
    private void onBind(final String phone, final String sms) {
        mButtonPositive.setEnabled(false);
        if (!GalleryActionUtils.checkNetwork(mContext)) {
            ToastUtils.showSimpleToast(getContext(), GalleryActionUtils.getStringRes(R.string.no_network), Toast.LENGTH_SHORT);
            mButtonPositive.setEnabled(true);
            return;
        }
        // Stored so onOk and onWrong can hand the entered code to the callback.
        mSms = sms;
        ((BaseFragmentActivity) mContext).showLoading(GalleryActionUtils.getStringRes(R.string.str_privacy_bind_waiting));
        ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {

            @Override
            public void run() {
                MobilePhoneHelper.bindPhone(new MobilePhoneHelper.MobileCallback() {
                    @Override
                    public void onResult(MobilePhoneHelper.MobileBindResult result) {
                        // Success needs an OK status and a Boolean true value; any other status, a
                        // value of another type, or false counts as failure.
                        if (result.status == MobilePhoneHelper.MobileResultCode.OK && result.value instanceof Boolean &&
                                (Boolean) result.value) {
                            sendMessage(MSG_JUST_BIND_OK, result.retCode);
                            // The backup name is set on the pool thread, after the OK message is
                            // queued.
                            AccountInfoManager.getInstance().setBackupName(phone);
                        } else {
                            sendMessage(MSG_JUST_BIND_FAIL, result.retCode);
                        }
                    }
                }, phone, sms);
            }

        });
    }

    /**
     * Both bind cases dismiss the loading dialog shown by onBind and re-enable the bind button.
     * The ask cases only show a toast, so the countdown keeps running even after a failed request.
     */
    private void onMessage(Message msg) {
        switch (msg.what) {
            case MSG_ASK_OK:
                ToastUtils.showSimpleToast(getContext(), GalleryActionUtils.getStringRes(R.string.sms_has_sent), Toast.LENGTH_SHORT);
                break;
            case MSG_ASK_FAIL:
                // The mapped error text is appended only when it is non-empty: a code that maps to
                // "x" gives request_fail followed by ": x", while a code that maps to null or ""
                // gives request_fail alone.
                String id = MobilePhoneHelper.getErrorMessage(msg.arg1);
                String message = GalleryActionUtils.getStringRes(R.string.request_fail)
                        + (TextUtils.isEmpty(id) ? "" : (": " + id));
                ToastUtils.showSimpleToast(getContext(), message, Toast.LENGTH_SHORT);
                break;
            case MSG_JUST_BIND_OK:
                ((BaseFragmentActivity) mContext).dismissLoadingDialog();
                EventBus.getDefault().post(new EventMessage(402));
                ToastUtils.showSimpleToast(getContext(), GalleryActionUtils.getStringRes(R.string.bind_ok), Toast.LENGTH_SHORT);
                onOk();
                mButtonPositive.setEnabled(true);
                break;
            case MSG_JUST_BIND_FAIL:
                ((BaseFragmentActivity) mContext).dismissLoadingDialog();
                String id2 = MobilePhoneHelper.getErrorMessage(msg.arg1);
                String message2 = GalleryActionUtils.getStringRes(R.string.bind_fail)
                        + (TextUtils.isEmpty(id2) ? "" : (": " + id2));
                ToastUtils.showSimpleToast(getContext(), message2, Toast.LENGTH_SHORT);
                // The dialog stays open so the user can retry with another code.
                onWrong();
                mButtonPositive.setEnabled(true);
                break;
        }
    }


    /**
     * Passes an empty string and the stored code to the callback, then dismisses whether or not a
     * callback exists.
     */
    private void onOk() {
        if (mCallback != null) {
            mCallback.onConfirm((Activity) mContext, "", mSms);
        }
        dismiss();
    }

    private void onWrong() {
        if (mCallback != null) {
            mCallback.onFail((Activity) mContext, "", mSms);
        }
    }

    /**
     * Puts the retCode into arg1 so onMessage can map it to an error text. Nothing is sent while
     * the handler is null.
     */
    private void sendMessage(int what, int retCode) {
        if (mHandler != null) {
            Message message = mHandler.obtainMessage();
            message.what = what;
            message.arg1 = retCode;
            mHandler.sendMessage(message);
        }
    }

    private void sendSmsCode() {
        // Reads the number from the same view that onClick uses. With no network it only shows a
        // toast and leaves the view usable. Otherwise it focuses the code field, opens the
        // keyboard and starts the countdown before the request is queued.
        final String phone = phoneNumTv.getText().toString();
        if (!GalleryActionUtils.checkNetwork(mContext)) {
            ToastUtils.showSimpleToast(getContext(), GalleryActionUtils.getStringRes(R.string.no_network), Toast.LENGTH_SHORT);
            return;
        }
        mSmsCode.requestFocus();
        UiUtils.showKeyboardDelayed((Activity) mContext, mSmsCode, 0);
        disableGetSmsCodeButton();
        ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {

            @Override
            public void run() {
                MobilePhoneHelper.sendVerifyCode(new MobilePhoneHelper.MobileCallback() {
                    @Override
                    public void onResult(MobilePhoneHelper.MobileBindResult result) {
                        // Same success test as in onBind; a failure forwards retCode in arg1 for
                        // MSG_ASK_FAIL.
                        if (result.status == MobilePhoneHelper.MobileResultCode.OK && result.value instanceof Boolean && (Boolean) result.value) {
                            Message message = mHandler.obtainMessage();
                            message.what = MSG_ASK_OK;
                            mHandler.sendMessage(message);
                        } else {
                            Message message = mHandler.obtainMessage();
                            message.what = MSG_ASK_FAIL;
                            message.arg1 = result.retCode;
                            mHandler.sendMessage(message);
                        }
                    }
                }, phone, 1);
            }

        });
    }

    private void setupButton() {
        mButtonPositive = (Button) mWindow.findViewById(R.id.dialog_btn);
        // The positive button routes to this class's onClick and not to a listener from the dialog
        // parameters.
        mButtonPositive.setOnClickListener(this);

        phoneNumTv = (TextView) findViewById(R.id.tv_phone_num);
        // The message set by show holds the phone number. It is shown here and read back for each
        // request.
        phoneNumTv.setText(mDialogParams.message);


        mSmsCode = (EditText) findViewById(R.id.et_verification);
        mGetCodeFromSMS = (TextView) findViewById(R.id.tv_get_verify_code_verification);
        mGetCodeFromSMS.setOnClickListener(this);

    }

    private void setupView() {
        setCancelable(mDialogParams.cancelable);
    }

    /**
     * Shows the dialog through DialogManager with the phone number as its message. A null activity
     * shows nothing, and touches outside the dialog do not dismiss it.
     */
    public static void show(Activity activity, String title) {
        if (activity == null)
            return;

        DialogManager.DialogBuilder mDialogBuilder = new DialogManager.DialogBuilder(
                activity, activity.getClass());
        mDialogBuilder.setMessage(title);



        Dialog dialog = mDialogBuilder.createDialog(36);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_btn:
                String phone = phoneNumTv.getText().toString();
                String smsCodeStr = mSmsCode.getText().toString();
                // An empty code only shows a tip. Any non-empty code is sent without a format
                // check, and the phone number is not checked here.
                if (smsCodeStr.length() > 0) {
                    onBind(phone, smsCodeStr);
                } else {
                    ToastUtils.showBottomTip(GalleryActionUtils.getStringRes(R.string.please_input_vcode), ToastUtils.TipType.TYPE_ORANGE);
                }

                break;
            case R.id.tv_get_verify_code_verification:
                sendSmsCode();
                break;
        }
    }
}
