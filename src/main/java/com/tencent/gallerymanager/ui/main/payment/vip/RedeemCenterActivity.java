/*
 * Lets the user enter an exchange code and submits it through OrderApi.queryOrderStatus. initViews
 * binds the views and shows the nickname and avatar from AccountInfoManager. Tapping the redeem
 * button passes the typed code to redeemCode, which rejects an empty code or a second request
 * while one is pending, then runs the query on a worker thread. The exchanging flag is the state
 * shared across these steps: it is set before the query and cleared by onFail, onSuccess, onResult
 * and onCancel. onResult shows a tip for the result code, and the history text opens
 * RedeemHistoryActivity.
 */
package com.tencent.gallerymanager.ui.main.payment.vip;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.view.CircleImageView;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

public class RedeemCenterActivity extends BaseFragmentTintBarActivity implements View.OnClickListener {

    EditText redeemEditText;
    TextView historyView;
    Button redeemButton;
    CircleImageView avatarView;
    TextView accountNameView;

    private boolean exchanging;

    private void initViews() {
        redeemEditText = findViewById(R.id.redeem_edit_text);
        historyView = findViewById(R.id.tv_history);
        redeemButton = findViewById(R.id.redeem_btn);
        avatarView = findViewById(R.id.civ_person);
        accountNameView = findViewById(R.id.tv_account_name);
        historyView.setOnClickListener(this);
        redeemButton.setOnClickListener(this);
        findViewById(R.id.main_title_back_new_btn).setOnClickListener(this);

        accountNameView.setText(AccountInfoManager.getInstance().getNickname());
        GalleryActionUtils.loadAccountAvatar(avatarView);
        setupStatusBar();
    }

    /**
     * The checks run in order. An empty or null code shows an orange tip first, so an empty tap
     * never sets the flag, even while a query is running.
     */
    private void redeemCode(final String code) {
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showTopTip( "兑换码不能为空", ToastUtils.TipType.TYPE_ORANGE);
            return;
        }
        if (exchanging) {
            ToastUtils.showTopTip( "兑换中，请稍后",  ToastUtils.TipType.TYPE_ORANGE);
            return;
        }
        // Set before the task is submitted, so a second tap that arrives before the worker starts
        // is still refused.
        exchanging = true;
        ThreadPoolManager.getInstance().submitCommon(new Runnable() {
            @Override
            public void run() {
                // getErrorCode supplies the account type. onFail and onSuccess both clear the busy flag and then show the
                // login prompt. onCancel only clears the flag.
                vip.order.OrderApi.queryOrderStatus(code, new vip.order.OrderResultCallback() {

                    @Override
                    public int getErrorCode() {
                        return VipPlusManager.Companion.getVipAccountType();
                    }

                    @Override
                    public void onFail() {
                        exchanging = false;
                        LoginPrompt.fromActivity(RedeemCenterActivity.this).show(null);
                    }

                    @Override
                    public void onSuccess() {
                        exchanging = false;
                        LoginPrompt.fromActivity(RedeemCenterActivity.this).show(null);
                    }

                    @Override
                    public void onResult(final int i) {
                        // The flag is cleared before the liveness check, so a result that arrives
                        // after the activity is gone still frees it.
                        exchanging = false;
                        if (!isActivityAlive()) {
                            return;
                        }
                        // The tip is posted with runOnUiThread rather than shown from the
                        // callback's thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Code 0 shows a green success tip, and -1003 shows nothing. Any
                                // other code shows an orange failure tip with its message and
                                // number; for example, 103 gives the invalid-code message followed
                                // by 103.
                                switch (i) {
                                    case 0:
                                        ToastUtils.showBottomTip("兑换成功", ToastUtils.TipType.TYPE_GREEN);
                                        break;
                                    case -1003:
                                        break;
                                    default:
                                        ToastUtils.showBottomTip("兑换失败," + getErrorMessage(i) + " " + i, ToastUtils.TipType.TYPE_ORANGE);
                                }
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        exchanging = false;
                    }
                });
            }
        }, "redeemCdKey");
    }

    private void setupStatusBar() {
        setStatusBarTransparent(null);
        setStatusBarLightMode(true);
    }

    @Override
    public void onClick(View v) {
        // Branches compare view ids. The redeem branch reads the edit text at tap time, so the
        // current input is what gets sent.
        int id = v.getId();
        if (id == R.id.tv_history) {
            // Any Throwable from starting the history screen is caught and printed, so this tap
            // cannot crash the screen.
            try {
                startActivity(new Intent(this, RedeemHistoryActivity.class));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else if (id == R.id.redeem_btn) {
            redeemCode(redeemEditText.getText().toString());
        } else if (v.getId() == R.id.main_title_back_new_btn) {
            finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_center);
        // The keyboard starts hidden, and the window resizes when it shows.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initViews();
    }

    /**
     * Maps a failure code to its text. Codes 50 and 100 to 104 each have their own message. Any
     * other code, such as 105 or a negative one, falls back to the try-again-later text.
     */
    private String getErrorMessage(int i) {
        String errMsg = "请稍后再试";
        switch (i) {
            case 50:
                errMsg = "登录校验失败";
                break;
            case 100:
                errMsg = "服务器错误";
                break;
            case 103:
                errMsg = "兑换码无效";
                break;
            case 102:
                errMsg = "兑换码已过期";
                break;
            case 104:
                errMsg = "兑换码兑换次数达到上限";
                break;
            case 101:
                errMsg = "兑换码已使用";
                break;
        }
        return errMsg;
    }
}
