/*
 * Screen that guides the user to install or open the app checked by AppInstallChecker and then
 * signs in through CloudSyncManager, giving the caller RESULT_OK once a logged-in session exists.
 * onCreate builds the bar title, tip text and a single action button from the install state, then
 * calls tryEnterSecure at once. The sync listener shows a progress dialog on start, finishes with
 * RESULT_OK on success, and on failure sets RESULT_CANCELED and may disable the action button. The
 * action button either retries sign-in or opens the download URL, and the bar back button and the
 * back key both leave with a slide-up animation.
 */
package com.tencent.gallerymanager.password.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.secure.CloudSyncManager;
import com.tencent.gallerymanager.secure.SecureGuideManager;
import com.tencent.gallerymanager.secure.SecureResult;
import com.tencent.gallerymanager.gallery.common.AppConstants;
import com.tencent.gallerymanager.service.AppInstallChecker;
import com.tencent.qqpimsecure.uilib.components.QOperationBar;
import com.tencent.qqpimsecure.uilib.components.QTextView;
import com.tencent.qqpimsecure.uilib.components.model.ButtonModel;

import java.util.ArrayList;

public class PrivacyGuideActivity extends Activity {

    private RelativeLayout barLayout;
    private QTextView barTitle;
    private TextView guideText;
    private ImageView guideImage;
    private QOperationBar finishBar;
    private ButtonModel openButtonItem;
    /**
     * Session from CloudSyncManager.getInstance, kept so that a later tryEnterSecure call skips
     * sign-in while isLoggedIn is true.
     */
    private CloudSyncManager guardSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.guide_view);
        // initViews has to run before tryEnterSecure, because the failure callback reaches
        // finishBar and openButtonItem.
        initViews();

        tryEnterSecure();
    }

    private void initViews() {
        this.barLayout = (RelativeLayout) this.findViewById(R.id.secureGuideBar);
        barLayout.findViewById(R.id.ibBarBack).setOnClickListener(this.backClickListener);

        this.barTitle = (QTextView) this.barLayout.findViewById(R.id.qtvBarTitle);
        this.guideText = (TextView) this.findViewById(R.id.secureGuideText);
        this.guideImage = (ImageView) this.findViewById(R.id.secureGuideImage);
        this.guideImage.setImageResource(R.drawable.down_msm_logo);

        // The install state is read once here to pick the labels; actionClickListener checks it
        // again at click time, so the label can be out of date while the action is not.
        if (AppInstallChecker.getInstance().isInstalled()) {
            this.barTitle.setText(R.string.secure_guide_open);
            this.guideText.setText(R.string.secure_guide_open_tip);
            this.openButtonItem = new ButtonModel(getResources().getString(R.string.secure_guide_open),
                    Gravity.CENTER, this.actionClickListener);
        } else {
            this.barTitle.setText(R.string.secure_guide_download);
            this.guideText.setText(R.string.secure_guide_download_tip);
            this.openButtonItem = new ButtonModel(getResources().getString(R.string.secure_guide_download),
                    Gravity.CENTER, this.actionClickListener);
        }

        // QOperationBar takes a list of button models; this list holds only the action button,
        // which onFailure later looks up again through getButton.
        ArrayList<ButtonModel> buttons = new ArrayList<>();
        this.finishBar = (QOperationBar) this.findViewById(R.id.secureGuideFinish);
        buttons.add(this.openButtonItem);
        finishBar.setDataModel(buttons);
    }

    /**
     * Lets the anonymous listeners pass the activity, since inside them 'this' is the listener.
     */
    private Activity getActivity() {
        return this;
    }

    private void tryEnterSecure() {
        // Sign-in starts only when there is no session or it is not logged in; otherwise the
        // caller gets RESULT_OK straight away and this screen closes.
        if (this.guardSession == null || !this.guardSession.isLoggedIn()) {
            this.guardSession = CloudSyncManager.getInstance(new CloudSyncManager.SyncListener() {
                @Override
                public void onStart() {
                    SecureGuideManager.getInstance().showProgress(PrivacyGuideActivity.this.getActivity());
                }

                @Override
                public void onSuccess(SecureResult result) {
                    SecureGuideManager.getInstance().dismissProgress();
                    setResult(RESULT_OK);
                    finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }

                @Override
                public void onFailure(int code) {
                    // The result is set before any dialog, so if the user then backs out, the
                    // caller's onActivityResult sees a non-OK code.
                    setResult(RESULT_CANCELED);
                    SecureGuideManager.getInstance().dismissProgress();
                    // For any code other than 1 a failure dialog is shown. For code 1 the dialog
                    // appears and the button is disabled only when getVersionState() is not -1; at
                    // -1 the progress dialog is just dismissed and the button stays usable.
                    if (code != 1) {
                        SecureGuideManager.getInstance().showFailure(getActivity());
                    } else {
                        if (AppInstallChecker.getInstance().getVersionState() != -1) {
                            SecureGuideManager.getInstance().showFailure(getActivity());
                            finishBar.getButton(openButtonItem).setEnabled(false);
                        }
                    }
                }
            });
        } else {
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    /**
     * Acts only on the ibBarBack id; any other view routed here is ignored.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ibBarBack:
                    exitWithAnimation();
                    break;
                default:
                    break;
            }
        }
    };

    View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (AppInstallChecker.getInstance().isInstalled()) {
                tryEnterSecure();
            } else {
                // Not installed: the download URL goes to whatever handles ACTION_VIEW and the
                // guide closes. No path here sets RESULT_OK, so the caller gets a non-OK result.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(AppConstants.SECURE_DOWNLOAD_URL));
                startActivity(intent);

                finish();
            }
        }
    };

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitWithAnimation();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets no result of its own, so unless RESULT_OK was set earlier the caller sees
     * RESULT_CANCELED. Uses the slide-up animation pair rather than the left/right pair used on
     * success.
     */
    private void exitWithAnimation() {
        finish();
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }
}
