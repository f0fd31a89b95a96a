/*
 * Gesture-pattern lock screen that either checks a drawn pattern or records a new one, with a
 * fingerprint or biometric shortcut, and on success hands control to a listener or opens the
 * privacy album or album lock. Callers configure it through SetupBuilder, which packs texts and a
 * mode into intent extras and parks a VerifyListener in a static slot that handleIntent takes; the
 * listener survives recreation through the retained non-configuration instance. The integer type
 * picks the path in handleAction: 0 checks remotely, 2 and 3 require two matching drawings and
 * then save remotely (3 first making sure a phone is bound), 4 compares with the locally stored
 * access key. Worker results come back as what codes on handler and are rendered in
 * handleMessage2, while successful saves notify the listener on the UI thread directly. The static
 * sFrom picks the destination and is also read by NavigateListener and PhoneSetupListener.
 */
package com.tencent.gallerymanager.privacygesture.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.FragmentActivity;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.monitor.albumlock.ui.AlbumLockMainActivity;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.privacygesture.view.StepView;
import com.tencent.gallerymanager.biometric.BiometricHelper;
import com.tencent.gallerymanager.biometric.FingerprintHelper;
import com.tencent.gallerymanager.biometric.KeyguardHelper;
import com.tencent.gallerymanager.biometric.SettingsLauncher;
import com.tencent.gallerymanager.accountsecurity.GesturePasswordHelper;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.account.manager.AccountManager;
import com.tencent.gallerymanager.ui.main.privacy.PrivacyAlbumActivity;
import com.tencent.gallerymanager.ui.main.privacy.secret.PrivacyAlbumSettingActivity;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.lang.ref.WeakReference;
import java.security.KeyPair;
import java.security.Signature;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * 手势验证界面
 */
public class GesturePasswordActivity extends BaseFragmentTintBarActivity implements View.OnClickListener {
    private static final String TAG = GesturePasswordActivity.class.getSimpleName();
    // 入口来源：26 隐私相册，53 相册锁
    public static int sFrom;
    private Intent intent;
    /**
     * Mode from the "type" extra that handleAction switches on: 0 remote check, 2 set a new
     * pattern remotely, 3 set a pattern after making sure a phone is bound, 4 check against the
     * locally stored key. With any other value a finished drawing only updates the display.
     */
    private int type;

    private VerifyListener verifyListener;
    private TextView titleText;
    private TextView mainWordingText;
    private TextView subWordingText;
    private ImageView lockIcon;
    private View topLayout;
    private View moreButton;
    /**
     * True for types 2 and 3: the pattern must then be drawn twice, and the two drawings must
     * match before handleAction runs.
     */
    private boolean isConfirmStage = false;
    /**
     * Only picks which "draw again" text showInputAgain shows; it comes from the "first" extra,
     * which setupQuickPass sets and setupSetPassword clears.
     */
    private boolean isFirstSetup = false;
    /** Whether back and the title's back button leave the screen (SetupBuilder.setCancelable). */
    private boolean cancelable = true;

    private LockPatternView patternView;
    /**
     * First drawing kept during the confirm stage; null means the next drawing is treated as a
     * first one. The save methods snapshot this reference before going to a worker thread.
     */
    private List<LockPatternView.Cell> pattern;

    /**
     * Read from the "F_R_S" preference in initViews; initFingerprint does nothing while it is
     * false.
     */
    private Boolean fingerprintEnabled = false;
    /**
     * Set when the pre-P fingerprint reader is started automatically; handleIntent then shows the
     * finger prompt instead of the sub wording.
     */
    private boolean fingerprintVerified = false;

    private FingerprintHelper fingerprintHelper;

    private KeyguardHelper fingerprintCrypto;

    private FragmentActivity hostActivity;

    /**
     * Text that the biometric signature signs on success; built in prepareFingerprintSignature
     * from the public key and sessionKey.
     */
    private String publicKeyInfo;
    /**
     * Created once when the class loads, so every instance in the process uses the same key alias
     * and the same value inside publicKeyInfo.
     */
    private static final String sessionKey = UUID.randomUUID().toString();

    private StepView stepView;

    /**
     * Labels handed to stepView in initViews; the step indicator is made visible only for type 3.
     */
    private String[] stepTitles = {"设置密码", "绑定手机", "完成"};

    /**
     * 手指验证回调
     */
    private FingerprintHelper.FingerprintCallback fingerprintCallback = new FingerprintHelper.FingerprintCallback() {
        @Override
        public void onAuthResult(boolean success) {

        }

        @Override
        public void onError(int errorCode) {
        }

        // A rejected finger in the pre-P flow: swaps in the wrong-finger icon and text, shakes the
        // text and turns it red, leaving the pattern view usable.
        @Override
        public void onHelp(int helpCode) {
            lockIcon.setImageResource(R.mipmap.icon_finger_print_wrong);
            subWordingText.setText(GalleryActionUtils.getStringRes(R.string.soft_lock_finger_wrong));
            shakeView(subWordingText);
            subWordingText.setTextColor(GalleryActionUtils.getColorCompat(R.color.privacy_lock_wrong));
        }

        // Same routing as the biometric success path: set-up modes stay put, type 4 gives the
        // listener a null pattern, and otherwise the user is sent on according to sFrom and this
        // screen closes.
        @Override
        public void onSuccess() {
            // Types 2 and 3 record a new pattern, so a fingerprint match there changes nothing on
            // screen.
            if (type == 2 || type == 3) {
                return;
            }
            // Type 4 without a listener falls through to the sFrom routing below.
            if (type == 4 && verifyListener != null) {
                verifyListener.onSuccess(hostActivity, null);
                return;
            }
            // With any value other than 26 or 53 the screen stays open and nothing else happens.
            switch (sFrom) {
                case 26:
                    PrivacyAlbumActivity.start(GesturePasswordActivity.this);
                    GesturePasswordActivity.this.finish();
                    break;
                case 53:
                    AlbumLockMainActivity.start(GesturePasswordActivity.this);
                    GesturePasswordActivity.this.finish();
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * 手势界面监听
     */
    private LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {
        @Override
        public void onPatternStart() {

        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        }

        @Override
        public void onPatternCleared() {
        }

        // Outside the confirm stage each finished drawing goes straight to handleAction. In the
        // confirm stage the first drawing is stored and the view cleared; the second is compared
        // with it. Example: drawing A then A runs handleAction, while A then B vibrates, shows the
        // mismatch text and drops A, so the next drawing starts a fresh pair.
        @Override
        public void onPatternDetected(List<LockPatternView.Cell> cells) {

            if (isConfirmStage) {
                if (pattern != null) {
                    // List.equals needs the same length and the same order, with elements matched
                    // by Cell.equals, so the same cells traced in another order do not match.
                    if (pattern.equals(cells)) {
                        updateDisplayState(false);
                        handleAction();
                    } else {
                        GalleryActionUtils.vibrate(100);
                        updateDisplayState(true);
                        pattern = null;
                        showDoubleCheckFail();
                    }
                } else {
                    // Copied so the stored drawing does not share the list the view passed in.
                    pattern = cells != null ? new ArrayList<>(cells) : null;
                    patternView.clearPattern();
                    updateDisplayState(false);
                    showInputAgain();
                }
            } else {
                updateDisplayState(false);
                handleAction();
            }
        }
    };

    /**
     * Entry point for callers; from becomes the "from" extra and therefore sFrom in the launched
     * screen.
     */
    public static SetupBuilder newSetupBuilder(Activity activity, int from) {
        return new SetupBuilder(activity, from);
    }


    /**
     * Posts 6 at once when offline; otherwise verifies on the thread pool and posts 1 for OK, 2
     * for FAIL and 3 for any other status, which handleMessage2 turns into success, wrong-pattern
     * or generic failure feedback.
     */
    private void checkPatternRemote() {
        if (!GalleryActionUtils.checkNetwork(hostActivity)) {
            handler.sendEmptyMessage(6);
            return;
        }

        ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
            @Override
            public void run() {
                GesturePasswordHelper.verifyPattern(new GesturePasswordHelper.GestureCallback() {
                    @Override
                    public void onResult(final GesturePasswordHelper.GestureResult result) {
                        Message msg = handler.obtainMessage();
                        if (result.status == GesturePasswordHelper.GestureResultCode.OK) {
                            msg.what = 1;
                            handler.sendMessage(msg);
                        } else if (result.status == GesturePasswordHelper.GestureResultCode.FAIL) {
                            msg.what = 2;
                            handler.sendMessage(msg);
                        } else {
                            msg.what = 3;
                            handler.sendMessage(msg);
                        }
                    }
                }, patternView.getPattern());
            }
        });
    }

    /**
     * Runs on the calling thread with no network check, comparing the encoded current drawing with
     * the stored access key. A match posts 1; a mismatch posts 3, so a wrong pattern here gets the
     * generic failure text without vibration or shake.
     */
    private void checkPatternLocal() {
        if (AccountInfoManager.getInstance().matchesAccessKey(GesturePasswordHelper.encodePattern(patternView.getPattern()))) {
            handler.sendEmptyMessage(1);
        } else {
            handler.sendEmptyMessage(3);
        }
    }


    /**
     * Tells the listener first, while hostActivity is still this screen, then finishes.
     */
    private void cancelAndFinish() {
        if (verifyListener != null) {
            verifyListener.onCancel(hostActivity);
        }
        finish();
    }


    /**
     * Reached only on Android P and later, through prepareFingerprintSignature. The error and
     * failure callbacks just call super, so a failed or cancelled prompt leaves drawing as the way
     * in. Success needs the CryptoObject's signature, which signs publicKeyInfo; a missing
     * signature or a SignatureException shows the finger-wrong toast instead of routing.
     */
    private BiometricPrompt.AuthenticationCallback createBiometricCallback() {
        return new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);

            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                // Without a signature there is nothing to sign, so routing is skipped.
                if (result.getCryptoObject() == null || result.getCryptoObject().getSignature() == null) {
                    ToastUtils.showBottomTipByRes(R.string.finger_wrong_tips, ToastUtils.TipType.TYPE_ORANGE);
                    return;
                }
                try {
                    Signature signature = result.getCryptoObject().getSignature();
                    signature.update(publicKeyInfo.getBytes());
                    Base64.encodeToString(signature.sign(), Base64.URL_SAFE);
                    // Routing mirrors the pre-P fingerprint callback: nothing in set-up types, the
                    // listener for type 4, otherwise by sFrom.
                    if (type == 2 || type == 3) {
                        return;
                    }
                    if (type == 4 && verifyListener != null) {
                        verifyListener.onSuccess(hostActivity, null);
                        return;
                    }
                    switch (sFrom) {
                        case 26:
                            PrivacyAlbumActivity.start(GesturePasswordActivity.this);
                            GesturePasswordActivity.this.finish();
                            break;
                        case 53:
                            AlbumLockMainActivity.start(GesturePasswordActivity.this);
                            GesturePasswordActivity.this.finish();
                            break;
                        default:
                            break;

                    }
                } catch (SignatureException e) {
                    ToastUtils.showBottomTipByRes(R.string.finger_wrong_tips, ToastUtils.TipType.TYPE_ORANGE);
                }

            }
        };
    }

    /**
     * Runs from onCreate and onNewIntent. Takes the listener, reads the extras SetupBuilder.start
     * wrote, sets the mode and fills the texts. Any Throwable is swallowed, so a failure part way
     * leaves the later fields at their previous values.
     */
    private void handleIntent(Intent initIntent) {
        try {
            intent = initIntent;
            // The call empties the pending slot; when the slot is empty, as after a configuration
            // change, the listener returned by onRetainCustomNonConfigurationInstance is used
            // instead.
            verifyListener = SetupBuilder.takePendingListener();
            if (verifyListener == null && getLastCustomNonConfigurationInstance() instanceof VerifyListener) {
                verifyListener = (VerifyListener) getLastCustomNonConfigurationInstance();
            }
            if (intent != null) {
                try {
                    intent.getStringExtra("phone");
                    intent.getStringExtra("sms");
                    type = intent.getIntExtra("type", 0);
                    isFirstSetup = intent.getBooleanExtra("first", false);
                    cancelable = intent.getBooleanExtra("cancelable", true);
                    intent.getBooleanExtra("show_main", false);
                    // Written to the static field, so NavigateListener and PhoneSetupListener see
                    // this value too.
                    sFrom = intent.getIntExtra("from", 26);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only 53 turns the settings screen's special-source flag on; every other source
                // turns it off.
                if (sFrom == 53) {
                    PrivacyAlbumSettingActivity.sSpecialSource = true;
                } else {
                    PrivacyAlbumSettingActivity.sSpecialSource = false;
                }
                // Types 2 and 3 enter the confirm stage, and 3 also swaps the main wording for the
                // step indicator; 0, 4 and unknown values check a single drawing.
                switch (type) {
                    case 0:
                        isConfirmStage = false;
                        mainWordingText.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        isConfirmStage = true;
                        stepView.setVisibility(View.GONE);
                        mainWordingText.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        isConfirmStage = true;
                        mainWordingText.setVisibility(View.GONE);
                        stepView.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        isConfirmStage = false;
                        mainWordingText.setVisibility(View.VISIBLE);
                        break;
                    default:
                        isConfirmStage = false;
                        mainWordingText.setVisibility(View.VISIBLE);
                        break;
                }
                String wording = null;
                try {
                    wording = intent.getStringExtra("title");
                    // setText with null leaves the title empty when the extra is missing.
                    titleText.setText(wording);

                    wording = intent.getStringExtra("main_wording");
                    // A non-empty main wording is shown even when type 3 hid it above.
                    if (!TextUtils.isEmpty(wording)) {
                        mainWordingText.setText(wording);
                        mainWordingText.setVisibility(View.VISIBLE);
                    }

                    wording = intent.getStringExtra("sub_wording");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // An empty or missing sub wording hides the line; otherwise the finger prompt
                // replaces it while fingerprintVerified is set.
                if (TextUtils.isEmpty(wording)) {
                    subWordingText.setVisibility(View.GONE);
                } else {
                    subWordingText.setVisibility(View.VISIBLE);
                    subWordingText.setText(fingerprintVerified ? getString(R.string.password_finger_input) : wording);
                }
                boolean forgetPassword = false;
                try {
                    forgetPassword = intent.getBooleanExtra("forget_password", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The more button, which opens the privacy settings, appears only when
                // "forget_password" is true; SetupBuilder defaults it to true and the set-up modes
                // turn it off.
                moreButton.setVisibility(forgetPassword ? View.VISIBLE : View.GONE);
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Must run before handleIntent, which writes into these views. Sets up the pattern view, the
     * fingerprint helpers and the step indicator, and may start fingerprint authentication through
     * initFingerprint.
     */
    private void initViews() {
        setContentView(R.layout.activity_gesture_password);
        // Context handed to listeners and network checks; always this activity.
        hostActivity = GesturePasswordActivity.this;

        titleText = (TextView) findViewById(R.id.main_title_tv);
        titleText.setTextColor(getResources().getColor(R.color.standard_black));
        mainWordingText = (TextView) findViewById(R.id.tv_gesture_wording_main);
        subWordingText = (TextView) findViewById(R.id.tv_gesture_wording_sub);
        lockIcon = (ImageView) findViewById(R.id.iv_gesture_lock);
        topLayout = findViewById(R.id.rl_gesture_top);

        moreButton = findViewById(R.id.main_title_more);
        moreButton.setOnClickListener(this);
        findViewById(R.id.main_title_back_btn).setOnClickListener(this);

        patternView = (LockPatternView) findViewById(R.id.lpv_lock_pattern_view);
        patternView.setOnPatternListener(patternListener);
        AccountManager.getInstance().isGestureSet();
        ImageView fingerIconView = (ImageView) findViewById(R.id.iv_finger_lock);
        fingerprintHelper = new FingerprintHelper(this);
        fingerprintHelper.setCallback(fingerprintCallback);
        fingerprintCrypto = new KeyguardHelper(this);
        //判断是否支持指纹
        fingerprintHelper.isSupported();

        //判断手指解锁是否开启
        fingerprintEnabled = PrefStore.getInstance().getBoolean("F_R_S", false);
        // Needs fingerprintEnabled, both helpers and lockIcon, all set above.
        initFingerprint();

        stepView = (StepView) findViewById(R.id.sv_set_gesture);
        List<String> pageList = Arrays.asList(stepTitles);
        stepView.setSteps(pageList);
        SetupBuilder setupBuilder = new SetupBuilder(mainWordingText);
    }

    /**
     * Also false on a thread with no Looper, where myLooper returns null.
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Called once a drawing is accepted: at once for types 0 and 4, after a matching second
     * drawing for 2 and 3.
     */
    private void handleAction() {
        switch (type) {
            case 0:
                checkPatternRemote();
                break;
            case 2:
                setPatternRemote();
                break;
            case 3:
                checkPhoneThenSave();
                break;
            case 4:
                checkPatternLocal();
                break;
            default:
                break;
        }
    }


    /**
     * Type 2 save. Posts 6 when offline, otherwise sends the snapshot on the thread pool. Success
     * needs status OK with a Boolean true value: it stores the encoded pattern as the local access
     * key, reports, and on the UI thread gives the pattern to the listener, or finishes if there
     * is none. Anything else posts 5.
     */
    private void setPatternRemote() {
        if (!GalleryActionUtils.checkNetwork(hostActivity)) {
            handler.sendEmptyMessage(6);
            return;
        }

        // Taken now on the UI thread; the worker and its callback both use this reference, not the
        // field.
        final List<LockPatternView.Cell> savedPattern = pattern;
        ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
            @Override
            public void run() {
                GesturePasswordHelper.setPattern(new GesturePasswordHelper.GestureCallback() {
                    @Override
                    public void onResult(final GesturePasswordHelper.GestureResult result) {
                        Message msg = handler.obtainMessage();
                        if (result.status == GesturePasswordHelper.GestureResultCode.OK && result.value instanceof Boolean && (Boolean) result.value) {
                            AccountInfoManager.getInstance().setAccessKey(GesturePasswordHelper.encodePattern(savedPattern));
                            ReportFacade.addItem(81061);
                            // The success path bypasses handler, so handleMessage2 does not see
                            // it.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (verifyListener != null) {
                                        verifyListener.onSuccess(hostActivity, savedPattern);
                                    } else {
                                        finish();
                                    }
                                }
                            });
                        } else {
                            msg.what = 5;
                            handler.sendMessage(msg);
                        }
                    }
                }, savedPattern);
            }
        });
    }

    /**
     * Type 3 save. Offline posts 6. Without a bound phone it first opens the phone number screen:
     * verifying there saves the pattern, backing out finishes this screen. With a bound phone it
     * saves at once.
     */
    private void checkPhoneThenSave() {
        if (!GalleryActionUtils.checkNetwork(hostActivity)) {
            handler.sendEmptyMessage(6);
            return;
        }
        if (!com.tencent.gallerymanager.accountsecurity.MobilePhoneHelper.isPhoneBound()) {
            PhoneNumberActivity.Launcher launcher = PhoneNumberActivity.builder(hostActivity);
            launcher.setCallback(new PhoneNumberActivity.Callback2() {
                @Override
                public void onCancel(Activity activity) {
                    finish();
                }

                @Override
                public void onPhoneVerified(Activity activity, String phone, String smsCode) {
                    savePatternRemote();
                    ReportFacade.addItem(81380);
                }
            });
            launcher.launch();
            ReportFacade.addItem(81379);
        } else {
            savePatternRemote();
        }
    }

    /**
     * Save used by checkPhoneThenSave, with the same success and failure handling as
     * setPatternRemote, but without its own network check and without a report on success.
     */
    private void savePatternRemote() {
        final List<LockPatternView.Cell> savedPattern = pattern;
        ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
            @Override
            public void run() {
                GesturePasswordHelper.setPattern(new GesturePasswordHelper.GestureCallback() {
                    @Override
                    public void onResult(final GesturePasswordHelper.GestureResult result) {
                        Message msg = handler.obtainMessage();
                        if (result.status == GesturePasswordHelper.GestureResultCode.OK && result.value instanceof Boolean && (Boolean) result.value) {
                            AccountInfoManager.getInstance().setAccessKey(GesturePasswordHelper.encodePattern(savedPattern));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (verifyListener != null) {
                                        verifyListener.onSuccess(hostActivity, savedPattern);
                                    } else {
                                        finish();
                                    }
                                }
                            });
                        } else {
                            msg.what = 5;
                            handler.sendMessage(msg);
                        }
                    }
                }, savedPattern);
            }
        });
    }

    /**
     * 手势校验错误抖动提示
     *
     * @param view view
     */
    private void shakeView(View view) {
        // Moves up to 20 px right and back; CycleInterpolator(6) makes six back-and-forth cycles
        // within the 500 ms.
        TranslateAnimation animation = new TranslateAnimation(0, 20, 0, 0);
        animation.setInterpolator(new CycleInterpolator(6));
        animation.setDuration(500);
        view.startAnimation(animation);
    }

    /**
     * Builds the system prompt on this activity and runs its callbacks on the main-thread
     * executor. A negative button text is set because BiometricPrompt requires one when device
     * credentials are not allowed. With a null signature no prompt is shown.
     */
    private void showBiometricPrompt(Signature signature) {

        BiometricPrompt.AuthenticationCallback biometricCallback = createBiometricCallback();
        BiometricPrompt biometricPrompt = new BiometricPrompt(this, BiometricHelper.getMainThreadExecutor(), biometricCallback);

        // 展示生物识别弹框
        String tips = getString(R.string.finger_bio_verify_tips);
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.please_verfiy_finger_print))
                .setDescription(tips)
                .setNegativeButtonText(getString(R.string.cancel))
                .build();

        if (signature != null) {
            biometricPrompt.authenticate(promptInfo, new BiometricPrompt.CryptoObject(signature));
        }
    }

    /**
     * Shown after the second drawing differs from the first; the colour and icon come from the
     * updateDisplayState call made just before.
     */
    private void showDoubleCheckFail() {
        subWordingText.setText(getString(R.string.double_check_fail));
        shakeView(subWordingText);
    }

    /**
     * Shown after the first drawing in the confirm stage; the wording differs for a first-time
     * setup.
     */
    private void showInputAgain() {
        subWordingText.setText(isFirstSetup ? R.string.please_input_gesture_again : R.string.please_input_new_gesture_again);
    }

    /**
     * Stops unless the "F_R_S" preference is on and the helper reports support. On P and later it
     * prepares a signature and shows BiometricPrompt; below P it needs enrolled fingerprints and,
     * when "S_F_D" is true (its default), sets fingerprintVerified, shows the right-finger icon
     * and starts the reader.
     */
    private void initFingerprint() {
        Boolean isFingerprintEnabled = fingerprintHelper.isSupported();
        if (!fingerprintEnabled) {
            return;
        }
        if (!isFingerprintEnabled) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            prepareFingerprintSignature();
        } else {
            if (!fingerprintHelper.hasEnrolledFingerprints()) {
                return;
            }
            boolean autoStart = PrefStore.getInstance().getBoolean("S_F_D", true);
            if (autoStart) {
                fingerprintVerified = true;
                lockIcon.setImageResource(R.mipmap.icon_finger_print_right);
                startFingerprint(this);
            }
        }
    }

    /**
     * Creates a key pair under the sessionKey alias and a Signature for it, then prompts. Any
     * exception on the way returns quietly, leaving only the pattern route.
     */
    private void prepareFingerprintSignature() {
        if (!BiometricHelper.isBiometricAvailable(this)) {
            return;
        }
        Signature signature;
        try {
            String keyName = sessionKey;
            KeyPair keyPair = BiometricHelper.generateKey(keyName, true);
            // Three parts joined by colons: the URL-safe base64 public key, sessionKey, then a
            // fixed number.
            publicKeyInfo = Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.URL_SAFE) + ":" + sessionKey + ":" + 12345;
            signature = BiometricHelper.getSignature(keyName);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        showBiometricPrompt(signature);
    }

    /**
     * true shows the error look and clears the drawing after 500 ms; false shows the correct look
     * and keeps the drawing on screen.
     */
    private void updateDisplayState(boolean interact) {
        subWordingText.setTextColor(GalleryActionUtils.getColorCompat(interact ?
                R.color.privacy_lock_wrong : R.color.privacy_lock_right));
        lockIcon.setImageResource(interact ? R.mipmap.title_icon_lock_red : R.mipmap.title_icon_lock_pre);
        patternView.setDisplayMode(interact ? LockPatternView.DisplayMode.Wrong : LockPatternView.DisplayMode.Correct);
        if (interact) {
            // Posted on handler, so onDestroy's removeCallbacksAndMessages drops a clear that has
            // not yet run.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    patternView.clearPattern();
                }
            }, 500L);
        }
    }

    /**
     * Renders codes posted to handler: 1 verified, 2 wrong pattern, 3 check failed, 4 set, 5 save
     * failed, 6 offline. Codes 1 and 4 use the correct look and the rest the error look; only 2
     * vibrates and shakes.
     */
    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            case 1:
                // With no listener a passing check is shown with the error look and the retry
                // text; with one, the listener gets the current drawing.
                if (verifyListener == null) {
                    updateDisplayState(true);
                    subWordingText.setText(getString(R.string.verification_fail_retry));
                } else {
                    subWordingText.setText(getString(R.string.gesture_ok));
                    updateDisplayState(false);
                    verifyListener.onSuccess(hostActivity, patternView.getPattern());
                }
                break;
            case 2:
                subWordingText.setText(getString(R.string.gesture_wrong));
                GalleryActionUtils.vibrate(100);
                shakeView(subWordingText);
                updateDisplayState(true);
                break;
            case 3:
                updateDisplayState(true);
                subWordingText.setText(getString(R.string.verification_fail));
                break;
            case 4:
                updateDisplayState(false);
                subWordingText.setText(getString(R.string.set_ok));

                break;
            case 5:
                updateDisplayState(true);
                subWordingText.setText(getString(R.string.set_fail));
                break;
            case 6:
                updateDisplayState(true);
                subWordingText.setText(getString(R.string.no_network));
                break;
        }
    }

    /**
     * Pre-P reader start. No hardware: nothing happens. No enrolled fingerprints: the system
     * settings open instead. Otherwise authentication starts unless it is already running, so
     * repeated calls do not restart it.
     */
    public void startFingerprint(Context context) {
        if (!fingerprintHelper.isHardwareDetected()) {
            return;
        }
        if (!fingerprintHelper.hasEnrolledFingerprints()) {
            SettingsLauncher.openSettings(context);
            return;
        }

        if (!fingerprintHelper.isAuthenticating()) {
            fingerprintHelper.startAuthentication();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * When not cancelable, back does nothing at all, since super is not called.
     */
    @Override
    public void onBackPressed() {
        if (cancelable) {
            cancelAndFinish();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_title_back_btn:
                if (cancelable) {
                    cancelAndFinish();
                }
                break;
            case R.id.main_title_more:
                // The string tells the settings screen where it was opened from.
                PrivacyAlbumSettingActivity.start(this, "gesture_password_activity");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views first: handleIntent writes into them and reads fingerprintVerified, which
        // initViews may set.
        initViews();
        handleIntent(getIntent());
    }

    /**
     * Drops queued messages and delayed clears so none run after destruction, and releases both
     * fingerprint helpers.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (fingerprintHelper != null) {
            fingerprintHelper.release();
            fingerprintHelper = null;
        }
        if (fingerprintCrypto != null) {
            fingerprintCrypto.release();
            fingerprintCrypto = null;
        }
        fingerprintCallback = null;
    }

    /**
     * Keeps the listener across a configuration change, because the first handleIntent already
     * emptied the static pending slot.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return verifyListener;
    }

    /**
     * Reapplies the new intent's extras to the running screen, including sFrom and the listener
     * from the pending slot.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * The pre-P helper is released and nulled here, which is why onDestroy checks it for null.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (fingerprintHelper != null) {
            fingerprintHelper.release();
            fingerprintHelper = null;
        }
    }

    /**
     * Both callbacks are no-ops by default, so subclasses override only what they need. Most
     * callers override them under the names onVerified and onCancel3, which they hand on to.
     */
    public static class VerifyListener {
        /**
         * Forwards to onCancel3; a subclass that overrides onCancel without calling super skips
         * onCancel3.
         */
        public void onCancel(FragmentActivity hostActivity) {
            onCancel3(hostActivity);
        }

        /**
         * Forwards the same pattern to onVerified; it is null when a fingerprint passes in type 4.
         */
        public void onSuccess(FragmentActivity hostActivity, List<LockPatternView.Cell> patcode) {
            onVerified(hostActivity, patcode);
        }

        public void onVerified(FragmentActivity hostActivity, List<LockPatternView.Cell> pattern) {
        }

        public void onCancel3(FragmentActivity hostActivity) {
        }
    }

    /**
     * Once the phone is verified, starts a type 2 set-password flow carrying the phone and code,
     * with sFrom as the source and NavigateListener as listener, then closes the phone screen.
     * Cancel does nothing.
     */
    public static class PhoneSetupListener extends PhoneNumberActivity.Callback2 {
        @Override
        public void onCancel(Activity activity) {
        }

        @Override
        public void onPhoneVerified(Activity hostActivity, String phone, String code) {
            SetupBuilder setupBuilder = newSetupBuilder(hostActivity, sFrom);
            setupBuilder.setupSetPassword(new NavigateListener(), phone, code);
            setupBuilder.start();
            hostActivity.finish();
        }
    }

    /**
     * Collects the screen's texts and mode, which start writes into intent extras; the listener
     * travels separately through the static sPendingListener. Each setup method overwrites the
     * mode, titles and listener set before it, so the last one called wins.
     */
    public static class SetupBuilder {
        /**
         * One slot for the whole process: the next GesturePasswordActivity to run handleIntent
         * takes it.
         */
        private static VerifyListener sPendingListener;
        private Activity activity;
        private String title = "";
        private String mainWording = "";
        private String subWording = "";

        private String phone = "";
        private String sms = "";
        private boolean forgetPassword = true;
        private boolean firstSetup = false;
        private boolean newTaskFlag = false;
        private boolean keepTask = false;
        private boolean showMain = false;
        private boolean cancelable = true;

        private int type = 0;

        private int from;

        /**
         * Held weakly so the builder does not keep the view alive; only the TextView constructor
         * sets it.
         */
        private WeakReference<TextView> tipView;

        /**
         * Returns and clears in one step, so a listener reaches at most one screen.
         */
        static VerifyListener takePendingListener() {
            VerifyListener listener = sPendingListener;
            sPendingListener = null;
            return listener;
        }

        /**
         * Does nothing when no view was given or it has been collected.
         */
        private void hideTip() {
            if (tipView != null && tipView.get() != null) {
                tipView.get().setVisibility(View.GONE);
            }
        }

        /**
         * Type 4: a local check against the stored access key, titled for stopping protection.
         */
        public SetupBuilder asStopProtect(VerifyListener verifyListener) {
            setTitle2(GalleryActionUtils.getStringRes(R.string.soft_lock_menu_stop_protect));
            setSubWording(GalleryActionUtils.getStringRes(R.string.str_password_tip));
            this.type = 4;
            sPendingListener = verifyListener;
            return this;
        }

        /**
         * setupCheckFirst with a DefaultVerifyListener, which routes by this builder's from once
         * the check passes.
         */
        public SetupBuilder withDefaultListener() {
            setupCheckFirst(new DefaultVerifyListener());
            return this;
        }

        /**
         * Type 0: a remote check of one drawing.
         */
        public SetupBuilder setupCheckFirst(VerifyListener verifyListener) {
            setTitle2(GalleryActionUtils.getStringRes(R.string.check_gesture_first));
            setSubWording(GalleryActionUtils.getStringRes(R.string.str_password_tip));
            this.type = 0;
            sPendingListener = verifyListener;
            return this;
        }

        /**
         * Flags: newTaskFlag uses SINGLE_TOP, so an instance already on top gets onNewIntent;
         * otherwise CLEAR_TOP, unless keepTask asks for no flag. Launch errors are only printed,
         * and activity is cleared in finally whether or not the launch threw.
         */
        public void start() {
            Intent intent = new Intent();
            intent.putExtra("title", title);
            intent.putExtra("main_wording", mainWording);
            intent.putExtra("sub_wording", subWording);
            intent.putExtra("forget_password", forgetPassword);
            intent.putExtra("type", type);
            intent.putExtra("phone", phone);
            intent.putExtra("sms", sms);
            intent.putExtra("first", firstSetup);
            intent.putExtra("show_main", showMain);
            intent.putExtra("from", from);
            intent.putExtra("cancelable", cancelable);
            intent.setClass(activity, GesturePasswordActivity.class);
            try {
                if (newTaskFlag) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                } else if (!keepTask) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                activity = null;
            }
        }

        /**
         * Whether the user may leave the screen by back (the listener hears onCancel); true unless
         * set otherwise.
         */
        public SetupBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * With keep set and newTaskFlag off, start adds no flag.
         */
        public SetupBuilder setKeepTask(boolean keep) {
            keepTask = keep;
            return this;
        }

        /**
         * Type 2 carrying the phone and code; hides the more button and is not treated as a first
         * setup.
         */
        public SetupBuilder setupSetPassword(VerifyListener verifyListener, String phone, String sms) {
            setTitle2(GalleryActionUtils.getStringRes(R.string.set_privacy_password));
            setSubWording(GalleryActionUtils.getStringRes(R.string.new_gesture));
            sPendingListener = verifyListener;
            setForgetPassword(false);
            this.type = 2;
            this.phone = phone;
            this.sms = sms;
            this.firstSetup = false;
            return this;
        }

        /**
         * Type 3 marked as a first setup, with the more button hidden. Hides tipView, going
         * through the activity's UI thread when called off the main thread, which needs a
         * BaseFragmentTintBarActivity; then reports whether a gesture already exists.
         */
        public SetupBuilder setupQuickPass(VerifyListener quickPassListener) {
            setTitle2(GalleryActionUtils.getStringRes(R.string.set_privacy_password));
            setSubWording(GalleryActionUtils.getStringRes(R.string.please_set_quick_pass));
            setForgetPassword(false);
            if (!isMainThread()) {
                if (activity != null && activity instanceof BaseFragmentTintBarActivity) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideTip();
                        }
                    });
                }
            } else if (this.tipView != null && this.tipView.get() != null) {
                this.tipView.get().setVisibility(View.GONE);
            }

            sPendingListener = quickPassListener;
            this.type = 3;
            this.firstSetup = true;

            if (AccountManager.getInstance().isGestureSet()) {
                ReportFacade.addItem(81050);
            } else {
                ReportFacade.addItem(81048);
            }
            return this;
        }

        public SetupBuilder setForgetPassword(boolean forgetPassword) {
            this.forgetPassword = forgetPassword;
            return this;
        }

        public SetupBuilder setShowMain(boolean showMain) {
            this.showMain = showMain;
            return this;
        }

        public SetupBuilder setSubWording(String wording) {
            subWording = wording;
            return this;
        }

        public SetupBuilder setTitle2(String title) {
            this.title = title;
            return this;
        }

        /**
         * activity is the launch context, dropped again by start.
         */
        private SetupBuilder(Activity activity, int from) {
            this.activity = activity;
            this.from = from;
        }

        /**
         * Sets only tipView; activity and from keep their defaults.
         */
        private SetupBuilder(TextView tipView) {
            this.tipView = new WeakReference<>(tipView);
        }

        /**
         * Inner class, so type and from are read from the builder when the callback runs. onCancel
         * is overridden empty, so onCancel3 is not called.
         */
        private class DefaultVerifyListener extends VerifyListener {

            @Override
            public void onCancel(FragmentActivity hostActivity) {
            }

            @Override
            public void onSuccess(FragmentActivity hostActivity, List<LockPatternView.Cell> patcode) {
                if (AccountManager.getInstance().isGestureSet()) {
                    ReportFacade.addItem(81051);
                } else {
                    ReportFacade.addItem(81049);
                }
                // For a type 3 setup with no bound phone and the "H_B_P_N" preference false, opens
                // the phone number screen and returns, skipping the routing below.
                if (type == 3 && !com.tencent.gallerymanager.accountsecurity.MobilePhoneHelper.isPhoneBound()) {
                    boolean hasBound = PrefStore.getInstance().getBoolean("H_B_P_N", false);
                    if (!hasBound) {
                        PhoneNumberActivity.Launcher launcher = PhoneNumberActivity.builder(hostActivity);
                        launcher.setCallback(new PhoneNumberActivity.Callback2() {
                            @Override
                            public void onPhoneVerified(Activity hostActivity, String phone, String code) {
                                super.onPhoneVerified(hostActivity, phone, code);
                            }
                        });
                        launcher.launch();
                        return;
                    }
                }

                // The host is finished only for 26 and 53; other sources leave it open.
                switch (from) {
                    case 26:
                        PrivacyAlbumActivity.start(hostActivity);
                        hostActivity.finish();
                        break;
                    case 53:
                        AlbumLockMainActivity.start(hostActivity);
                        hostActivity.finish();
                        break;
                    default:
                        break;

                }

            }
        }
    }

    /**
     * Routes by sFrom, reports, and always finishes the host, even when sFrom matched no case.
     */
    public static class NavigateListener extends VerifyListener {
        @Override
        public void onCancel(FragmentActivity hostActivity) {
            // Ends in VerifyListener's no-op onCancel3.
            super.onCancel(hostActivity);
        }

        @Override
        public void onSuccess(FragmentActivity hostActivity, List<LockPatternView.Cell> patcode) {
            switch (sFrom) {
                case 26:
                    PrivacyAlbumActivity.start(hostActivity);
                    break;
                case 53:
                    AlbumLockMainActivity.start(hostActivity);
                    break;
                default:
                    break;
            }
            ReportFacade.addItem(81310);
            ReportFacade.addItem(81391);
            hostActivity.finish();
        }
    }
}
