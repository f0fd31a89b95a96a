/*
 * Runs the phone-number screen that either confirms a number already bound or binds a new one with
 * an SMS code, then reports the outcome to a callback supplied by the caller. A caller builds a
 * Launcher, whose forX methods park a PhoneNumberCallback in a static slot and set a type; launch
 * passes the type, phone and flags as intent extras. onCreate takes the parked callback, builds
 * the views, then handleIntent maps the type to a step and a flow. requestCode and submit run
 * MobilePhoneHelper calls on a pool thread and post numbered messages to the handler, and
 * dispatchMessage turns each message into toasts, page changes, callback calls and finishing.
 */
package com.tencent.gallerymanager.privacygesture.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import common.foundation.platform.app.base.context.AppContextHolder;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.accountsecurity.MobileBindEvent;
import com.tencent.gallerymanager.accountsecurity.MobilePhoneHelper;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.business.numberappeal.ui.NumberAppealActivity;
import com.tencent.gallerymanager.event2.EventMessage;
import com.tencent.gallerymanager.model.NamedToggle;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.privacygesture.view.StepView;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.dialog.AreaCodeDialogHelper;
import com.tencent.gallerymanager.ui.dialog.BindPhoneNumDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.privacy.PrivacyAlbumActivity;
import com.tencent.gallerymanager.util.Base64Codec;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.UiUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Page state is shared through fields: step picks which views show and which phone source
 * requestCode uses, type and step together pick the server call in submit, and phone, code and
 * phonePrefix form what is sent.
 */
public class PhoneNumberActivity extends BaseFragmentTintBarActivity
        implements View.OnClickListener{
    /**
     * Static, so it persists across instances; the shown code compares it with 0, 1 and 2 to hide
     * the step indicator, to decide whether the appeal link shows and to choose which report items
     * are added.
     */
    public static int entryMode = 0;
    /**
     * Static; when true a successful type 1 or 3 bind (message 4) ends with the callback and
     * finish only, otherwise it opens the privacy album instead. It also picks the report item on
     * an appeal click when entryMode is 1.
     */
    public static boolean returnToAlbum = false;

    /**
     * Launch type from the intent, 0 to 4; together with step it selects the helper call in
     * submit, and it decides what back does.
     */
    private int type;
    private Activity activity;
    private View topView;
    private View tipView;
    /**
     * Taken from Launcher's static slot in onCreate and onNewIntent; it may be null, so every use
     * is guarded.
     */
    private PhoneNumberCallback callback;
    private View mainWordingView, numberView;
    private TextView subWordingText, getCodeText, getCodeVerifyText;
    private TextView wordingText;
    /**
     * Seconds left before a code can be requested again; startCountdown sets it to 60 and
     * tickCountdown lowers it.
     */
    private int countdown;
    private Intent intent;
    /**
     * Current page, 1 to 3, written only through setStep.
     */
    private int step;
    private TextView bottomButton, notBindText;
    private EditText phoneInput, codeInput;
    private TextView titleText;
    /**
     * Number without area prefix. It is set from the intent, rewritten by every edit of the phone
     * box and by onEvent on step 1, and sent as phonePrefix + phone.
     */
    private String phone;
    /**
     * Code from the code box; null until the user types, which keeps the submit button disabled.
     */
    private String code;
    /**
     * Replaced each time showPrefixDialog runs; message 101 indexes its areaCodeList, so that
     * message depends on this being set.
     */
    private AreaCodeDialogHelper dialog;
    private TextView prefixText;
    /**
     * Passed to sendVerifyCode with each code request: 2 while an existing number is being
     * confirmed, 1 otherwise, including after message 8 moves a rebind to its second page.
     */
    private int flow;
    private View appealView;
    private StepView stepView;
    private boolean hasUserId = false;
    /**
     * Read from the 'giveup' extra and true when it is missing; controls the not-bind link, the
     * appeal link and whether back offers the give-up dialog.
     */
    private boolean giveUpAllowed = false;
    /**
     * Empty until the user picks an area code, so by default the number is sent with no prefix.
     */
    private String phonePrefix = "";

    /**
     * Labels for the three-step indicator; initViews marks the second one as current.
     */
    private String[] stepTitles = new String[]{"设置密码", "绑定手机", "完成"};

    /**
     * Entry point for callers: configure the returned Launcher with one forX method, then call
     * launch.
     */
    public static Launcher builder(Activity activity) {
        return new Launcher(activity);
    }

    /**
     * Reads the launch extras and shows the first page for the launch type. It must run after
     * initViews, because it writes titleText and setStep touches the layout views. Any throwable
     * is swallowed, so a failure before the switch leaves step and flow as they were.
     */
    private void handleIntent(Intent intent) {
        try {
            hasUserId = AccountInfoManager.getInstance().hasUserId();
            this.intent = intent;
            if (intent != null) {
                try {
                    // Launches through Launcher always carry this extra; other intents get true.
                    giveUpAllowed = intent.getBooleanExtra("giveup", true);

                    // On step 1 this is the number that is masked on screen, sent a code and
                    // verified.
                    phone = this.intent.getStringExtra("phone");
                    type = this.intent.getIntExtra("type", 0);
                    this.intent.getStringExtra("gesture");
                    String title = this.intent.getStringExtra("title");
                    // Only a non-empty title replaces the layout's; on step 3 setStep overwrites
                    // it either way.
                    if (!TextUtils.isEmpty(title)) {
                        titleText.setText(title);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The launch type picks the verification flow and the first page shown
            switch (type) {
                // Type 0 confirms an existing number on step 1 with flow 2. Type 2 binds a number
                // on step 2; type 4 first confirms the old number on step 1, then binds a new one.
                // Type 3 opens step 3, and unknown types fall back to step 1.
                case 0:
                    flow = 2;
                    setStep(1);
                    break;
                // Type 1 adds a report item chosen by whether the account has a user id, then
                // behaves like type 2: flow 1 on the number-entry page.
                case 1:
                    ReportFacade.addItem(hasUserId ? 81055 : 81053);
                    flow = 1;
                    setStep(2);
                    break;
                case 2:
                    flow = 1;
                    setStep(2);
                    break;
                case 3:
                    ReportFacade.addItem(hasUserId ? 81055 : 81053);
                    flow = 1;
                    setStep(3);
                    break;
                case 4:
                    flow = 2;
                    setStep(1);
                    break;
                default:
                    flow = 1;
                    setStep(1);
                    break;
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Inflates the layout, caches the views, wires the text watchers and click listeners, and sets
     * up the step indicator. It reads giveUpAllowed straight from getIntent because handleIntent
     * has not run yet.
     */
    private void initViews() {
        setContentView(R.layout.activity_phone_number);

        topView = findViewById(R.id.rl_phone_top);
        tipView = findViewById(R.id.rl_phone_tip);
        mainWordingView = findViewById(R.id.tv_phone_wording_main);
        numberView = findViewById(R.id.rl_phone_number);
        subWordingText = findViewById(R.id.tv_phone_wording_sub);
        getCodeText = findViewById(R.id.tv_get_verify_code);
        getCodeVerifyText = findViewById(R.id.tv_get_verify_code_verification);
        titleText = findViewById(R.id.main_title_tv);
        wordingText = findViewById(R.id.tv_wording);
        bottomButton = findViewById(R.id.tv_bottom);
        notBindText = findViewById(R.id.tv_bottom_not_bind);
        if (getIntent() != null) {
            giveUpAllowed = getIntent().getBooleanExtra("giveup", true);
        }
        // This visibility comes from the first intent only; onNewIntent does not rerun initViews.
        notBindText.setVisibility(giveUpAllowed ? View.VISIBLE : View.GONE);
        prefixText = findViewById(R.id.tv_phone_prefix);

        appealView = findViewById(R.id.phone_number_appeal);

        // The appeal link shows only when the stored flag is 1 (also its default), giving up is
        // not allowed and entryMode is not 2.
        if (PrefStore.getInstance().getInt("C_C_P_A_S", 1) == 1) {
            appealView.setVisibility(giveUpAllowed || (entryMode == 2) ? View.GONE : View.VISIBLE);
        } else {
            appealView.setVisibility(View.GONE);
        }

        phoneInput = findViewById(R.id.et_phone_number);
        codeInput = findViewById(R.id.et_verification);

        // Each edit copies the text into phone and re-checks whether submit may be pressed.
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                phone = s.toString();
                updateSubmitState();
            }
        });
        // Same pattern for the code box; on step 1 phone keeps the value from the intent unless
        // the phone box is edited, so that value is paired with the typed code.
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                code = s.toString();
                updateSubmitState();
            }
        });

        findViewById(R.id.main_title_back_btn).setOnClickListener(this);
        findViewById(R.id.tv_get_verify_code).setOnClickListener(this);
        findViewById(R.id.tv_get_verify_code_verification).setOnClickListener(this);
        findViewById(R.id.rl_verification).setOnClickListener(this);
        bottomButton.setOnClickListener(this);
        notBindText.setOnClickListener(this);
        prefixText.setOnClickListener(this);
        appealView.setOnClickListener(this);

        // Runs before handleIntent fills phone, so the button starts disabled.
        updateSubmitState();
        stepView = findViewById(R.id.sv_set_gesture);

        List<String> steps = Arrays.asList(stepTitles);
        stepView.setVisibility(View.VISIBLE);
        stepView.setSteps(steps);
        // Marks the middle label as current; entryMode 1 hides the indicator altogether.
        stepView.setStep(2);
        if (entryMode == 1) {
            stepView.setVisibility(View.GONE);
        }
    }

    /**
     * Sends phonePrefix + phone and code to the server for the current type and step. The button
     * is disabled first and re-enabled by whichever message comes back: 14 when there is no
     * network, or the success/failure pair of the helper call. Type 0 verifies (6/7), types 1 and
     * 3 bind (4/5), and types 2 and 4 verify on step 1 (8/9) and bind on step 2 (10/11). Success
     * needs status OK and a Boolean true value; anything else posts the failure message with
     * retCode.
     */
    private void submit() {
        bottomButton.setEnabled(false);
        switch (type) {
            case 0:
                if (!GalleryActionUtils.checkNetwork(activity)) {
                    handler.sendEmptyMessage(14);
                } else {
                    showLoading(getString(R.string.str_relation_verify_waiting));
                    // The helper call runs on a pool task and results come back only through
                    // sendMsg, so all view work stays in dispatchMessage.
                    ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
                        @Override
                        public void run() {
                            MobilePhoneHelper.verifyPhone(new MobilePhoneHelper.MobileCallback() {
                                @Override
                                public void onResult(MobilePhoneHelper.MobileBindResult resultObject) {
                                    if (resultObject.status == MobilePhoneHelper.MobileResultCode.OK
                                            && resultObject.value instanceof Boolean
                                            && (Boolean) resultObject.value) {
                                        sendMsg(6, resultObject.retCode);
                                    } else {
                                        sendMsg(7, resultObject.retCode);
                                    }
                                }
                            }, phonePrefix + phone, code);
                        }
                    });
                }

                break;
            case 1:
                if (!GalleryActionUtils.checkNetwork(activity)) {
                    handler.sendEmptyMessage(14);
                } else {
                    showLoading(getString(R.string.str_privacy_bind_waiting));
                    ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
                        @Override
                        public void run() {
                            MobilePhoneHelper.bindPhone(new MobilePhoneHelper.MobileCallback() {
                                @Override
                                public void onResult(MobilePhoneHelper.MobileBindResult resultObject) {
                                    if (resultObject.status == MobilePhoneHelper.MobileResultCode.OK
                                            && resultObject.value instanceof Boolean
                                            && (Boolean) resultObject.value) {
                                        sendMsg(4, resultObject.retCode);
                                        // The backup name is stored after the success message is
                                        // queued, so dispatchMessage may run before it is saved.
                                        AccountInfoManager.getInstance().setBackupName(phonePrefix + phone);
                                    } else {
                                        sendMsg(5, resultObject.retCode);
                                    }
                                }
                            }, phonePrefix + phone, code);
                        }
                    });
                }
                break;
            // Types 2 and 4 share this branch and step decides between confirming the old number
            // and binding the new one; type 2 starts on step 2, so it binds straight away.
            case 2:
            case 4:
                switch (step) {
                    case 1:
                        if (!GalleryActionUtils.checkNetwork(activity)) {
                            handler.sendEmptyMessage(14);
                        } else {
                            showLoading(getString(R.string.str_relation_verify_waiting));
                            ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
                                @Override
                                public void run() {
                                    MobilePhoneHelper.verifyPhone(new MobilePhoneHelper.MobileCallback() {
                                        @Override
                                        public void onResult(MobilePhoneHelper.MobileBindResult resultObject) {
                                            if (resultObject.status == MobilePhoneHelper.MobileResultCode.OK
                                                    && resultObject.value instanceof Boolean
                                                    && (Boolean) resultObject.value) {
                                                sendMsg(8, resultObject.retCode);
                                            } else {
                                                sendMsg(9, resultObject.retCode);
                                            }
                                        }
                                    }, phonePrefix + phone, code);
                                }
                            });
                        }
                        break;
                    case 2:
                        if (!GalleryActionUtils.checkNetwork(activity)) {
                            handler.sendEmptyMessage(14);
                        } else {
                            showLoading(getString(R.string.str_privacy_rebind_waiting));
                            ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
                                @Override
                                public void run() {
                                    MobilePhoneHelper.bindPhone(new MobilePhoneHelper.MobileCallback() {
                                        @Override
                                        public void onResult(MobilePhoneHelper.MobileBindResult resultObject) {
                                            if (resultObject.status == MobilePhoneHelper.MobileResultCode.OK
                                                    && resultObject.value instanceof Boolean
                                                    && (Boolean) resultObject.value) {
                                                sendMsg(10, resultObject.retCode);
                                                AccountInfoManager.getInstance().setBackupName(phonePrefix + phone);
                                            } else {
                                                sendMsg(11, resultObject.retCode);
                                            }
                                        }
                                    }, phonePrefix + phone, code);
                                }
                            });
                        }
                        break;
                }
                break;
            // Type 3 binds like type 1 and shares messages 4 and 5, so its success also goes
            // through the returnToAlbum choice.
            case 3:
                if (!GalleryActionUtils.checkNetwork(activity)) {
                    handler.sendEmptyMessage(14);
                } else {
                    showLoading(getString(R.string.str_relation_verify_waiting));
                    ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
                        @Override
                        public void run() {
                            MobilePhoneHelper.bindPhone(new MobilePhoneHelper.MobileCallback() {
                                @Override
                                public void onResult(MobilePhoneHelper.MobileBindResult resultObject) {
                                    if (resultObject.status == MobilePhoneHelper.MobileResultCode.OK
                                            && resultObject.value instanceof Boolean
                                            && (Boolean) resultObject.value) {
                                        sendMsg(4, resultObject.retCode);
                                        AccountInfoManager.getInstance().setBackupName(phonePrefix + phone);
                                    } else {
                                        sendMsg(5, resultObject.retCode);
                                    }
                                }
                            }, phonePrefix + phone, code);
                        }
                    });
                }
                break;
        }
    }

    /**
     * Handles every message this screen posts: 0 to 3 report code-request results, 4 to 11 finish
     * submit calls, 101 and 102 set the area prefix, and 14 only re-enables the bottom button
     * after a network check fails.
     */
    private void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 0:
                ToastUtils.showSimpleToast(this, getString(R.string.please_input_ur_phone_number), Toast.LENGTH_SHORT);
                break;
            case 1:
                ToastUtils.showSimpleToast(this, getString(R.string.wrong_phone_number), Toast.LENGTH_SHORT);
                break;
            case 2:
                ToastUtils.showSimpleToast(this, getString(R.string.sms_has_sent), Toast.LENGTH_LONG);
                break;
            case 3: {
                // arg1 holds the helper's retCode; the toast gets ': ' plus the helper's text only
                // when that text is non-empty, otherwise the plain request_fail string shows.
                String msgString = MobilePhoneHelper.getErrorMessage(msg.arg1);
                String toastMsg = getString(R.string.request_fail);
                if (!TextUtils.isEmpty(msgString)) {
                    toastMsg = toastMsg + ": " + msgString;
                }
                ToastUtils.showSimpleToast(this, toastMsg, Toast.LENGTH_SHORT);
            }
            break;
            case 4:
                bottomButton.setEnabled(true);
                dismissLoadingDialog();
                // Posts EventMessage 402 on the default bus before the screen leaves.
                EventMessage message = new EventMessage(402);
                EventBus.getDefault().post(message);
                ToastUtils.showSimpleToast(this, getString(R.string.bind_ok), Toast.LENGTH_SHORT);
                if (entryMode == 1) {
                    stepView.setVisibility(View.GONE);
                    ReportFacade.addItem(81241);
                }
                // finishOk closes the screen; finishAndOpenAlbum does not call finish, moves the
                // indicator to its last step and starts the privacy album.
                if (returnToAlbum) {
                    finishOk();
                } else {
                    finishAndOpenAlbum();
                }
                break;
            case 5: {
                bottomButton.setEnabled(true);
                dismissLoadingDialog();
                String msgBind = MobilePhoneHelper.getErrorMessage(msg.arg1);
                String toastBindMsg = getString(R.string.bind_fail);
                if (!TextUtils.isEmpty(msgBind)) {
                    toastBindMsg = toastBindMsg + ": " + msgBind;
                }
                ToastUtils.showSimpleToast(this, toastBindMsg, Toast.LENGTH_SHORT);
                // Failure messages 5, 7, 9 and 11 each re-enable the button, show the error toast
                // and call onFail, leaving the screen open so the user can retry.
                notifyCallbackFail();
            }
            break;
            case 6:
                bottomButton.setEnabled(true);
                dismissLoadingDialog();
                ToastUtils.showSimpleToast(this, getString(R.string.check_ok), Toast.LENGTH_SHORT);
                // Clears the 'S_F_D' preference once the number is verified, then finishes through
                // the confirm callback.
                PrefStore.getInstance().putBoolean("S_F_D", false);
                finishOk();
                break;
            case 7: {
                bottomButton.setEnabled(true);
                dismissLoadingDialog();
                String msgCheck = MobilePhoneHelper.getErrorMessage(msg.arg1);
                String toastCheckMsg = getString(R.string.verification_fail);
                if (!TextUtils.isEmpty(msgCheck)) {
                    toastCheckMsg = toastCheckMsg + ": " + msgCheck;
                }
                ToastUtils.showSimpleToast(this, toastCheckMsg, Toast.LENGTH_SHORT);
                notifyCallbackFail();
            }
            break;
            case 8:
                bottomButton.setEnabled(true);
                dismissLoadingDialog();
                // switch to next page: the new number gets its own code
                flow = 1;
                setStep(2);
                codeInput.setText("");
                // Dropping all pending handler work stops the running countdown tick, and
                // resetCountdown then re-enables both code buttons at once.
                handler.removeCallbacksAndMessages(null);
                resetCountdown();
                break;
            case 9: {
                bottomButton.setEnabled(true);
                dismissLoadingDialog();
                String msgCheck = MobilePhoneHelper.getErrorMessage(msg.arg1);
                String toastCheckMsg = getString(R.string.verification_fail);
                if (!TextUtils.isEmpty(msgCheck)) {
                    toastCheckMsg = toastCheckMsg + ": " + msgCheck;
                }
                ToastUtils.showSimpleToast(this, toastCheckMsg, Toast.LENGTH_SHORT);
                notifyCallbackFail();
            }
            break;
            case 10: {
                bottomButton.setEnabled(true);
                dismissLoadingDialog();
                ToastUtils.showSimpleToast(this, getString(R.string.bind_ok), Toast.LENGTH_SHORT);
                // Besides this item, entryMode 1 also hides the indicator and adds another item,
                // and entryMode 2 adds a different one.
                ReportFacade.addItem(81069);
                if (entryMode == 1) {
                    stepView.setVisibility(View.GONE);
                    ReportFacade.addItem(81242);
                } else if (entryMode == 2) {
                    ReportFacade.addItem(83670);
                }
                finishOk();
            }
            break;
            case 11: {
                bottomButton.setEnabled(true);
                dismissLoadingDialog();
                String msgRebind = MobilePhoneHelper.getErrorMessage(msg.arg1);
                String toastRebindMsg = getString(R.string.bind_fail);
                if (!TextUtils.isEmpty(msgRebind)) {
                    toastRebindMsg = toastRebindMsg + ": " + msgRebind;
                }
                ToastUtils.showSimpleToast(this, toastRebindMsg, Toast.LENGTH_SHORT);
                notifyCallbackFail();
            }
            break;
            case 101:
                if (prefixText != null) {
                    try {
                        // arg1 is an index into the dialog's list. The prefix runs from the '+' to
                        // before the last character: for the label 'Area(+86)', indexOf gives 4,
                        // so substring(5, 8) yields '+86'. An exception such as a bad index is
                        // printed and the prefix is left as it was.
                        NamedToggle value = dialog.areaCodeList.get(msg.arg1);
                        String label = value.getLabel();
                        value.setChecked(true);
                        String prefix = label.substring(label.indexOf("(+") + 1, label.length() - 1);
                        phonePrefix = prefix;
                        prefixText.setText(prefix);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 102:
                if (prefixText != null) {
                    try {
                        // A bare code such as '86' is stored as '+86', while a value that already
                        // starts with '+' is kept. A non-String obj fails at the cast, before
                        // phonePrefix changes, and is caught.
                        phonePrefix = (String) msg.obj;
                        if (!phonePrefix.startsWith("+")) {
                            phonePrefix = "+" + phonePrefix;
                        }
                        prefixText.setText(phonePrefix);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 14:
                // Posted when checkNetwork fails in requestCode or submit; all it does is undo
                // submit's disabling of the button.
                bottomButton.setEnabled(true);
                break;
        }
    }

    /**
     * Adds a report item, passes the unprefixed phone and the code to onConfirm, then finishes.
     * Verify success, rebind success and message 4 with returnToAlbum set all end here.
     */
    private void finishOk() {
        ReportFacade.addItem(hasUserId ? 81056 : 81054);
        if (callback != null) {
            callback.onConfirm(activity, phone, code);
        }
        finish();
    }

    /**
     * Same confirm path as finishOk but without calling finish on this screen.
     */
    private void finishAndOpenAlbum() {
        ReportFacade.addItem(hasUserId ? 81056 : 81054);
        if (callback != null) {
            callback.onConfirm(activity, phone, code);
        }
        stepView.setStep(3);
        PrivacyAlbumActivity.start(this);
    }

    /**
     * Reports a failed server call; the screen stays open.
     */
    private void notifyCallbackFail() {
        if (callback != null) {
            callback.onFail(activity, phone, code);
        }
    }

    /**
     * Builds a new helper each time and passes it the handler; cases 101 and 102 in
     * dispatchMessage apply the chosen prefix, and 101 reads this helper's areaCodeList.
     */
    private void showPrefixDialog() {
        dialog = new AreaCodeDialogHelper();
        dialog.loadCountryCodes(AppContextHolder.context);
        dialog.createDialog(this, handler, this).show();
    }

    /**
     * Used from the helper callbacks: the result code goes in arg1 so the failure cases can look
     * up an error text. Nothing is sent when there is no handler.
     */
    private void sendMsg(int what, int status) {
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = what;
            msg.arg1 = status;
            handler.sendMessage(msg);
        }
    }

    /**
     * Picks the number to send a code to, checks it, then starts the 60-second lockout and asks
     * the server for an SMS. Steps 2 and 3 take the typed number, step 1 takes phone from the
     * intent or from onEvent, and any other step prefers phone and falls back to the box. Empty
     * input posts 0, a failed Base64Codec.isValidPhone check posts 1 and no network posts 14, each
     * returning before the countdown starts.
     */
    private void requestCode() {
        String phone0;
        if (step == 2) {
            phone0 = phoneInput.getText().toString();
        } else if (step == 1) {
            phone0 = this.phone;
        } else if (step == 3) {
            phone0 = phoneInput.getText().toString();
        } else {
            if (TextUtils.isEmpty(phone)) {
                phone0 = phoneInput.getText().toString();
            } else {
                phone0 = phone;
            }
        }

        if (TextUtils.isEmpty(phone0)) {
            Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);
            return;
        }

        if (!Base64Codec.isValidPhone(phone0)) {
            Message msg = handler.obtainMessage();
            msg.what = 1;
            handler.sendMessage(msg);
            return;
        }

        if (!GalleryActionUtils.checkNetwork(activity)) {
            handler.sendEmptyMessage(14);
            return;
        }

        // Focus moves and the countdown starts before the server replies, so a failed request
        // (message 3) still keeps both code buttons locked until the countdown ends.
        codeInput.requestFocus();
        UiUtils.showKeyboardDelayed(activity, codeInput, 0);
        startCountdown();
        final String number = phone0;
        ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
            @Override
            public void run() {
                // flow is read when the task runs: 2 on the confirm page of types 0 and 4, 1
                // elsewhere.
                MobilePhoneHelper.sendVerifyCode(new MobilePhoneHelper.MobileCallback() {
                    @Override
                    public void onResult(MobilePhoneHelper.MobileBindResult resultObject) {
                        if (resultObject.status == MobilePhoneHelper.MobileResultCode.OK
                                && resultObject.value instanceof Boolean
                                && (Boolean) resultObject.value) {
                            Message msg = handler.obtainMessage();
                            msg.what = 2;
                            handler.sendMessage(msg);
                        } else {
                            Message msg = handler.obtainMessage();
                            msg.what = 3;
                            msg.arg1 = resultObject.retCode;
                            handler.sendMessage(msg);
                        }
                    }
                }, phonePrefix + number, flow);
            }
        });
    }

    /**
     * Records the page and toggles the layout. Step 1 shows the main wording, the masked phone and
     * the code button beside it, and hides the number entry and the tip; every other step does the
     * reverse. Steps 2 and 3 differ only in texts, and step 3 also overwrites the title set from
     * the intent.
     */
    private void setStep(int step) {
        this.step = step;
        mainWordingView.setVisibility(step == 1 ? View.VISIBLE : View.GONE);
        tipView.setVisibility(step == 1 ? View.GONE : View.VISIBLE);
        subWordingText.setVisibility(step == 1 ? View.VISIBLE : View.GONE);
        getCodeVerifyText.setVisibility(step == 1 ? View.VISIBLE : View.GONE);
        numberView.setVisibility(step == 1 ? View.GONE : View.VISIBLE);
        switch (step) {
            case 1:
                // A number that fails the validity check shows an empty line rather than a partial
                // mask.
                if (Base64Codec.isValidPhone(phone)) {
                    String phoneMasked = MobilePhoneHelper.maskPhone(phone);
                    subWordingText.setText(phoneMasked);
                } else {
                    subWordingText.setText("");
                }
                bottomButton.setText(R.string.bind);
                break;
            case 2:
                bottomButton.setText(R.string.bind);
                break;
            case 3:
                titleText.setText(R.string.set_secure_phone);
                wordingText.setText(R.string.set_phone_to_get_warn);
                bottomButton.setText(R.string.bind_now);
                break;
            default:
                bottomButton.setText(R.string.bind);
                break;
        }
    }

    /**
     * Asks whether to leave without a number. The abort button calls onCancel and finishes; the
     * other button's listener does nothing, and touches outside the dialog do not close it.
     */
    private void showGiveUpDialog() {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, getClass());
        builder.setTitleRes(R.string.no_safe_phone);
        builder.setMessageRes(R.string.gesture_not_active);
        builder.setPositiveButton(R.string.abort, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                abort();
            }
        });
        builder.setNegativeButton(R.string.continue_setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        Dialog dlg = builder.createDialog(2);
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
    }

    /**
     * The bottom button is enabled only while both phone and code pass their Base64Codec checks;
     * both watchers call this, so it follows every keystroke.
     */
    private void updateSubmitState() {
        if (Base64Codec.isValidPhone(phone)
                && Base64Codec.isValidCode(code)) {
            bottomButton.setEnabled(true);
        } else {
            bottomButton.setEnabled(false);
        }
    }

    /**
     * Runs once a second on the handler. Starting from 60, the first tick shows 59 after one
     * second, the sixtieth shows 0, and the next one sees 0 and calls resetCountdown, about 61
     * seconds after the start. Each tick schedules the next, so only
     * removeCallbacksAndMessages(null) ends the chain early.
     */
    private void tickCountdown() {
        if (countdown < 1) {
            resetCountdown();
            return;
        }

        countdown -= 1;
        getCodeText.setText(String.format(getString(R.string.retrive_x), countdown));
        getCodeVerifyText.setText(String.format(getString(R.string.retrive_x), countdown));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tickCountdown();
            }
        }, 1000);
    }

    /**
     * Disables both code buttons and schedules the first tick one second later; the labels keep
     * their old text until that tick.
     */
    private void startCountdown() {
        getCodeText.setEnabled(false);
        getCodeVerifyText.setEnabled(false);
        countdown = 60;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tickCountdown();
            }
        }, 1000);
    }

    /**
     * Only restores the buttons and does not cancel a pending tick, so callers that need to stop
     * the chain also clear the handler, as message 8 and onNewIntent do.
     */
    private void resetCountdown() {
        getCodeText.setEnabled(true);
        getCodeVerifyText.setEnabled(true);
        getCodeText.setText(getString(R.string.get_verification));
        getCodeVerifyText.setText(getString(R.string.get_verification));
    }

    /**
     * The one cancel path, onCancel then finish; back, the title back button and the give-up
     * dialog all reach it.
     */
    private void abort() {
        if (callback != null) {
            callback.onCancel(activity);
        }
        finish();
    }

    /**
     * The base activity's message hook; all message codes are decoded in dispatchMessage.
     */
    @Override
    public void handleMessage2(Message msg) {
        dispatchMessage(msg);
    }

    @Override
    public void onBackPressed() {
        // Back offers the give-up dialog for types 1 and 3 when giving up is allowed; otherwise it
        // cancels at once.
        if ((type == 1 || type == 3) && giveUpAllowed) {
            showGiveUpDialog();
        } else {
            abort();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_title_back_btn:
                // Unlike the system back key, the title back button offers the dialog only for
                // type 3.
                if (type == 3 && giveUpAllowed) {
                    showGiveUpDialog();
                } else {
                    abort();
                }
                break;
            case R.id.tv_get_verify_code:
                requestCode();
                break;
            // Both code buttons behave the same; requestCode picks the number from the current
            // step.
            case R.id.tv_get_verify_code_verification:
                requestCode();
                break;
            case R.id.tv_bottom_not_bind:
                showGiveUpDialog();
                break;
            case R.id.tv_bottom:
                submit();
                break;
            case R.id.tv_phone_prefix:
                showPrefixDialog();
                break;
            // The report item depends on entryMode and returnToAlbum, and entryMode 2 adds none.
            // The appeal screen opens without finishing this one.
            case R.id.phone_number_appeal: {
                if (entryMode == 1) {
                    ReportFacade.addItem(returnToAlbum ? 83660 : 83659);
                } else if (entryMode == 0) {
                    ReportFacade.addItem(83659);
                }
                NumberAppealActivity.start(activity);
            }
            break;
            case R.id.rl_phone_number:
                phoneInput.requestFocus();
                UiUtils.showKeyboardDelayed(activity, phoneInput, 0);
                break;
            case R.id.rl_verification:
                // Tapping the code row focuses the box and raises the keyboard.
                codeInput.requestFocus();
                UiUtils.showKeyboardDelayed(activity, codeInput, 0);
                break;
        }
    }

    /**
     * Order matters here: the callback is taken first, which empties Launcher's static slot,
     * initViews must come before handleIntent, and the step check below reads the step that
     * handleIntent chose.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        callback = Launcher.takeCallback();
        initViews();
        handleIntent(getIntent());

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (step == 1) {
            // Step 1, reached by types 0 and 4, hides the step indicator.
            stepView.setVisibility(View.GONE);
            // Request the code automatically once the page is laid out
            getCodeVerifyText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removing the listener first makes the click fire once rather than on every
                    // draw.
                    getCodeVerifyText.getViewTreeObserver().removeOnPreDrawListener(this);
                    getCodeVerifyText.performClick();
                    return true;
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Drops pending countdown ticks and queued messages so they do not run after the screen is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Delivered on the main thread while registered, from onCreate to onDestroy. A state 0 event
     * on step 1 reloads the bound number from MobilePhoneHelper and shows it masked; other states
     * and steps are ignored. The reloaded phone is also what requestCode and submit use next.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MobileBindEvent event) {
        if (event.state == 0) {
            if (step == 1) {
                phone = MobilePhoneHelper.syncBoundPhone();

                String phoneMasked;
                if (Base64Codec.isValidPhone(phone)) {
                    phoneMasked = MobilePhoneHelper.maskPhone(phone);
                } else {
                    phoneMasked = "";
                }
                if (subWordingText != null) {
                    subWordingText.setText(phoneMasked);
                }
            }
        }
    }

    /**
     * A reused instance, for example after Launcher's single-top launch, starts over: the
     * countdown chain and queued messages are dropped, the code box is cleared and the newly
     * parked callback replaces the old one. initViews is not rerun, so the not-bind and appeal
     * links keep the visibility from the first intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handler.removeCallbacksAndMessages(null);
        resetCountdown();
        codeInput.setText("");
        // If nothing was parked, the previous callback is dropped and callback becomes null.
        callback = Launcher.takeCallback();
        handleIntent(intent);
    }

    /**
     * Base callback with empty bodies; callers override only the outcomes they need. onConfirm and
     * onFail receive the number without its area prefix and the code that was used.
     */
    public static class PhoneNumberCallback {
        public void onCancel(Activity activity) {

        }

        public void onConfirm(Activity activity, String phone, String code) {

        }

        public void onFail(Activity activity, String phone, String code) {

        }
    }

    /** The callback form whose cancel is named onCancel2 and whose confirm is onPhoneVerified. */
    public static class Callback2 extends PhoneNumberCallback {
        @Override
        public void onCancel(Activity activity) {
            onCancel2(activity);
        }

        public void onCancel2(Activity activity) {
        }

        /**
         * Confirm is forwarded; onFail is not overridden here, so it keeps the inherited empty
         * body.
         */
        @Override
        public void onConfirm(Activity activity, String phone, String code) {
            onPhoneVerified(activity, phone, code);
        }

        public void onPhoneVerified(Activity activity, String phone, String code) {
        }
    }

    /**
     * Builds the launch intent. The callback slot is static, so one callback is pending at a time
     * across all Launcher instances, and a second forX call before the screen starts replaces the
     * first.
     */
    public static class Launcher {
        /**
         * Written by each forX method and emptied by takeCallback.
         */
        private static PhoneNumberCallback callback;

        private Activity activity;
        private String title = "";
        private String mainWording = "";
        private String subWording = "";
        private int type;
        private String gesture;
        private String phone = "";
        /**
         * Sent as the 'giveup' extra; false unless setGiveUp is called.
         */
        private boolean giveUp = false;
        private boolean singleTask = false;

        private Launcher(Activity a) {
            activity = a;
        }

        // Hands the pending callback over once and clears it
        public static PhoneNumberCallback takeCallback() {
            PhoneNumberCallback tmp = callback;
            callback = null;
            return tmp;
        }

        /**
         * Puts the fields into extras and starts the screen. SINGLE_TOP reuses an instance already
         * on top and delivers onNewIntent; CLEAR_TOP instead removes any activities above an
         * existing instance. The activity reference is cleared in finally, so a Launcher launches
         * only once, and showBindDialog, which uses the same reference, has to come before launch.
         */
        public void launch() {
            Intent intent = new Intent();
            intent.putExtra("title", title);
            intent.putExtra("main_wording", mainWording);
            intent.putExtra("sub_wording", subWording);
            intent.putExtra("type", type);
            intent.putExtra("gesture", gesture);
            intent.putExtra("phone", phone);
            intent.putExtra("giveup", giveUp);
            intent.setClass(activity, PhoneNumberActivity.class);
            try {
                if (singleTask) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                } else {
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                activity.startActivity(intent);
            } catch (Exception e) {
                // A failed start is only printed; the parked callback then stays in the static
                // slot until the next takeCallback.
                e.printStackTrace();
            } finally {
                activity = null;
            }
        }

        /** Binds a number the user types (type 1): the callers have no phone bound yet. */
        public Launcher setCallback(PhoneNumberCallback c) {
            callback = c;
            type = 1;
            return this;
        }

        /**
         * Type 3: the secure-phone page (step 3), which binds a typed number.
         */
        public Launcher forSecurePhoneSetup(PhoneNumberCallback c) {
            callback = c;
            type = 3;
            return this;
        }

        /**
         * Type 0: confirms the given number with a code; success is message 6, which finishes the
         * screen.
         */
        public Launcher forPhoneVerify(PhoneNumberCallback c, String phone) {
            callback = c;
            this.phone = phone;
            type = 0;
            return this;
        }

        /**
         * Type 2: binds on step 2 straight away; success is message 10.
         */
        public Launcher forPhoneBindOnly(PhoneNumberCallback c) {
            callback = c;
            type = 2;
            return this;
        }

        /**
         * Type 4: confirms the old number on step 1, then the same screen binds a new one on step
         * 2.
         */
        public Launcher forPhoneRebind(PhoneNumberCallback c, String oldPhone) {
            callback = c;
            this.phone = oldPhone;
            type = 4;
            return this;
        }

        /**
         * Shows a bind dialog on the launcher's activity instead of starting this screen.
         */
        public void showBindDialog(String subTitle) {
            BindPhoneNumDialog.show(activity, subTitle);
        }

        /**
         * Used as the page title when non-empty; step 3 replaces it.
         */
        public PhoneNumberActivity.Launcher setTitle(String title) {
            this.title = title;
            return this;
        }

        public PhoneNumberActivity.Launcher setGiveUp(boolean allow) {
            giveUp = allow;
            return this;
        }
    }
}
