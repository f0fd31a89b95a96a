/*
 * Decides whether to open a login screen and relays its outcome to a LoginCallback. A factory
 * creates an instance that registers itself on the default EventBus, and a show method then stores
 * the callback and opens either LoginSelectActivity or LoginDialog, chosen by the display type.
 * The login screens post EventMessage codes 506, 501 and 500, which onEvent turns into
 * onLoginStarted, onLoginCancelled, and a final result or skip. Event 500 and the immediate-result
 * paths call release. The static skipPrompt flag is shared by every instance and by
 * LoginSelectActivity.
 */
package com.tencent.gallerymanager.ui.main.account;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.tencent.gallerymanager.event2.EventMessage;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginPrompt {
    /**
     * Shared across all instances. When true, event 500 releases without reporting success.
     * LoginSelectActivity resets it to false on a successful login.
     */
    public static boolean skipPrompt = false;
    public static boolean autoLoginDone = false;
    private LoginCallback callback;
    private Context context;
    private DisplayType displayType = DisplayType.TYPE_SMALL_VIEW;
    private CharSequence titleText = "";
    private CharSequence firstTipText = "";
    private CharSequence secondTipText = "";
    private boolean showCloseButton = true;
    private boolean cancelable = true;
    private Handler handler;

    private LoginPrompt(Activity context) {
        this(context, DisplayType.TYPE_SMALL_VIEW);
    }

    /**
     * Keeps only the application context, so the prompt does not hold the Activity while it waits
     * for events. The main-looper handler is where the success callback gets posted.
     */
    private LoginPrompt(Context context, DisplayType displayType) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        this.context = context.getApplicationContext();
        this.displayType = displayType;
        this.handler = new Handler(Looper.getMainLooper());
        PrefStore.getInstance().putBooleanValue("A_H_O_L", true);
    }

    public static LoginPrompt fromActivity(Activity context) {
        LoginPrompt prompt = new LoginPrompt(context);
        return prompt;
    }

    public static LoginPrompt fromActivityWithType(Activity context, DisplayType type) {
        LoginPrompt prompt = new LoginPrompt(context, type);
        return prompt;
    }

    public static LoginPrompt fromContextWithType(Context context, DisplayType type) {
        LoginPrompt prompt = new LoginPrompt(context, type);
        return prompt;
    }

    /**
     * Ends the prompt's life: no further events reach it, and any pending success runnable is
     * dropped. Events 501 and 506 do not call this, so the prompt keeps listening after them.
     */
    private void release() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void showWithType(@Nullable LoginCallback callback, int errorCode, DisplayType type) {
        this.callback = callback;
        displayType = type;
        showDialog(errorCode);
    }

    public void show(@Nullable LoginCallback callback) {
        showIfNeeded(callback, 0);
    }

    /**
     * When already logged in and skipPrompt is false, no UI is shown: the callback gets
     * onLoginResult(false) at once and the prompt releases. Otherwise the screen opens and the
     * outcome arrives later through onEvent.
     */
    public void showIfNeeded(@Nullable LoginCallback callback, int errorCode) {
        this.callback = callback;
        if (AccountInfoManager.getInstance().isLoggedIn() && !skipPrompt) {
            if (this.callback != null) {
                this.callback.onLoginResult(false);
            }
            release();
        } else {
            showDialog(errorCode);
        }
    }

    public void showWithoutPrompt(@Nullable LoginCallback callback) {
        // Setting the static flag affects every prompt until a successful login clears it. While
        // it is set, event 500 releases without calling onLoginResult(true).
        skipPrompt = true;
        this.callback = callback;
        show();
    }

    /**
     * Returns the same condition under which showIfNeeded reports immediately instead of opening a
     * screen.
     */
    public boolean shouldShowPrompt() {
        return AccountInfoManager.getInstance().isLoggedIn() && !skipPrompt;
    }

    public void show() {
        showDialog(0);
    }

    /**
     * The fullscreen type ignores errorCode. Small and gold views pass the enum ordinal to
     * LoginDialog, so TYPE_SMALL_VIEW sends 1 and TYPE_GOLD_VIEW sends 2; reordering DisplayType
     * changes these numbers.
     */
    public void showDialog(int errorCode) {
        switch (displayType) {
            case TYPE_FULLSCREEN:
                LoginSelectActivity.start(context);
                break;
            case TYPE_GOLD_VIEW:
            case TYPE_SMALL_VIEW:
                LoginDialog.startWithMessage(context, titleText, firstTipText, secondTipText, showCloseButton, errorCode, displayType.ordinal(), cancelable);
                break;
            default:
        }
    }

    /**
     * An errorCode of -1 ends the flow with onLoginResult(false) and release. Any other value
     * reopens the screen with that code; for example, 5 leads to showDialog(5).
     */
    public void handleResult(@Nullable LoginCallback callback, int errorCode) {
        this.callback = callback;
        if (errorCode == -1) {
            if (this.callback != null) {
                this.callback.onLoginResult(false);
            }
            release();
            return;
        }
        this.showDialog(errorCode);
    }

    public LoginPrompt setTips(CharSequence firstTip, CharSequence detailsTips) {
        firstTipText = firstTip;
        secondTipText = detailsTips;
        return this;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage event) {
        switch (event.getType()) {
            // Posted by LoginSelectActivity.onDestroy, so it marks the end of the login screen.
            // The login state at that moment chooses between a success report and onLoginSkipped.
            case 500:
                if (AccountInfoManager.getInstance().isLoggedIn()) {
                    if (callback != null) {
                        // Posting defers the callback to a later main-loop turn. The runnable
                        // rechecks the field because a later show call may have replaced it in the
                        // meantime.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (LoginPrompt.this.callback != null) {
                                    if (!skipPrompt) {
                                        callback.onLoginResult(true);
                                    }
                                }
                                release();
                            }
                        });
                    } else {
                        release();
                    }
                } else {
                    if (callback != null) {
                        callback.onLoginSkipped();
                    }
                    release();
                }
                break;
            // Posted when back is pressed on the login screen. The prompt stays registered and
            // still waits for 500.
            case 501:
                if (callback != null) {
                    callback.onLoginCancelled();
                }
                break;
            // Posted when a login button starts a QQ or WeChat login, before any result is known.
            case 506:
                if (callback != null) {
                    callback.onLoginStarted();
                }
                break;
            default:
        }
    }

    public LoginPrompt setShowCloseButton(boolean show) {
        cancelable = show;
        return this;
    }

    public LoginPrompt setTitle(CharSequence title) {
        titleText = title;
        return this;
    }

    public LoginPrompt setCancelable(boolean cancelable) {
        showCloseButton = cancelable;
        return this;
    }

    public LoginPrompt setDisplayType(DisplayType type) {
        displayType = type;
        return this;
    }

    public enum DisplayType {
        TYPE_FULLSCREEN, TYPE_SMALL_VIEW, TYPE_GOLD_VIEW
    }


}
