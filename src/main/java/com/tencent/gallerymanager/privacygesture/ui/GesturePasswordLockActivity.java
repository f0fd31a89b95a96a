/*
 * Shows a gesture-pattern lock screen that, depending on the type passed in, checks a drawn
 * pattern against the server or the locally stored key, or records a new pattern after the user
 * draws it twice. The Builder puts the texts and type into the Intent and parks the ResultCallback
 * in a static field, which handleIntent takes once in onCreate or onNewIntent. Drawn patterns go
 * through the listener into processByMode. Network and local checks report back as message codes
 * to handleMessage2, which updates the hint and lock icon or passes the pattern to the callback.
 */
package com.tencent.gallerymanager.privacygesture.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.accountsecurity.GesturePasswordHelper;
import com.tencent.gallerymanager.accountsecurity.MobilePhoneHelper;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势解锁页面
 */
public class GesturePasswordLockActivity extends BaseFragmentTintBarActivity implements View.OnClickListener {

    private FragmentActivity host;
    private TextView titleView;
    private TextView mainWordingView;
    private TextView subWordingView;
    private ImageView lockIcon;
    private LockPatternView patternView;
    /**
     * Taken from Builder's static slot whenever an Intent is handled. It is null when the screen
     * was started without a callback, and in that case a successful setup just finishes the
     * activity.
     */
    private ResultCallback callback;
    private PopupWindow menuPopup;
    private Intent intent;

    private View topLayout;
    /**
     * Read from the "type" extra and 0 when that extra is missing. processByMode dispatches on it,
     * and handleIntent derives confirmStep from it.
     */
    private int mode;
    /**
     * True for types 1, 2 and 3, where a pattern must be drawn twice and match before anything is
     * done with it.
     */
    private boolean confirmStep = false;
    /**
     * Copy of the first draw during a two-step entry; null means the next draw is taken as the
     * first one. It is also the pattern sent to the server and stored locally when a pattern is
     * being set.
     */
    private List<LockPatternView.Cell> firstPattern;
    private View moreView;
    /**
     * Only picks which draw-again hint is shown. The quick-pass builder sets it true and the
     * new-password builder sets it false.
     */
    private boolean firstTime = false;

    private LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {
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
            // In two-step modes the second draw must equal the stored first one, and List.equals
            // compares the cells in order. A mismatch vibrates for 100 ms, marks the error and
            // drops the first draw, so the user starts over from scratch.
            if (confirmStep) {
                if (firstPattern != null) {
                    // 二次确认
                    if (firstPattern.equals(pattern)) {
                        setWrongState(false);
                        processByMode();
                    } else {
                        GalleryActionUtils.vibrate(100L);
                        setWrongState(true);
                        firstPattern = null;
                        showDoubleCheckFail();
                    }
                } else {
                    // A new list is made so the saved first draw is not the same list object that
                    // the view passed in.
                    firstPattern = pattern != null ? new ArrayList<>(pattern) : null;
                    // 第一次的确认，保存下来，后续比较
                    patternView.clearPattern();
                    setWrongState(false);
                    showInputAgainHint();
                }
            } else {
                // Single-step modes act on the first complete draw.
                setWrongState(false);
                processByMode();

            }
        }
    };

    /**
     * When offline, sends code 6 without touching the network. Otherwise it asks the server on a
     * pool thread and maps OK to 1, FAIL to 2 and any other status to 3.
     */
    private void verifyPatternRemote() {
        if (!GalleryActionUtils.checkNetwork(host)) {
            handler.sendEmptyMessage(6);
            return;
        }
        ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
            @Override
            public void run() {
                // The pattern sent is read from the view at the moment this task runs.
                GesturePasswordHelper.verifyPattern(new GesturePasswordHelper.GestureCallback() {
                    @Override
                    public void onResult(GesturePasswordHelper.GestureResult result) {
                        Message message = handler.obtainMessage();
                        if (result.status == GesturePasswordHelper.GestureResultCode.OK) {
                            message.what = 1;
                            handler.sendMessage(message);
                        } else if (result.status == GesturePasswordHelper.GestureResultCode.FAIL) {
                            message.what = 2;
                            handler.sendMessage(message);

                        } else {
                            message.what = 3;
                            handler.sendMessage(message);
                        }
                    }
                }, patternView.getPattern());
            }
        });

    }

    /**
     * Runs on the calling thread. The drawn pattern is encoded the same way the save paths store
     * keys and compared with the stored key, giving code 1 on a match and 3 otherwise.
     */
    private void verifyPatternLocal() {
        String fromPattern = GesturePasswordHelper.encodePattern(patternView.getPattern());
        if (AccountInfoManager.getInstance().matchesAccessKey(fromPattern)) {
            //正确
            handler.sendEmptyMessage(1);
        } else {
            // 错误
            handler.sendEmptyMessage(3);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishWithCallback();
    }

    /**
     * Shared by the back key and the title back button, so in both cases the caller gets onCancel
     * before the screen closes. With no callback it just finishes.
     */
    private void finishWithCallback() {
        if (callback != null) {
            callback.onCancel(host);
        }
        finish();
    }

    /**
     * Used when phone verification opens a new-password screen. Confirming the pattern closes that
     * screen, and cancelling does nothing extra.
     */
    private static class FinishCallback extends ResultCallback {
        @Override
        public void onCancel(Activity activity) {
            super.onCancel(activity);
        }

        @Override
        public void onPatternConfirmed(FragmentActivity activity, List<LockPatternView.Cell> pattern) {
            activity.finish();
        }
    }

    public static Builder builder(Activity activity) {
        return new Builder(activity);
    }

    /**
     * Type 1 result: the caller receives the matched first draw. Without a callback the screen
     * simply closes.
     */
    private void notifyResult() {
        if (callback != null) {
            callback.onPatternConfirmed(host, firstPattern);
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        handleIntent(getIntent());
    }


    /**
     * 处理Intent，更新状态
     */
    private void handleIntent(Intent intent) {
        // Any exception or error thrown during the update is swallowed, leaving whatever was
        // already set on the views.
        try {
            this.intent = intent;
            // Takes and clears the static slot, so a repeated Intent through onNewIntent replaces
            // the callback with whatever is pending at that moment, possibly null.
            callback = Builder.takePendingCallback();

            String title = "";
            String mainWord = "";
            String subWord = "";
            boolean forgetPwd = false;

            if (this.intent != null) {
                try {
                    intent.getStringExtra("phone");
                    intent.getStringExtra("sms");
                    mode = intent.getIntExtra("type", 0);
                    firstTime = intent.getBooleanExtra("first", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Every type shows the main wording; the types differ here only in whether two
                // matching draws are required.
                switch (mode) {
                    case 0: {
                        // 校验手势
                        confirmStep = false;
                        mainWordingView.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 1: {
                        // 二次确认后回调结果
                        confirmStep = true;
                        mainWordingView.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 2: {
                        // 设置新手势
                        confirmStep = true;
                        mainWordingView.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 3: {
                        // 设置快捷密码
                        confirmStep = true;
                        mainWordingView.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 4: {
                        // 停止保护
                        confirmStep = false;
                        mainWordingView.setVisibility(View.VISIBLE);
                        break;
                    }
                    default: {
                        confirmStep = false;
                        mainWordingView.setVisibility(View.VISIBLE);
                        break;
                    }
                }
                try {
                    // A missing title shows an empty title. An empty main wording keeps the
                    // layout's default text, and an empty sub wording hides that line.
                    title = intent.getStringExtra("title");
                    titleView.setText(title);
                    mainWord = intent.getStringExtra("main_wording");
                    if (!TextUtils.isEmpty(mainWord)) {
                        mainWordingView.setText(mainWord);
                    }
                    subWord = intent.getStringExtra("sub_wording");
                    if (TextUtils.isEmpty(subWord)) {
                        subWordingView.setVisibility(View.GONE);
                    } else {
                        subWordingView.setText(subWord);
                    }
                    forgetPwd = intent.getBooleanExtra("forget_password", false);
                    // The more button, which opens the forget and change menu, shows only when
                    // forget_password is true. The Builder defaults that extra to true.
                    moreView.setVisibility(forgetPwd ? View.VISIBLE : View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Throwable e) {
            // do nothing
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Lets a SINGLE_TOP launch reuse this screen with new texts, type and callback.
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops queued result messages and the delayed pattern clear, so none of them reach
            // the views after destruction.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void initViews() {
        setContentView(R.layout.activity_gesture_password);
        // host is this activity, and it is the one passed to callbacks and network checks.
        host = this;
        titleView = (TextView) findViewById(R.id.main_title_tv);
        mainWordingView = (TextView) findViewById(R.id.tv_gesture_wording_main);
        subWordingView = (TextView) findViewById(R.id.tv_gesture_wording_sub);
        lockIcon = (ImageView) findViewById(R.id.iv_gesture_lock);
        topLayout = findViewById(R.id.rl_gesture_top);
        moreView = findViewById(R.id.main_title_more);
        moreView.setOnClickListener(this);
        findViewById(R.id.main_title_back_btn).setOnClickListener(this);
        patternView = (LockPatternView) findViewById(R.id.lpv_lock_pattern_view);
        patternView.setOnPatternListener(patternListener);
        AccountInfoManager.getInstance().hasUserId();

    }

    /**
     * Called once a pattern is accepted: after a single draw for types 0 and 4, and after two
     * matching draws for types 1 to 3. Unknown types do nothing.
     */
    private void processByMode() {
        switch (mode) {
            case 0: {
                // 校验手势
                verifyPatternRemote();
                break;
            }
            case 1: {
                // 回调确认后的手势
                notifyResult();
                break;
            }
            case 2: {
                // 设置新手势
                saveGestureRemote();
                break;
            }
            case 3: {
                // 设置快捷密码
                ensureLoginThenSave();
                break;
            }
            case 4: {
                // 停止保护
                verifyPatternLocal();
                break;
            }
            default:
                break;
        }
    }

    /**
     * On OK with a Boolean true value, the pattern is stored locally as the access key and the
     * callback runs on the UI thread, returning before the failure message. Any other status or
     * value, including a non-Boolean one, ends in code 5.
     */
    private void saveGestureRemote() {
        if (!GalleryActionUtils.checkNetwork(host)) {
            handler.sendEmptyMessage(6);
            return;
        }
        ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
            @Override
            public void run() {
                GesturePasswordHelper.setPattern(new GesturePasswordHelper.GestureCallback() {

                    @Override
                    public void onResult(GesturePasswordHelper.GestureResult result) {
                        Message message = handler.obtainMessage();
                        boolean remoteSet = false;
                        if (result.status == GesturePasswordHelper.GestureResultCode.OK) {
                            if (result.value instanceof Boolean) {
                                remoteSet = ((Boolean) result.value).booleanValue();
                                if (remoteSet) {
                                    // Stored only after the server accepts it, using the same
                                    // encoding that verifyPatternLocal compares against.
                                    AccountInfoManager.getInstance().setAccessKey(GesturePasswordHelper.encodePattern(firstPattern));
                                    ReportFacade.addItem(81061);
                                    // 成功需要在本地也保存下来
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (callback != null) {
                                                callback.onPatternConfirmed(host, firstPattern);
                                            } else {
                                                finish();
                                            }
                                        }
                                    });
                                    return;
                                }
                            }
                        }
                        message.what = 5;
                        handler.sendMessage(message);
                    }
                }, firstPattern);
            }
        });
    }

    /**
     * Checks the network first, because saveGesturePattern does not. Without a valid backup name,
     * the phone-number screen is launched and the save waits for its confirm; cancelling there
     * also closes this screen.
     */
    private void ensureLoginThenSave() {
        if (!GalleryActionUtils.checkNetwork(host)) {
            handler.sendEmptyMessage(6);
            return;
        }
        if (!AccountInfoManager.getInstance().isBackupNameValid()) {
            PhoneNumberActivity.Launcher l = PhoneNumberActivity.builder(host);
            l.setCallback(new PhoneNumberActivity.Callback2() {
                @Override
                public void onConfirm(Activity activity, String phone, String smsCode) {
                    saveGesturePattern();
                    ReportFacade.addItem(81380);
                }

                @Override
                public void onCancel2(Activity activity) {
                    finish();
                }
            });
            l.launch();
            ReportFacade.addItem(81379);
        } else {
            saveGesturePattern();
        }
    }

    /**
     * Same flow as saveGestureRemote but without the network check and the report item. It stores
     * locally on server success, confirms or finishes on the UI thread, and otherwise sends code
     * 5.
     */
    private void saveGesturePattern() {
        ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
            @Override
            public void run() {
                GesturePasswordHelper.setPattern(new GesturePasswordHelper.GestureCallback() {
                    @Override
                    public void onResult(GesturePasswordHelper.GestureResult result) {
                        Message message = handler.obtainMessage();
                        boolean remoteSet = false;
                        if (result.status == GesturePasswordHelper.GestureResultCode.OK) {
                            if (result.value instanceof Boolean) {
                                remoteSet = ((Boolean) result.value).booleanValue();
                                if (remoteSet) {
                                    AccountInfoManager.getInstance().setAccessKey(GesturePasswordHelper.encodePattern(firstPattern));
                                    // 成功需要在本地也保存下来
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (callback != null) {
                                                callback.onPatternConfirmed(host, firstPattern);
                                            } else {
                                                finish();
                                            }
                                        }
                                    });
                                    return;
                                }
                            }
                        }
                        message.what = 5;
                        handler.sendMessage(message);
                    }
                }, firstPattern);
            }
        });
    }

    private void shakeView(View v) {
        // Moves the view up to 20 px right and back. CycleInterpolator(6) repeats that movement 6
        // times within the 500 ms, giving a shake.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 20, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(6));
        translateAnimation.setDuration(500);
        v.startAnimation(translateAnimation);

    }

    /**
     * Used after the second draw differs from the first.
     */
    private void showDoubleCheckFail() {
        subWordingView.setText(getString(R.string.double_check_fail));
        shakeView(subWordingView);
    }

    private void showInputAgainHint() {
        // When firstTime is true, as it is for the quick pass, the please-input-gesture-again text
        // is shown. Otherwise the new-gesture-again text is shown.
        subWordingView.setText(firstTime ? R.string.please_input_gesture_again : R.string.please_input_new_gesture_again);
    }

    private void showMenu(View anchor) {
        // The popup is built on first use and then reused, so the forget entry's visibility
        // reflects whether a phone was bound when the menu was first opened.
        if (menuPopup == null) {
            View menuView = LayoutInflater.from(this).inflate(R.layout.layout_gesture_menu, null);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.tv_forget_gesture: {
                            ReportFacade.addItem(81060);
                            PhoneNumberActivity.Launcher l = PhoneNumberActivity.builder(host);
                            // After phone verification, SetPasswordCallback opens a new-password
                            // screen.
                            l.forPhoneVerify(new SetPasswordCallback(), MobilePhoneHelper.syncBoundPhone());
                            l.launch();
                            break;
                        }
                        case R.id.tv_change_gesture: {
                            // When offline, the tap is ignored and the method returns before the
                            // menu is dismissed.
                            if (!GalleryActionUtils.checkNetwork(host)) {
                                return;
                            }
                            GesturePasswordActivity.SetupBuilder s = GesturePasswordActivity.newSetupBuilder(host, 53);
                            s.setKeepTask(true);
                            s.setForgetPassword(false);
                            // Works in two stages: first the current gesture is verified, then
                            // that screen finishes and a second setup screen for the quick pass
                            // starts.
                            s.setupCheckFirst(new GesturePasswordActivity.VerifyListener() {
                                @Override
                                public void onVerified(FragmentActivity activity, List<LockPatternView.Cell> pattern) {
                                    activity.finish();
                                    GesturePasswordActivity.SetupBuilder s = GesturePasswordActivity.newSetupBuilder(activity, 53);
                                    s.setKeepTask(true);
                                    s.setForgetPassword(false);
                                    s.setupQuickPass(null);
                                    s.start();
                                }
                            });
                            s.start();
                            break;
                        }
                        default:
                            break;
                    }
                    menuPopup.dismiss();
                }
            };
            boolean phoneBound = MobilePhoneHelper.isPhoneBound();
            View forgetPw = menuView.findViewById(R.id.tv_forget_gesture);
            forgetPw.setVisibility(phoneBound ? View.VISIBLE : View.GONE);
            forgetPw.setOnClickListener(listener);

            menuView.findViewById(R.id.tv_change_gesture).setOnClickListener(listener);
            menuPopup = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            menuPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            menuPopup.setFocusable(true);
            menuPopup.setOutsideTouchable(true);
        }
        // Shifts the popup left so that, if it is as wide as this dimension, its right edge sits
        // two thirds of the way across the anchor. It also moves the popup up by a third of the
        // anchor height. For example, offset 300 with a 90×90 anchor gives x = -(300 - 60) = -240
        // and y = -30.
        int offset = getResources().getDimensionPixelSize(R.dimen.album_detail_popup_menu_width);
        menuPopup.showAsDropDown(anchor, -(offset - anchor.getWidth() * 2 / 3), -anchor.getHeight() / 3);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_title_back_btn: {
                finishWithCallback();
                break;
            }
            case R.id.main_title_more: {
                showMenu(moreView);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Switches the hint colour, lock icon and pattern display mode together. A wrong state also
     * clears the drawn pattern after 500 ms, so the marked pattern is visible briefly first.
     */
    private void setWrongState(boolean wrong) {
        subWordingView.setTextColor(GalleryActionUtils.getColorCompat(wrong ? R.color.standard_wrong : R.color.standard_blue));
        lockIcon.setImageResource(wrong ? R.mipmap.title_icon_lock_red : R.mipmap.title_icon_lock_pre);
        patternView.setDisplayMode(wrong ? LockPatternView.DisplayMode.Wrong : LockPatternView.DisplayMode.Correct);
        if (wrong) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    patternView.clearPattern();
                }
            }, 500);
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        // Codes come from the verify and save paths above: 1 is a match, 2 a wrong gesture
        // reported by the server, 3 any other verify failure, 5 a save failure and 6 no network.
        switch (msg.what) {
            case 1: {
                // 核实成功
                if (callback == null) {
                    setWrongState(true);
                    subWordingView.setText(getString(R.string.verification_fail_retry));
                } else {
                    setWrongState(false);
                    // The pattern handed over is the one still shown in the view, read here on the
                    // UI thread.
                    callback.onPatternConfirmed(host, patternView.getPattern());
                }
                break;
            }
            case 2: {
                // 手势错误
                subWordingView.setText(getString(R.string.gesture_wrong));
                GalleryActionUtils.vibrate(100L);
                shakeView(subWordingView);
                setWrongState(true);
                break;
            }
            case 3: {
                // 失败，显示原因
                setWrongState(true);
                subWordingView.setText(getString(R.string.verification_fail));
                break;
            }
            case 4: {
                // 成功
                setWrongState(false);
                subWordingView.setText(getString(R.string.set_ok));
                break;
            }
            case 5: {
                // 失败
                setWrongState(true);
                subWordingView.setText(getString(R.string.set_fail));
                break;
            }
            case 6: {
                // 无网络
                setWrongState(true);
                subWordingView.setText(getString(R.string.no_network));
                break;
            }
            default:
                break;
        }
    }

    /**
     * Base class with no-op methods, so callers override only what they need. An instance reaches
     * the activity through Builder's static slot, not through the Intent.
     */
    public static class ResultCallback {

        /**
         * callback when the user cancelled the operation.
         */
        public void onCancel(Activity activity) {
        }

        /**
         * called when the gesture patterns are confirmed by the user.
         *
         * @param activity the activity
         */
        public void onPatternConfirmed(FragmentActivity activity, List<LockPatternView.Cell> pattern) {

        }

    }

    /**
     * Passed to the phone screen from the forget-gesture menu entry. On confirm it opens a
     * new-password lock screen with the verified phone and code, then closes the phone screen;
     * cancel does nothing.
     */
    static class SetPasswordCallback extends PhoneNumberActivity.Callback2 {

        @Override
        public void onConfirm(Activity activity, String phone, String code) {
            Builder b = GesturePasswordLockActivity.builder(activity);
            b.forNewPassword(new FinishCallback(), phone, code);
            b.start();
            activity.finish();
        }

        @Override
        public void onCancel2(Activity activity) {

        }
    }

    /**
     * Builder used to create and configure an intent to launch {@link GesturePasswordLockActivity}
     */
    public static class Builder {
        private Activity activity;
        private String title = "";
        private String mainWording = "";
        private String subWording = "";
        private String phone = "";
        private String sms = "";

        private boolean forgetPasswordEnabled = true;
        private boolean firstTime = false;
        private boolean singleTop = false;
        private boolean keepStack = false;
        private int type = 0;

        /**
         * Holds the callback between start and the activity's handleIntent. A second builder
         * configured before that point overwrites the first builder's callback.
         */
        private static ResultCallback pendingCallback;

        /**
         * Returns the pending callback and clears the slot, so each callback is handed out once.
         */
        static ResultCallback takePendingCallback() {
            ResultCallback ret = pendingCallback;
            pendingCallback = null;
            return ret;
        }

        /**
         * create an intent that will start an activity to stop the protection of platform(gesture)
         *
         * @return the builder
         */
        public Builder forStopProtection(ResultCallback callback) {
            // Type 4 checks against the local key; forget password stays at its default, which is
            // enabled.
            setTitle(GalleryActionUtils.getStringRes(R.string.soft_lock_menu_stop_protect));
            setSubWording(GalleryActionUtils.getStringRes(R.string.str_password_tip));
            type = 4;
            pendingCallback = callback;
            return this;
        }

        /**
         * create an intent that will start an activity to check privacy password(gesture)
         *
         * @return the builder
         */
        public Builder forCheckGesture(ResultCallback callback) {
            // Type 0 checks the drawn pattern on the server after a single draw.
            setTitle(GalleryActionUtils.getStringRes(R.string.check_gesture_first));
            setSubWording(GalleryActionUtils.getStringRes(R.string.str_password_tip));
            type = 0;
            pendingCallback = callback;
            return this;
        }

        /**
         * create an intent that will start an activity to set a new privacy password(gesture)
         *
         * @return the builder
         */
        public Builder forNewPassword(ResultCallback callback, String phone, String smsCode) {
            // Type 2: a null main wording keeps the layout's default text, the more menu is
            // hidden, and the phone and SMS code go into extras.
            setTitle(GalleryActionUtils.getStringRes(R.string.set_privacy_password));
            setSubWording(GalleryActionUtils.getStringRes(R.string.new_gesture));
            setMainWording(null);
            pendingCallback = callback;
            forgetPasswordEnabled = false;
            type = 2;
            this.phone = phone;
            sms = smsCode;
            firstTime = false;
            return this;
        }

        /**
         * create an intent that will start an activity to set the quick pass(gesture)
         *
         * @return the builder
         */
        public Builder forQuickPass(ResultCallback callback) {
            // Type 3 sets firstTime, which only changes the draw-again hint, and the pattern is
            // saved only after a backup login is ensured.
            setTitle(GalleryActionUtils.getStringRes(R.string.set_privacy_password));
            setSubWording(GalleryActionUtils.getStringRes(R.string.please_set_quick_pass));
            setForgetPasswordEnabled(false);
            pendingCallback = callback;
            type = 3;
            firstTime = true;
            return this;
        }

        private Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * set whether to enable 'forget password'
         *
         * @param enable the switch to enable or disable the entry.
         */
        public Builder setForgetPasswordEnabled(boolean enable) {
            forgetPasswordEnabled = enable;
            return this;
        }

        /**
         * set title resource which presents in the title bar.
         *
         * @param title the title to be displayed
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }


        /**
         * set title resource which presents in the hint part.
         *
         * @param subWording the text to be displayed
         */
        public Builder setSubWording(String subWording) {
            this.subWording = subWording;
            return this;
        }

        public Builder setKeepStack(boolean keep) {
            this.keepStack = keep;
            return this;
        }

        public Builder setMainWording(String mainWording) {
            this.mainWording = mainWording;
            return this;
        }

        public Builder setSingleTop(boolean singleTop) {
            this.singleTop = singleTop;
            return this;
        }

        /**
         * start the activity and display the privacy password lock-screen
         */
        public void start() {
            // Every field goes into extras, and handleIntent reads them back using the same keys.
            Intent intent = new Intent();
            intent.putExtra("title", title);
            intent.putExtra("main_wording", mainWording);
            intent.putExtra("sub_wording", subWording);
            intent.putExtra("forget_password", forgetPasswordEnabled);
            intent.putExtra("type", type);
            intent.putExtra("phone", phone);
            intent.putExtra("sms", sms);
            intent.putExtra("first", firstTime);
            intent.setClass(activity, GesturePasswordLockActivity.class);
            try {
                // SINGLE_TOP wins when it is set. Otherwise CLEAR_TOP is used unless keepStack is
                // set, in which case no flag is set at all.
                if (singleTop) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                } else if (!keepStack) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The activity reference is dropped after every attempt, whether or not the launch
                // succeeded, so the builder does not keep holding it.
                activity = null;
            }
        }
    }
}
