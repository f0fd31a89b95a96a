/*
 * Shows a gesture-pattern lock screen over a locked app and lifts the lock when the drawn pattern
 * matches the account's stored access key, or when a fingerprint or biometric check succeeds.
 * onCreate either sets up the views, a diagnostic log and fingerprint login, or ends the album
 * lock and closes when the decoded access key is empty and the intent does not force the screen.
 * onResume reads the locked app from the intent, switches to mode 2 and shows the app's name and
 * icon, plus a blurred background built on a pool thread and applied through handler message 2.
 * Pattern attempts go through checkPattern and biometric ones through the prompt callbacks, and
 * both end in finishUnlock, which clears or removes the lock according to mode and forceFinish. A
 * pop-up menu offers flows to stop protection, reset a forgotten gesture by phone and change the
 * gesture.
 */
package com.tencent.gallerymanager.monitor.albumlock.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.FragmentActivity;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.albumlock.AlbumLockManager;
import com.tencent.gallerymanager.applock.guard.ActivityLockHelper;
import com.tencent.gallerymanager.monitor.albumlock.model.AppInfo;
import com.tencent.gallerymanager.monitor.albumlock.ui.guide.BitmapCache;
import com.tencent.gallerymanager.monitor.albumlock.ui.model.LockAppInfo;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.privacygesture.ui.GesturePasswordLockActivity;
import com.tencent.gallerymanager.privacygesture.ui.LockPatternView;
import com.tencent.gallerymanager.privacygesture.ui.PhoneNumberLockActivity;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.biometric.BiometricHelper;
import com.tencent.gallerymanager.biometric.FingerprintHelper;
import com.tencent.gallerymanager.biometric.KeyguardHelper;
import com.tencent.gallerymanager.biometric.SettingsLauncher;
import com.tencent.gallerymanager.accountsecurity.GesturePasswordHelper;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ImageUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.security.Signature;
import java.security.SignatureException;
import java.util.List;
import java.util.UUID;

public class AlbumLockPasswordActivity extends BaseFragmentTintBarActivity
        implements View.OnClickListener {
    private static final String TAG = AlbumLockPasswordActivity.class.getName();

    // 1: 解锁后关闭保护 2: 锁具体应用
    private int mode;
    private LockPatternView patternView;
    private View coverView;
    private ImageView appIconView;
    private TextView appNameView;
    private View topBar;
    /**
     * Becomes true after the first wrong pattern and stays true; goHome sends the failure reports
     * only when it is set.
     */
    private boolean failed = false;
    /**
     * True when the intent extra "type" is 1. It lets onCreate go ahead without an access key, and
     * it makes a mode-2 unlock just finish, leaving the app's lock entry in place.
     */
    private boolean forceFinish = false;
    private PopupWindow menuPopup;
    /**
     * Incremented once per checkPattern call, and reported both by goHome and by a mode-2 unlock.
     */
    private int attemptCount = 0;
    /**
     * Diagnostic text built from ';'-separated entries: "A:" account, "L:" and "N:" presence
     * flags, "P:" backup name, then "count:size;" for each pattern. The size is appended before
     * checkPattern increments the count, so a 4-cell first attempt logs "0:4;".
     */
    private StringBuilder logBuilder = new StringBuilder();

    /**
     * Static, so every instance in the process shares one random UUID, which is used as the alias
     * of the biometric key pair.
     */
    private static final String sessionId = UUID.randomUUID().toString();
    private Activity activity;
    /**
     * Set by authenticateWithSignature to "<URL-safe Base64 public key>:<alias>:<challenge>"; the
     * success callback signs these bytes.
     */
    private String encodedKey;
    private FingerprintHelper fingerprintManager;
    private ImageView fingerprintIcon;

    /**
     * Written by loadBackgroundTask on a pool thread and read in handleMessage2 once message 2
     * arrives.
     */
    Bitmap background;
    private View bgView;
    private LockAppInfo lockedApp;

    /**
     * Runs from onResume whenever an "app" extra is present, so it repeats on every resume. Each
     * run reloads the locked app, shows the name, icon and cover, resubmits the background task
     * and resets the pattern.
     */
    private void initPatternView() {
        patternView.setVisibility(View.GONE);
        patternView = (LockPatternView) findViewById(R.id.password_lock_pattern_view);
        patternView.setVisibility(View.VISIBLE);

        // The cast sits in a try block so that a wrongly typed extra cannot crash the screen; in
        // that case lockedApp keeps its earlier value, which is null on the first pass.
        try {
            //尝试获取lock的信息
            lockedApp = (LockAppInfo) getIntent().getSerializableExtra("app");
        } catch (Exception e) {

        }
        appNameView.setVisibility(View.VISIBLE);
        appIconView.setVisibility(View.VISIBLE);
        coverView.setVisibility(View.VISIBLE);
        if (null != lockedApp) {
            appNameView.setText(lockedApp.name);
            appNameView.setTextColor(Color.WHITE);
            appIconView.setImageDrawable(lockedApp.getIcon());
            // The app's own package and other packages are counted under separate report items.
            if ("com.tencent.gallerymanager".equals(lockedApp.packageName)) {
                ReportFacade.addItem(81284);
            } else {
                ReportFacade.addItem(81282);
            }
        }

        // The blur work stays off the UI thread; its result comes back through handler message 2.
        ThreadPoolManager.getInstance().submitLegacyCommon(this.loadBackgroundTask);

        patternView.setOnPatternListener(patternListener);
        patternView.reset();
    }

    /**
     * Builds a screen-sized, blurred background from the locked app's icon and caches it in the
     * shared BitmapCache under the package name, so later locks of the same app skip the crop and
     * blur. It reads lockedApp, so it depends on initPatternView having set it first.
     */
    private Runnable loadBackgroundTask = new Runnable() {

        @Override
        public void run() {

            String packageName = lockedApp.packageName;
            int deviceWidth = getWindowManager().getDefaultDisplay().getWidth();
            int deviceHeight = getWindowManager().getDefaultDisplay().getHeight();

            if (BitmapCache.getInstance(AlbumLockPasswordActivity.this.getApplication())
                    .bitmapCache
                    .get(packageName)
                    == null) {
                // getIcon() must return a BitmapDrawable for this cast. The bitmap is cropped to
                // the display size and then blurred with radius 20.
                Bitmap correctSize =
                        ImageUtils.cropRegion(
                                ((BitmapDrawable) lockedApp.getIcon()).getBitmap(),
                                deviceWidth,
                                deviceHeight);
                background = ImageUtils.fastBlur(correctSize, 20, true);
                BitmapCache.getInstance(AlbumLockPasswordActivity.this.getApplication())
                        .bitmapCache
                        .put(packageName, background);

            } else {
                background =
                        BitmapCache.getInstance(AlbumLockPasswordActivity.this.getApplication())
                                .bitmapCache
                                .get(packageName);
                String showBG = "get Bg from Cache:  " + packageName;
                String showRemainBG =
                        "remains num:"
                                + Integer.toString(
                                BitmapCache.getInstance(AlbumLockPasswordActivity.this.getApplication())
                                        .getCacheSize());
            }

            // Message 2 makes handleMessage2 apply the bitmap on the handler's thread, not on this
            // pool thread.
            Message msg = new Message();
            msg.what = 2;
            AlbumLockPasswordActivity.this.handler.sendMessage(msg);
        }
    };

    /**
     * Only a finished pattern matters: it is logged by size and encoded to a string, which
     * checkPattern compares with the access key.
     */
    private LockPatternView.OnPatternListener patternListener =
            new LockPatternView.OnPatternListener() {
                @Override
                public void onPatternStart() {
                }

                @Override
                public void onPatternCleared() {
                }

                @Override
                public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

                }

                @Override
                public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                    logBuilder
                            .append(attemptCount)
                            .append(":")
                            .append(pattern.size())
                            .append(";");
                    checkPattern(GesturePasswordHelper.encodePattern(pattern));
                }
            };

    /**
     * Used by the path for versions before P. onSuccess runs the same finishUnlock as a correct
     * pattern; a help code switches to the wrong-finger icon and shows the wrong-password toast.
     */
    private FingerprintHelper.FingerprintCallback fingerprintCallback =
            new FingerprintHelper.FingerprintCallback() {
                @Override
                public void onAuthResult(boolean success) {
                }

                @Override
                public void onError(int code) {
                }

                @Override
                public void onSuccess() {
                    finishUnlock();
                }

                @Override
                public void onHelp(int code) {
                    fingerprintIcon.setImageResource(R.mipmap.icon_finger_print_wrong);
                    ToastUtils.showCustomToast(getResources().getString(R.string.soft_lock_password_wrong), 0);
                }
            };

    /////////////////// 生物认证
    private void showBiometricPrompt(Signature signature) {
        // The callback runs on the main-thread executor. Wrapping the Signature in a CryptoObject
        // lets the prompt hand the same Signature back, ready to sign, on success.
        BiometricPrompt.AuthenticationCallback callback = createAuthCallback();
        BiometricPrompt biometricPrompt =
                new BiometricPrompt(this, BiometricHelper.getMainThreadExecutor(), callback);

        // The androidx PromptInfo builder requires negative button text when device credentials
        // are not allowed, so the cancel label is needed.
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.please_verfiy_finger_print))
                .setDescription(getString(R.string.finger_bio_verify_tips))
                .setNegativeButtonText(getString(R.string.cancel))
                .build();

        // When no Signature could be made, no prompt is shown and pattern entry is the only way
        // in.
        if (signature != null) {
            biometricPrompt.authenticate(promptInfo, new BiometricPrompt.CryptoObject(signature));
        }
    }

    /**
     * Does nothing unless the preference "F_R_S" is true. On Android P and later it uses
     * BiometricPrompt with a signing key; on earlier versions it shows the fingerprint icon and
     * starts FingerprintHelper, but only when fingerprints are enrolled.
     */
    private void tryFingerprintLogin() {
        boolean openFinger = PrefStore.getInstance().getBoolean("F_R_S", false);

        if (!openFinger) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            authenticateWithSignature();
        } else {
            // 有指纹录入
            if (fingerprintManager.hasEnrolledFingerprints()) {
                fingerprintIcon.setVisibility(View.VISIBLE);
                fingerprintIcon.setImageResource(R.mipmap.icon_finger_print_right);
                tryFingerprint(AlbumLockPasswordActivity.this);
            }
        }
    }


    /**
     * Creates a key pair under the sessionId alias, records the public key, alias and challenge in
     * encodedKey, and fetches a Signature for that alias. Any exception returns quietly, with no
     * prompt shown.
     */
    private void authenticateWithSignature() {
        if (BiometricHelper.isBiometricAvailable(this)) {
            Signature signature;
            try {

                String keyName = sessionId;
                String challenge = "12345";

                // This local shadows the field, so the explicit this.encodedKey assignment below
                // is what makes the value visible to the success callback.
                String encodedKey =
                        Base64.encodeToString(
                                BiometricHelper.generateKey(keyName, true).getPublic().getEncoded(),
                                Base64.URL_SAFE);
                encodedKey = encodedKey + ":" + keyName + ":" + challenge;
                this.encodedKey = encodedKey;

                signature = BiometricHelper.getSignature(keyName);

            } catch (Exception e) {
                return;
            }
            showBiometricPrompt(signature);
        }
    }

    ///////////////////

    protected void initViews() {
        // Must run before any view field is used; onCreate calls it only on the path that keeps
        // the activity open.
        setContentView(R.layout.activity_softwarelock_password);
        patternView = (LockPatternView) findViewById(R.id.password_lock_pattern_view);
        appIconView = (ImageView) findViewById(R.id.app_icon);
        appNameView = (TextView) findViewById(R.id.soft_lock_app_name);
        topBar = findViewById(R.id.rl_topbar);
        bgView = findViewById(R.id.password_bg);
        coverView = findViewById(R.id.gray_cover);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_more).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The top-bar back button sends the user to the launcher, not back into the locked app.
        switch (v.getId()) {
            case R.id.iv_back:
                goHome();
                break;
            case R.id.iv_more:
                showMoreMenu(v);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent intent = getIntent();
            try {
                // A "type" of 1 marks a forced screen, which can open without an access key.
                if (intent.getIntExtra("type", 0) == 1) {
                    forceFinish = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The lock screen continues only when forced or when an access key exists. Otherwise
            // the failure is reported, AlbumLockManager ends the album lock, and the activity
            // finishes.
            if (forceFinish || !TextUtils.isEmpty(AccountInfoManager.getInstance().getAccessKeyDecoded())) {


                activity = (Activity) this;
                AccountInfoManager account = AccountInfoManager.getInstance();
                String accountString = account.getLoginAccount();
                logBuilder
                        .append("A:")
                        .append(accountString)
                        .append(";")
                        .append("L:")
                        .append(hasValue(account.getAccessKeyDecoded()))
                        .append(";")
                        .append("P:")
                        .append(account.getBackupName())
                        .append(";");

                initViews();
                ReportFacade.addItem(81280);
                // The password MD5 is read on a pool thread; the append is posted back through
                // handler so that logBuilder is not written from the pool thread.
                ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
                    @Override
                    public void run() {
                        final String nativeKey = GesturePasswordHelper.getPasswordMd5();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                logBuilder.append("N:").append(hasValue(nativeKey)).append(";");
                            }
                        });
                    }
                });

                // With no login account, the WeChat- and QQ-related account fields and token
                // presence are reported instead.
                if (TextUtils.isEmpty(accountString)) {
                    ReportFacade.addParamValues(
                            80154,
                            ReportKeys.buildVersionedKey(
                                    22,
                                    3,
                                    "wx:"
                                            + account.getEncUin()
                                            + ";wxKey:"
                                            + hasValue(account.getTouchSetUp())
                                            + ";qq:"
                                            + account.getQqAccount()
                                            + ";qqKey:"
                                            + hasValue(account.getQqToken())
                                            + ";"));
                }
                // 设置顶部栏透明
                setStatusBarTransparent(topBar);
                // The helper and its callback must exist before tryFingerprintLogin, because the
                // pre-P path calls hasEnrolledFingerprints on it.
                fingerprintManager = new FingerprintHelper(this);
                fingerprintManager.setCallback(this.fingerprintCallback);
                KeyguardHelper keyguardHelper = new KeyguardHelper(this);
                fingerprintIcon = (ImageView) findViewById(R.id.iv_finger_lock);
                tryFingerprintLogin();
            } else {
                BeaconReporter.reportCommonResult(
                        "AlbumLockFail", "no ges", 0, AccountInfoManager.getInstance().getLoginAccount());
                ReportFacade.addParamValues(
                        80154,
                        ReportKeys.buildVersionedKey(
                                22,
                                0,
                                AccountInfoManager.getInstance().getLoginAccount()));
                AlbumLockManager.getInstance().finishAlbumLock();
                finish();
            }
    }

    /**
     * On supported hardware with no enrolled fingerprint, it opens the system settings instead.
     * Otherwise it starts authentication only if none is running, so repeated calls do not start a
     * second session. On unsupported hardware it does nothing.
     */
    public void tryFingerprint(Context context) {
        if (fingerprintManager.isSupported()) {
            if (!fingerprintManager.hasEnrolledFingerprints()) {
                SettingsLauncher.openSettings(context);
                return;
            }

            if (!fingerprintManager.isAuthenticating()) {
                fingerprintManager.startAuthentication();
            }
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        int what = msg.what;
        switch (what) {
            // Sent 500 ms after a wrong pattern, so the Wrong display stays visible briefly before
            // the grid clears.
            case 1:
                patternView.reset();
                break;
            case 2:
                // The drawable is applied only when both the view and the bitmap exist.
                if (bgView != null && background != null)
                    bgView.setBackgroundDrawable(new BitmapDrawable(background));
                bgView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 3 removes the locked app's entry and closes; code 4 runs the same path as
        // stopping protection. Any other code is ignored.
        if (resultCode == 3) {
            AppInfo appInfo = new AppInfo();
            appInfo.setPackageName(lockedApp.packageName);
            AlbumLockManager.getInstance().removeAppInfo(appInfo);
            finish();
        } else if (resultCode == 4) {
            onLockCleared();
        }
    }

    @Override
    protected void onDestroy() {
        // Released and nulled here so that the released helper cannot be used again by this
        // instance.
        if (fingerprintManager != null) {
            fingerprintManager.release();
            fingerprintManager = null;
        }
        super.onDestroy();
        // 设置立即回传
        ReportFacade.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the user to the launcher and finishes the activity, and the event still goes
        // on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goHome();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets onResume read the new extras. A "result" of 1 closes
        // the lock screen.
        this.setIntent(intent);
        try {
            Intent minIntent = this.getIntent();
            int isFinished = minIntent.getIntExtra("result", 0);
            if (isFinished == 1) {
                finish();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        // Hidden until message 2 from the new background load shows it again.
        bgView.setVisibility(View.INVISIBLE);
        Intent intent = getIntent();
        try {
            if (intent.getIntExtra("type", 0) == 1) {
                forceFinish = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            // An "app" extra means a specific app is being locked, which selects mode 2 and
            // refreshes the view.
            if (intent.getSerializableExtra("app") != null) { // 锁应用
                mode = 2;
                initPatternView();
            }
        } catch (Throwable e) {

        }

        dismissMenu();
        super.onResume();
        // unlockedOnce is true only when the locked app is a package other than this one, and
        // false in every other case, including when no app is known.
        if (lockedApp != null && (!getPackageName().equals(lockedApp.packageName))) {
            ActivityLockHelper.unlockedOnce = true;
        } else {
            ActivityLockHelper.unlockedOnce = false;
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    /**
     * Starts the launcher in a new task, then reports and finishes. The package falls back to
     * "unknown" when no app is locked. The failure reports, which carry the full diagnostic log,
     * are sent only after a wrong attempt.
     */
    public void goHome() {
        String currentPackageName = "unknown";
        Intent home2 = new Intent();
        home2.setAction(Intent.ACTION_MAIN);
        home2.addCategory(Intent.CATEGORY_HOME);
        home2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(home2);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (lockedApp != null) {
            currentPackageName = lockedApp.packageName;
        }

        String showInfo = "robin:" + logBuilder.toString();
        if (failed) {
            if ("com.tencent.gallerymanager".equals(currentPackageName)) {
                ReportFacade.addItem(81302);
            } else {
                ReportFacade.addItem(81303);
            }
            BeaconReporter.reportCommonResult(
                    "AlbumLockFail", "Fail", 0, logBuilder.toString());

            ReportFacade.addParamValues(
                    80154,
                    ReportKeys.buildVersionedKey(
                            22,
                            1,
                            logBuilder.toString()));
        }
        BeaconReporter.reportAlbumLockPause(0, currentPackageName, attemptCount);
        finish();
    }

    /**
     * Inflates a new pop-up on every tap. The forgotten-password item appears only when the
     * account's backup name is valid.
     */
    private void showMoreMenu(View v) {
        // 获取自定义布局文件layout.xml的视图
        View popupView =
                LayoutInflater.from(this).inflate(R.layout.layout_software_lock_menu, null);

        TextView tv_change_password = popupView.findViewById(R.id.menu_item_change_password);
        TextView tv_forget_password = popupView.findViewById(R.id.menu_item_forget_password);
        TextView tv_close_share = popupView.findViewById(R.id.menu_item_close_lock);

        if (AccountInfoManager.getInstance().isBackupNameValid()) {
            tv_forget_password.setVisibility(View.VISIBLE);
        } else {
            tv_forget_password.setVisibility(View.GONE);
        }
        // Stopping protection first requires the current gesture again; once it is confirmed, the
        // check screen closes and onLockCleared runs.
        tv_close_share.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ReportFacade.addItem(81286);
                        GesturePasswordLockActivity.Builder builder = GesturePasswordLockActivity.builder(AlbumLockPasswordActivity.this);
                        builder.setSingleTop(true);
                        builder.setForgetPasswordEnabled(false);
                        builder.forStopProtection(new GesturePasswordLockActivity.ResultCallback() {
                            @Override
                            public void onPatternConfirmed(FragmentActivity activity, List<LockPatternView.Cell> pattern) {
                                activity.finish();
                                AlbumLockPasswordActivity.this.onLockCleared();
                            }
                        });
                        builder.start();
                    }
                });

        // Verifies the phone tied to the backup name, then closes the phone screen and asks for a
        // new gesture through resetPhonePassword.
        tv_forget_password.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ReportFacade.addItem(81288);
                        ReportFacade.addItem(81390);
                        PhoneNumberLockActivity.Launcher launcher = PhoneNumberLockActivity.builder(AlbumLockPasswordActivity.this);
                        launcher.setNewTask(true);
                        launcher.withPhone(new PhoneNumberLockActivity.Callback2() {
                            @Override
                            public void onSuccess(Activity fromActivity, String oldNumber, String newNumber) {
                                fromActivity.finish();
                                // 重置密码
                                AlbumLockPasswordActivity.this.resetPhonePassword(fromActivity, oldNumber, newNumber);
                            }
                        }, AccountInfoManager.getInstance().getBackupName());
                        launcher.start();
                    }
                });

        tv_change_password.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ReportFacade.addItem(81388);
                        // Without a network connection the flow stops here.
                        if (!GalleryActionUtils.checkNetwork(activity)) {
                            return;
                        }
                        GesturePasswordLockActivity.Builder builder = GesturePasswordLockActivity.builder(activity);
                        builder.setSingleTop(true);
                        builder.setForgetPasswordEnabled(false);
                        // The current gesture is checked first. The quick-pass screen then opens
                        // with the stack kept, takes the new gesture, closes and shows a done
                        // toast.
                        builder.forCheckGesture(new GesturePasswordLockActivity.ResultCallback() {
                            @Override
                            public void onPatternConfirmed(FragmentActivity activity, List<LockPatternView.Cell> pattern) {
                                activity.finish();
                                GesturePasswordLockActivity.Builder builder = GesturePasswordLockActivity.builder(activity);
                                builder.setKeepStack(true);
                                builder.setForgetPasswordEnabled(false);
                                builder.forQuickPass(new GesturePasswordLockActivity.ResultCallback() {
                                    @Override
                                    public void onPatternConfirmed(FragmentActivity activity, List<LockPatternView.Cell> pattern) {
                                        super.onPatternConfirmed(activity, pattern);
                                        activity.finish();
                                        Toast.makeText(activity, R.string.change_done, Toast.LENGTH_SHORT).show();
                                        ReportFacade.addItem(81389);
                                    }
                                });
                                builder.start();
                            }
                        });
                        builder.start();
                    }
                });

        // The last argument makes the pop-up focusable. The empty ColorDrawable background lets
        // outside touches and back dismiss it, and the interceptor returns false so touches go on
        // to the menu items.
        menuPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        menuPopup.setTouchable(true);
        menuPopup.setBackgroundDrawable(new ColorDrawable());
        menuPopup.setTouchInterceptor(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
        menuPopup.showAsDropDown(v, 0, 0);
    }

    /**
     * With a locked app, it updates that app's entry with only its package name set and reports
     * the change. In every case it sets skipNextLock and finishes.
     */
    private void onLockCleared() {
        AppInfo appInfo = new AppInfo();
        if (null != lockedApp) {
            appInfo.setPackageName(lockedApp.packageName);
            AlbumLockManager.getInstance().updateAppInfo(appInfo);
            BeaconReporter.reportAlbumLockSelect(
                    1, 1, appInfo.getPackageName());
        }
        ActivityLockHelper.skipNextLock = true;
        finish();
        ReportFacade.addItem(81287);
    }

    private void vibrate() {
        try {
            // Any failure, such as a missing vibrator service, is swallowed after its stack trace
            // is printed.
            Vibrator vibrate = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrate.vibrate(50);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The attempt is counted before the comparison. A match shows the Correct display and unlocks.
     * A mismatch sets failed, shows a toast, vibrates, shows the Wrong display and queues message
     * 1 to reset after 500 ms.
     */
    private void checkPattern(String patternString) {
        attemptCount++;
        if (AccountInfoManager.getInstance().matchesAccessKey(patternString)) {
            patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
            finishUnlock();
        } else {
            failed = true;
            ToastUtils.showCustomToast(getResources().getString(R.string.soft_lock_password_wrong), 0);
            vibrate();
            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            handler.sendEmptyMessageDelayed(1, 500);
        }
    }

    /**
     * False for null or for anything whose string form is empty: hasValue("") is false, while
     * hasValue(0) is true because "0" is not empty.
     */
    private static boolean hasValue(Object value) {
        return value != null && !TextUtils.isEmpty(String.valueOf(value));
    }

    /**
     * Does nothing when no menu has been built yet.
     */
    private void dismissMenu() {
        if (menuPopup != null) {
            menuPopup.dismiss();
        }
    }

    /**
     * skipNextLock is set before the branch, so it holds for every mode. Mode 1 clears protection.
     * In mode 2 a forced screen simply finishes; otherwise the app's lock entry is removed, the
     * unlock and attempt count are reported, and the activity finishes, but only when lockedApp is
     * known.
     */
    private void finishUnlock() {
        ActivityLockHelper.skipNextLock = true;
        switch (mode) {
            case 1:
                onLockCleared();
                break;
            case 2:
                if (forceFinish) {
                    finish();
                } else {
                    AppInfo appInfo = new AppInfo();
                    if (null != lockedApp) {
                        appInfo.setPackageName(lockedApp.packageName);

                        AlbumLockManager.getInstance().removeAppInfo(appInfo);
                        ReportFacade.addItem(81281);

                        if ("com.tencent.gallerymanager".equals(lockedApp.packageName)) {
                            ReportFacade.addItem(81285);
                        } else {
                            ReportFacade.addItem(81283);
                        }

                        BeaconReporter.reportAlbumLockPause(
                                1, lockedApp.packageName, attemptCount);
                        finish();
                    }
                }
                break;
            default:
                break;
        }
    }

    private BiometricPrompt.AuthenticationCallback createAuthCallback() {
        return new BiometricPrompt.AuthenticationCallback() {
            // Errors and failed matches are left to the default callback behaviour, so the screen
            // stays locked.
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
            }

            @Override
            public void onAuthenticationSucceeded(
                    @NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                // Success counts only when the result carries a Signature. It signs the encodedKey
                // bytes and then unlocks; a SignatureException is rethrown unchecked. Without a
                // Signature, an orange tip is shown and the screen stays locked.
                if(result.getCryptoObject() != null && result.getCryptoObject().getSignature() != null) {
                    try {
                        Signature signature = result.getCryptoObject().getSignature();
                        signature.update(encodedKey.getBytes());
                        String signatureString = Base64.encodeToString(signature.sign(), Base64.URL_SAFE);

                        AlbumLockPasswordActivity.this.finishUnlock();

                    } catch (SignatureException e) {
                        throw new RuntimeException();
                    }
                } else {
                    ToastUtils.showBottomTip(getString(R.string.finger_wrong_tips), ToastUtils.TipType.TYPE_ORANGE);
                }
            }
        };
    }

    /**
     * The two strings from the phone check are passed to forNewPassword. Once the new gesture is
     * confirmed, the host screen closes and the encoded pattern is stored as the access key, which
     * checkPattern compares against from then on.
     */
    private void resetPhonePassword(final Activity hostActivity, String phoneNum, String code) {
        GesturePasswordLockActivity.Builder builder = GesturePasswordLockActivity.builder(hostActivity);
        builder.setSingleTop(true);
        builder.forNewPassword(new GesturePasswordLockActivity.ResultCallback() {
            @Override
            public void onPatternConfirmed(FragmentActivity activity, List<LockPatternView.Cell> pattern) {
                hostActivity.finish();
                ReportFacade.addItem(81389);
                AccountInfoManager.getInstance().setAccessKey(GesturePasswordHelper.encodePattern(pattern));
                ReportFacade.addItem(81289);
            }
        }, phoneNum, code);
        builder.start();
    }
}
