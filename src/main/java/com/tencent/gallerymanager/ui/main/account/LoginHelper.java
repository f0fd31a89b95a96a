/*
 * Gates an action behind login. login() reports success at once when AccountManager reports a
 * login and the static force flag is off; otherwise it opens a full-screen or dialog login view
 * chosen by viewType. Each helper subscribes to EventBus when built and then waits for a
 * LoginEvent. A type 500 event ends the flow with success or cancellation, and a type 501 event
 * reports failure. Call the setters before login(), since showLoginView() reads them when it opens
 * the view.
 */
package com.tencent.gallerymanager.ui.main.account;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.gallerymanager.event.LoginEvent;
import com.tencent.gallerymanager.ui.main.account.manager.AccountManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录的Helper类，供外部调用
 */

public class LoginHelper {

    /**
     * Static, so one flag is shared by every helper. While it is true, login() always shows the
     * login view even when already logged in.
     * Nothing in this class sets it back to false.
     */
    public static boolean loginForced = false;

    //登录view的类型
    private LoginViewType viewType = LoginViewType.TYPE_SMALL_VIEW;
    //自定义登录提示文字
    private CharSequence tipText = null;
    //弹框时是否可取消
    private boolean cancelable = true;

    /**
     * Holds the application context taken from the activity, so the helper does not keep the
     * activity itself.
     */
    private Context context;
    /**
     * Each login call sets this and replaces any earlier callback, so events go to whichever
     * callback was stored last.
     */
    private LoginCallback callBack;

    private Handler mainHandler;

    private LoginHelper(Activity activity) {
        this(activity, LoginViewType.TYPE_SMALL_VIEW);
    }

    /**
     * Registration with EventBus starts here and lasts until unregister() runs, so an instance
     * whose flow never finishes stays subscribed.
     */
    private LoginHelper(Activity activity, LoginViewType viewType) {
        EventBus.getDefault().register(this);
        context = activity.getApplicationContext();
        this.viewType = viewType;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static LoginHelper create(Activity activity) {
        return new LoginHelper(activity);
    }

    /**
     * 设置登录view的样式
     *
     * @param viewType 登录view的样式
     * @return 当前对象
     */
    public LoginHelper setViewType(LoginViewType viewType) {
        this.viewType = viewType;
        return this;
    }

    /**
     * 设置登录提示语 只对LoginViewType.TYPE_SMALL_VIEW类型生效 如果是{@link LoginViewType#TYPE_FULLSCREEN }则会忽略此参数
     */
    public LoginHelper setTipText(CharSequence tipText) {
        this.tipText = tipText;
        return this;
    }

    /**
     * 登录弹框是否可以取消  只对LoginViewType.TYPE_SMALL_VIEW类型生效 如果是{@link LoginViewType#TYPE_FULLSCREEN }则会忽略此参数
     */
    public LoginHelper setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * 判断是否已登录，未登录会弹出选择登录或取消的弹框，登录后或之前已经登录则直接返回callBack
     */
    public void login(LoginCallback callBack) {
        login(callBack, 0);
    }

    public void login(LoginCallback callBack, int loginType) {
        this.callBack = callBack;
        if (AccountManager.getInstance().isLoggedIn() && !loginForced) {//之前已经登录视为成功，有些操作之前已经登录，之后有些还需要登录一次刷新数据 ，这里通过loginforce可以强制登录
            if (this.callBack != null) {
                this.callBack.onLoginResult(true);//之前已经登录 ，不弹窗了，直接返回callback
            }
            // No login event follows an immediate success, so the subscription is dropped right
            // away.
            unregister();
        } else {//否则就弹窗让用户登录
            showLoginView(loginType);
        }
    }

    /**
     * 强制登录
     * 有些情况下，之前已经登录，但是需要再登录一次重新刷新数据或者其他，就在这里强制登录
     */
    public void loginForced(LoginCallback callBack) {
        // The flag is static, so after this call login() and alreadyLoggedIn() on every helper
        // ignore the current login state.
        loginForced = true;
        this.callBack = callBack;
        startLogin();
    }

    /**
     * 判断是否已登录
     *
     * @return true为之前已经登录过且不是强制登录
     */
    public boolean alreadyLoggedIn() {
        return AccountManager.getInstance().isLoggedIn() && !loginForced;
    }

    /**
     * 启动登录弹窗
     */
    public void startLogin() {
        showLoginView(0);
    }


    /**
     * The full-screen branch uses none of tipText, cancelable or loginType.
     */
    public void showLoginView(int loginType) {
        switch (viewType) {
            case TYPE_FULLSCREEN:
                LoginSelectActivity.start(context);//弹出登录全屏view
                break;
            case TYPE_SMALL_VIEW:
                // isEmpty is true for both null and zero-length text, so the plain dialog is shown
                // unless a non-empty tip was set.
                if (TextUtils.isEmpty(tipText)) {
                    LoginDialog.start(context, loginType);//弹出登录小弹窗
                } else {
                    LoginDialog.startWithMessage(context, tipText, null, null, cancelable, loginType, LoginPrompt.DisplayType.TYPE_SMALL_VIEW.ordinal(), false);//弹出登录小弹窗
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
        switch (event.getType()) {
            // Type 500 finishes the flow: AccountManager decides between success and cancellation,
            // and every branch ends by unregistering.
            case 500:
                if (AccountManager.getInstance().isLoggedIn()) {
                    if (callBack != null) {
                        // The success callback is posted and delivered when the runnable runs.
                        mainHandler.post(new Runnable() {
                            int counter = 0;

                            @Override
                            public void run() {
                                // callBack is read again when the runnable runs, since another
                                // login call may have replaced it in the meantime.
                                if (callBack != null) {
                                    callBack.onLoginResult(true);//登录成功
                                }
                                unregister();
                            }
                        });
                    } else {
                        unregister();
                    }
                } else {
                    // If the account is still logged out after a type 500 event, the flow is
                    // reported as cancelled.
                    if (callBack != null) {
                        callBack.onLoginCancelled();
                    }
                    unregister();
                }
                break;
            // Failure does not unregister, so the helper keeps listening and a later type 500
            // event still reaches the same callback.
            case 501:
                if (callBack != null) {
                    callBack.onLoginResult(false);//登录失败
                }
                break;
        }
    }

    /**
     * Also removes queued runnables, so a success runnable that has not run yet is dropped and its
     * callback never fires.
     */
    private void unregister() {
        EventBus.getDefault().unregister(this);  //取消订阅
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }


    public enum LoginViewType {
        /**
         * 登录全屏界面
         * 对应的activity为LoginSelectActivity
         */
        TYPE_FULLSCREEN,
        /**
         * 登录小界面，只有按钮和文字的view，会以弹框的形式显示
         * 对应的dialog为LoginDialog
         */
        TYPE_SMALL_VIEW,
    }

}
