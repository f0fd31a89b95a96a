/*
 * Holds one shared LoginTipHelper that is created lazily and reached through
 * companion.getInstance(), and shows a small, non-cancelable login prompt for the cloud space.
 */
package com.tencent.gallerymanager.ui.main.cloudspace;

import android.app.Activity;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * 云相册的登录提示辅助类
 */
public final class LoginTipHelper {
    private LoginTipHelper() {
    }

    /**
     * SYNCHRONIZED mode means that concurrent first calls still build only one LoginTipHelper, via
     * SingletonInitializer.invoke.
     */
    private static final Lazy instanceLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, SingletonInitializer.INSTANCE);

    public static final Companion companion = new Companion();

    public static final Lazy getInstanceLazy() {
        return instanceLazy;
    }

    public static final class Companion {
        private Companion() {
        }

        public final LoginTipHelper getInstance() {
            // The first call triggers the lazy initializer, and every later call returns the same
            // instance.
            return (LoginTipHelper) getInstanceLazy().getValue();
        }
    }

    /**
     * 显示登陆提醒
     */
    public final void showLoginTip(Activity activity)  {
        LoginPrompt prompt = LoginPrompt.fromActivity(activity);


        prompt.setDisplayType(LoginPrompt.DisplayType.TYPE_SMALL_VIEW);
        prompt.setTips(GalleryActionUtils.getStringRes(R.string.login_account_tips1), GalleryActionUtils.getStringRes(R.string.login_account_tips2));

        prompt.setShowCloseButton(true);
        prompt.setTitle("登录开通云空间");
        // With cancelable turned off, the prompt is dismissed through its own close button or its
        // login flow.
        prompt.setCancelable(false);

        // The result goes to LoginTipCallback, which ignores whether the login succeeded.
        prompt.handleResult(new LoginTipCallback(), 0);
    }

    public static final class LoginTipCallback extends LoginCallback {
        LoginTipCallback() {
        }

        @Override
        public void onLoginResult(boolean isSuccess) {
        }
    }

    static final class SingletonInitializer extends Lambda<LoginTipHelper> implements Function0<LoginTipHelper> {

        public static final SingletonInitializer INSTANCE;

        @Override
        public final LoginTipHelper invoke() {
            return new LoginTipHelper();
        }

        SingletonInitializer() {
            super(0);
        }

        static {
            // The single initializer instance is created once when the class loads and is handed
            // to LazyKt.lazy above.
            SingletonInitializer classifyLoginUtil = new SingletonInitializer();
            INSTANCE = classifyLoginUtil;
        }
    }

}
