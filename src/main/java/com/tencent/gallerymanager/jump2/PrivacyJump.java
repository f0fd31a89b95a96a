/*
 * Opens a privacy album behind login and a gesture password. handle stores the activity and the
 * AppManager handler in fields and may start a main tab. openAlbumPath then starts a background
 * sync of the trimmed path and, if the network check passes, shows a login prompt. A logged-in
 * result goes straight to gesture verification. Otherwise a pool task checks for a stored password
 * and then either verifies it or sets up a new one. Setup may require phone verification before
 * the album opens. The posted UI steps read the fields, so handle must run before them.
 */
package com.tencent.gallerymanager.jump2;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.accountsecurity.GesturePasswordHelper;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.jump.model.JumpParams;
import com.tencent.gallerymanager.privacygesture.ui.GesturePasswordActivity;
import com.tencent.gallerymanager.privacygesture.ui.LockPatternView;
import com.tencent.gallerymanager.privacygesture.ui.PhoneNumberActivity;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.privacy.PrivacyAlbumActivity;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.util.List;

public class PrivacyJump extends JumpHandler {

    /**
     * Set in handle and read by the posted runnables. A later handle call on the same instance
     * replaces both values.
     */
    private Activity activity;
    private Handler handler;

    /**
     * Continuation after a new gesture password is set. It reports 81051 or 81049 depending on
     * whether a user id exists. It opens the album directly when the backup name is valid and
     * otherwise goes through phone verification first. The gesture activity is finished in both
     * cases.
     */
    private static class PatternVerifyCallback extends GesturePasswordActivity.VerifyListener {

        String albumPath;

        PatternVerifyCallback(String albumPath) {
            this.albumPath = albumPath;
        }

        @Override
        public void onVerified(FragmentActivity activity, List<LockPatternView.Cell> pattern) {
            ReportFacade.addItem(AccountInfoManager.getInstance().hasUserId()
                    ? 81051
                    : 81049);

            if (!AccountInfoManager.getInstance().isBackupNameValid()) {
                PhoneNumberActivity.Launcher launcher = PhoneNumberActivity.builder(activity);
                launcher.setCallback(new PhoneVerifyCallback(albumPath));
                launcher.launch();
            } else {
                PrivacyAlbumActivity.start(activity, albumPath);
            }

            activity.finish();

        }

        @Override
        public void onCancel3(FragmentActivity activity) {

        }
    }

    /**
     * Only onConfirm proceeds: it reports two items, opens the album and finishes the phone
     * activity. Cancel and failure do nothing.
     */
    private static class PhoneVerifyCallback extends PhoneNumberActivity.Callback2 {
        String albumPath;

        PhoneVerifyCallback(String albumPath) {
            this.albumPath = albumPath;
        }

        @Override
        public void onCancel2(Activity context) {

        }

        @Override
        public void onFail(Activity context, String phone, String captcha) {
        }

        @Override
        public void onConfirm(Activity context, String phone, String captcha) {
            ReportFacade.addItem(81054);
            ReportFacade.addItem(81057);
            PrivacyAlbumActivity.start(context, albumPath);
            context.finish();
        }
    }

    private boolean openAlbumPath(Activity activity, JumpParams params) {
        // Stays null for other activity types, and the login callback then skips showing and
        // hiding the loading dialog.
        BaseFragmentTintBarActivity lockActivity = null;
        if (activity instanceof BaseFragmentTintBarActivity) {
            lockActivity = (BaseFragmentTintBarActivity) activity;
        }
        try {
            String path = params.getString("path", "");
            if (!TextUtils.isEmpty(path)) {
                // Only one trailing slash is removed, so "/a/b/" becomes "/a/b" while "/a/b//"
                // becomes "/a/b/".
                if (path.endsWith("/")) {
                    path = path.substring(0, path.length() - 1);
                }

                // The SyncWaiter for this path is placed in the static slot before the background
                // sync is started.
                PrivacyAlbumActivity.SyncWaiter.instance = new PrivacyAlbumActivity.SyncWaiter(path);
                ImageManager.getInstance().syncFolderInBackground(path);
                ReportFacade.addItem(81523);
            }

            // Without network no prompt is shown, yet true is still returned. False comes only
            // from an exception. An empty path still reaches the prompt.
            if (GalleryActionUtils.checkNetwork(activity)) {
                LoginPrompt prompt = LoginPrompt.fromActivity(activity);
                prompt.setDisplayType(LoginPrompt.DisplayType.TYPE_SMALL_VIEW);

                prompt.setTitle(GalleryActionUtils.getStringRes(R.string.dialog_login_msg_lock));
                prompt.show(new AlbumLoginCallback(path, lockActivity));
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Posts through the stored handler, so it can be called from LoginCheckRunnable's pool thread
     * and still start the gesture screen there.
     */
    final void showGestureVerify(final String path) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                GesturePasswordActivity.SetupBuilder builder = GesturePasswordActivity.newSetupBuilder(activity,
                        26);
                builder.setForgetPassword(true);
                builder.setupCheckFirst(new GesturePasswordActivity.VerifyListener() {
                    @Override
                    public void onVerified(FragmentActivity activity, List<LockPatternView.Cell> pattern) {
                        // The gesture activity is finished before the album is started from it.
                        activity.finish();
                        PrivacyAlbumActivity.start(activity, path);
                    }
                });
                builder.setTitle2(GalleryActionUtils.getStringRes(R.string.privacy_space));
                builder.start();
            }
        });
    }

    /**
     * Posts the same way as showGestureVerify. It reports 81050 or 81048 depending on whether a
     * user id exists, then starts setup with PatternVerifyCallback as the continuation.
     */
    final void showSetPassword(final String path) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (AccountInfoManager.getInstance().hasUserId()) {
                    ReportFacade.addItem(81050);
                } else {
                    ReportFacade.addItem(81048);
                }

                GesturePasswordActivity.SetupBuilder builder = GesturePasswordActivity.newSetupBuilder(activity,
                        26);

                builder.setShowMain(true);
                builder.setupQuickPass(new PatternVerifyCallback(path));
                builder.setTitle2(GalleryActionUtils.getStringRes(R.string.set_privacy_password));
                builder.start();
            }
        });
    }

    /**
     * Holds the album path and the optional loading host for the login prompt's result.
     */
    class AlbumLoginCallback extends LoginCallback {
        final String path;
        final BaseFragmentTintBarActivity activity;

        AlbumLoginCallback(String path, BaseFragmentTintBarActivity activity) {
            this.path = path;
            this.activity = activity;
        }

        @Override
        public void onLoginResult(boolean success) {
            // The success flag is ignored. A logged-in account goes straight to verification
            // without checking whether a password exists.
            if (AccountInfoManager.getInstance().isLoggedIn()) {
                showGestureVerify(path);
                return;
            }
            if (activity != null) {
                activity.showLoading(GalleryActionUtils.getStringRes(R.string.please_wait));
            }

            // Otherwise the password check runs on the thread pool, with a loading dialog shown
            // meanwhile when the host supports it.
            ThreadPoolManager.getInstance().submitLegacyCommon(new LoginCheckRunnable());
        }

        class LoginCheckRunnable implements Runnable {

            @Override
            public void run() {
                // A password counts as present when its stored hash is non-empty. Hiding the
                // loading dialog is posted before the next screen is posted, so it runs first when
                // both land on the same handler.
                boolean hasPassWord = !TextUtils.isEmpty(GesturePasswordHelper.getPasswordMd5());
                AppManager.getInstance().getHandler().post(new HideLoadingRunnable());

                if (hasPassWord) {
                    showGestureVerify(path);
                } else {
                    showSetPassword(path);
                }
            }

            class HideLoadingRunnable implements Runnable {

                @Override
                public void run() {
                    if (activity != null) {
                        activity.dismissLoadingDialog();
                    }
                }
            }
        }
    }

    @Override
    public void handle(Activity self, JumpParams params) {
        // The fields are set before openAlbumPath because the login callback's later steps read
        // them.
        activity = self;
        handler = AppManager.getInstance().getHandler();
        jumpToMain(self, params);
        openAlbumPath(self, params);
    }

    @Override
    public String getName() {
        return "PIPrivacy";
    }
}
