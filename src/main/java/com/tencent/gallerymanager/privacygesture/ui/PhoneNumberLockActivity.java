/*
 * Collects a phone number and an SMS code to verify an already bound phone, bind a phone, or bind
 * a new one, with the flow chosen by the integer "type" extra. Launcher builds the intent and
 * parks a Callback2 in a static slot, which onCreate and onNewIntent take and clear. step decides
 * which views are shown and which number a code request uses. Server calls run on
 * ThreadPoolManager and report back by posting message codes to handler, which dispatchMessage
 * turns into toasts, step changes and callback calls. A 60-second countdown posted on the same
 * handler keeps both get-code buttons disabled between requests.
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
import com.tencent.gallerymanager.applock.guard.ActivityLockHelper;
import com.tencent.gallerymanager.event2.EventMessage;
import com.tencent.gallerymanager.model.NamedToggle;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.dialog.AreaCodeDialogHelper;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.util.Base64Codec;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.UiUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the click listener itself, so one onClick switch routes every registered view by its
 * id.
 */
public class PhoneNumberLockActivity extends BaseFragmentTintBarActivity implements View.OnClickListener {

    private EditText etPhoneNumber;

    private EditText etVerification;
    /**
     * Same object as this, set in onCreate; it is passed to the callbacks, the network checks and
     * the keyboard helper.
     */
    private Activity activity;
    private TextView tvGetVerifyCode;
    private TextView tvGetVerifyCodeVerification;
    private TextView tvTitle;
    private TextView tvWording;
    private TextView tvBottom;
    private TextView tvBottomNotBind;
    /**
     * Read from the "giveup" extra. When true, leaving a bind flow asks for confirmation through
     * showNoSafePhoneDialog instead of closing at once.
     */
    private boolean giveUp;
    private TextView tvPhoneWordingSub;
    private TextView tvPhonePrefix;//手机号国家地区码
    /**
     * Prefix such as "+86" that is put in front of the number on every request. It stays empty
     * until message 101 or 102 sets it, so until then the number is sent without a prefix.
     */
    private String countryCode = "";
    /**
     * Area-code picker created by showCountryPicker. Message 101 reads the chosen entry from its
     * areaCodeList, so the picker must exist before that message arrives.
     */
    private AreaCodeDialogHelper dialog;

    /**
     * 只有1 和 3 使用这个
     */
    private boolean hasUserId = false;

    /**
     * Number used for requests and passed to the callbacks, without the country code. It is filled
     * from the "phone" extra, replaced on every edit of etPhoneNumber, and in step 1 also replaced
     * by syncBoundPhone when a MobileBindEvent arrives.
     */
    private String phone;

    // 来源类型
    public static int sourceFlag = 0;

    private View rlPhoneTop;
    private View rlPhoneTip;
    private View tvPhoneWordingMain;
    private View rlPhoneNumber;//输入手机号码框
    /**
     * Also selects the server call in submitVerify and the first step in handleIntent. Any value
     * outside 0..3 falls back to requestType 1 and step 1.
     */
    private int type; // type 0: 验证手机；1、3：绑定手机；2：改绑手机

    private String verifyCode; // 验证码
    /**
     * Also decides which number requestVerifyCode sends: the stored phone in step 1, the typed
     * text in steps 2 and 3.
     */
    private int step; // 步骤：1-验证已有手机；2-输入手机号；3-设置安全手机

    /**
     * Taken from Launcher's static slot in onCreate and in onNewIntent. It is null when the caller
     * did not use withPhone; then a success only finishes the screen and a failure is not reported
     * to anyone.
     */
    private Callback2 callback;
    private Intent intent;
    /**
     * Sent with every code request: 2 for type 0, which verifies the existing phone, and 1 for
     * every other type.
     */
    private int requestType;
    /**
     * Seconds left before the get-code buttons are enabled again. startCountdown sets it to 60 and
     * countDown lowers it once per second.
     */
    private int countdown;

    /**
     * Runs once a second on handler. While countdown is at least 1, it decrements it, shows the
     * new value on both buttons and schedules itself again; at 0 it restores the buttons. Starting
     * from 60, the labels run from 59 at the first second down to 0 at the sixtieth, and the reset
     * comes one tick later, about 61 seconds after the request.
     */
    private void countDown() {
        if (countdown < 1) {
            resetVerifyButtons();
        } else {
            countdown--;
            tvGetVerifyCode.setText(String.format(getString(R.string.retrive_x), countdown));
            tvGetVerifyCodeVerification.setText(String.format(getString(R.string.retrive_x), countdown));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    countDown();
                }
            }, 1000L);
        }
    }

    /**
     * Disables both buttons at once so a second request cannot start during the wait. The first
     * label change comes one second later from countDown. The chain stops only when it reaches 0
     * or when removeCallbacksAndMessages clears handler in onNewIntent or onDestroy.
     */
    private void startCountdown() {
        tvGetVerifyCode.setEnabled(false);
        tvGetVerifyCodeVerification.setEnabled(false);
        countdown = 60;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                countDown();
            }
        }, 1000L);
    }

    /**
     * Puts both buttons back to their enabled "get code" state. It runs at the end of the
     * countdown and when a new intent restarts the flow.
     */
    private void resetVerifyButtons() {
        tvGetVerifyCode.setEnabled(true);
        tvGetVerifyCodeVerification.setEnabled(true);
        tvGetVerifyCode.setText(getString(R.string.get_verification));
        tvGetVerifyCodeVerification.setText(getString(R.string.get_verification));
    }

    /**
     * Tells the callback about the cancel before finishing, so the caller hears of it while this
     * activity still exists.
     */
    private void cancelAndFinish() {
        if (callback != null) {
            callback.onCancel(activity);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Must run before handleIntent. takeCallback empties the static slot, so a later launch
        // without a callback does not pick up this one.
        callback = Launcher.takeCallback();
        // Views must exist first because handleIntent calls setStep, which changes their
        // visibility and text.
        initViews();

        // Step and requestType come from this call, and the auto-request below depends on the step
        // it sets.
        handleIntent(getIntent());

        // The guard prevents EventBus from throwing on a second registration of the same
        // subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // In step 1 the number is already known, so the code request is started automatically on
        // the first pre-draw, once the button is laid out. The listener removes itself before
        // clicking, so this happens a single time per creation.
        if (step == 1) {
            tvGetVerifyCodeVerification.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    tvGetVerifyCodeVerification.getViewTreeObserver().removeOnPreDrawListener(this);
                    tvGetVerifyCodeVerification.performClick();
                    return true;
                }
            });
        }

        // Set while this screen is open and cleared again in finish.
        ActivityLockHelper.allowLock = true;

    }

    @Override
    public void finish() {
        // Cleared before finishing, matching the true set in onCreate.
        ActivityLockHelper.allowLock = false;
        super.finish();
    }

    /**
     * Builder returned by builder(activity). It keeps the caller's activity until start. The
     * callback does not go into the intent: it is parked in the static pendingCallback for the
     * screen that is created or re-delivered next.
     */
    public static class Launcher {

        /**
         * One slot shared by all launches. A second withPhone before a screen takes the first
         * callback replaces it.
         */
        private static Callback2 pendingCallback;

        private Activity activity;
        private int type;
        private String mainWording = "";

        private String subWording = "";
        private String title = "";
        private String gesture;
        private String phone = "";
        private boolean giveUp = false;
        private boolean singleTop = false;
        private boolean newTask = false;

        private Launcher(Activity activity) {
            this.activity = activity;
        }


        /**
         * With true the intent gets FLAG_ACTIVITY_SINGLE_TOP, so an instance already on top
         * receives onNewIntent. With false it gets FLAG_ACTIVITY_CLEAR_TOP instead.
         */
        public Launcher setSingleTop(boolean singleTop) {
            this.singleTop = singleTop;
            return this;
        }

        /** Starts the screen in a task of its own (FLAG_ACTIVITY_NEW_TASK added to the flags). */
        public Launcher setNewTask(boolean newTask) {
            this.newTask = newTask;
            return this;
        }

        /**
         * Returns the parked callback and empties the slot in one step, so each callback goes to
         * at most one screen instance.
         */
        static Callback2 takeCallback() {
            Callback2 callback = pendingCallback;
            pendingCallback = null;
            return callback;
        }

        /**
         * Sets type 0, the verify-existing-phone flow. The screen then opens at step 1 with this
         * number and requests a code by itself.
         */
        public Launcher withPhone(Callback2 c, String phone) {
            pendingCallback = c;
            this.phone = phone;
            this.type = 0;
            return this;
        }

        public void start() {
            Intent intent = new Intent();
            intent.putExtra("title", title);
            intent.putExtra("main_wording", mainWording);
            intent.putExtra("sub_wording", subWording);
            intent.putExtra("type", type);
            intent.putExtra("gesture", gesture);
            intent.putExtra("phone", phone);
            intent.putExtra("giveup", giveUp);
            intent.setClass(activity, PhoneNumberLockActivity.class);
            try {
                // setFlags replaces any earlier flags, which is why NEW_TASK is added afterwards
                // with addFlags.
                if (singleTop) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                } else {
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                if (newTask) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                activity = null;
            }
        }
    }

    /**
     * Hooks for the result of the flow; callers extend this class and pass it to withPhone. Each
     * hook receives this screen as activity. On success the screen does not close by itself, so
     * finishing it is up to the override.
     */
    public static class Callback2 {
        /**
         * Called when verification or binding succeeded
         *
         * @param phone      the phone number that was entered
         * @param verifyCode the verification code that was entered
         */
        public void onSuccess(Activity activity, String phone, String verifyCode) {
            throw null;
        }

        /**
         * Called when verification or binding failed
         *
         * @param phone      the phone number that was entered
         * @param verifyCode the verification code that was entered
         */
        public void onFailure(Activity activity, String phone, String verifyCode) {
        }

        /**
         * Called by cancelAndFinish just before the screen closes, whether from back, the title
         * button or the give-up dialog.
         */
        public void onCancel(Activity activity) {
        }
    }

    public static Launcher builder(Activity activity) {
        return new Launcher(activity);
    }

    /**
     * Reads the extras and maps type to requestType and a first step. It also runs from
     * onNewIntent, so it restarts the flow for a re-delivered launch. Any exception is swallowed,
     * which leaves the earlier values in place.
     */
    private void handleIntent(Intent intent) {
        try {
            // Re-read on every launch; it only decides which report item types 1 and 3 log.
            hasUserId = AccountInfoManager.getInstance().hasUserId();
            this.intent = intent;
            if (intent != null) {
                try {
                    giveUp = this.intent.getBooleanExtra("giveup", false);
                    phone = this.intent.getStringExtra("phone");
                    type = this.intent.getIntExtra("type", 0);
                    this.intent.getStringExtra("gesture");
                    String title = this.intent.getStringExtra("title");
                    // An empty title leaves the current text, so a re-delivered intent without a
                    // title keeps the old one.
                    if (!TextUtils.isEmpty(title)) {
                        tvTitle.setText(title);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            switch (type) {
                // Verify the known phone: requestType 2, and step 1 shows the masked number
                // instead of the input field.
                case 0:
                    requestType = 2;
                    setStep(1);
                    break;
                // Bind a phone: step 2 shows the number field. The report item logged depends on
                // whether the account has a user id.
                case 1:
                    ReportFacade.addItem(hasUserId ? 81055 : 81053);
                    requestType = 1;
                    setStep(2);
                    break;
                case 2:
                    // 改绑手机
                    requestType = 1;
                    setStep(2);
                    break;
                // Same request as type 1, but step 3 also changes the title, wording and button
                // text, and shows the not-bind link.
                case 3:
                    ReportFacade.addItem(hasUserId ? 81055 : 81053);
                    requestType = 1;
                    setStep(3);
                    break;
                // Any other type is treated as a verification screen for a bind request.
                default:
                    requestType = 1;
                    setStep(1);
                    break;
            }

        } catch (Throwable e) {
        }
    }

    private void initViews() {
        setContentView(R.layout.activity_phone_number);
        rlPhoneTop = findViewById(R.id.rl_phone_top);
        rlPhoneTip = findViewById(R.id.rl_phone_tip);
        tvPhoneWordingMain = findViewById(R.id.tv_phone_wording_main);
        rlPhoneNumber = findViewById(R.id.rl_phone_number);
        tvPhoneWordingSub = (TextView) findViewById(R.id.tv_phone_wording_sub);
        tvGetVerifyCode = (TextView) findViewById(R.id.tv_get_verify_code);
        tvGetVerifyCodeVerification = (TextView) findViewById(R.id.tv_get_verify_code_verification);
        tvTitle = (TextView) findViewById(R.id.main_title_tv);
        tvWording = (TextView) findViewById(R.id.tv_wording);
        tvBottom = (TextView) findViewById(R.id.tv_bottom);
        tvBottomNotBind = (TextView) findViewById(R.id.tv_bottom_not_bind);
        // giveUp is read here as well as in handleIntent because the not-bind link is set up
        // before handleIntent runs. setStep later resets that link from the step alone.
        if (getIntent() != null) {
            giveUp = getIntent().getBooleanExtra("giveup", false);
        }
        tvBottomNotBind.setVisibility(giveUp ? View.VISIBLE : View.GONE);

        tvPhonePrefix = (TextView) findViewById(R.id.tv_phone_prefix);
        etPhoneNumber = (EditText) findViewById(R.id.et_phone_number);
        etVerification = (EditText) findViewById(R.id.et_verification);

        // Each edit copies the text into phone and rechecks the submit button, so after any edit
        // phone holds exactly the typed text.
        etPhoneNumber.addTextChangedListener(new TextWatcher() {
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

        // Same pattern for the code: verifyCode follows the field and the submit button is
        // rechecked.
        etVerification.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                verifyCode = s.toString();
                updateSubmitState();
            }
        });

        findViewById(R.id.main_title_back_btn).setOnClickListener(this);
        findViewById(R.id.tv_get_verify_code).setOnClickListener(this);
        findViewById(R.id.tv_get_verify_code_verification).setOnClickListener(this);
        findViewById(R.id.rl_verification).setOnClickListener(this);
        tvBottom.setOnClickListener(this);
        tvBottomNotBind.setOnClickListener(this);
        tvPhonePrefix.setOnClickListener(this);

        // Sets the submit button's state before the user has typed anything.
        updateSubmitState();
    }

    /**
     * System back asks for confirmation only in bind types 1 and 3 with giveUp set; every other
     * case cancels at once. The title back button in onClick asks only for type 3.
     */
    @Override
    public void onBackPressed() {
        if (type == 1 || type == 3) {
            if (giveUp) {
                showNoSafePhoneDialog();
            } else {
                cancelAndFinish();
            }
        } else {
            cancelAndFinish();
        }
    }

    /**
     * The positive button gives up through cancelAndFinish. The negative button closes the dialog
     * and keeps the user on the screen. Touching outside does not dismiss it.
     */
    private void showNoSafePhoneDialog() {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, getClass());
        builder.setTitleRes(R.string.no_safe_phone);
        builder.setMessageRes(R.string.gesture_not_active);
        builder.setPositiveButton(R.string.abort, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelAndFinish();
            }
        });
        builder.setNegativeButton(R.string.continue_setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //do nothing
            }
        });
        Dialog dialog = builder.createDialog(2);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * Submit is enabled only while both the number and the code pass Base64Codec's checks.
     * submitVerify disables it, and each result message enables it again.
     */
    private void updateSubmitState() {
        tvBottom.setEnabled(Base64Codec.isPhoneValid(phone) && Base64Codec.isCodeValid(verifyCode));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only type 3 with giveUp asks before leaving here, which is narrower than
            // onBackPressed.
            case R.id.main_title_back_btn:
                if (type == 3 && giveUp) {
                    showNoSafePhoneDialog();
                } else {
                    cancelAndFinish();
                }
                break;
            case R.id.tv_get_verify_code:
            // Both get-code buttons share one request path. Which number is sent depends on step,
            // not on which button was tapped.
            case R.id.tv_get_verify_code_verification:
                requestVerifyCode();
                break;
            case R.id.tv_bottom:
                submitVerify();
                break;
            case R.id.tv_bottom_not_bind:
                showNoSafePhoneDialog();
                break;
            case R.id.tv_phone_prefix:
                showCountryPicker();
                break;
            case R.id.rl_phone_number:
                etPhoneNumber.requestFocus();
                UiUtils.showKeyboardDelayed(activity, etPhoneNumber, 0);
                break;
            case R.id.rl_verification:
                etVerification.requestFocus();
                UiUtils.showKeyboardDelayed(activity, etVerification, 0);
                break;
            default:
                break;
        }
    }


    /**
     * Disables submit to stop a double send, checks the network on this thread, shows a loading
     * dialog, and then runs the server call on ThreadPoolManager. The call's callback posts a
     * message code, and dispatchMessage hides the loading dialog and enables the button again.
     * With no network, message 14 only re-enables the button.
     */
    private void submitVerify() {
        tvBottom.setEnabled(false);
        switch (type) {
            // Sends countryCode + phone with the code. A success posts 6 and a failure posts 7,
            // with the server retCode in arg1.
            case 0: // 验证手机
                if (!GalleryActionUtils.checkNetwork(activity)) {
                    handler.sendEmptyMessage(14);
                    return;
                }
                showLoading(getString(R.string.str_relation_verify_waiting));
                ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
                    @Override
                    public void run() {
                        MobilePhoneHelper.verifyPhone(new MobilePhoneHelper.MobileCallback() {
                            @Override
                            public void onResult(MobilePhoneHelper.MobileBindResult result) {
                                // Success needs status OK and a value that is Boolean true. Any
                                // other value, including a non-Boolean, counts as a failure.
                                if (result.status == MobilePhoneHelper.MobileResultCode.OK && result.value instanceof Boolean
                                        && (Boolean) result.value) {
                                    sendResult(6, result.retCode);
                                } else {
                                    sendResult(7, result.retCode);
                                }

                            }

                        }, countryCode + phone, verifyCode);
                    }
                });
                break;
            // Binds countryCode + phone. Messages 4 and 5 report the result.
            case 1: // 绑定手机
                if (!GalleryActionUtils.checkNetwork(activity)) {
                    handler.sendEmptyMessage(14);
                    return;
                }
                showLoading(getString(R.string.str_privacy_bind_waiting));
                ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
                    @Override
                    public void run() {
                        MobilePhoneHelper.bindPhone(new MobilePhoneHelper.MobileCallback() {
                            @Override
                            public void onResult(MobilePhoneHelper.MobileBindResult result) {
                                if (result.status == MobilePhoneHelper.MobileResultCode.OK &&
                                        result.value instanceof Boolean && (Boolean) result.value) {
                                    sendResult(4, result.retCode);
                                    // The full number is stored as the backup name only after the
                                    // server confirms the bind.
                                    AccountInfoManager.getInstance().setBackupName(countryCode + phone);
                                } else {
                                    sendResult(5, result.retCode);
                                }
                            }

                        }, countryCode + phone, verifyCode);
                    }
                });
                break;
            // Two stages: step 1 verifies the old phone and reports 8 or 9, and step 2 binds the
            // new phone and reports 10 or 11.
            case 2: // 绑定新手机
                if (step == 1) {
                    // 验证原手机
                    if (!GalleryActionUtils.checkNetwork(activity)) {
                        handler.sendEmptyMessage(14);
                        return;
                    }
                    showLoading(getString(R.string.str_relation_verify_waiting));
                    ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
                        @Override
                        public void run() {
                            MobilePhoneHelper.verifyPhone(new MobilePhoneHelper.MobileCallback() {
                                @Override
                                public void onResult(MobilePhoneHelper.MobileBindResult result) {
                                    if (result.status == MobilePhoneHelper.MobileResultCode.OK &&
                                            result.value instanceof Boolean && (Boolean) result.value) {
                                        sendResult(8, result.retCode);
                                    } else {
                                        sendResult(9, result.retCode);
                                    }
                                }

                            }, countryCode + phone, verifyCode);
                        }
                    });
                } else if (step == 2) {
                    // 绑定新手机
                    if (!GalleryActionUtils.checkNetwork(activity)) {
                        handler.sendEmptyMessage(14);
                        return;
                    }
                    showLoading(getString(R.string.str_privacy_rebind_waiting));
                    ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
                        @Override
                        public void run() {
                            MobilePhoneHelper.bindPhone(new MobilePhoneHelper.MobileCallback() {
                                @Override
                                public void onResult(MobilePhoneHelper.MobileBindResult result) {
                                    if (result.status == MobilePhoneHelper.MobileResultCode.OK &&
                                            result.value instanceof Boolean && (Boolean) result.value) {
                                        sendResult(10, result.retCode);
                                        AccountInfoManager.getInstance().setBackupName(countryCode + phone);
                                    } else {
                                        sendResult(11, result.retCode);
                                    }
                                }
                            }, countryCode + phone, verifyCode);
                        }
                    });
                }
                break;
            // Same bind call and result codes as type 1; only the loading text differs.
            case 3: // 绑定手机
                if (!GalleryActionUtils.checkNetwork(activity)) {
                    handler.sendEmptyMessage(14);
                    return;
                }
                showLoading(getString(R.string.str_relation_verify_waiting));
                ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
                    @Override
                    public void run() {
                        MobilePhoneHelper.bindPhone(new MobilePhoneHelper.MobileCallback() {
                            @Override
                            public void onResult(MobilePhoneHelper.MobileBindResult result) {
                                if (result.status == MobilePhoneHelper.MobileResultCode.OK &&
                                        result.value instanceof Boolean && (Boolean) result.value) {
                                    sendResult(4, result.retCode);
                                    AccountInfoManager.getInstance().setBackupName(countryCode + phone);
                                } else {
                                    sendResult(5, result.retCode);
                                }
                            }

                        }, countryCode + phone, verifyCode);
                    }
                });
                break;
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        // Every message posted to handler by this screen and by the area-code dialog ends up in
        // dispatchMessage.
        dispatchMessage(msg);
    }


    /**
     * Turns the message codes from sendResult, requestVerifyCode and the area-code dialog into UI
     * work. Failure codes carry the server retCode in arg1. getErrorMessage turns it into a reason
     * that is appended after a colon; when it returns an empty reason, only the plain failure text
     * is shown.
     */
    private void dispatchMessage(Message msg) {
        switch (msg.what) {
            // No network: only the submit button is enabled again, and no toast is shown here.
            case 14:
                tvBottom.setEnabled(true);
                return;
            case 0:// 电话号码为空
                ToastUtils.showCustomToast(getString(R.string.please_input_ur_phone_number), Toast.LENGTH_SHORT).show();
                return;
            case 1:// 电话号码格式错误
                ToastUtils.showCustomToast(getString(R.string.wrong_phone_number), Toast.LENGTH_SHORT).show();
                return;
            case 2:// 发送短信成功
                ToastUtils.showCustomToast(getString(R.string.sms_has_sent), Toast.LENGTH_LONG).show();
                return;
            case 3:// 发送短信失败
                String failReason = MobilePhoneHelper.getErrorMessage(msg.arg1);
                // For example, a reason "X" produces the request_fail text followed by ": X".
                String failMessage = !TextUtils.isEmpty(failReason) ? getString(R.string.request_fail) + ": " + failReason : getString(R.string.request_fail);
                ToastUtils.showCustomToast(failMessage, Toast.LENGTH_SHORT).show();
                return;
            case 4://绑定手机验证成功
                tvBottom.setEnabled(true);
                dismissLoadingDialog();
                // EventBus event 402 is posted only for the plain bind success; the rebind success
                // in case 10 does not post it.
                EventBus.getDefault().post(new EventMessage(402));
                ToastUtils.showCustomToast(getString(R.string.bind_ok), Toast.LENGTH_SHORT).show();
                if (sourceFlag == 1) {
                    ReportFacade.addItem(81241);
                }
                onBindSuccess();
                return;
            case 5://绑定手机验证失败
                tvBottom.setEnabled(true);
                dismissLoadingDialog();
                String bindFailReason = MobilePhoneHelper.getErrorMessage(msg.arg1);
                String bindFailMessage = !TextUtils.isEmpty(bindFailReason) ? getString(R.string.bind_fail) + ": " + bindFailReason : getString(R.string.bind_fail);
                ToastUtils.showCustomToast(bindFailMessage, Toast.LENGTH_SHORT).show();
                onBindFailure();
                return;
            case 6://验证成功
                tvBottom.setEnabled(true);
                dismissLoadingDialog();
                ToastUtils.showCustomToast(getString(R.string.check_ok), Toast.LENGTH_SHORT).show();
                onBindSuccess();
                return;
            case 7: //验证失败
                tvBottom.setEnabled(true);
                dismissLoadingDialog();
                String verifyFailReason = MobilePhoneHelper.getErrorMessage(msg.arg1);
                String verifyFailMessage = !TextUtils.isEmpty(verifyFailReason) ? getString(R.string.verification_fail) + ": " + verifyFailReason : getString(R.string.verification_fail);
                ToastUtils.showCustomToast(verifyFailMessage, Toast.LENGTH_SHORT).show();
                onBindFailure();
                return;
            case 8: // 绑定新手机时，验证原来手机成功
                tvBottom.setEnabled(true);
                dismissLoadingDialog();
                // Moves to step 2 before onBindSuccess, so a rebind continues on this screen to
                // the new number. When there is no callback, onBindSuccess finishes the screen
                // instead.
                setStep(2);
                onBindSuccess();
                return;
            case 9: //绑定新手机时,验证原来手机失败
                tvBottom.setEnabled(true);
                dismissLoadingDialog();
                String noBindFailReason = MobilePhoneHelper.getErrorMessage(msg.arg1);
                String noBindFailMessage = !TextUtils.isEmpty(noBindFailReason) ? getString(R.string.verification_fail) + ": " + noBindFailReason : getString(R.string.verification_fail);
                ToastUtils.showCustomToast(noBindFailMessage, Toast.LENGTH_SHORT).show();
                onBindFailure();
                return;
            case 10: //绑定新手机成功
                tvBottom.setEnabled(true);
                dismissLoadingDialog();
                ToastUtils.showCustomToast(getString(R.string.bind_ok), Toast.LENGTH_SHORT).show();
                ReportFacade.addItem(81069);
                if (sourceFlag == 1) {
                    ReportFacade.addItem(81242);
                }
                onBindSuccess();
                return;
            case 11: // 绑定新手机失败
                tvBottom.setEnabled(true);
                dismissLoadingDialog();
                String notBindFailReason = MobilePhoneHelper.getErrorMessage(msg.arg1);
                String notBindFailMessage = !TextUtils.isEmpty(notBindFailReason) ? getString(R.string.bind_fail) + ": " + notBindFailReason : getString(R.string.bind_fail);
                ToastUtils.showCustomToast(notBindFailMessage, Toast.LENGTH_SHORT).show();
                onBindFailure();
                return;

            case 101://选择国家码
                if (tvPhonePrefix != null) {
                    try {
                        // arg1 is the picked index in dialog.areaCodeList. The code is cut from
                        // just after "(" up to the label's last character, so a label "Name(+86)"
                        // gives "+86". An exception is printed and leaves countryCode unchanged.
                        NamedToggle toggle = dialog.areaCodeList.get(msg.arg1);
                        String name = toggle.getLabel();
                        toggle.setChecked(true);
                        int startPos = name.indexOf("(+");
                        countryCode = name.substring(startPos + 1, name.length() - 1);
                        tvPhonePrefix.setText(countryCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;

            case 102://设置国家码
                if (tvPhonePrefix != null) {
                    try {
                        // obj is expected to be a String. A code without a leading plus gets one,
                        // so "86" becomes "+86".
                        countryCode = (String) msg.obj;
                        if (!countryCode.startsWith("+")) {
                            countryCode = "+" + countryCode;
                        }
                        tvPhonePrefix.setText(countryCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
        }
    }

    /**
     * With a callback the screen stays open and the callback decides what happens next; without
     * one the screen just closes.
     */
    private void onBindSuccess() {
        if (callback != null) {
            callback.onSuccess(activity, phone, verifyCode);
        } else {
            finish();
        }
    }

    /**
     * The screen stays open so the user can retry. Only a callback hears about the failure.
     */
    private void onBindFailure() {
        if (callback != null) {
            callback.onFailure(activity, phone, verifyCode);
        }
    }

    /**
     * Builds a new helper each time and replaces dialog, so message 101 indexes the list of the
     * most recent picker.
     */
    private void showCountryPicker() {
        dialog = new AreaCodeDialogHelper();
        dialog.loadCountryCodes(AppContextHolder.context);
        dialog.createDialog(this, handler, this).show();
    }

    /**
     * Called from worker threads. It does nothing when handler is null, and it puts the server
     * retCode in arg1 for the failure toasts.
     */
    private void sendResult(int messageType, int responseCode) {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage();
        msg.what = messageType;
        msg.arg1 = responseCode;
        handler.sendMessage(msg);
    }

    /**
     * Picks the number by step and rejects an empty number (message 0), an invalid one (1) or a
     * missing network (14) before the countdown starts. The buttons are therefore disabled only
     * when a request really goes out. Focus then moves to the code field.
     */
    private void requestVerifyCode() {
        final String number;
        if (step == 2) {
            number = etPhoneNumber.getText().toString();
        } else if (step == 1) {
            number = phone;
        } else if (step == 3) {
            number = etPhoneNumber.getText().toString();
        } else {
            // For any other step, a number passed in with the launch takes priority over the typed
            // one.
            if (!TextUtils.isEmpty(phone)) {// 首先优先使用传递进来的电话号码
                number = phone;
            } else {
                number = etPhoneNumber.getText().toString();
            }
        }
        if (TextUtils.isEmpty(number)) {
            Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);
            return;
        }
        if (!Base64Codec.isPhoneValid(number)) {
            Message msg = handler.obtainMessage();
            msg.what = 1;
            handler.sendMessage(msg);
            return;
        }
        if (!GalleryActionUtils.checkNetwork(activity)) {
            handler.sendEmptyMessage(14);
            return;
        }
        etVerification.requestFocus();
        UiUtils.showKeyboardDelayed(activity, etVerification, 0);
        startCountdown();
        // The SMS request runs off the UI thread. Its outcome comes back as message 2 (sent) or 3
        // (failed, with retCode).
        ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
            @Override
            public void run() {
                MobilePhoneHelper.sendVerifyCode(new MobilePhoneHelper.MobileCallback() {
                    @Override
                    public void onResult(MobilePhoneHelper.MobileBindResult result) {
                        if (result.status != MobilePhoneHelper.MobileResultCode.OK || !(result.value
                                instanceof Boolean) || !(Boolean) result.value) {
                            // 失败码为 -1 时，切换 +86 前缀后重试一次
                            if (result != null && result.retCode == -1) {
                                // Retries once with the +86 prefix toggled. With countryCode "+86"
                                // and number "123", the first try sends "+86123" and the retry
                                // sends "123". With an empty countryCode, the retry sends
                                // "+86123".
                                String newNumber = countryCode + number;
                                if (newNumber.startsWith("+86")) {
                                    newNumber = newNumber.substring(3, newNumber.length());
                                } else {
                                    newNumber = "+86" + newNumber;
                                }
                                final String finalNumber = newNumber;
                                // Only the retry's outcome decides the toast: 2 on success,
                                // otherwise 3 with the retry's retCode. There is no further retry.
                                MobilePhoneHelper.sendVerifyCode(new MobilePhoneHelper.MobileCallback() {
                                    @Override
                                    public void onResult(MobilePhoneHelper.MobileBindResult result) {
                                        if (result.status != MobilePhoneHelper.MobileResultCode.OK || !(result.value
                                                instanceof Boolean) || !(Boolean) result.value) {
                                            Message msg = handler.obtainMessage();
                                            msg.what = 3;
                                            msg.arg1 = result.retCode;
                                            handler.sendMessage(msg);
                                            return;
                                        }
                                        Message msg = handler.obtainMessage();
                                        msg.what = 2;
                                        handler.sendMessage(msg);
                                    }
                                }, finalNumber, requestType);
                            } else {
                                Message msg = handler.obtainMessage();
                                msg.what = 3;
                                msg.arg1 = result.retCode;
                                handler.sendMessage(msg);
                            }
                            return;
                        }
                        Message msg = handler.obtainMessage();
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                }, countryCode + number, requestType);
            }
        });
    }

    /**
     * Step 1 shows the main and sub wording and the in-page code button, and hides the number
     * field and tip. Steps 2 and 3 show the number field and tip instead. The not-bind link is
     * shown only in step 3, which overrides the visibility initViews set from giveUp.
     */
    private void setStep(int newStep) {
        this.step = newStep;
        tvPhoneWordingMain.setVisibility(newStep == 1 ? View.VISIBLE : View.GONE);
        rlPhoneTip.setVisibility(newStep == 1 ? View.GONE : View.VISIBLE);
        tvPhoneWordingSub.setVisibility(newStep == 1 ? View.VISIBLE : View.GONE);
        tvGetVerifyCodeVerification.setVisibility(newStep == 1 ? View.VISIBLE : View.GONE);
        rlPhoneNumber.setVisibility(newStep == 1 ? View.GONE : View.VISIBLE);
        tvBottomNotBind.setVisibility(newStep == 3 ? View.VISIBLE : View.GONE);

        switch (newStep) {
            case 1:
                // The masked number is shown only when it passes the phone check; otherwise the
                // line is left blank.
                if (Base64Codec.isPhoneValid(phone)) {
                    String phone = MobilePhoneHelper.maskPhone(PhoneNumberLockActivity.this.phone);
                    tvPhoneWordingSub.setText(phone);
                } else {
                    tvPhoneWordingSub.setText("");
                }
                // 步骤1，验证旧的手机号码
                tvBottom.setText(R.string.bind);
                break;
            case 2:
                // 步骤2， 输入新手机，验证新手机
                tvBottom.setText(R.string.bind);
                break;
            case 3:
                // Only step 3 changes the title and wording; the other steps keep what is already
                // set.
                tvTitle.setText(R.string.set_secure_phone);
                tvWording.setText(R.string.set_phone_to_get_warn);
                tvBottom.setText(R.string.bind_now);
                break;
            // Reached only for step values outside 1..3.
            default:
                tvBottom.setText(R.string.next);
                break;
        }
    }


    /**
     * Handled on the main thread. In step 1, a MobileBindEvent with state 0 reloads the bound
     * number into phone and shows it masked, or blank when it is invalid. In other steps the typed
     * number is left alone.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MobileBindEvent event) {
        if (event.state == 0 && step == 1) {
            phone = MobilePhoneHelper.syncBoundPhone();
            String phoneToShow = Base64Codec.isPhoneValid(phone) ? MobilePhoneHelper.maskPhone(phone) : "";
            if (tvPhoneWordingSub != null) {
                tvPhoneWordingSub.setText(phoneToShow);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus, then drops pending countdown ticks and queued messages from
        // handler.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * A re-delivered launch, such as with single top, restarts the flow. It stops the countdown,
     * enables the buttons again, clears the typed code, and takes the newly parked callback in
     * place of the old one before handleIntent re-reads the extras. The typed number and
     * countryCode are kept.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handler.removeCallbacksAndMessages(null);
        resetVerifyButtons();
        etVerification.setText("");
        callback = Launcher.takeCallback();
        handleIntent(intent);
    }
}
