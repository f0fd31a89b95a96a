/*
 * Hosts MoreFragment under the tag "more_fragment" and plays custom open and close transitions. It
 * registers with the default EventBus in onCreate and unregisters in onDestroy. While it is
 * registered, an ImageEvent reporting an expired token shows a login prompt once, and cloud data
 * is synced after the login attempt. A CloseActivityEvent with code 0 that lists this class's
 * simple name finishes the screen. Activity results are forwarded to the hosted fragment, and
 * start() launches the screen with its opening transition.
 */
package com.tencent.gallerymanager.ui.main.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.event2.ImageEvent;
import com.tencent.gallerymanager.event.CloseActivityEvent;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.account.manager.AccountManager;
import com.tencent.wscl.common.log.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 更多
 */

public class MoreActivity extends BaseFragmentActivity {

    /**
     * Set after the first expired-token prompt so later ImageEvents in this instance do not open
     * more prompts; it is never reset.
     */
    private boolean expiredDialogShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d("MoreActivity", "onCreate");
        super.onCreate(savedInstanceState);
        initContent();
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageEvent event) {
        if (event.isTokenExpired() && !expiredDialogShown) {
            Logger.d("MoreActivity",
                "onEvent AlbumEvent isExpired ============= isLogin = " + AccountManager.getInstance().isLogin());
            LoginPrompt.fromActivity(this).setTitle(Html.fromHtml(getString(R.string.dialog_login_msg_login_expire)))
                .show(new LoginCallback() {
                    @Override
                    public void onLoginResult(boolean success) {
                        // Runs whether or not the login succeeded, because the success flag is not
                        // checked.
                        CloudImageManager.getInstance().syncCloudData();
                    }
                });
            expiredDialogShown = true;
        }
    }

    protected void initContent() {
        setContentView(R.layout.activity_more);
        findViewById(R.id.more_fragment);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        try {
            Fragment fragment = MoreFragment.class.newInstance();
            // The tag lookup keeps a second fragment from being added when the fragment manager
            // already holds one, for instance after the activity is recreated.
            if (fragment != null
                    && getSupportFragmentManager().findFragmentByTag("more_fragment") == null) {
                transaction.add(R.id.more_fragment, fragment, "more_fragment");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Commits even when nothing was added, which leaves any existing fragment in place.
        transaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled here; held-key repeats, and a press while already
        // finishing, fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (!isFinishing()) {
                finish();
                return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloseActivityEvent event) {
        if (null == event) {
            return;
        }
        if (event.code == 0) {
            // Matches by simple class name, so the event must list "MoreActivity"; a null list is
            // ignored.
            if (null != event.activityNames && event.activityNames.contains(getClass().getSimpleName())) {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager manager = getSupportFragmentManager();
        // Looked up by the same tag used in initContent, so the result reaches the hosted
        // fragment.
        Fragment fragment = manager.findFragmentByTag("more_fragment");
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void finish() {
        super.finish();
        // 结束后动画
        playCloseAnimation();
    }

    /**
     * overridePendingTransition takes effect only right after finish() or startActivity(), which
     * is why finish() calls this after super.finish().
     */
    private void playCloseAnimation() {
        overridePendingTransition(R.anim.activity_close_enter_anim, R.anim.activity_close_exit_anim);
    }

    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, MoreActivity.class);
        // With CLEAR_TOP, if a MoreActivity is already in the task, the activities above it are
        // cleared.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // If startActivity throws, the transition and the report are skipped and the error is only
        // printed.
        try {
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.activity_open_enter_anim, R.anim.activity_open_exit_anim);
            ReportFacade.report(80105);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
